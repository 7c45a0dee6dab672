/*
 * Calls two memcache methods, a titleSetText that throws, and a doRequest through the HostApp and
 * RequestApp bridges of a RecordingApp. It then reads back the HappInfo and ErrorInfo records
 * these calls produced and checks their class, method and project fields.
 */
package com.library.android.widget.plug.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.browser.bridge.RequestJsBridge;
import com.library.android.widget.outlet.OutletCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeCallRecordJobTest {

    /**
     * The build weaves HappMarkedAspect into every @JavascriptInterface method: each call is a
     * HappInfo record (bridge class and method), one that throws also an ErrorInfo record. The
     * page still gets what the method returns, and still hears it fail.
     */
    @Test
    public void everyBridgeCallIsRecordedAndReturnsOrFailsAsItWould() throws Exception {
        RecordingApp run = new RecordingApp("http://127.0.0.1:1/records");
        run.allowPermissions();
        run.leaveAndReturn();
        UIJsBridge hostApp = (UIJsBridge) run.bridge("HostApp");
        RequestJsBridge requestApp = (RequestJsBridge) run.bridge("RequestApp");

        hostApp.memcachePut("{\"key\":\"cart\",\"value\":\"2\"}");
        assertEquals("2", hostApp.memcacheDirectGet("cart"));
        NullPointerException failed = null;
        try {
            // The JSON has no size, and the NullPointerException must still reach the caller
            // rather than be swallowed by the recording.
            hostApp.titleSetText("{\"text\":\"no size\"}");
        } catch (NullPointerException e) {
            failed = e;
        }
        assertNotNull("the page did not hear the call fail", failed);
        // Aimed at port 1 on the loopback address with an error callback named onFail; only its
        // HappInfo record is checked here.
        requestApp.doRequest("{\"type\":\"2\",\"url\":\"http://127.0.0.1:1/\",\"error\":\"onFail\"}");

        // Waits for four HappInfo records, compared below in call order; memcacheDirectGet is a
        // bridge method too, so it counts.
        JSONArray calls = run.await("HappInfo", 4);
        String[][] expected = {{UIJsBridge.class.getName(), "memcachePut"}, {UIJsBridge.class.getName(), "memcacheDirectGet"},
                {UIJsBridge.class.getName(), "titleSetText"}, {RequestJsBridge.class.getName(), "doRequest"}};
        for (int i = 0; i < expected.length; i++) {
            // Each record's project is the outlet namespace, while plugName and methodName name
            // the bridge class and its method.
            assertEquals(OutletCenter.getNAMESPACE(), calls.getJSONObject(i).getString("project"));
            assertEquals(expected[i][0], calls.getJSONObject(i).getJSONObject("data").getString("plugName"));
            assertEquals(expected[i][1], calls.getJSONObject(i).getJSONObject("data").getString("methodName"));
        }
        // Only the titleSetText call threw, so a single ErrorInfo record is awaited.
        String error = run.await("ErrorInfo", 1).getJSONObject(0).getJSONObject("data").getString("errorMsg");
        assertTrue(error, error.contains("NullPointerException") && error.contains("titleSetText"));
    }
}
