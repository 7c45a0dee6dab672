package com.library.android.widget.plug.retimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerDateJobTest {

    /**
     * getDate answers the time the page set plus the seconds the bound RemoteDateService counted
     * since; a date that does not parse goes to the error callback and leaves the clock as it was.
     * A mission added ahead of a later one runs when it is due.
     */
    @Test
    public void getDateAnswersTheSetTimePlusTheSecondsSince() throws Exception {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        // The system's part: the app started and bound RemoteDateService; one service gets both.
        Intent start = shadowOf(page.app).getNextStartedService();
        // Other services start before it; skip them until RemoteDateService comes up.
        while (!RemoteDateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(page.app).getNextStartedService();
        }
        // Robolectric does not run a started service, so it is created and started here by hand.
        RemoteDateService service = Robolectric.buildService(RemoteDateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        ServiceConnection connection = RemoteDateManager.getInstance().getServiceConnection();
        assertTrue(shadowOf(page.app).getBoundServiceConnections().contains(connection));
        // The binder is handed to the connection by hand, as the system would do once bound.
        connection.onServiceConnected(start.getComponent(), service.onBind(start));

        // Taken before setDate, so seconds below is an upper bound on what the service can have
        // counted.
        long set = System.currentTimeMillis();
        hostApp.setDate("{\"jsCallback\":\"onSet\",\"param\":{\"date\":\"2024-05-01 10:00:00\",\"dateFormat\":\"yyyy-MM-dd HH:mm:ss\"}}");
        assertEquals("onSet(true)", page.await("onSet("));
        // 2.5 s lets the service count at least 2 whole seconds.
        Thread.sleep(2500);
        // No dateFormat and an unparseable date: the call must fail, and the clock must keep the
        // earlier time.
        hostApp.setDate("{\"jsCallback\":\"onSet\",\"param\":{\"date\":\"tomorrow\"}}");
        assertEquals("onSet(false)", page.await("onSet("));
        hostApp.getDate("onDate");
        String date = page.await("onDate(");
        long seconds = (System.currentTimeMillis() - set) / 1000;
        assertTrue(date, date.matches("onDate\\(\\{\"date\":\"2024-05-01 10:00:0\\d\"},true\\)"));
        // The seconds digit: "10:00:03" gives 3, which must lie between 2 and the elapsed seconds
        // plus one.
        int counted = date.charAt(date.indexOf("10:00:0") + 7) - '0';
        assertTrue(date, counted >= 2 && counted <= seconds + 1);

        // A mission due in 2 minutes, then one due in a second ahead of it: the sooner one runs
        // when it is due.
        boolean[] ran = {false};
        RemoteDateManager.getInstance().addMission(new WidgetTimerAction() {
            @Override
            public void doAction() {
            }
        }, 120000);
        // Added after the 2-minute mission yet due first; it must not wait behind the earlier one.
        RemoteDateManager.getInstance().addMission(new WidgetTimerAction() {
            @Override
            public void doAction() {
                ran[0] = true;
            }
        }, 1000);
        for (long end = System.currentTimeMillis() + 3000; !ran[0] && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // The mission's run passes through the main looper, so idle it while waiting.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the mission due in a second did not run within 3 s", ran[0]);

        // A call without its param: the problem reaches the page's console as text.
        hostApp.setDate("{\"jsCallback\":\"onSet\"}");
        assertEquals("console.error(\"setDate的参数异常\")", page.await("console.error"));
    }
}
