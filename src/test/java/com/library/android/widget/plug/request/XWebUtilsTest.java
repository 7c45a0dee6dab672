/*
 * Checks the type XWebUtils.getMimeType derives from a URL's extension, under Robolectric with a
 * plain Application.
 */
package com.library.android.widget.plug.request;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XWebUtilsTest {

    /** Its own list first, then the system's table; a page address without an extension is html. */
    @Test
    public void getMimeTypeAnswersTheTypeOfTheExtension() {
        assertEquals("text/javascript", XWebUtils.getMimeType("http://127.0.0.1/app/main.js"));
        // The uppercase extension still gives image/png, so the lookup does not depend on case.
        assertEquals("image/png", XWebUtils.getMimeType("http://127.0.0.1/img/logo.PNG"));
        // The query string after the extension does not change the answer.
        assertEquals("application/json", XWebUtils.getMimeType("http://127.0.0.1/data/list.json?v=2"));
        assertEquals("text/html", XWebUtils.getMimeType("http://127.0.0.1/app/home"));
    }
}
