/*
 * Drives the bridge's dialogs and toasts on a real MainActivity page and reads their effects
 * through Robolectric shadows. Confirm and alert dialogs take their title and content from the
 * param string and call the page's sure or cancel callback with the param object; the alert hides
 * its cancel button. Toasts keep a long or short duration. It also checks that confirming a
 * download of a blob link no app handles shows a toast without closing the chrome screen, and that
 * the page's prompt() is cancelled without any dialog.
 */
package com.library.android.ui.browser.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.android.ui.R;
import com.library.android.ui.activity.JsChromeActivity;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * param is a JSON string inside the outer JSON, so its quotes are escaped twice; id 7 is
     * looked for in each callback to show the param object is passed back.
     */
    private static final String CONFIRM = "{\"param\":\"{\\\"title\\\":\\\"删除\\\",\\\"content\\\":\\\"确定删除？\\\",\\\"id\\\":7}\","
            + "\"sureCallback\":\"onSure\",\"cancelCallback\":\"onCancel\"}";

    @Test
    public void dialogsRunThePagesCallbacksWithItsParamsAndToastsKeepTheirLength() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(main);
        WebView page = main.getXEngine();
        UIJsBridge hostApp = (UIJsBridge) shadowOf(page).getJavascriptInterface("HostApp");

        hostApp.showConfirm(CONFIRM);
        ConfirmAlertDialog confirm = (ConfirmAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除", ((TextView) confirm.findViewById(R.id.confirm_alert_title)).getText().toString());
        assertEquals("确定删除？", ((TextView) confirm.findViewById(R.id.confirm_alert_content)).getText().toString());
        // A sure click both dismisses the dialog and evaluates onSure with the param object
        // followed by true.
        confirm.findViewById(R.id.confirm_alert_sure).performClick();
        assertFalse(confirm.isShowing());
        String sure = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(sure, sure.startsWith("onSure({") && sure.contains("\"id\":7") && sure.endsWith("},true)"));

        hostApp.showConfirm(CONFIRM);
        // A fresh dialog is needed here because the first one was dismissed by its sure click.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_alert_cancel).performClick();
        String cancel = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(cancel, cancel.startsWith("onCancel({") && cancel.contains("\"id\":7"));

        hostApp.showAlert("{\"param\":\"{\\\"title\\\":\\\"提示\\\",\\\"content\\\":\\\"已保存\\\"}\",\"sureCallback\":\"onOk\"}");
        ConfirmAlertDialog alert = (ConfirmAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, alert.findViewById(R.id.confirm_alert_cancel).getVisibility());
        alert.findViewById(R.id.confirm_alert_sure).performClick();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("onOk({"));

        hostApp.showNativeToast("{\"message\":\"长\",\"duration\":\"long\"}");
        assertEquals("长", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        hostApp.showNativeToast("{\"message\":\"短\",\"duration\":\"short\"}");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // The chrome screen's download, confirmed, of a link no app opens: a toast, the screen stays.
        hostApp.openNativeActivity("{\"activity\":\"router_js_chrome\",\"params\":\"{\\\"url\\\":\\\"https://example.com/f.html\\\"}\"}");
        JsChromeActivity chrome = Robolectric.buildActivity(JsChromeActivity.class, shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        // checkActivities(true) makes Robolectric check that started intents resolve to an
        // activity, so the blob link finds no handler and the toast path runs.
        shadowOf(main.getApplication()).checkActivities(true);
        // The download listener is called directly with a blob URL and an empty user agent,
        // content disposition and mime type; the confirm dialog it shows is then accepted.
        shadowOf(chrome.getXEngine()).getDownloadListener().onDownloadStart("blob:https://example.com/1", "", "", "", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_alert_sure).performClick();
        assertEquals("没有可以下载此文件的应用", ShadowToast.getTextOfLatestToast());
        assertFalse(chrome.isFinishing());

        // The page's own prompt() shows no dialog either, and gets its answer (none) at once.
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        // onJsPrompt returning true tells the web view the client handled the prompt, so it shows
        // no dialog of its own.
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), "姓名", "", prompt));
        assertTrue(shadowOf(prompt).wasCancelled());
    }
}
