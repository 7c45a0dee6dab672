/*
 * Hosts a web page in an XWebView and acts as the native side of its JavaScript bridges. afterView
 * reads the Intent, onHappCreate configures the view and registers one bridge per class from
 * OutletCenter, and then the URL loads. Native events such as the back key, resume and stop reach
 * the page as callbacks sent through success or execJavascript. Per-page state lives in maps keyed
 * by the view's current URL; registNativeDoEventReceiver and titleSetText fill them, and
 * historyBack reads or clears them. The web view must be set before afterView runs, and onCreate
 * must run before the UI-blocking dialog methods.
 */
package com.library.android.ui.activity.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.library.android.liboutlet.UiLibOutlet;
import com.library.android.ui.R;
import com.library.android.ui.browser.basic.JsCallBack;
import com.library.android.ui.browser.bridge.UIBridge;
import com.library.android.ui.browser.cache.db.DiskCache;
import com.library.android.ui.browser.cache.db.LocalCacheDbHelper;
import com.library.android.ui.browser.chrome.XWebChromeClient;
import com.library.android.ui.browser.delegate.BrowserPlugOutlet;
import com.library.android.ui.browser.dialog.ZennotecLoadingDialog;
import com.library.android.ui.browser.memcache.WebViewMemcacheManager;
import com.library.android.ui.browser.model.Memcache;
import com.library.android.ui.browser.model.WebText;
import com.library.android.ui.browser.webview.XWebViewClient;
import com.library.android.ui.container.basic.JsContainer;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.bridge.basic.XBridge;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.engine.XWebView;
import com.library.android.widget.engine.basic.XEngine;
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * You develop based on JSFramework should inherit this activity if you want the activity to be js based.<br>
 * You can use HTML5/CSS3/Js provided by JsFramework for development<br>
 */
public abstract class JsActivity extends XActivity implements JsContainer {

    /**
     * Holds the same key as INTENT_EXTRA_KEY_URL; this class itself reads the URL only through
     * INTENT_EXTRA_KEY_URL.
     */
    public static final String WV_STRING_EXTRA_KEY_URL = "url";

    public static final String INTENT_EXTRA_KEY_URL = "url";
    public static final String INTENT_EXTRA_KEY_ZOOM = "zoom";
    public static final String INTENT_EXTRA_KEY_TITLE = "title";
    public static final String INTENT_EXTRA_LOCAL_STORAGE = "localstorage";

    /** 出错页面地址 */
    public static final String ERROR_ACTIVITY_REQUSET_URL = "file:///android_asset/happ/views/error/error.html";
    /**
     * Request code checked in onActivityResult: an OK result reloads through refreshFailingUrl,
     * and any other result finishes this activity.
     */
    public static final int ERROR_ACTIVITY_REQUSET_CODE = 100;

    /**
     * Never null, because setProjectName maps null and blank names to the empty string.
     */
    private String projectName = "";


    /**
     * 获取当前project的名字<br>
     * 
     * @return String
     */
    @Override
    public String getProjectName() {
        return projectName;
    }

    /**
     * 设置当前的project名字<br>
     * 
     * @param name
     */
    @Override
    public void setProjectName(String name) {
        // StringUtils.isBlank treats null, "" and whitespace-only text alike, so "  " is stored as
        // "".
        projectName =  StringUtils.isBlank(name) ? "" : name;
    }

    private String lastPath;

    private XWebView mWebView;

    /**
     * <strong>请在afterView()之前调用</strong>
     * @param mWebView
     */
    protected void setXWebView(XWebView mWebView) {
        // Only stores the reference. Settings, clients and bridges are applied to it later by
        // onHappCreate, which afterView calls.
        this.mWebView = mWebView;
    }

    /**
     * <pre><strong>注意：建议在afterView()之前调用此方法</strong></pre>
     * <pre> {@linkplain JsActivity}若要实现自定义内核，则必须要重写该方法
     *
     */
    @Override
    public void setXEngine(XEngine xEngine) {
        // A null engine leaves mWebView unchanged but is still passed to the superclass. A
        // non-null engine that is not an XWebView makes the cast throw ClassCastException.
        if (xEngine != null){
            mWebView = (XWebView) xEngine;
        }
        super.setXEngine(xEngine);
    }

    @Override
    public XWebView getXEngine() {
        // Returns the reference that setXWebView or setXEngine stored, or null if neither has been
        // called.
        return this.mWebView;
    }


    /**
     * 初始化WebView的设置
     * <br>开发者如需要自行设置，可以复写该方法，这个方法只获做默认的初始化动作
     */
    @Override
    protected void onHappCreate(boolean isNeedLocalStoragepermission) {
        // Storage, file access and viewport settings are applied only when requested. afterView
        // passes the Intent flag, which defaults to true. The cache limit is 1024*1024*100 =
        // 104,857,600 bytes.
        if (isNeedLocalStoragepermission) {
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);// 设置Application Caches缓存目录
            mWebView.getSettings().setAppCacheMaxSize(1024*1024*100);
            mWebView.getSettings().setAllowFileAccess(true); // 可以读取文件缓存
            mWebView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            mWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
            mWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        }
        // JavaScript is enabled in every case, because the bridges registered at the end of this
        // method can only be reached from script.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Text zoom is fixed at 100% only when both outlets exist and the browser plug outlet
        // reports isRem false. If either outlet is missing, the system font scale stays in effect.
        UiLibOutlet uiLibOutlet = (UiLibOutlet) OutletCenter.getHappOutlet()
                .getLibOutletByClass(UiLibOutlet.class);
        if (uiLibOutlet != null){
            BrowserPlugOutlet browserPlugOutlet = (BrowserPlugOutlet) uiLibOutlet.getPlugOutletByClass(BrowserPlugOutlet.class);
            if(browserPlugOutlet != null && !browserPlugOutlet.isRem()){
                mWebView.getSettings().setTextZoom(100);//兼容大字体模式
            }
        }//方便子类继承兼容大字体模式
        // The clients installed are whatever xWebViewClient and xWebChromeClient hold at this
        // moment, so replacing them through their setters later does not reach the view.
        mWebView.setWebViewClient(xWebViewClient);
        mWebView.setWebChromeClient(xWebChromeClient);
        // 初始化接口：H5与Android交互接口
        initJsInterface(OutletCenter.getJsBridgeMap());
    }

    /**
     * 为Js注册中转接口，不同的Bridge代表不同类型的操作
     *
     * @param component  中转接口的实现类实例对象
     * @param name       中转接口在Js端的名称
     */
    @Override
    public void addComponentBridge(final Object component, String name) {
        // Null components are ignored, for example when initJsInterface failed to construct one,
        // so one failed bridge does not stop the others.
        if (component == null) {
            return;
        }
        // Only XBridge instances are tracked in bridges. Other objects are registered on the web
        // view alone, so a later reuse of their name is not detected here.
        boolean isXBridge = component instanceof XBridge;

        // For a taken name, a non-XBridge throws. For an XBridge: if the new class equals or is a
        // superclass of the held class, the held bridge stays. If the held class is a superclass
        // of the new one, the new bridge replaces it on the view and in the map. Example:
        // registering A where subclass B is held keeps B, while registering B where A is held
        // swaps in B.
        if (bridges.containsKey(name)) {
            if (!isXBridge) {
                throw new RuntimeException("Check your bridge name,the name might be used already");
            } else {
                XBridge compareBridge = bridges.get(name);
                Class componentsCls = component.getClass();
                Class compareBridgeCls = compareBridge.getClass();
                if (componentsCls.isAssignableFrom(compareBridgeCls)) {
                    return;
                }

                if (compareBridgeCls.isAssignableFrom(componentsCls)) {
                    this.mWebView.removeJavascriptInterface(name);
                    this.mWebView.addComponentBridge(component, name);
                    bridges.put(name, (XBridge) component);
                    return;
                }
            }
        }
        // Reached for a new name, or for an XBridge whose class is unrelated to the held one. In
        // that second case the map entry is overwritten and the view gets another registration
        // under the same name.
        if (isXBridge) {
            bridges.put(name, (XBridge) component);
        }
        this.mWebView.addComponentBridge(component, name);
    }

    @Override
    public void afterView() {
        // Extras are read before onHappCreate because needLocalStorage selects its settings. zoom
        // comes from a string extra, and Boolean.valueOf gives true only for "true" in any case,
        // so a missing extra or "yes" means false.
        url = getIntent().getStringExtra(INTENT_EXTRA_KEY_URL);
        title = getIntent().getStringExtra(INTENT_EXTRA_KEY_TITLE);
        zoom = Boolean.valueOf(getIntent().getStringExtra(INTENT_EXTRA_KEY_ZOOM));
        needLocalStorage = getIntent().getBooleanExtra(INTENT_EXTRA_LOCAL_STORAGE, true);

        // onHappCreate uses mWebView without a null check, so the view must already be set here;
        // the null check below only guards the loading step.
        onHappCreate(needLocalStorage);
        // A null or blank URL is stored as "", and then nothing is loaded.
        if (StringUtils.isBlank(url)) {
            url = "";
        }
         if (mWebView != null) {
                 if (StringUtils.isNotBlank(url)) {
                        mWebView.loadUrl(url);
                    }
                 // Built-in zoom is only ever switched on here, never explicitly off, so the
                 // settings' default applies when zoom is false.
                 if (zoom) {
                         mWebView.getSettings().setBuiltInZoomControls(zoom);
                    }
            }
    }

    public String url;
    public boolean zoom;
    /**
     * 标题字符串，用来显示在标题栏上的
     */
    public String title;

    /**
     * 是否要本地存储能力，Intent中未指定时为true
     */
    public boolean needLocalStorage;

    /**
     * 依次实例化各个Bridge并注册；Bridge缺少XContainer构造方法或注册出错时停止注册
     */
    public void initJsInterface(final Map<String, Class> jsInterfaceMap) {
        // Entries are handled in the map's iteration order. A class with a constructor taking
        // XContainer is built with this activity and registered, and the loop continues. A class
        // without that constructor falls through to the break, so it and every later entry are
        // skipped. If construction throws, bridgeInstance stays null, addComponentBridge ignores
        // it, and the loop still continues.
        Iterator<String> iterator = jsInterfaceMap.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            Class cls = jsInterfaceMap.get(key);
            try {
                Constructor constructor = null;
                try{
                    constructor = cls.getDeclaredConstructor(XContainer.class);
                }catch(NoSuchMethodException e){
                    e.printStackTrace();
                }
                if (null != constructor){
                    Object bridgeInstance = null;
                    try{
                        bridgeInstance = constructor.newInstance(this);
                    }catch(InstantiationException e){
                        e.printStackTrace();
                    }catch(IllegalAccessException e){
                        e.printStackTrace();
                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                    }catch(InvocationTargetException e){
                        e.printStackTrace();
                    }
                    addComponentBridge(bridgeInstance, key);
                    continue;
                }
            } catch (Exception e) {
                // Other failures, such as the RuntimeException from a reused non-XBridge name in
                // addComponentBridge, are logged and shown as a toast, and then the break ends
                // registration.
                WidgetLogger.e(TAG, e);
                WidgetDialogUtils.showToastText(this, "无法打开资源");
            }
            break;
        }
    }

    public JsActivity() {
    }

    /**
     * Built during field initialisation with this activity. onHappCreate installs whatever
     * instance this field holds when it runs.
     */
    protected XWebViewClient xWebViewClient = new XWebViewClient(this);
    protected XWebChromeClient xWebChromeClient = new XWebChromeClient(this);

    /**
     * Supplies the callback names sent to the page for back, settings, resume and stop, and is
     * consulted when listeners are removed.
     */
    protected JsCallBack jsCallBack = new JsCallBack();

    // 存储手机返回键事件
    protected Map<String, Object> backPressMap = new HashMap();

    //监听htmlResume事件
    protected Map<String, Object> htmlResumeMap = new HashMap();

    //监听htmlStop事件
    protected Map<String, Object> htmlStopMap = new HashMap();

    //保存各页面的标题，返回时恢复标题栏
    protected Map<String, WebText> titleMap = new HashMap();

    //监听选择文件事件
    protected Map<String, Object> htmlFileChooseMap = new HashMap();

    //监听相机调启事件
    protected Map<String, Object> htmlCameraListenerMap = new HashMap();

    // 保存出错页面的URL
    protected String failingUrl = "";
    /**
     * Makes loadUrl record a PAGE_IN entry only on its first call for this instance.
     */
    private boolean isFirst = true;

    /**
     * Maps lower-cased background names to resource ids for settingSetBG. A hit must parse as an
     * int; a miss passes the name itself to the action bar.
     */
    protected Map<String, Object> residMap = new HashMap();

    private void negativeClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pushed before super.onCreate so the container is on the stack during the superclass
        // setup. finish and onDestroy both pop it.
        ActivityStackManager.pushContainer(this);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows DEBUG_OPENED. The call exists only from
            // KitKat on, hence the version check.
            XWebView.setWebContentsDebuggingEnabled(WidgetConfigProperties.DEBUG_OPENED);
        }
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        // zennotecBlockUI and zennotecUnblockUI post through it and must not be called before this
        // line.
        handler = new Handler();
        boolean blockUiFlag = getIntent().getBooleanExtra("blockUiFlag", false);
        boolean blockUiFullScreenFlag = getIntent().getBooleanExtra("blockUiFullScreenFlag", false);
        boolean blockUICancelable = getIntent().getBooleanExtra("blockUICancelable", true);
        // The loading dialog is posted, so it appears after onCreate returns. Without extras the
        // defaults are not blocked, not fullscreen and cancelable.
        if (blockUiFlag) {
            zennotecBlockUI(blockUiFullScreenFlag, blockUICancelable);
        }
    }

    @Override
    protected void onResume() {
        //执行原生回调htmlResume
        String xWVUrl = mWebView.getUrl();
        // Sent only when the current page registered htmlResume through
        // registNativeDoEventReceiver. The key is the URL exactly as getUrl returns it, so a URL
        // differing in any character does not match.
        if (htmlResumeMap.containsKey(xWVUrl)){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callback", jsCallBack.getJsCallbackHtmlOnResume());
            mWebView.success(jsonObject);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        //执行原生回调htmlStop
        String xWVUrl = mWebView.getUrl();
        // Same lookup as onResume, using the htmlStop map; the callback goes out before
        // super.onStop.
        if (htmlStopMap.containsKey(xWVUrl)){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callback", jsCallBack.getJsCallbackHtmlOnStop());
            mWebView.success(jsonObject);
        }
        super.onStop();
    }

    @Override
    public void finish() {
        ActivityStackManager.popContainer(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.popContainer(this);
        // The view is cleared, emptied of child views, hidden and destroyed before
        // super.onDestroy.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        mWebView.setVisibility(View.GONE);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and never reaches the superclass. customBackClick chooses
        // between a page dialog, page history and closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.customBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gives callers the XActivity key handling that onKeyDown overrides here.
     */
    public boolean superOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bypasses the onBackPressed override below. historyBack uses it to close the activity when
     * the page has no history to go back to.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        this.customBackClick();
    }

    /**
     * 执行返回上一页
     */
    private void customOnBackPress() {
        // Skipped while finishing, so no navigation and no PAGE_OUT record happen for an activity
        // that is closing.
        if (!this.isFinishing()) {
            historyBack(-1);

            // 添加记录到前端信息管理器
            Recorder.r(new FrontInfo("", FrontInfo.PAGE_OUT, mWebView.getUrl(), ""));
        }
    }

    @Override
    public void customBackClick() {
        // Reads the JSON the page registered for backPress under its current URL, with keys title,
        // message, positiveButton.text and negativeButton.text. Without positiveButton no dialog
        // is shown, and the page callback runs at once, followed by the delayed back step.
        String xWVUrl = mWebView.getUrl();
        if (backPressMap.containsKey(xWVUrl)) {
            JSONObject back = (JSONObject) backPressMap.get(xWVUrl);
            String title = back.getString("title");
            String message = back.getString("message");
            JSONObject positiveButton = back.getJSONObject("positiveButton");
            if (positiveButton == null) {
                positiveCallbackClick();
            } else {
                String positiveButtonText = back.getJSONObject("positiveButton").getString("text");
                // 没有取消按钮时文字为空，对话框只显示确定按钮
                JSONObject negativeButton = back.getJSONObject("negativeButton");
                String negativeText = negativeButton == null ? null : negativeButton.getString("text");
                // With setCancelable(false) the dialog closes only through a button. The negative
                // button runs negativeClick and does not navigate.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 执行元素的点击
                        positiveCallbackClick();
                        dialog.cancel();
                    }
                }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 执行元素的点击
                        negativeClick();
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        } else {
            // history.back()
            customOnBackPress();
        }
    }

    /**
     * 执行按钮的点击
     */
    private void positiveCallbackClick() {
        // The back-click callback is sent first. The back step is posted 500 ms later on the main
        // looper, so the page that registered the handler is still loaded when its callback is
        // dispatched.
        JSONObject back = new JSONObject();
        back.put("callback", jsCallBack.getJsCallbackBackClick());
        mWebView.success(back);

        // 延迟500毫秒后再返回上一页
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 执行返回上一个事件
                customOnBackPress();
            }
        }, 500);
    }

    /**
     * 执行原生设置按钮点击事件
     */
    @Override
    public void customSettingsClick() {
        // Only notifies the page; no native action follows.
        JSONObject back = new JSONObject();
        back.put("callback", jsCallBack.getJsCallbackSettingClick());
        mWebView.success(back);
    }



    /**
     * 初始化loading等覆盖层的元素
     * <p>
     * 需要调用功能： Toast展示功能，Loading展示功能
     * </p>
     */
    protected void initDialogView() {
        // Without a dialogViewFL element in the layout, dialogView keeps a null view, and its
        // setters then throw NullPointerException on view.findViewById.
        FrameLayout fl = (FrameLayout) this.findViewById(R.id.dialogViewFL);
        if (fl != null) {
            dialogView.setView(fl);
        }
    }

    // 出错对话框等可见元素的控制
    protected class DialogView {

        /**
         * Must be set through setView before any text setter, since each setter looks its TextView
         * up by id inside this view.
         */
        private View view;
        private TextView titleTV;
        private TextView messageTV;
        private TextView positiveTV;
        private TextView negativeTV;

        public DialogView() {
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        /**
         * The id lookup repeats on every call and its result is kept in the field. A missing id
         * gives null, and setText then throws.
         */
        public void setTitleTVText(String text) {
            titleTV = (TextView) view.findViewById(R.id.titleTV);
            titleTV.setText(text);
        }

        public void setMessageTVText(String text) {
            messageTV = (TextView) view.findViewById(R.id.messageTV);
            messageTV.setText(text);
        }

        public void setPositiveTVText(String text) {
            positiveTV = (TextView) view.findViewById(R.id.positiveTV);
            positiveTV.setText(text);
        }

        public void setNegativeTVText(String text) {
            negativeTV = (TextView) view.findViewById(R.id.negativeTV);
            negativeTV.setText(text);
        }
    }

    /**
     * Created with the activity; initDialogView gives it its view.
     */
    private DialogView dialogView = new DialogView();

    protected void loadUrl(final String url) {
        // Recorded on the calling thread before the load is posted, so the first URL passed here
        // is logged once as PAGE_IN even if loading later fails.
        if (isFirst) {
            // 添加记录至前端历史信息管理器
            Recorder.r(new FrontInfo("", FrontInfo.PAGE_IN, url, ""));
            isFirst = false;
        }

        // runOnUiThread runs the block at once on the UI thread and queues it otherwise, so
        // callers on any thread may use this method.
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    @Override
    public void refreshFailingUrl() {
        runOnUiThread(new Runnable() {
            public void run() {
                // History is cleared first so the page being replaced does not remain as a back
                // entry.
                mWebView.clearHistory();
                mWebView.removeAllViews();

                if (StringUtils.isBlank(mWebView.getUrl())) {
                    mWebView.reload();
                } else {
                    String scheme = Uri.parse(mWebView.getUrl()).getScheme();
                    if (StringUtils.startsWith(scheme, "file")) {
                        loadUrl(failingUrl);
                    } else {
                        mWebView.reload();
                    }
                }
            }
        });

    }

    @Override
    public void diskcachePut(String keyName, final String value) {
        // Writes on the calling thread through the helper instance obtained with this activity as
        // context.
        LocalCacheDbHelper.getInstance(this).updateDiskCache(keyName, value);
    }

    @Override
    public void diskcacheGet(String keyName, String jsCallback) {
        // A missing key leaves result as "", so the page always gets its callback, with params ""
        // when nothing is stored.
        DiskCache diskCache = LocalCacheDbHelper.getInstance(this).getDiskCacheResource(keyName);
        String result = "";
        if (diskCache != null) {
            result = diskCache.getCValue();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("callback", jsCallback);
        jsonObject.put("params", result);
        mWebView.success(jsonObject);
    }

    @Override
    public String diskcacheDirectGet(String key) {
        // Synchronous form of diskcacheGet, with the same empty-string result for a missing key.
        DiskCache diskCache = LocalCacheDbHelper.getInstance(this).getDiskCacheResource(key);
        String result = "";
        if (diskCache != null) {
            result = diskCache.getCValue();
        }
        return result;
    }

    @Override
    @Deprecated
    public String memcacheDirectGet(String key) {
        String result = "";
        try {
            // A missing key yields null, the dereference throws, and the empty catch leaves result
            // as "".
            Memcache memcache = WebViewMemcacheManager.getInstance().getMemcacheMap().get(key);
            result = memcache.getValue();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void memcachePut(String keyName, final String value) {
        // The entry holds the value, this activity's toString as owner, and the current page URL.
        // getUrl has to run on the UI thread, so the URL is set inside runOnUiThread; that runs at
        // once on the UI thread but later from other threads, while the entry goes into the shared
        // map right away.
        final Memcache memcache = new Memcache();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = mWebView.getUrl();
                if (url != null){
                    memcache.setUrl(url);
                }else {
                    memcache.setUrl("1");
                }
            }
        });
        memcache.setWebActivityId(this.toString());
        memcache.setValue(value);
        WebViewMemcacheManager.getInstance().getMemcacheMap().put(keyName, memcache);
    }

    @Override
    public void memcacheGet(String keyName, String jsCallback) {
        String result = "";
        try {
            // Same missing-key handling as memcacheDirectGet. getXEngine returns mWebView, so the
            // callback reaches the same view.
            Memcache memcache = WebViewMemcacheManager.getInstance().getMemcacheMap().get(keyName);
            result = memcache.getValue();
        } catch (Exception e) {
        }
        // 没有此键时以空值回调页面，与diskcacheGet一致
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("callback", jsCallback);
        jsonObject.put("params", result);
        getXEngine().success(jsonObject);
    }

    @Override
    public void historyBack(final String goUrl) {
        // The model only carries the step; -1 is the default until the search below replaces it.
        final TransferBasicDataModel inDataModel = new TransferBasicDataModel();
        inDataModel.setIntType(-1); //默认为返回上一页
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebBackForwardList backForwardList = mWebView.copyBackForwardList();
                int size = backForwardList.getSize();
                int backStep = -1;
                // Finds the first history entry whose URL equals goUrl and turns its index into a
                // relative step. Example: five entries, current index 4 and a match at index 1
                // give 1 - 4 = -3. No match keeps -1. A match after the current entry gives a
                // positive step, which historyBack(int) rejects, and a match at the current entry
                // gives 0.
                for (int i = 0; i < size; i++) {
                    WebHistoryItem historyItem = backForwardList.getItemAtIndex(i);
                    String url = historyItem.getUrl();
                    if (StringUtils.equals(url, goUrl)) {
                        backStep = i - backForwardList.getCurrentIndex();
                        break;
                    }
                }
                inDataModel.setIntType(backStep);

                historyBack(inDataModel.getIntType());
            }
        });
    }

    @Override
    public void historyBack(final int go) {
        // Only backward or zero steps are handled; a forward step is logged and ignored.
        if (go > 0) {
            WidgetLogger.w(TAG, "historyBack go为整数数据异常不处理");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no back history, the method falls back to superOnBackPressed instead of
                // navigating.
                if (mWebView.canGoBack()) {
                    //触发htmlStop事件 --startup
                    String url = mWebView.getUrl();
                    // url still names the page being left, so its htmlStop callback goes out
                    // before navigation.
                    if (htmlStopMap.containsKey(url)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("callback", jsCallBack.getJsCallbackHtmlOnStop());
                        mWebView.success(jsonObject);
                    }
                    WebBackForwardList backForwardList = mWebView.copyBackForwardList();
                    int currentIndex = backForwardList.getCurrentIndex();
                    // url becomes the target page's URL when currentIndex + go is a valid index;
                    // current 3 and go -2 give index 1. A step past the start, such as go -5 from
                    // index 3, leaves url as the current page.
                    if (currentIndex + go >= 0) {
                        WebHistoryItem historyItem = backForwardList.getItemAtIndex(currentIndex + go);
                        url = historyItem.getUrl();
                    }
                    // 恢复标题栏
                    WebText webText = titleMap.get(url);
                    // Restores the title that titleSetText saved for the target page. Pages
                    // without a saved title keep the current bar.
                    if (webText != null) {
                        titleSetText(webText.getText(), webText.getTextColor(), webText.getTextSize());
                    }

                    // Listeners of the page being left are removed using getUrl before
                    // goBackOrForward changes it.
                    removeHtmlEventListener(mWebView.getUrl());

                    //执行web返回一个界面时的回调接口
                    onDoingBack();

                    mWebView.goBackOrForward(go);

                    //触发htmlResume事件
                    if (htmlResumeMap.containsKey(url)) {
                        // The resume callback is sent 500 ms after navigation starts, through a
                        // Handler on this UI thread, and only if the target page registered
                        // htmlResume.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("callback", jsCallBack.getJsCallbackHtmlOnResume());
                                mWebView.success(jsonObject);
                            }
                        }, 500);
                    }
                } else {
                    //执行默认的back操作，关闭容器
                    superOnBackPressed();
                }
            }
        });
    }



    @Override
    public void nativeDoEventListener(String type) {
        // backPress goes straight one history step back and skips the confirmation dialog that
        // customBackClick would show. settingPress and other types do nothing.
        if (StringUtils.equals("backPress", type)) {
            historyBack(-1);
        } else if (StringUtils.equals("settingPress", type)) {
            // 设置点击事件暂不处理
        }
    }

    /**
     * 注册前端事件触发时的原生接收器
     *
     */
    @Override
    public void registNativeDoEventReceiver(final JSONObject jsonParamsObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each type keeps one entry per page URL, so a later registration from the same
                // page replaces the earlier one, and unknown types are dropped. This runs on the
                // UI thread because getUrl needs it.
                String type = jsonParamsObject.getString("type");
                if (StringUtils.equals("backPress", type)) {
                    backPressMap.put(mWebView.getUrl(), jsonParamsObject);
                } else if (StringUtils.equals("htmlResume", type)) {
                    htmlResumeMap.put(mWebView.getUrl(), jsonParamsObject);
                } else if (StringUtils.equals("htmlStop", type)) {
                    htmlStopMap.put(mWebView.getUrl(), jsonParamsObject);
                } else if (StringUtils.equals("fileChoose", type)) {
                    htmlFileChooseMap.put(mWebView.getUrl(), jsonParamsObject);
                } else if (StringUtils.equals("cameraListener", type)) {
                    htmlCameraListenerMap.put(mWebView.getUrl(), jsonParamsObject);
                }
            }
        });
    }


    @Override
    public void homeSetText(final String text, final String colorString, final int textSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Makes the home title visible before setting its text.
                getWidgetActionBarView().setCustomHomeTitleDisplay(View.VISIBLE);
                getWidgetActionBarView().setCustomHomeTitle(text);
            }
        });
    }

    /**
     * Like the other action bar setters here, the work is posted with runOnUiThread so callers on
     * any thread can use it.
     */
    @Override
    public void homeSetIcon(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWidgetActionBarView().setCustomHomeIconDisplay(visibility);
            }
        });
    }

    @Override
    public void homeSetLogo(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWidgetActionBarView().setCustomHomeLogoDisplay(visibility);
            }
        });
    }

    @Override
    public void setCustomSetting(final boolean set) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWidgetActionBarView().setCustomSetting(set);
            }
        });
    }

    @Override
    public void settingSetText(final String text, final String colorString, final int textSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWidgetActionBarView().setCustomSettingText(text, colorString, textSize);
            }
        });
    }

    @Override
    public void settingSetBG(final String bg) {
        // The lookup runs on the calling thread with the lower-cased name, so "Back" and "back"
        // find the same entry; only the view update is posted.
        final Object resid = residMap.get(StringUtils.lowerCase(bg));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resid != null) {
                    try {
                        // A mapped value that does not parse as an int is logged, and the
                        // background stays unchanged.
                        getWidgetActionBarView().setCustomSettingBG(Integer.parseInt(resid.toString()));
                    } catch (Exception e) {
                        WidgetLogger.w(TAG, "settingSetBG的Resources id 不存在，所以设置setting背景图片不成功");
                    }
                } else {
                    getWidgetActionBarView().setCustomSettingBG(bg);
                }
            }
        });
    }

    @Override
    public void titleSetText(final String text, final String colorString, final int textSize) {
        // The title is saved under the current page URL so historyBack can restore it when the
        // user returns to that page.
        final WebText webText = new WebText(text, colorString, textSize);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleMap.put(mWebView.getUrl(), webText);
                getWidgetActionBarView().setCustomTitle(text);
                getWidgetActionBarView().setCustomTitleTextColor(colorString);
                getWidgetActionBarView().setCustomTitleTextFontsize(textSize);
            }
        });
    }

    @Override
    public void titleSetShow(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWidgetActionBarView().setCustomTitleDisplay(visibility);
            }
        });
    }

    /**
     * 阻塞UI Thread
     * @param blockUiFullScreenFlag 是否全屏
     * @param blockUiCancelable 是否可以退出
     */
    public void zennotecBlockUI(final boolean blockUiFullScreenFlag, final boolean blockUiCancelable) {
        // Posted through handler, so onCreate must have run. A dialog already showing is left
        // alone; if its fullscreen mode differs from the request, getZennotecLoadingDialog
        // dismisses it and returns a new one, which is then shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ZennotecLoadingDialog loadingDialog = getZennotecLoadingDialog(blockUiFullScreenFlag, blockUiCancelable);
                if (loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * 解除UI Thread阻塞防止
     */
    public void zennotecUnblockUI() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Called without arguments, so a fullscreen dialog is first replaced by a
                // non-fullscreen one. In both cases the dialog held afterwards is dismissed.
                ZennotecLoadingDialog loadingDialog = getZennotecLoadingDialog();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 关闭所有Activity
     */
    public void finishAllActivity() {
        // The stack manager is asked to finish the containers; this activity then finishes itself,
        // which also pops it from the stack.
        ActivityStackManager.finishContainer(this);
        finish();
    }

    /**
     * false Isfullscreen,
     * true cancelable
     */
    private ZennotecLoadingDialog zennotecLoadingDialog = null;

    private JSONObject jsonParamsObject = new JSONObject();

    public ZennotecLoadingDialog getZennotecLoadingDialog(boolean... parameter) {
        // Missing arguments default to not fullscreen and cancelable. The dialog is created once
        // and rebuilt only when the fullscreen mode changes, so cancelable only takes effect on
        // creation. Example: with a non-fullscreen cancelable dialog held, (false, false) returns
        // it unchanged and still cancelable, while (true, false) dismisses it and builds a
        // fullscreen one that cannot be cancelled.
        boolean blockUiFullScreenFlag = false;
        if(parameter.length > 0){
            blockUiFullScreenFlag = parameter[0];
        }
        boolean blockUiCancelable = true;
        if(parameter.length > 1){
            blockUiCancelable = parameter[1];
        }
        if (zennotecLoadingDialog == null) {
            zennotecLoadingDialog = new ZennotecLoadingDialog(this, getXEngine(), blockUiCancelable);
        }

        if (zennotecLoadingDialog.isFullscreen() != blockUiFullScreenFlag) {
            zennotecLoadingDialog.dismiss();
            if (blockUiFullScreenFlag) {
                // The fullscreen variant is built without the engine; the non-fullscreen one is
                // tied to getXEngine.
                zennotecLoadingDialog = new ZennotecLoadingDialog(this, blockUiCancelable);
            } else {
                zennotecLoadingDialog = new ZennotecLoadingDialog(this, getXEngine(), blockUiCancelable);
            }
        }

        return zennotecLoadingDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs on both branches. For the error page request, OK reloads and any other
        // result, including cancel, closes the activity.
        if (requestCode == JsActivity.ERROR_ACTIVITY_REQUSET_CODE) {
            // 重新加载一次服务；此时Url可能是自定义的Url或已判断完的目标Url
            if (resultCode == Activity.RESULT_OK) {
                refreshFailingUrl();
            }
            else {
                finish();
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Package-private and null until onCreate assigns it.
     */
    Handler handler;

    @Override
    public Map<String, Object> getFileChooseMap() {
        return this.htmlFileChooseMap;
    }

    public Map<String, Object> getHtmlStopMap() {
        return htmlStopMap;
    }

    public Map<String, WebText> getTitleMap() {
        return titleMap;
    }

    /**
     * 执行返回一个界面时的回调接口
     */
    public void onDoingBack() {}

    /**
     * 解除html的事件监听，并删除map对应的数据
     * @param url
     */
    public void removeHtmlEventListener(String url) {
        // Calls JsCallBack for five listener types with this URL, then removes the URL's entries
        // from four native maps. titleMap entries are kept.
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

    @Override
    public XWebViewClient getxWebViewClient() {
        return xWebViewClient;
    }

    public void setxWebViewClient(XWebViewClient xWebViewClient) {
        // Takes effect only before onHappCreate, which installs the field's value on the view.
        this.xWebViewClient = xWebViewClient;
    }

    @Override
    public XWebChromeClient getxWebChromeClient() {
        return xWebChromeClient;
    }

    public void setxWebChromeClient(XWebChromeClient xWebChromeClient) {
        // Takes effect only before onHappCreate, which installs the field's value on the view.
        this.xWebChromeClient = xWebChromeClient;
    }

    @Override
    public JsCallBack getJsCallBack() {
        return jsCallBack;
    }

    @Override
    public void setFailingUrl(String url) {
        // Read by refreshFailingUrl when the current page has a file URL.
        failingUrl = url;
    }

    @Override
    public void publishDownloading(DownloadModel downloadModel) {
        // Starts from the JSON params the subscriber supplied and adds progress fields. A param
        // named speed, downloadSize, totalSize, status or targetPath is overwritten. The result
        // goes to the subscriber's callback.
        DownloadSubscriber downloadSubscriber = downloadModel.getDownloadSubscriber();
        String jsCallback = downloadSubscriber.getJsCallback();
        JSONObject paramsJsonObject = JSONObject.parseObject(downloadSubscriber.getJsParams());
        paramsJsonObject.put("speed", downloadModel.getResponseHandler().getInternetSpeed());
        paramsJsonObject.put("downloadSize", downloadModel.getResponseHandler().getBytesWritten());
        paramsJsonObject.put("totalSize", downloadModel.getResponseHandler().getTotalSize());
        paramsJsonObject.put("status", DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING);
        paramsJsonObject.put("targetPath", downloadModel.getTargetPath());

        mWebView.execJavascript(true, jsCallback, null, paramsJsonObject.toJSONString());
    }

    @Override
    public void publishDownloading(CacheDownloadModel cacheDownloadModel, String jsCallback) {
        // Builds params from scratch, taking downloadSize from the model rather than the task, and
        // sends them to the given callback with the downloading status.
        JSONObject paramsJsonObject = new JSONObject();
        paramsJsonObject.put("speed", cacheDownloadModel.getCacheDownloadTask().getSpeed());
        paramsJsonObject.put("downloadSize", cacheDownloadModel.getDownloadSize());
        paramsJsonObject.put("totalSize", cacheDownloadModel.getCacheDownloadTask().getTotalLength());
        paramsJsonObject.put("status", DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING);
        paramsJsonObject.put("appId", cacheDownloadModel.getCacheDownloadTask().getAppId());
        paramsJsonObject.put("primaryId", cacheDownloadModel.getCacheDownloadTask().getPrimaryId());

        mWebView.execJavascript(true, jsCallback, null, paramsJsonObject.toJSONString());
    }

    @Override
    public void publishDownloadStatus(CacheDownloadModel cacheDownloadModel, String jsCallback, int status) {
        // Same fields as the cache progress report, except that downloadSize comes from the task
        // and status is the caller's value.
        JSONObject paramsJsonObject = new JSONObject();
        paramsJsonObject.put("speed", cacheDownloadModel.getCacheDownloadTask().getSpeed());
        paramsJsonObject.put("downloadSize", cacheDownloadModel.getCacheDownloadTask().getDownloaded());
        paramsJsonObject.put("totalSize", cacheDownloadModel.getCacheDownloadTask().getTotalLength());
        paramsJsonObject.put("status", status);
        paramsJsonObject.put("appId", cacheDownloadModel.getCacheDownloadTask().getAppId());
        paramsJsonObject.put("primaryId", cacheDownloadModel.getCacheDownloadTask().getPrimaryId());

        mWebView.execJavascript(true, jsCallback, null, paramsJsonObject.toJSONString());
    }

    @Override
    public void publishDownloadStatus(DownloadModel downloadModel, int status) {
        // Same as the downloading report for this model type, with the caller's status in place of
        // the downloading constant.
        DownloadSubscriber downloadSubscriber = downloadModel.getDownloadSubscriber();
        String jsCallback = downloadSubscriber.getJsCallback();
        JSONObject paramsJsonObject = JSONObject.parseObject(downloadSubscriber.getJsParams());
        paramsJsonObject.put("speed", downloadModel.getResponseHandler().getInternetSpeed());
        paramsJsonObject.put("downloadSize", downloadModel.getResponseHandler().getBytesWritten());
        paramsJsonObject.put("totalSize", downloadModel.getResponseHandler().getTotalSize());
        paramsJsonObject.put("status", status);
        paramsJsonObject.put("targetPath", downloadModel.getTargetPath());

        mWebView.execJavascript(true, jsCallback, null, paramsJsonObject.toJSONString());
    }

    @Override
    public void publishUploadingByTaskId(String taskId) {
        // Reports progress for the whole task, against task.getTotal(), merged into the task's own
        // JSON params.
        UploadTaskModel uploadTaskModel =  UploadManagerUtils.getUploadTaskModelByTaskId(taskId);
        UploadTask task = uploadTaskModel.getUploadTask();
        UploadFile currentFile = uploadTaskModel.uploadNext();//拿当前的上传的文件
        String jsCallback = task.getJsCallback();
        JSONObject result=JSONObject.parseObject(task.getJsParams());
        result.put("taskId", taskId);
        result.put("type","task");
        result.put("speed", uploadTaskModel.getResponseHandler().getInternetSpeed());
        // Adds the bytes written for the current file to task.getUploaded(); for example 3000 plus
        // 500 gives 3500.
        Long uploadedSize = task.getUploaded()+uploadTaskModel.getResponseHandler().getBytesWritten();
        result.put("uploadedSize", uploadedSize);
        result.put("totalSize", task.getTotal());
        result.put("status", UploadConstants.UPLOAD_TASK_STATUS_UPLOADING);
        result.put("uploadParams", currentFile.getUploadParams());
        mWebView.execJavascript(true, jsCallback, null, result.toJSONString());
    }

    @Override
    public void publishFileStatusByTaskId(String taskId, int status) {
        // Reports one file: uploadedSize and totalSize cover only the current file, and the file's
        // server response is included.
        UploadTaskModel uploadTaskModel =  UploadManagerUtils.getUploadTaskModelByTaskId(taskId);
        UploadTask task = uploadTaskModel.getUploadTask();
        UploadFile currentFile = uploadTaskModel.uploadNext();//拿当前的上传的文件
        String jsCallback = task.getJsCallback();
        JSONObject result=JSONObject.parseObject(task.getJsParams());
        result.put("taskId", taskId);
        result.put("type","file");
        result.put("speed", uploadTaskModel.getResponseHandler().getInternetSpeed());
        result.put("uploadedSize", uploadTaskModel.getResponseHandler().getBytesWritten());//这里不用考虑失败的
        result.put("totalSize",currentFile.getFileSize());
        result.put("status", status);
        result.put("uploadParams", currentFile.getUploadParams());
        result.put("response",currentFile.getResponse());
        mWebView.execJavascript(true, jsCallback, null, result.toJSONString());
    }

    @Override
    public void publishTaskStatusByTaskId(String taskId, int status) {
        // Task-level status without speed or byte counts; uploadParams come from the task rather
        // than from the current file.
        UploadTaskModel uploadTaskModel =  UploadManagerUtils.getUploadTaskModelByTaskId(taskId);
        UploadTask task = uploadTaskModel.getUploadTask();
        uploadTaskModel.uploadNext();
        String jsCallback = task.getJsCallback();
        JSONObject result=JSONObject.parseObject(task.getJsParams());
        result.put("taskId", taskId);
        result.put("uploadParams",task.getUploadParams());
        result.put("type","task");
        result.put("totalSize",task.getTotal());
        result.put("status", status);
        mWebView.execJavascript(true, jsCallback, null, result.toJSONString());
    }

    /********************************** UI 相关的代码（相机，文件选择器） **************************/
    @Override
    public void openCamera(){
        // Each of these UI methods delegates to the first UIBridge found in bridges and stops
        // there; with no UIBridge registered, nothing happens. With several, the choice follows
        // the iteration order of bridges.
        for (XBridge xBridge : bridges.values()){
            if (xBridge instanceof UIBridge){
                ((UIBridge) xBridge).openCamera(UIBridge.REQ_CAMERA);
                break;
            }
        }
    }

    @Override
    public void fileChooserPicture() {
        for (XBridge xBridge : bridges.values()){
            if (xBridge instanceof UIBridge){
                ((UIBridge) xBridge).fileChooserPicture();
                break;
            }
        }
    }

    @Override
    public void choseFile() {
        for (XBridge xBridge : bridges.values()){
            // Same delegation, calling chooseFile with the REQ_FILE request code.
            if (xBridge instanceof com.library.android.ui.browser.bridge.UIBridge){
                ((com.library.android.ui.browser.bridge.UIBridge) xBridge).chooseFile(UIBridge.REQ_FILE);
                break;
            }
        }
    }

    @Override
    public void chooseImageForCrop() {
        for (XBridge xBridge : bridges.values()){
            if (xBridge instanceof UIBridge){
                ((UIBridge) xBridge).chooseImageForCrop();
                break;
            }
        }
    }

    @Override
    public void fileChooserFile() {
        for (XBridge xBridge : bridges.values()){
            if (xBridge instanceof UIBridge){
                ((UIBridge) xBridge).fileChooserFile();
                break;
            }
        }
    }

    @Override
    public void fileChooserCancel() {
        for (XBridge xBridge : bridges.values()){
            if (xBridge instanceof UIBridge){
                ((UIBridge) xBridge).fileChooserCancel();
                break;
            }
        }
    }
    /********************************** UI 相关的代码***********************************/
    /**
     * 横竖屏切换时控制全屏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape swaps FORCE_NOT_FULLSCREEN for FULLSCREEN, and portrait does the reverse.
        // Clearing the opposite flag first keeps the two from being set together. Other
        // orientation values change nothing.
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                //Do landscape transition here
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                //Do portrait transition here
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            }
        }
    }

    /**
     * Every concrete subclass must implement this; nothing in this class calls it.
     */
    public abstract void forceUpdate(String version);

    @Override
    public Activity getCurrentActivity(){
        // The activity is its own container, so it returns itself.
        return this;
    }

    @Override
    public void viewDidAppear() {}

}
