/*
 * Round-trips a short mixed-script string through the HostApp encryption and decryption calls and
 * checks each JavaScript callback.
 */
package com.library.android.ui.browser.bridge;

import static org.junit.Assert.assertEquals;

import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodingJobTest {

    /** Base64 of the text's UTF-8 bytes, and back to the same text. */
    @Test
    public void base64EncodesTheUtf8TextAndDecodesItBack() throws Exception {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        hostApp.encryption("{\"encodeCode\":\"base64\",\"encodeString\":\"你好, happ\",\"jsCallback\":\"onEncoded\"}");
        assertEquals("onEncoded('5L2g5aW9LCBoYXBw',true)", page.await("onEncoded("));
        hostApp.decryption("{\"decodeCode\":\"base64\",\"decodeString\":\"5L2g5aW9LCBoYXBw\",\"jsCallback\":\"onDecoded\"}");
        assertEquals("onDecoded('\\u4F60\\u597D, happ',true)", page.await("onDecoded("));
    }
}
