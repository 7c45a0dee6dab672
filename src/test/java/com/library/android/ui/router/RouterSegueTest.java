/*
 * Tests RouterSegue and RouterTable directly under a plain Application, so no main activity or
 * page runs. The first test checks which parameters become boolean extras and which stay strings.
 * The second checks that an unknown key starts nothing. The third checks that putRouter leaves an
 * existing entry in place. RouterTable.init runs before each test, and the third test relies on it
 * having mapped ROUTER_JS_LINEAR to JsLinearActivity.
 */
package com.library.android.ui.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.library.android.ui.activity.JsFrameActivity;
import com.library.android.ui.activity.JsLinearActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The routing rules, without the app: a plain Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterSegueTest {

    @Before
    public void initTable() {
        // The last test expects getRouter to return the entry that init registered for
        // ROUTER_JS_LINEAR.
        RouterTable.init();
    }

    @Test
    public void flagsAndLocalStorageGoAsBooleansOtherParamsAsStrings() {
        Application app = RuntimeEnvironment.getApplication();
        // The JSON boolean zoom true comes back as the string "true". blockUiFlag "TRUE" becomes
        // boolean true and blockUICancelable "no" becomes false. localstorage false stays a
        // boolean.
        new RouterSegue(app).openNativeActivity(RouterTable.ROUTER_JS_LINEAR,
                "{\"url\":\"https://example.com/\",\"zoom\":true,\"localstorage\":false,\"blockUiFlag\":\"TRUE\",\"blockUICancelable\":\"no\"}", "_blank");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(JsLinearActivity.class.getName(), intent.getComponent().getClassName());
        // The caller is the Application, not an activity, so the intent must carry NEW_TASK. The
        // mask tests that bit alone, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("https://example.com/", intent.getStringExtra("url"));
        assertEquals("true", intent.getStringExtra("zoom"));
        assertFalse(intent.getBooleanExtra("localstorage", true));
        assertTrue(intent.getBooleanExtra("blockUiFlag", false));
        assertFalse(intent.getBooleanExtra("blockUICancelable", true));
    }

    @Test
    public void anUnknownKeyOpensNothingAndKeepsTheCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty params and "_blank" target show that a bad key stops the call before anything
        // is started or the caller is finished.
        new RouterSegue(caller).openNativeActivity("router_js_none", "", "_blank");

        assertNull(shadowOf(caller).getNextStartedActivity());
        assertFalse(caller.isFinishing());
    }

    @Test
    public void aKeyAlreadyInTheTableIsKept() {
        // Tries to map the key to JsFrameActivity. The table keeps the class that init registered.
        RouterTable.putRouter(RouterTable.ROUTER_JS_LINEAR, new Router(RouterTable.ROUTER_JS_LINEAR, JsFrameActivity.class));

        assertEquals(JsLinearActivity.class, RouterTable.getRouter(RouterTable.ROUTER_JS_LINEAR).getClazz());
    }
}
