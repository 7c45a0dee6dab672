/*
 * Adapts WebView chrome events to a JsContainer: page progress drives the container's progress
 * bar, JavaScript alert and prompt dialogs are cancelled without being shown, and file-chooser
 * requests from both the older openFileChooser hooks and onShowFileChooser are mapped by accept
 * type to a container action. The web callback of each request is kept in a public field so the
 * activity-result code can later pass the chosen files back through the getters.
 */
package com.library.android.ui.browser.chrome;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.library.android.ui.container.basic.JsContainer;
import com.library.android.ui.utils.XWebUtils;

/**
 * <p>
 * 类名称: XBaseWebChromeClient
 * </p>
 * <p>
 * 包名称: com.library.android.ui.browser.chrome.XBaseWebChromeClient
 * </p>
 */
public class XBaseWebChromeClient extends WebChromeClient {

    /**js容器*/
    protected JsContainer jsContainer;

    /**底部文件上传Callback(兼容低版本)*/
    public ValueCallback<Uri> mUploadMessage;

    /**5.0以上文件回调*/
    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * 构造函数，初始化相关参数
     *
     * @param jsContainer
     */
    public XBaseWebChromeClient(JsContainer jsContainer) {
        this.jsContainer = jsContainer;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            // At 100 the bar is filled, hidden 500 ms later, and viewDidAppear is called right
            // away rather than after the hide.
            jsContainer.getXEngine().getProgressBar().setProgress(newProgress);
            // new Handler() binds to the looper of the calling thread; runOnUiThread still puts
            // the hide on the activity's UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jsContainer.getCurrentActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    jsContainer.getXEngine().getProgressBar()
                                            .setVisibility(View.GONE);
                                }
                            });

                }
            }, 500);
            jsContainer.viewDidAppear();
        } else {
            if (jsContainer.getXEngine().getProgressBar().getVisibility() == View.GONE)
                jsContainer.getXEngine().getProgressBar()
                        .setVisibility(View.VISIBLE);
            //设置最低值，用户体验
            int progress = newProgress <= 25 ? 25 : newProgress;
            jsContainer.getXEngine().getProgressBar().setProgress(progress);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        // As with alert, no dialog is shown: the prompt is cancelled, so the page's prompt() call
        // returns null at once instead of waiting for an answer.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        result.cancel();
        //屏蔽webview的alert弹框
        return super.onJsAlert(view, url, message, result);
    }

    // 5.0以下打开相册或者文件
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // All three overloads end here: the callback is stored for the result code, the
        // one-argument form passes an empty accept type, and the capture argument of the
        // three-argument form is ignored.
        mUploadMessage = uploadMsg;
        fileChooserByAcceptType(acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadCallbackAboveL = filePathCallback;
        // 5.0以上按接受类型选择打开方式
        if (fileChooserParams.getAcceptTypes().length > 0) {
            fileChooserByAcceptType(fileChooserParams.getAcceptTypes()[0]);
        } else {
            fileChooserByAcceptType("*/*");
        }
        return true;
    }

    /**
     * 文件类型匹配
     *
     * @param acceptType
     */
    protected void fileChooserByAcceptType(String acceptType) {
        Integer fileChooserType = XWebUtils.matchAcceptType(acceptType);
        // A null match from matchAcceptType falls back to the general file picker; any other
        // code cancels the chooser.
        fileChooserType = fileChooserType == null ? XWebUtils.ACCEPT_TYPE_ALL : fileChooserType;
        switch (fileChooserType) {
            case XWebUtils.ACCEPT_TYPE_SHOOT:
                jsContainer.openCamera();
                break;
            case XWebUtils.ACCEPT_TYPE_PIC:
                jsContainer.fileChooserPicture();
                break;
            case XWebUtils.ACCEPT_TYPE_ALL:
                jsContainer.choseFile();
                break;
            case XWebUtils.ACCEPT_TYPE_CROP:
                jsContainer.chooseImageForCrop();
                break;
            case XWebUtils.ACCEPT_TYPE_SHOOT_FILE:
                jsContainer.fileChooserFile();
                break;
            default:
                jsContainer.fileChooserCancel();
        }
    }

    public ValueCallback<Uri> getUploadMessage() {
        // Set only by the pre-5.0 openFileChooser hooks or by the setter below.
        return mUploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    public ValueCallback<Uri[]> getUploadCallbackAboveL() {
        // Read by the activity-result helpers, which pass the chosen Uris, or null when nothing
        // usable was produced, to this callback.
        return mUploadCallbackAboveL;
    }

    public void setUploadCallbackAboveL(ValueCallback<Uri[]> mUploadCallbackAboveL) {
        this.mUploadCallbackAboveL = mUploadCallbackAboveL;
    }
}
