/*
 * Checks, under Robolectric, which service calls RetimerPlugOutlet makes at start and end
 * depending on the server.sys.time.with.local setting. The test puts its own Properties object
 * into the static map WidgetPropertiesUtils loads from, under widgets/widgets-config.properties,
 * so changing that object between the two halves changes what each new plug reads.
 */
package com.library.android.widget.plug.retimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.library.android.widget.plug.retimer.delegate.RetimerPlugOutlet;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetimerPlugOutletTest {

    /**
     * With server.sys.time.with.local off the clock service is neither started nor bound, and the
     * plug's end unbinds nothing (Android throws for a connection that was never bound); with it
     * on, the end unbinds the connection the start bound.
     */
    @Test
    public void thePlugsEndUnbindsTheClockServiceOnlyWhenItsStartBoundIt() {
        Application app = RuntimeEnvironment.getApplication();
        Properties settings = new Properties();
        // The fresh Properties object replaces whatever entry was loaded, so only the one key set
        // below is present.
        ReflectionHelpers.<Map<String, Properties>>getStaticField(WidgetPropertiesUtils.class, "properties")
                .put("widgets/widgets-config.properties", settings);

        settings.setProperty("server.sys.time.with.local", "false");
        // With this set, the shadow application throws IllegalArgumentException on any unbind, so
        // terminalPlug fails the test if it unbinds anything.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        RetimerPlugOutlet plug = new RetimerPlugOutlet();
        plug.initPlug(app, "zhwj");
        plug.terminalPlug(app, "zhwj");
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        settings.setProperty("server.sys.time.with.local", "true");
        // Unbinding is allowed again so that the second half can record the connection it unbinds.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);
        plug = new RetimerPlugOutlet();
        plug.initPlug(app, "zhwj");
        assertEquals(RemoteDateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        plug.terminalPlug(app, "zhwj");
        // The unbound connection is the same object RemoteDateManager holds.
        assertEquals(RemoteDateManager.getInstance().getServiceConnection(), shadowOf(app).getUnboundServiceConnections().get(0));
    }
}
