/*
 * A Fragment that hosts an XWebView and serves as the JsContainer that the page's bridge objects
 * call back into. onCreateView builds the web view. onViewCreated then sets storage, JavaScript,
 * the two clients, the bridges from OutletCenter and the user agent, and only after that loads
 * firstLoadUrl, so setFirstLoadUrl and setWebViewClient take effect only if called before the view
 * is created. Pages register per-URL event listeners into the maps below, and historyBack reads
 * them to send htmlStop and htmlResume callbacks around navigation. Cache lookups and upload and
 * download progress go back to the page as JSON through success or execJavascript, and lifecycle
 * events are forwarded to every stored XBridge.
 */
package com.library.android.ui.container;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.R;
import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.ui.browser.basic.JsCallBack;
import com.library.android.ui.browser.cache.db.DiskCache;
import com.library.android.ui.browser.cache.db.LocalCacheDbHelper;
import com.library.android.ui.browser.chrome.XWebChromeClient;
import com.library.android.ui.browser.memcache.WebViewMemcacheManager;
import com.library.android.ui.browser.model.Memcache;
import com.library.android.ui.browser.model.WebText;
import com.library.android.ui.browser.webview.XWebViewClient;
import com.library.android.ui.container.basic.JsContainer;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.bridge.basic.XBridge;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.engine.XWebView;
import com.library.android.widget.model.TransferBasicDataModel;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.download.DownloadManagerConstants;
import com.library.android.widget.plug.download.model.CacheDownloadModel;
import com.library.android.widget.plug.download.model.DownloadModel;
import com.library.android.widget.plug.download.model.DownloadSubscriber;
import com.library.android.widget.plug.recorder.Recorder;
import com.library.android.widget.plug.recorder.model.FrontInfo;
import com.library.android.widget.plug.upload.UploadConstants;
import com.library.android.widget.plug.upload.db.UploadFile;
import com.library.android.widget.plug.upload.db.UploadTask;
import com.library.android.widget.plug.upload.model.UploadTaskModel;
import com.library.android.widget.plug.upload.service.UploadManagerUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Each bridge constructor in initJsInterface receives this instance, so bridges reach the web
 * view, the caches and the event maps through the methods below.
 */
public class JsFragment extends Fragment implements JsContainer {
    private static final String TAG                            = "JsFragment";
    protected              FrameLayout mFrameLayout            = null;
    /**
     * Holds only XBridge instances, keyed by bridge name; other bridge objects are added to the
     * web view but not stored here, so they get no resume, pause or destroy calls.
     */
    protected              Map<String, XBridge> bridges        = new HashMap<>();
    /**
     * Both clients are built with this container at field initialisation; onViewCreated is where
     * they are handed to the web view.
     */
    protected              XWebViewClient xWebViewClient       = new XWebViewClient(this);
    protected              XWebChromeClient xWebChromeClient   = new XWebChromeClient(this);
    /**
     * Not assigned anywhere else in this class, so the storage block in onViewCreated runs on each
     * view creation.
     */
    private                boolean localStorage                = true;
    protected JsCallBack jsCallBack = new JsCallBack();
    /**
     * Each event map is keyed by the web view URL current when the page registered and holds the
     * registration JSON; historyBack checks only whether a key is present.
     */
    protected Map<String, Object> backPressMap = new HashMap<>();
    protected Map<String, Object> htmlResumeMap = new HashMap<>();
    protected Map<String, Object> htmlStopMap = new HashMap<>();
    protected Map<String, WebText> titleMap = new HashMap<>();
    protected Map<String, Object> htmlFileChooseMap = new HashMap<>();
    protected Map<String, Object> htmlCameraListenerMap = new HashMap<>();
    private                XWebView mWebView;
    private                View mContentView;
    /**
     * Loaded once by onViewCreated when not blank; setting it after the view exists does not load
     * it.
     */
    private                String firstLoadUrl;
    /**
     * Reloaded by refreshFailingUrl when the page currently shown is a file URL.
     */
    private                String failingUrl;
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with popContainer in onDestroy, so the stack holds this container for exactly its
        // created lifetime.
        ActivityStackManager.pushContainer(this);
        super.onCreate(savedInstanceState);
        // The debugging switch is called only on KitKat and later; DEBUG_OPENED decides whether it
        // is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            XWebView.setWebContentsDebuggingEnabled(WidgetConfigProperties.DEBUG_OPENED);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns a view only when it was built with a layout id; otherwise this
        // is null and the layout is inflated below.
        mContentView = super.onCreateView(inflater, container, savedInstanceState);
        if (mContentView == null) {
            // 没有现成的视图时，自行加载布局并添加webview
            mContentView = inflater.inflate(R.layout.ui_webview_fragment, container, false);
            FrameLayout vg = (FrameLayout) mContentView.findViewById(R.id.webViewContainer);
            // The web view is built in code rather than from XML and fills the container both
            // ways.
            mWebView = new XWebView(getContext(), null);
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            vg.addView(mWebView);
        }
        return mContentView;
    }

    /**
     * 设置自定义webviewClient
     */
    public void setWebViewClient(XWebViewClient customizedWebClient) {
        // Takes effect only if called before onViewCreated, which hands xWebViewClient to the web
        // view; a later call changes only what getxWebViewClient returns.
        this.xWebViewClient = customizedWebClient;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (localStorage) {
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);
            // 设置缓存大小
            mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 100);
            // 允许webview对文件的操作
            mWebView.getSettings().setAllowFileAccess(true);
            // 获取缓存目录
            File dir = getActivity().getCacheDir();
            String appCachePath = dir.getAbsolutePath();
            // 设置缓存路径
            mWebView.getSettings().setAppCachePath(appCachePath);
        }
        // JavaScript must be on for the page to call the bridges added by initJsInterface.
        mWebView.getSettings().setJavaScriptEnabled(true);
        Log.d("test by jordan", xWebViewClient.getClass().getName());
        mWebView.setWebViewClient(xWebViewClient);
        mWebView.setWebChromeClient(xWebChromeClient);

        // Bridges are registered before the first loadUrl below, so the first page can see them
        // from the start.
        initJsInterface(OutletCenter.getJsBridgeMap());

        initHappInfo();

        // The first URL is loaded only after settings, clients, bridges and user agent are in
        // place.
        if (mWebView != null && StringUtils.isNotBlank(firstLoadUrl)) {
            mWebView.loadUrl(firstLoadUrl);
        }
    }

    /*核心方法,用来注册state变化时候的接收事件*/
    @Override
    public void registNativeDoEventReceiver(final JSONObject jsonParamsObject){
        // The map updates run on the UI thread because getUrl is read there; the URL used is the
        // one current when the runnable runs, not when this method was called.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The "type" field picks the map; a repeated registration for the same URL and
                // type replaces the earlier one, and unknown types, settingPress included, are
                // ignored.
                String eventName = jsonParamsObject.getString("type");
                if(StringUtils.equals("backPress", eventName)){
                    backPressMap.put(mWebView.getUrl(), jsonParamsObject);
                }else if(StringUtils.equals("htmlResume", eventName)){
                    htmlResumeMap.put(mWebView.getUrl(), jsonParamsObject);
                }else if(StringUtils.equals("htmlStop", eventName)){
                    htmlStopMap.put(mWebView.getUrl(), jsonParamsObject);
                }else if(StringUtils.equals("fileChoose", eventName)){
                    htmlFileChooseMap.put(mWebView.getUrl(), jsonParamsObject);
                }else if(StringUtils.equals("cameraListener", eventName)){
                    htmlCameraListenerMap.put(mWebView.getUrl(), jsonParamsObject);
                }
            }
        });
    }


    /**
     * Builds each bridge by reflection from its name-to-class entry, calling a constructor that
     * takes an XContainer with this as the argument; the order follows the map's key iteration.
     */
    public void initJsInterface(Map<String, Class> bridgeMap) {
        Iterator<String> itr = bridgeMap.keySet().iterator();
        while (itr.hasNext()) {
            try {
                String bridgeName = itr.next();
                Class bridgeClazz = bridgeMap.get(bridgeName);
                Constructor constructor = null;
                try {
                    // A missing constructor leaves constructor null, which stops the loop below; a
                    // non-public one is found too, but newInstance may then fail.
                    constructor = bridgeClazz.getDeclaredConstructor(XContainer.class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                Object bridgeInstance = null;
                if (constructor != null) {
                    // Any failure here is printed and leaves bridgeInstance null, which
                    // addComponentBridge ignores, so the loop moves on to the next bridge.
                    try {
                        bridgeInstance = constructor.newInstance(this);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    addComponentBridge(bridgeInstance, bridgeName);
                } else {
                    // 没有XContainer构造器时停止注册后续bridge
                    break;
                }
            } catch (Exception e) {
                WidgetLogger.e(TAG, e);
                WidgetDialogUtils.showToastText(getActivity(), "无法打开资源");
                break;
            }
        }
    }

    @Override
    public void addComponentBridge(Object bridgeInstance, String name) {
        // A null instance, as left by a failed constructor call, is silently skipped.
        if (bridgeInstance == null) {
            return;
        }
        boolean isXBridge = bridgeInstance instanceof XBridge;
        // Same-class or superclass duplicates keep the existing bridge; subclass duplicates
        // replace it. For example, with BridgeB extends BridgeA stored, a new BridgeA is dropped
        // and a new BridgeC extends BridgeB replaces it.
        if (bridges.containsKey(name)) {
            if (isXBridge) {
                XBridge tempBridge = bridges.get(name);
                // 新实例是已有bridge的父类时保留已有子类，是其子类时替换
                if (bridgeInstance.getClass().isAssignableFrom(tempBridge.getClass())) {
                    return;
                }
                if (tempBridge.getClass().isAssignableFrom(bridgeInstance.getClass())) {
                    // The old JavaScript interface is removed first so the subclass instance takes
                    // over the name in the web view.
                    mWebView.removeJavascriptInterface(name);
                    mWebView.addComponentBridge(bridgeInstance, name);
                    bridges.put(name, (XBridge) bridgeInstance);
                    return;
                }
            } else {
                // Only an existing XBridge name is checked; a non-XBridge object is never stored
                // in bridges, so a second non-XBridge under the same name is not caught here.
                throw new RuntimeException("Check your bridge name,the name might be used already");
            }
        }
        // XBridge classes unrelated to the stored one fall through to here, replace the map entry
        // and are added under the same name.
        if (isXBridge) {
            bridges.put(name, (XBridge) bridgeInstance);
        }
        mWebView.addComponentBridge(bridgeInstance, name);
    }


    /**
     * 修改UA，在原UA后追加自定义标识,不要空格
     */
    private void initHappInfo() {
        // The suffix is glued on with no space, so a UA ending in "Safari" becomes one ending in
        // "Safari_HappAndroid".
        String userAgentStr = mWebView.getSettings().getUserAgentString() + "_HappAndroid";
        mWebView.getSettings().setUserAgentString(userAgentStr);
    }


    public void setFirstLoadUrl(String firstLoadUrl) {
        this.firstLoadUrl = firstLoadUrl;
    }


    @Override
    public void setFailingUrl(String failingUrl) {
        this.failingUrl = failingUrl;
    }


    @Override
    public XWebView getXEngine() {
        return mWebView;
    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }


    @Override
    public XWebChromeClient getxWebChromeClient() {
        return xWebChromeClient;
    }

    @Override
    public XWebViewClient getxWebViewClient() {
        return xWebViewClient;
    }

    @Override
    public JsCallBack getJsCallBack() {
        return jsCallBack;
    }

    /*按go(不大于0)回退历史记录，并通知前端htmlStop和htmlResume*/
    @Override
    public void historyBack(final int go){
        // Zero and negative steps go on; a positive step is only logged, so this method never
        // moves forward.
        if(go > 0){
            WidgetLogger.w(TAG,"historyBack go为整数数据异常不处理");
            return;
        }

        // The web view history and URL are read and changed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When there is no history to go back to, nothing is sent and nothing moves, even
                // for a step of zero.
                if (mWebView.canGoBack()) {
                    String onStopUrl = mWebView.getUrl();
                    // The htmlStop callback goes only to a page that registered for it under its
                    // current URL.
                    if(htmlStopMap.containsKey(onStopUrl)){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("callback", jsCallBack.getJsCallbackHtmlOnStop());
                        mWebView.success(jsonObject);
                    }
                    final WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
                    int currentIdx = mWebBackForwardList.getCurrentIndex();
                    String onResumeUrl = onStopUrl;
                    // For example, at index 3 with go -1 the resume URL is item 2's; with go -5
                    // the target would be -2, so the resume URL stays the current one.
                    if(currentIdx + go >= 0){
                        onResumeUrl = mWebBackForwardList.getItemAtIndex(currentIdx + go).getUrl();
                    }
                    WebText webText = titleMap.get(onResumeUrl);

                    /*移除当前页面的前端事件监听*/
                    removeHtmlEventListener(mWebView.getUrl());

                    /*主体*/
                    mWebView.goBackOrForward(go);


                    if(htmlResumeMap.containsKey(onResumeUrl)){
                        /*延迟通知前端页面恢复*/
                        int delayMillis = 500;
                        // new Handler() binds to the UI thread's looper because this code runs
                        // inside runOnUiThread; the resume callback fires 500 ms after navigation
                        // is started.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("callback", jsCallBack.getJsCallbackHtmlOnResume());
                                mWebView.success(jsonObject);
                            }
                        }, delayMillis);
                    }

                }
            }
        });

    }

    /*回到历史记录中的某个url，找不到时回退一步*/
    @Override
    public void historyBack(final String goUrl){
        // Defaults to one step back; the mutable holder lets the runnable set the step, since it
        // can only capture final variables.
        final TransferBasicDataModel go = new TransferBasicDataModel();
        go.setIntType(-1);
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
                int size = mWebBackForwardList.getSize();
                // Scans from the oldest entry, so the first matching URL wins. For example, with
                // history [a, b, c, d] at index 3 and goUrl b, the step is 1 - 3 = -2.
                for(int i = 0; i < size; i ++){
                    if(StringUtils.equals(mWebBackForwardList.getItemAtIndex(i).getUrl(), goUrl)) {
                        int currentIdx = mWebBackForwardList.getCurrentIndex();
                        go.setIntType(i - currentIdx);
                        break;
                    }
                }
                // A match ahead of the current entry gives a positive step, which historyBack(int)
                // ignores; runOnUiThread runs at once here, since this is already the UI thread.
                historyBack(go.getIntType());
            }
        });
    }

    /*除去标注的js专用的事件监听*/
    public void removeHtmlEventListener(String url){
        // Each event type, settingPress included, is passed to jsCallBack with the URL, and then
        // the native registrations for that URL are dropped so historyBack no longer fires
        // htmlStop or htmlResume for it.
        jsCallBack.getJsCallbackHtmlRemoveEventLisenter("backPress", url);
        jsCallBack.getJsCallbackHtmlRemoveEventLisenter("settingPress", url);
        jsCallBack.getJsCallbackHtmlRemoveEventLisenter("htmlResume", url);
        jsCallBack.getJsCallbackHtmlRemoveEventLisenter("htmlStop", url);
        jsCallBack.getJsCallbackHtmlRemoveEventLisenter("fileChoose", url);

        backPressMap.remove(url);
        htmlResumeMap.remove(url);
        htmlStopMap.remove(url);
        htmlFileChooseMap.remove(url);
    }


    /**
     * Returns true when the web view has history and the back press was turned into a history
     * step; false tells the caller the fragment did not use it.
     */
    public boolean onBackPressed(){
        if (mWebView.canGoBack()) {
            customBackClick();
            return true;
        }else{
            return false;
        }
    }


    public void customBackClick(){
        customOnBackPress();
    }

    @Override
    public void nativeDoEventListener(String eventName){
        // backPress steps one entry back; settingPress does nothing, and other names are ignored.
        if(StringUtils.equals("backPress", eventName)){
            historyBack(-1);
        }else if(StringUtils.equals("settingPress" ,eventName)){

        }
    }


    /**
     * 处理返回事件
     */
    private void customOnBackPress() {
        // No history step or PAGE_OUT record while the host activity is finishing.
        if(getCurrentActivity().isFinishing()){
            return;
        }
        historyBack(-1);

        Recorder.r(new FrontInfo("", FrontInfo.PAGE_OUT, mWebView.getUrl(), ""));
    }

    protected void loadUrl(final String url) {
        // Only the first URL loaded through this method is recorded, as PAGE_IN. Back presses are
        // recorded as PAGE_OUT.
        if(isFirst) {
            Recorder.r(new FrontInfo("", FrontInfo.PAGE_IN, url, ""));
            isFirst = false;
        }
        // Posting to the UI thread lets callers on any thread use this method.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * 切换到主线程重新加载失败的页面
     */
    @Override
    public void refreshFailingUrl() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // History and child views are cleared before the retry.
                mWebView.clearHistory();
                mWebView.removeAllViews();
                Uri localUrl = Uri.parse(mWebView.getUrl());
                /**
                 * 假如当前的url是file开头的，说明当前的加载的是本地文件
                 */
                if (StringUtils.startsWith(localUrl.getScheme(), "file")) {
                    loadUrl(failingUrl);
                } else {
                    mWebView.reload();
                }
            }
        });
    }

    @Override
    public void settingSetBG(String bg) {

    }

    @Override
    public void homeSetLogo(int visibility) {

    }

    @Override
    public void homeSetText(String text, String color, int size) {

    }

    @Override
    public void homeSetIcon(int visibility) {

    }

    @Override
    public void titleSetText(String text, String color, int size) {

    }

    @Override
    public void settingSetText(String text, String color, int size) {

    }

    @Override
    public void titleSetShow(int visibility) {

    }

    @Override
    public void diskcachePut(String key, String value) {
        // Writes through the LocalCacheDbHelper singleton bound to the host activity.
        LocalCacheDbHelper.getInstance(getCurrentActivity()).updateDiskCache(key, value);
    }

    @Override
    public void diskcacheGet(String key, String callbackId) {
        // A missing key answers the callback with an empty string rather than null.
        Object returnValue = "";
        DiskCache diskCache = LocalCacheDbHelper.getInstance(getCurrentActivity()).getDiskCacheResource(key);
        if(diskCache != null){
            returnValue = diskCache.getCValue();
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("callback", callbackId);
        jsonObject.put("params", returnValue);
        mWebView.success(jsonObject);
    }

    @Override
    public String diskcacheDirectGet(String key) {
        // Same lookup as diskcacheGet but returned to the caller directly; a missing key gives "".
        String returnValue = "";
        DiskCache diskCache = LocalCacheDbHelper.getInstance(getCurrentActivity()).getDiskCacheResource(key);
        if(diskCache != null){
            returnValue = diskCache.getCValue();
        }
        return returnValue;
    }

    @Override
    @Deprecated
    public String memcacheDirectGet(String key) {
        String returnValue = "";
        try{
            // A missing key is swallowed and gives "".
            returnValue = WebViewMemcacheManager.getInstance().getMemcacheMap().get(key).getValue();
        }catch(Exception e){
        }

        return returnValue;
    }


    @Override
    public void memcachePut(String key, String value) {
        // The entry goes into the shared map at once; its URL is filled in when the posted
        // runnable runs, which is immediately only when this method is called on the UI thread.
        Memcache memcache = new Memcache();
        getCurrentActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                String nowUrl = mWebView.getUrl();
                if(nowUrl != null){
                    memcache.setUrl(nowUrl);
                }else{
                    // "1" is stored as the URL when the web view has no current URL.
                    memcache.setUrl("1");
                }
            }
        });
        // The fragment's toString identifies which container wrote the entry.
        memcache.setWebActivityId(this.toString());
        memcache.setValue(value);
        WebViewMemcacheManager.getInstance().getMemcacheMap().put(key, memcache);
    }

    @Override
    public void memcacheGet(String key, String callbackId) {
        String returnValue = "";
        try{
            returnValue = WebViewMemcacheManager.getInstance().getMemcacheMap().get(key).getValue();
        }catch(Exception e){
        }
        // A missing key answers the page with an empty value, as diskcacheGet does.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("callback", callbackId);
        jsonObject.put("params", returnValue);
        getXEngine().success(jsonObject);
    }

    @Override
    public void openCamera() {

    }

    @Override
    public void chooseImageForCrop() {

    }

    @Override
    public void choseFile() {

    }

    @Override
    public void fileChooserFile() {

    }

    @Override
    public void fileChooserPicture() {

    }

    @Override
    public Map<String, Object> getFileChooseMap() {
        // Returns the live map, so the caller sees and can change the fileChoose registrations
        // made by registNativeDoEventReceiver.
        return htmlFileChooseMap;
    }

    @Override
    public void setCustomSetting(boolean show) {

    }

    @Override
    public void setProjectName(String projectName) {

    }


    @Override
    public void fileChooserCancel() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of the fallback screen: OK reloads the failing page, and anything else
        // finishes the host activity.
        if (requestCode == JsActivity.ERROR_ACTIVITY_REQUSET_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // 刷新webview降级页面的加载地址
                refreshFailingUrl();
            } else {
                getCurrentActivity().finish();
            }
            // Both branches pass the result on to the base Fragment.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The web view is cleared, hidden and then destroyed; destroy comes last since the web
        // view is not used after it.
        ActivityStackManager.popContainer(this);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        mWebView.setVisibility(View.GONE);
        mWebView.destroy();
        super.onDestroy();
        // Bridges are told only after the web view has been destroyed and super.onDestroy has run.
        for (XBridge xBridge : bridges.values()) {
            xBridge.onContainerDestroy();
        }
    }

    @Override
    public void viewDidAppear() {

    }

    @Override
    public void publishFileStatusByTaskId(String taskId, int status) {

        // Reports one file of an upload task; the size, params and response come from the file
        // that uploadNext returns, while the callback and base params come from the task's stored
        // JSON.
        UploadTaskModel uploadTaskByTaskId = UploadManagerUtils.getUploadTaskModelByTaskId(taskId);
        UploadTask uploadTask = uploadTaskByTaskId.getUploadTask();
        UploadFile uploadFile = uploadTaskByTaskId.uploadNext();
        String jsCallback = uploadTask.getJsCallback();
        JSONObject jsParams = JSONObject.parseObject(uploadTask.getJsParams());
        jsParams.put("taskId", taskId);
        jsParams.put("type", "file");
        jsParams.put("speed", uploadTaskByTaskId.getResponseHandler().getInternetSpeed());
        jsParams.put("uploadedSize", uploadTaskByTaskId.getResponseHandler().getBytesWritten());
        jsParams.put("totalSize", uploadFile.getFileSize());
        jsParams.put("status", status);
        jsParams.put("uploadParams", uploadFile.getUploadParams());
        jsParams.put("response", uploadFile.getResponse());
        // The stored callback name and the merged params are passed to execJavascript; "type" is
        // "file" here and "task" in the task-level methods.
        mWebView.execJavascript(true, jsCallback, null, jsParams.toJSONString());
    }

    @Override
    public void publishDownloading(DownloadModel downloadModel) {
        // Merges live progress into the subscriber's stored params before calling its callback.
        DownloadSubscriber downloadSubscriber = downloadModel.getDownloadSubscriber();
        String jsCallback = downloadSubscriber.getJsCallback();
        JSONObject jsParams = JSONObject.parseObject(downloadSubscriber.getJsParams());
        jsParams.put("speed", downloadModel.getResponseHandler().getInternetSpeed());
        jsParams.put("downloadSize", downloadModel.getResponseHandler().getBytesWritten());
        jsParams.put("totalSize", downloadModel.getResponseHandler().getTotalSize());
        // The in-progress status. Final states are passed in by the caller through
        // publishDownloadStatus.
        jsParams.put("status", DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING);//进行中
        jsParams.put("targetPath", downloadModel.getTargetPath());
        mWebView.execJavascript(true, jsCallback, null, jsParams.toJSONString());
    }

    @Override
    public void publishDownloadStatus(DownloadModel downloadModel, int downloadStatus) {
        DownloadSubscriber downloadSubscriber = downloadModel.getDownloadSubscriber();
        String jsCallback = downloadSubscriber.getJsCallback();
        // Same fields as publishDownloading, except that the status comes from the caller instead
        // of the in-progress constant.
        JSONObject jsParams = JSONObject.parseObject(downloadSubscriber.getJsParams());
        jsParams.put("speed", downloadModel.getResponseHandler().getInternetSpeed());
        jsParams.put("downloadSize", downloadModel.getResponseHandler().getBytesWritten());
        jsParams.put("totalSize", downloadModel.getResponseHandler().getTotalSize());
        jsParams.put("status", downloadStatus);
        jsParams.put("targetPath", downloadModel.getTargetPath());
        mWebView.execJavascript(true, jsCallback, null, jsParams.toJSONString());
    }

    @Override
    public void publishTaskStatusByTaskId(String taskId, int status) {
        // Reports the whole task, with its own upload params and total, not those of a single
        // file.
        UploadTaskModel uploadTaskModelByTaskId = UploadManagerUtils.getUploadTaskModelByTaskId(taskId);
        UploadTask uploadTask = uploadTaskModelByTaskId.getUploadTask();
        UploadFile uploadFile = uploadTaskModelByTaskId.uploadNext();
        String jsCallback = uploadTask.getJsCallback();
        JSONObject jsParams = JSONObject.parseObject(uploadTask.getJsParams());
        jsParams.put("taskId", taskId);
        jsParams.put("uploadParams", uploadTask.getUploadParams());
        jsParams.put("type", "task");
        jsParams.put("totalSize", uploadTask.getTotal());
        jsParams.put("status", status);
        mWebView.execJavascript(true, jsCallback, null, jsParams.toJSONString());
    }

    @Override
    public void publishUploadingByTaskId(String taskId) {
        UploadTaskModel uploadTaskModelByTaskId = UploadManagerUtils.getUploadTaskModelByTaskId(taskId);
        UploadTask uploadTask = uploadTaskModelByTaskId.getUploadTask();
        UploadFile uploadFile = uploadTaskModelByTaskId.uploadNext();
        String jsCallback = uploadTask.getJsCallback();
        JSONObject jsParams = JSONObject.parseObject(uploadTask.getJsParams());
        jsParams.put("taskId", taskId);
        jsParams.put("type", "task");
        jsParams.put("speed", uploadTaskModelByTaskId.getResponseHandler().getInternetSpeed());
        // The progress counts earlier bytes plus the current file's bytes; for example, 3000
        // already uploaded plus 500 written gives 3500 out of the task total.
        jsParams.put("uploadedSize", uploadTask.getUploaded() + uploadTaskModelByTaskId.getResponseHandler().getBytesWritten());
        jsParams.put("totalSize", uploadTask.getTotal());
        jsParams.put("status", UploadConstants.UPLOAD_TASK_STATUS_UPLOADING);//进行中
        jsParams.put("uploadParams", uploadFile.getUploadParams());
        mWebView.execJavascript(true, jsCallback, null, jsParams.toJSONString());
    }

    @Override
    public void publishDownloading(CacheDownloadModel cacheDownloadModel, String jsCallback) {
        // Cache downloads start from a fresh JSON object and a callback passed in by the caller,
        // rather than from stored params.
        JSONObject jsParams = new JSONObject();
        jsParams.put("speed", cacheDownloadModel.getCacheDownloadTask().getSpeed());
        jsParams.put("downloadSize", cacheDownloadModel.getDownloadSize());
        jsParams.put("totalSize", cacheDownloadModel.getCacheDownloadTask().getTotalLength());
        jsParams.put("status", DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING);//进行中
        jsParams.put("appId", cacheDownloadModel.getCacheDownloadTask().getAppId());
        jsParams.put("primaryId", cacheDownloadModel.getCacheDownloadTask().getPrimaryId());
        mWebView.execJavascript(true, jsCallback, null, jsParams.toJSONString());
    }

    @Override
    public void publishDownloadStatus(CacheDownloadModel cacheDownloadModel, String jsCallback, int downloadStatus) {
        JSONObject jsParams = new JSONObject();
        jsParams.put("speed", cacheDownloadModel.getCacheDownloadTask().getSpeed());
        // Unlike the in-progress report, the downloaded size here is read from the cache task
        // rather than from the model.
        jsParams.put("downloadSize", cacheDownloadModel.getCacheDownloadTask().getDownloaded());
        jsParams.put("totalSize", cacheDownloadModel.getCacheDownloadTask().getTotalLength());
        jsParams.put("status", downloadStatus);
        jsParams.put("appId", cacheDownloadModel.getCacheDownloadTask().getAppId());
        jsParams.put("primaryId", cacheDownloadModel.getCacheDownloadTask().getPrimaryId());
        mWebView.execJavascript(true, jsCallback, null, jsParams.toJSONString());
    }

    @Override
    public String getProjectName() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait drops fullscreen and forces it off; landscape does the reverse; any other
        // orientation leaves the window flags as they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only XBridge instances stored in bridges are told of resume and pause.
        for (XBridge xBridge : bridges.values()) {
            xBridge.onContainerResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (XBridge xBridge : bridges.values()) {
            xBridge.onContainerPause();
        }
    }
}
