/*
 * Calls three HostApp methods and waits for each named JavaScript callback, comparing it with
 * values computed here from the package manager and BaseAccountCache.
 */
package com.library.android.ui.browser.bridge;

import static org.junit.Assert.assertEquals;

import com.library.android.widget.AppPage;
import com.zennotec.happ.base.BaseAccountCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoJobTest {

    /** The installed version name; the account's id and access code as BaseAccountCache holds them. */
    @Test
    public void theVersionNameAndTheAccountsIdAndAccessCodeGoToThePage() throws Exception {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        String versionName = page.app.getPackageManager().getPackageInfo(page.app.getPackageName(), 0).versionName;

        hostApp.packageInfo("onVersion");
        // A plain value comes back as name('value',true), while the two later calls wrap theirs in
        // a JSON object with code and success.
        assertEquals("onVersion('" + versionName + "',true)", page.await("onVersion("));
        hostApp.getRmsid("{\"jsCallback\":\"onRmsid\"}");
        assertEquals("onRmsid({\"code\":\"" + BaseAccountCache.getInstance().getRiseId() + "\",\"success\":true},true)",
                page.await("onRmsid("));
        hostApp.generateAccessCode("{\"jsCallback\":\"onCode\",\"appId\":\"shop\"}");
        // The expected code is generated again for the same app id, so the assertion holds only
        // while generation gives equal results for equal input.
        assertEquals("onCode({\"code\":\"" + BaseAccountCache.getInstance().generateAccessCode("shop") + "\",\"success\":true},true)",
                page.await("onCode("));
    }
}
