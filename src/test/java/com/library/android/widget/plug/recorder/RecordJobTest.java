package com.library.android.widget.plug.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.activity.JsLinearActivity;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.plug.recorder.delegate.RecorderPlugOutlet;
import com.library.android.widget.plug.recorder.model.FrontInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {

    /**
     * A page's records and those the app writes itself (leaving a page by back) go to the
     * session's record files, one JSON array per kind, every record with the session's uuid; a
     * custom message that is no JSON object is kept as text. While external storage cannot be
     * written, a switch to the foreground starts no session (and does not fail). After the
     * recorder plug ended, records are dropped until it is started again.
     */
    @Test
    public void pageRecordsAndPageChangesGoToTheRecordFilesOfTheSession() throws Exception {
        RecordingApp run = new RecordingApp("http://127.0.0.1:1/records");
        run.allowPermissions();
        // With storage unmounted, coming back to the foreground must start no session and create
        // no record folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        run.leaveAndReturn();
        assertFalse("a session without storage", run.infoData().exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run.leaveAndReturn();
        UIJsBridge hostApp = (UIJsBridge) run.bridge("HostApp");
        // The plug's end (the app's onTerminate) stops recording; started again, it records again:
        // the records below go to the session it starts.
        new RecorderPlugOutlet().terminalPlug(run.app, "zhwj");
        // The plug has ended, so this record is dropped.
        hostApp.recordCustomInfo("{\"dataMessage\":\"after the end\"}");
        new RecorderPlugOutlet().initPlug(run.app, "zhwj");
        // This starts the session that the records below belong to.
        run.leaveAndReturn();

        hostApp.recordFrontInfo("{\"projectName\":\"shop\",\"dataType\":2,\"url\":\"http://shop/cart\",\"pageMessage\":\"tap: buy\"}");
        // dataMessage holds a JSON object as a string, so it is stored as an object; the plain
        // text on the next line stays text.
        hostApp.recordCustomInfo("{\"code\":7,\"url\":\"http://shop/cart\",\"dataMessage\":\"{\\\"sku\\\":\\\"A-1\\\"}\"}");
        hostApp.recordCustomInfo("{\"dataMessage\":\"plain text\"}");
        hostApp.jsEventRecord("{\"type\":1,\"url\":\"http://shop/cart\",\"target\":\"buy\"}");
        hostApp.openNativeActivity("{\"activity\":\"router_js_linear\",\"params\":\"{\\\"url\\\":\\\"http://shop/next\\\"}\"}");
        // The activity is built from the intent the bridge started. Its back press is the app's
        // own record: PAGE_OUT with the next page's url.
        JsLinearActivity next = Robolectric.buildActivity(JsLinearActivity.class, shadowOf(run.app).getNextStartedActivity()).setup().get();
        next.onBackPressed();
        // Idling lets the main-thread work of the back press run before the files are read.
        RecordingApp.idle();

        String uuid = run.await("ApplicationInfo", 1).getJSONObject(0).getString("uuid");
        // Every record below must carry this same 32-character uuid.
        assertEquals(32, uuid.length());
        JSONArray front = run.await("FrontInfo", 2);
        JSONObject tap = front.getJSONObject(0);
        assertEquals("shop", tap.getString("project"));
        assertEquals(2, tap.getIntValue("dataType"));
        assertEquals("http://shop/cart", tap.getString("url"));
        assertEquals("tap: buy", tap.getJSONObject("data").getString("pageMessage"));
        assertEquals(uuid, tap.getString("uuid"));
        JSONObject out = front.getJSONObject(1);
        assertEquals(FrontInfo.PAGE_OUT, out.getIntValue("dataType"));
        assertEquals("http://shop/next", out.getString("url"));

        JSONArray custom = run.await("CustomizeInfo", 2);
        assertEquals(1, custom.getJSONObject(0).getIntValue("dataSources"));
        assertEquals("A-1", custom.getJSONObject(0).getJSONObject("data").getJSONObject("dataMessage").getString("sku"));
        assertEquals("plain text", custom.getJSONObject(1).getJSONObject("data").getString("dataMessage"));
        JSONObject event = run.await("JsEventRecordInfo", 1).getJSONObject(0).getJSONObject("data");
        // The page's type becomes eventType, its url becomes pageUrl, and the whole call is kept
        // in infoStr.
        assertEquals(1, event.getIntValue("eventType"));
        assertEquals("http://shop/cart", event.getString("pageUrl"));
        assertTrue(event.getString("infoStr").contains("\"target\":\"buy\""));
    }
}
