/*
 * Exposes native Android features to the JavaScript of a WebView page. Most @JavascriptInterface
 * methods take a JSON string, parse it with fastjson and hand the work to the JsContainer, to a
 * singleton such as CacheDownloadManager or WebSocketManager, or to an Android activity. Replies
 * go through the inherited success and error methods as a JSON object: callback names the page
 * function and params holds the result. Camera, QR and media requests first store the page
 * callback or photo path, then start an activity with a request code and finish in
 * onActivityResult. The screenshot, deleteUniqueFolder and cacheRemove handlers check canonical
 * paths against the download directory.
 */
package com.library.android.ui.browser.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.ui.browser.chrome.XWebChromeAboveAndroid5;
import com.library.android.ui.browser.chrome.XWebChromeBelowAndroid5;
import com.library.android.ui.browser.dialog.ConfirmAlertDialog;
import com.library.android.ui.browser.memcache.WebViewMemcacheManager;
import com.library.android.ui.browser.model.Memcache;
import com.library.android.ui.browser.model.QrScanRequest;
import com.library.android.ui.browser.model.WebCacheDownloadTask;
import com.library.android.ui.browser.model.WebDown;
import com.library.android.ui.browser.model.WebFile;
import com.library.android.ui.browser.model.XFile;
import com.library.android.ui.camera.WidgetCameraActivity;
import com.library.android.ui.camera.model.WidgetPictureModel;
import com.library.android.ui.container.basic.JsContainer;
import com.library.android.ui.media.audioRecord.AudioRecordHelper;
import com.library.android.ui.media.model.AudioRecordRequest;
import com.library.android.ui.media.model.MediaModel;
import com.library.android.ui.media.model.PlayMediaRequest;
import com.library.android.ui.media.videoplayer.VideoPlayerActivity;
import com.library.android.ui.photo.slider.model.PhotoSliderModel;
import com.library.android.ui.router.RouterSegue;
import com.library.android.ui.utils.XWebUtils;
import com.library.android.ui.websocket.WebSocketSubscriber;
import com.library.android.ui.zxing.portrait.CaptureActivity;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.download.DownloadManagerConstants;
import com.library.android.widget.plug.download.db.CacheDownloadTask;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.download.group.CacheDownloadManager;
import com.library.android.widget.plug.download.model.CacheDownloadModel;
import com.library.android.widget.plug.download.model.DownloadSubscriber;
import com.library.android.widget.plug.recorder.ErrorHandler;
import com.library.android.widget.plug.recorder.Recorder;
import com.library.android.widget.plug.recorder.model.CustomizeInfo;
import com.library.android.widget.plug.recorder.model.ErrorInfo;
import com.library.android.widget.plug.recorder.model.FrontInfo;
import com.library.android.widget.plug.recorder.model.HappInfo;
import com.library.android.widget.plug.recorder.model.JsEventRecordInfo;
import com.library.android.widget.plug.retimer.RemoteDateManager;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.plug.upload.service.UploadManagerUtils;
import com.library.android.widget.plug.websocket.WebSocketManager;
import com.library.android.widget.utils.WidgetCameraConstants;
import com.library.android.widget.utils.basic.WidgetConstantUtils;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.basic.WidgetImageUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;
import com.library.android.widget.utils.settings.WidgetPackageUtils;
import com.library.android.widget.utils.settings.WidgetPermissionsChecker;
import com.zennotec.happ.base.BaseAccountCache;
import com.zennotec.happ.sdk.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Request codes 210, 211, 212 and 220 are passed to startActivityForResult by the QR,
 * media-collection and camera handlers and matched in onActivityResult. That method claims every
 * code from 210 through 220, so a new code for this bridge belongs inside that range. Codes meant
 * for other handlers must stay outside it, or they never reach the superclass.
 */
public class UIJsBridge extends UIBridge {

    /**
     * 二维码
     */
    public static final int REQ_QR_CODE = 210;

    /**
     * 多媒体采集
     */
    public static final int REQ_COLLECT_MIDEA = 211;

    /**
     * 拍照
     */
    public static final int REQ_TAKE_PHOTO = 212;

    /**
     * 二维码
     */
    public static final int REQ_QR_CODE_SCAN = 220;

    public UIJsBridge(XContainer mContainer) {
        // UIBridge keeps the container. getContainer below casts it to JsContainer, so the
        // container passed here must be a JsContainer for any handler to work.
        super(mContainer);
    }

    @Override
    public JsContainer getContainer() {
        // Narrows the inherited container. A container that is not a JsContainer throws
        // ClassCastException on the first call of any handler.
        return (JsContainer) super.getContainer();
    }

    public JsActivity getXActivity() {
        // Returns null when the current activity is not an XActivity. clearAllCookie and the
        // CacheDownloadManager lookups then receive null.
        if (getContainer().getCurrentActivity() instanceof XActivity) {
            return (JsActivity) getContainer().getCurrentActivity();
        }
        return null;
    }

    /**
     * 对当前webview做截屏，截屏文件路径通过jsCallback回传
     * @param param {"fileName" : "", "jsCallback" : ""}
     */
    @JavascriptInterface
    public void nativeDoWebViewScreenShot(String  param) {
        // Reads fileName and jsCallback from the page JSON. The path that webViewScreenShot
        // returns is dropped here, because the page receives it through its callback.
        JSONObject jsonParams=JSONObject.parseObject(param);
        String  fileName= jsonParams.getString("fileName");//文件名
        String jscallback=jsonParams.getString("jsCallback");
        Recorder.r(new HappInfo(getContainer().getProjectName(), "webview做截屏", "nativeDoWebViewScreenShot"));
       webViewScreenShot(fileName,jscallback);
    }
    /**
     * webview 锁屏
     *
     * @param param
     */
    @JavascriptInterface
    public void zennotecBlockUI(String param) {
        // fullscreen and cancelable are both unboxed to boolean, so the page must send both keys.
        // Blocking only happens when the container itself is a JsActivity; otherwise the call does
        // nothing.
        JSONObject jsonBlocking = JSONObject.parseObject(param);
        boolean fullScreen = jsonBlocking.getBoolean("fullscreen");
        boolean cancelable= jsonBlocking.getBoolean("cancelable");
        if(getContainer() instanceof JsActivity) {
            ((JsActivity) getContainer()).zennotecBlockUI(fullScreen,cancelable);
        }
    }

    /**
     * webview 解锁屏
     */
    @JavascriptInterface
    public void zennotecUnblockUI(String param) {
        // param is ignored. As with blocking, the call acts only when the container is a
        // JsActivity.
        if(getContainer() instanceof JsActivity) {
            ((JsActivity) getContainer()).zennotecUnblockUI();
        }
    }

    /**
     * 清除应用程序中的缓存目录
     *
     * @param param
     */
    @JavascriptInterface
    public void nativeDoDelCdrCacheDir(String param) {
        Recorder.r(new HappInfo(getContainer().getProjectName(), "CDR组件", "nativeDoDelCdrCacheDir", param));
        // Created before the try so the catch can still report an error. If parsing fails, this
        // object has no callback key yet when error receives it.
        JSONObject jsonCallback = new JSONObject();

        try {
            JSONObject jsonObject = JSONObject.parseObject(param);
            String jsCallback = jsonObject.getString("jsCallback");
            jsonCallback.put("callback",jsCallback);
            JSONObject jsonParams = new JSONObject();

            // The boolean from delCacheDir picks the channel: true goes through success and false
            // through error, each carrying isSuccess set to match.
            if( delCacheDir()){
                jsonParams.put("isSuccess", true);
                jsonCallback.put("params", jsonParams);
                success(jsonCallback);
            }else{
                jsonParams.put("isSuccess", false);
                jsonCallback.put("params", jsonParams);
                error(jsonCallback);
            }

        }catch (Exception e){
            WidgetLogger.e("UIBridge","nativeDoDelCdrCacheDir，json参数错误");
            error(jsonCallback);
        }

    }

    /**
     * 对当前的webview做截屏
     * @param fileName 生成的截屏文件名
     * @param cb callback
     */
    public String webViewScreenShot(String fileName,String cb){
        // Without storage permission the page only sees a toast. No callback is invoked and null
        // is returned.
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
            return null;
        }
        JSONObject jsonCallback = new JSONObject();
        jsonCallback.put("callback",cb);
        // The screenshot goes into the app's own download cache directory as fileName plus .png.
        // For fileName shot1 the path ends in /download/shot1.png.
        File file = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), WidgetConfigProperties.FILE_DIR + "/download/");
        StringBuffer filePathBuf = new StringBuffer(file.getAbsolutePath()).append("/").append(fileName).append(".png");
        String filePath=filePathBuf.toString();
        // The drawing cache must be enabled and built before getDrawingCache, otherwise the engine
        // view has no cached bitmap to hand back.
        getContainer().getXEngine().setDrawingCacheEnabled(true);
        getContainer().getXEngine().buildDrawingCache();
        Bitmap bitmap = getContainer().getXEngine().getDrawingCache();
        //如果为空，返回null
        if (bitmap == null) {
            // A null bitmap ends the call with the error callback and a null return, before any
            // file is touched.
            WidgetLogger.w("bitmap is NULL!");
            error(jsonCallback);
            return null;
        }else{
            WidgetLogger.w("bitmapgot!");
        }
        try {
            File screenShotFile= new File(filePath);
            // 文件名来自页面，含"../"等跳出下载目录的不予写入
            if (!isInsideDownloadDir(screenShotFile)) {
                // Throwing here sends the rejection through the catch below. A fileName such as
                // ../x therefore yields the error callback, and no file is written.
                throw new IOException("path is outside the download directory");
            }
            // An existing file is reused and overwritten by the stream below. Only a missing file
            // needs its parent folders and the file itself created first.
            if (!screenShotFile.exists()) {
                // 在指定的文件夹中创建文件
                screenShotFile.getParentFile().mkdirs();
                screenShotFile.createNewFile();
            }
            // The PNG format used below is lossless, so compress ignores the quality argument of
            // 100.
            FileOutputStream fileOutputStream =null;
            // 获取文件输出流对象
            fileOutputStream = new FileOutputStream(screenShotFile);
            //压缩bitmap到输出流中
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            WidgetLogger.w("file"+filePath+"output done.");
        } catch (Exception e) {
            error(jsonCallback);
            WidgetLogger.e("UIBridge",e);
            return null;
        }
        //回传参数是路径
        jsonCallback.put("params",filePath);
        // On success params is the bare path string rather than a JSON object. The same path is
        // returned to Java callers.
        success(jsonCallback);
        return  filePath;
    }



    /**
     * native注册事件监听
     *
     * @param param
     * 加工由h5传递的事件监听
     */
    @JavascriptInterface
    public void registNativeDoEventReceiver(String param) {

        JSONObject jsonParam;
        // A blank param becomes an empty object, which then fails the type check below. The
        // container is therefore never asked to register an event that has no type.
        if (StringUtils.isBlank(param)) {
            jsonParam = new JSONObject();
        } else {
            jsonParam = JSONObject.parseObject(param);
        }

        String type = jsonParam.getString("type");
        if (StringUtils.isBlank(type)) {
            WidgetLogger.w("UIBridge","nativeDoEventListener.type is null,event failed");
            return;
        }
        // The whole parsed object is handed to the container, not only the type.
        getContainer().registNativeDoEventReceiver(jsonParam);
    }


    /**
     * 图片浏览
     * @param params
     */
    @JavascriptInterface
    public void nativeDoPhotoSlider(String params) {
        Recorder.r(new HappInfo(getContainer().getProjectName(), "图片浏览组件", "nativeDoPhotoSlider", params));
        // Slides are built in the page's order, and the entry whose index equals current is
        // flagged. current 2 flags the third slide; an out-of-range current flags none.
        ArrayList<PhotoSliderModel> sliders = new ArrayList<>();
        try {

            JSONObject jsonParams = JSONObject.parseObject(params);
            int current = jsonParams.getIntValue("current");
            JSONArray array = jsonParams.getJSONArray("sliders");

            for (int i = 0; i < array.size(); i++) {
                PhotoSliderModel sliderModel = JSONObject.toJavaObject(array.getJSONObject(i), PhotoSliderModel.class);
               if (current == i) {
                   sliderModel.setCurrent(true);
               }
                sliders.add(sliderModel);
            }
        } catch (Exception e) {
            // Any parse or conversion failure, including a missing sliders array, is logged and
            // the viewer is not shown.
            WidgetLogger.e("UIBridge","图片浏览器，json参数错误");
            return;
        }
        // photoSliderShow runs only after every slide has converted, so a partly built list is
        // never shown.
        photoSliderShow(sliders);
    }

    /**
     * 上传接口
     *
     * @param param 上传参数
     */
    @JavascriptInterface
    public void nativeDoUpload(String param) {
        // Storage permission is checked before anything is logged or parsed. Without it the page
        // only sees a toast.
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
            return;
        }

        Recorder.r(new HappInfo(getContainer().getProjectName(), "上传组件", "nativeDoUpload", param));
        // Unparseable JSON stops the call with a log entry. The page gets no callback for a failed
        // start; a parsed object becomes an upload task for the inherited doUpload.
        JSONObject jsonObject = null;
        //json解析转换为任务
        try {
            jsonObject = JSONObject.parseObject(param);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","H5启动原生上传失败，json参数错误");
            return;
        }
        //执行上传操作
        doUpload(UploadManagerUtils.createUploadTask(jsonObject));
    }

    /**
     * 写入数据
     *
     * @param param {"key" : "", "value" : ""}
     */
    @JavascriptInterface
    public void diskcachePut(String param) {
        // This public entry takes the page's JSON and forwards key and value to the private
        // overload, which stores them in the container's disk cache.
        JSONObject jsonObject = JSONObject.parseObject(param);
        String key = jsonObject.getString("key");
        String value = jsonObject.getString("value");
        diskcachePut(key, value);
    }

    /**
     * 写入数据
     *
     * @param key
     * @param value
     */
    private void diskcachePut(String key, String value) {
        // The storage itself belongs to the container; this bridge keeps no copy of the value.
        getContainer().diskcachePut(key, value);
    }

    /**
     * 清除所有cookie
     *
     * @param param
     */
    @JavascriptInterface
    public void clearAllCookie(String param) {
        // Cookies are removed using the activity from getXActivity, which is null when the current
        // activity is not an XActivity. param is ignored.
        XWebUtils.removeAllCookie(getXActivity());
    }

    /**
     * Stores a response body supplied by the page for offline use. key holds the plain URL, and
     * value holds a headers string and a data string.
     */
    @JavascriptInterface
    public void cacheUrl(String str) throws IOException {
        // 把headers和data保存下来进行离线处理
        JSONObject jsonObject = JSONObject.parseObject(str);

        String url = jsonObject.getString("key");//明文

        JSONObject js = jsonObject.getJSONObject("value");
        String headers = js.getString("headers");
        String data = js.getString("data");
        OfflineRes offlineRes = new OfflineRes();
        try {
            // The URL is stored URL-encoded and used as the lookup key. If UTF-8 encoding throws,
            // the single-argument encode with the platform default is used instead.
            offlineRes.setKey(URLEncoder.encode(url,"UTF-8"));
        }catch (Exception e){
            offlineRes.setKey(URLEncoder.encode(url));
        }

        // An existing record for the same encoded key is reused together with its file path.
        // Caching a URL again therefore overwrites the same file instead of creating another.
        OfflineRes oldRes = CacheDbHelper.getInstance(getXActivity()).getOfflineResMap().get(offlineRes.getKey());
        StringBuffer stringBuffer = new StringBuffer();
        if(oldRes != null) {
            stringBuffer.append(oldRes.getVal());
            offlineRes = oldRes;
        }else{
            stringBuffer.append(WidgetConfigProperties.TEMP_DIR);
            stringBuffer.append(Uri.parse(url).getPath());
            stringBuffer.append("/");
            stringBuffer.append(UUID.randomUUID());
        }

        // Headers are replaced on every call, including when an existing record is reused.
        offlineRes.setHeaders(headers);
        File f =null;
        try {
            f = WidgetFileUtils.getOwnCacheDirectory(OutletCenter.getHappOutlet().getApplication(), stringBuffer.toString());
            OutputStream os = FileUtils.openOutputStream(f);
            // data is written with the platform default charset. The stream is flushed and closed
            // inside the try, so an I/O failure is recorded instead of propagating to the page.
            os.write(data.getBytes());
            os.flush();
            os.close();
        }catch (Exception e) {
            Recorder.r(new ErrorInfo("XWebResourceResponse.getData--文件处理异常，有可能是权限问题", e.getMessage()));
        }
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        // f stays null when resolving the cache location throws. The page then gets success false
        // through error, and nothing is stored.
        if (f == null) {
            jsonParams.put("success",false);
            jsonCallback.put("callback", jsonObject.getString("htmlCallback"));
            jsonCallback.put("params", jsonParams.toJSONString());
            error(jsonCallback);
            return;
        }

        offlineRes.setVal(f.getPath());
        offlineRes.setType("dataRes");
        // The record goes into both the database and the in-memory map. Later cacheUrl calls look
        // it up in the map, so without insertResToMap the next call would treat the URL as new.
        CacheDbHelper.getInstance(getXActivity()).insertResToDb(offlineRes);
        CacheDbHelper.getInstance(getXActivity()).insertResToMap(offlineRes);
        jsonParams.put("success",true);
        jsonCallback.put("callback", jsonObject.getString("htmlCallback"));
        jsonCallback.put("params", jsonParams.toJSONString());
        success(jsonCallback);
    }
    /**
     * 获取数据
     *
     * @param param {"key" : "", "jsCallback" : ""}
     */
    @JavascriptInterface
    public void diskcacheGet(String param) {
        // The value is not returned here; the container delivers it to jsCallback.
        JSONObject jsonObject = JSONObject.parseObject(param);
        String key = jsonObject.getString("key");
        String jsCallback = jsonObject.getString("jsCallback");
        diskcacheGet(key, jsCallback);
    }

    /**
     * 获取数据
     *
     * @param key
     * @param jsCallback
     */
    private void diskcacheGet(String key, String jsCallback) {
        getContainer().diskcacheGet(key, jsCallback);
    }

    /**
     * 直接获取数据
     *
     * @param key
     * @return
     */
    @JavascriptInterface
    public String diskcacheDirectGet(String key) {
        // Synchronous variant: key is the raw string from the page, not JSON, and the value goes
        // straight back to JavaScript.
        return getContainer().diskcacheDirectGet(key);
    }

    /**
     * 写入数据
     *
     * @param param {"key" : "", "value" : ""}
     */
    @JavascriptInterface
    public void memcachePut(String param) {
        // Same JSON shape as diskcachePut, but the pair goes to the container's memory cache.
        JSONObject jsonObject = JSONObject.parseObject(param);
        String key = jsonObject.getString("key");
        String value = jsonObject.getString("value");
        memcachePut(key, value);
    }

    /**
     * 写入数据
     *
     * @param key
     * @param value
     */
    private void memcachePut(String key, String value) {
        getContainer().memcachePut(key, value);
    }

    /**
     * 获取数据
     *
     * @param param {"key" : "", "jsCallback" : ""}
     */
    @JavascriptInterface
    public void memcacheGet(String param) {
        // Asynchronous read through jsCallback. memcacheDirectGet further down reads the shared
        // WebViewMemcacheManager map directly instead.
        JSONObject jsonObject = JSONObject.parseObject(param);
        String key = jsonObject.getString("key");
        String jsCallback = jsonObject.getString("jsCallback");
        memcacheGet(key, jsCallback);
    }

    /**
     * 获取数据
     *
     * @param key
     * @param jsCallback
     */
    private void memcacheGet(String key, String jsCallback) {
        getContainer().memcacheGet(key, jsCallback);
    }

    /**
     * 配置工程名
     *
     * @param projectName
     */
    @JavascriptInterface
    public void setProjectName(String projectName) {
        String pn = projectName;
        // A blank name is ignored, and the container keeps its previous project name.
        if (StringUtils.isBlank(pn)) {
            return;
        }
        // The literal undefined, which is what a JavaScript undefined turns into when passed as a
        // string, is stored as an empty name.
        if (StringUtils.equals("undefined", projectName)) {
            pn = "";
        }
        getContainer().setProjectName(pn);
    }

    /**
     * native注册事件监听
     *
     * @param params
     */
    @JavascriptInterface
    public void nativeDoEventListener(String params) {
        // The raw params pass through unparsed; the container interprets them.
        getContainer().nativeDoEventListener(params);
    }

    /**
     * 历史后退
     *
     * @param backParam
     */
    @JavascriptInterface
    public void historyBack(String backParam) {
        // A numeric string such as -1 goes to the int overload. Anything that fails
        // Integer.parseInt, such as a page name, goes to the String overload unchanged.
        int back;
        try {
            back = Integer.parseInt(backParam);
        } catch (NumberFormatException nfe) {
            getContainer().historyBack(backParam);
            return;
        }
        getContainer().historyBack(back);
    }

    /**
     * 配置刷新按钮显示或隐藏
     *
     * @param param
     */
    @JavascriptInterface
    public void settingSetShow(boolean param) {
        // Takes a boolean straight from JavaScript rather than JSON.
        getContainer().setCustomSetting(param);
    }

    /**
     * 配置刷新按钮文本
     *
     * @param param
     */
    @JavascriptInterface
    public void settingSetText(String param) {
        JSONObject jsonObject = JSONObject.parseObject(param);
        String text = jsonObject.getString("text");
        String color = jsonObject.getString("color");
        // size is unboxed from getInteger, so the page must send it along with text and color.
        int size = jsonObject.getInteger("size");
        getContainer().settingSetText(text, color, size);
    }

    /**
     * 配置刷新按钮背景颜色
     *
     * @param param
     */
    @JavascriptInterface
    public void settingSetBG(String param) {
        // The background value is passed through as sent, without parsing.
        getContainer().settingSetBG(param);
    }

    /**
     * 配置标题文本
     *
     * @param param
     */
    @JavascriptInterface
    public void titleSetText(String param) {
        JSONObject jsonObject = JSONObject.parseObject(param);
        String text = jsonObject.getString("text");
        String color = jsonObject.getString("color");
        // As in settingSetText, size must be present because it is unboxed.
        int size = jsonObject.getInteger("size");
        getContainer().titleSetText(text, color, size);
    }

    /**
     * 配置标题栏显示或隐藏
     *
     * @param param
     */
    @JavascriptInterface
    public void titleSetShow(String param) {
        // false maps to GONE rather than INVISIBLE, so the title bar gives up its space. visible
        // must be present because it is unboxed.
        boolean isShow = JSONObject.parseObject(param).getBoolean("visible");
        if (isShow) {
            getContainer().titleSetShow(View.VISIBLE);
        } else {
            getContainer().titleSetShow(View.GONE);
        }
    }

    /**
     * 配置home按钮文本
     *
     * @param param
     */
    @JavascriptInterface
    public void homeSetText(String param) {
        JSONObject jsonObject = JSONObject.parseObject(param);
        String text = jsonObject.getString("text");
        String color = jsonObject.getString("color");
        int size = jsonObject.getInteger("size");
        // Same text, color and size contract as titleSetText; size is required.
        getContainer().homeSetText(text, color, size);
    }

    /**
     * 配置home按钮显示或隐藏
     *
     * @param param
     */
    @JavascriptInterface
    public void homeSetIcon(String param) {
        // homeSetIcon and homeSetLogo share this mapping of visible to VISIBLE or GONE, but call
        // different container methods.
        boolean isShow = JSONObject.parseObject(param).getBoolean("visible");
        if (isShow) {
            getContainer().homeSetIcon(View.VISIBLE);
        } else {
            getContainer().homeSetIcon(View.GONE);
        }
    }

    /**
     * 配置home按钮显示或隐藏
     *
     * @param param
     */
    @JavascriptInterface
    public void homeSetLogo(String param) {
        boolean isShow = JSONObject.parseObject(param).getBoolean("visible");
        if (isShow) {
            getContainer().homeSetLogo(View.VISIBLE);
        } else {
            getContainer().homeSetLogo(View.GONE);
        }
    }

    /**
     * 拍照
     *
     * @param view
     */
    @JavascriptInterface
    public void shootPicture(WebView view) {
        // Both storage and camera permission are required. Either one missing shows a toast, and
        // the camera is not started.
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
            return;
        }

        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.CAMERA)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消相机权限，请手动开启相机权限");
            return;
        }
        Recorder.r(new HappInfo(getContainer().getProjectName(), "拍照", "shootPicture"));
        if ( getContainer() != null ) {
            // The target path goes into the tokenPicPath field before the camera starts, because
            // shootPictureCallBack reads it when the REQ_TAKE_PHOTO result arrives.
            tokenPicPath = WidgetFileUtils.getTakePicPath(getContainer().getCurrentActivity(),"jpeg");
            File file = new File(tokenPicPath);
            // 调用相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                //使用FileProvider
                imageUri = FileProvider.getUriForFile(getXActivity(), WidgetConstantUtils.getFileProviderAuthority(getXActivity()), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(file);
            }
            // EXTRA_OUTPUT makes the camera write the full image to that URI instead of returning
            // only a small bitmap in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // 启动activity
            getContainer().getCurrentActivity().startActivityForResult(intent, REQ_TAKE_PHOTO);
        }
    }

    /**
     * 强制升级
     *
     * @param param
     */
    @JavascriptInterface
    public void forceUpdate(String param) {
        // Acts only when the container is a JsActivity; param is passed along unparsed.
        if(getContainer() instanceof JsActivity) {
            ((JsActivity) getContainer()).forceUpdate(param);
        }
    }

    /**
     * 打开原生activity界面
     *
     * @param params
     */
    @JavascriptInterface
    public void openNativeActivity(String params) {
        // activity, params and target are read as strings and handed to a RouterSegue created on
        // the current activity for this call.
        JSONObject jsonObject = JSONObject.parseObject(params);
        String page = jsonObject.getString("activity");
        String parameter = jsonObject.getString("params");
        String target = jsonObject.getString("target");
        RouterSegue routerSegue = new RouterSegue(getContainer().getCurrentActivity());
        routerSegue.openNativeActivity(page, parameter, target);
    }

    /**
     * 直接获取数据
     *
     * @param key
     * @return
     */
    @JavascriptInterface
    public String memcacheDirectGet(String key) {
        try {
            // A missing key gives a null Memcache, and the NullPointerException from getValue is
            // caught like any other failure. Absent keys and errors both return an empty string.
            Memcache memcache = WebViewMemcacheManager.getInstance().getMemcacheMap().get(key);
            return memcache.getValue();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 记录前端数据
     *
     * @param param
     */
    @JavascriptInterface
    public void recordFrontInfo(String param) {
        // dataType is unboxed from getInteger, so it must be present. A blank projectName falls
        // back to the container's project name.
        JSONObject jsonObject = JSONObject.parseObject(param);
        String projectName = jsonObject.getString("projectName");              //工程名
        int dataType = jsonObject.getInteger("dataType");                      //数据类型
        String url = jsonObject.getString("url");                              //请求url
        String pageMessage = jsonObject.getString("pageMessage");              //页面消息
        if ( StringUtils.isBlank(projectName) ) {
            projectName = getContainer().getProjectName();
        }
        Recorder.r(new FrontInfo(projectName, dataType, url, pageMessage));
    }

    /**
     * 记录自定义数据
     *
     * @param param
     */
    @JavascriptInterface
    public void recordCustomInfo(String param) {
        JSONObject jsonObject = JSONObject.parseObject(param);
        // An empty object records nothing. Otherwise missing fields are defaulted below, so
        // CustomizeInfo never receives a null.
        if (jsonObject.isEmpty()) {
            return;
        }
        String projectName = jsonObject.getString("projectName");      //工程名
        Integer code = jsonObject.getInteger("code");                  //用户自定义 编码
        String url = jsonObject.getString("url");                      //用户自定义 请求的url
        String dataMessage = jsonObject.getString("dataMessage");      //自定义数据信息
        if ( StringUtils.isBlank(projectName) ) {
            projectName = getContainer().getProjectName();
        }
        if ( code == null ) {
            code = 0;
        }
        if ( url == null ) {
            url = "";
        }
        if ( dataMessage == null ) {
            dataMessage = "";
        }
        // Example: {"dataMessage":"x"} is recorded with the container's project name, code 0, an
        // empty url and the message x.
        Recorder.r(new CustomizeInfo(projectName, code, 1, url, dataMessage));

    }

    @JavascriptInterface
    public void jsEventRecord(String param) {
        // The whole parsed object is handed to JsEventRecordInfo without any field checks.
        Recorder.r(new JsEventRecordInfo(JSONObject.parseObject(param)));
    }

    @JavascriptInterface
    public void packageInfo(String callback) {
        // callback is the function name itself, not JSON. params is the bare version-name string.
        Recorder.r(new HappInfo(getContainer().getProjectName(), "获取app信息", "packageInfo"));
        JSONObject jsonObject = new JSONObject();
        String versionName = WidgetPackageUtils.getVersionName();
        jsonObject.put("callback", callback);
        jsonObject.put("params", versionName);
        success(jsonObject);
    }

    /**
     * 选择文件
     *
     * @param param
     */
    @JavascriptInterface
    public void nativeDoChooseFile(String param) {
        Recorder.r(new HappInfo(getContainer().getProjectName(), "选择文件组件", "nativeDoChooseFile", param));
        JSONObject jsonParam;
        // As in registNativeDoEventReceiver, a blank param becomes an empty object, which is then
        // rejected for lacking fileType.
        if (StringUtils.isBlank(param)) {
            jsonParam = new JSONObject();
        } else {
            jsonParam = JSONObject.parseObject(param);
        }

        String fileType = jsonParam.getString("fileType");
        if (StringUtils.isBlank(fileType)) {
            WidgetLogger.w("UIBridge","nativeDoChooseFile.fileType is null,event failed");
            return;
        }
        doChooseFile(jsonParam);
    }

    /**
     * 二维码拍照
     *
     * @param callback
     */
    @JavascriptInterface
    public void qRCodeCapture(String callback) {
        // callback goes into the container's shared QR slot, which qRCodeScan also writes.
        // Whichever of the two ran last decides which function both QR result callbacks call.
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.CAMERA)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消相机权限，请手动开启相机权限");
            return;
        }
        Recorder.r(new HappInfo(getContainer().getProjectName(), "扫描二维码", "qRCodeCapture"));
        //设置回调函数
        getContainer().getJsCallBack().setJsCallbackQRCode(callback);
        //调用扫码页面
        qRCodeCapture(REQ_QR_CODE);
    }

    /**
     * 将文件信息返回页面
     *
     */
    @Override
    public void returnFileInfo (final XFile file) {
        // Only a page whose current URL is a key in the container's file-choose map receives the
        // file info; other pages get nothing.
        if ( getContainer().getFileChooseMap().containsKey(getContainer().getXEngine().getUrl())) {
            {
                // Posted to the activity's UI thread, so success runs there whatever thread called
                // returnFileInfo.
                getContainer().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        // The file is serialized with toJsonObject and wrapped into a ready-made
                        // callback string by the container's JsCallBack.
                        jsonObject.put("callback", getContainer().getJsCallBack().getJsCallbackFileChooseClick(file.toJsonObject()));
                        success(jsonObject);
                    }
                });
            }
        }
    }

    @Override
    public void fileChooserCancel() {
        // Answering the pending ValueCallback with null tells the WebView that no file was chosen.
        // The older-API callback is checked first, then the Lollipop-and-above one.
        if ( getContainer().getxWebChromeClient().getUploadMessage() != null ) {
            getContainer().getxWebChromeClient().getUploadMessage().onReceiveValue(null);
        } else if ( getContainer().getxWebChromeClient().getUploadCallbackAboveL() != null ) {
            getContainer().getxWebChromeClient().getUploadCallbackAboveL().onReceiveValue(null);
        } else {
            // With neither callback pending, both are reset to null anyway.
            getContainer().getxWebChromeClient().setUploadMessage(null);
            getContainer().getxWebChromeClient().setUploadCallbackAboveL(null);
        }
        // The superclass handles its own part of the cancellation after the WebView callback has
        // been answered.
        super.fileChooserCancel();
    }

    /**
     * 将文件路径返回页面
     *
     */
    @Override
    public void fileChooserClosed(Uri uri) {
        // Unlike the cancel path, the pending callbacks are dropped here without being answered.
        // The chosen path reaches the page through the JS callback below.
        if ( getContainer().getxWebChromeClient().getUploadMessage() != null ) {
            getContainer().getxWebChromeClient().setUploadMessage(null);
        } else if ( getContainer().getxWebChromeClient().getUploadCallbackAboveL() != null ) {
            getContainer().getxWebChromeClient().setUploadCallbackAboveL(null);
        } else {
            getContainer().getxWebChromeClient().setUploadMessage(null);
            getContainer().getxWebChromeClient().setUploadCallbackAboveL(null);
        }
        JSONObject jsonParams = new JSONObject();
        if ( uri != null ) {
            if (XWebUtils.isSchemaUri(uri, ContentResolver.SCHEME_CONTENT)) {
                jsonParams.put("callback", getContainer().getJsCallBack().getJsCallbackFileChooseClick(XWebUtils.getUriPath(getContainer().getCurrentActivity(), uri)));
            } else {
                jsonParams.put("callback", getContainer().getJsCallBack().getJsCallbackFileChooseClick(uri.getPath()));
            }
        } else {
            jsonParams.put("callback", getContainer().getJsCallBack().getJsCallbackFileChooseClick(""));
        }
        success(jsonParams);
    }

    /**
     * 下载组件（预览）：downloadLine
     *
     * @param params
     */
    @JavascriptInterface
    public void openDownloadLine(String params) {
        Recorder.r(new HappInfo(getContainer().getProjectName(), "下载文件组件", "openDownloadLine", params));
        WebDown webDown = null;
        try {
            // The page's jsCallback is stored under the memcache key editCallBack, which
            // nativeDoOpenFile also writes, so the later of the two calls owns it.
            JSONObject jsonObject = JSONObject.parseObject(params);
            webDown = JSONObject.toJavaObject(jsonObject, WebDown.class);
            //设置回调函数
            memcachePut("editCallBack",webDown.getJsCallback());
        }catch (Exception e){
            // On a parse failure the user sees a toast; the page gets no callback.
            WidgetLogger.e("UIBridge","下载参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"下载文件信息不完整，不能下载");
            return;
        }

        // downType is matched case-insensitively. toBeOpen downloads and then opens, onlyDownload
        // only downloads, and anything else is logged and ignored.
        if(StringUtils.equalsIgnoreCase("toBeOpen", webDown.getDownType())){
            //下载文件并打开
            downloadFileToBeOpened(webDown);

        }else  if(StringUtils.equalsIgnoreCase("onlyDownload", webDown.getDownType())){
            //只下载不打开
            downloadFileOnly(webDown);
        }else{
            WidgetLogger.e("UIBridge","不支持" + webDown.getDownType() + "类型的下载方式");
        }

    }

    /**
     * 缓存文件组
     * @param params
     */
    @JavascriptInterface
    public void cacheFiles(String params){
        Recorder.r(new HappInfo(getContainer().getProjectName(), "主动缓存", "cacheFiles", params));
        // The JSON is parsed outside the try, so only the conversion to WebCacheDownloadTask is
        // guarded. That lets the catch reuse jsonObject to find htmlCallback.
        JSONObject jsonObject = JSONObject.parseObject(params) ;
        WebCacheDownloadTask webCacheDownloadTask;
        try {
             webCacheDownloadTask= JSONObject.toJavaObject(jsonObject, WebCacheDownloadTask.class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            String  htmlCallback=jsonObject.getString("htmlCallback");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",htmlCallback);
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }
        // Task IDs join userId, appId and primaryId with underscores: u1, a2 and p3 give u1_a2_p3.
        // A missing field becomes the text null through string concatenation. Every cache handler
        // below builds the ID the same way, so the format must stay identical across them.
        String taskId = webCacheDownloadTask.getUserId()+"_"+webCacheDownloadTask.getAppId()+"_"+webCacheDownloadTask.getPrimaryId();
        //创建主动缓存任务
        CacheDownloadTask cacheDownloadTask    =GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().getTaskByTaskId(taskId);
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        // A new group is created only when no task with that ID is stored. dealDownloadTask
        // returns false when storage permission is missing.
        if (cacheDownloadTask==null){
          boolean  isAllow=  dealDownloadTask(webCacheDownloadTask);
            if (isAllow) {
                jsonReturn.put("success",true);
            } else {
                jsonReturn.put("success",false);
                jsonReturn.put("msg", "无存储权限，请在设置中打开!");
            }
        }else{
            // An existing task is never recreated. A finished one reports that it is already
            // cached; any other status reports that it is already queued.
            jsonReturn.put("success",false);
            if (cacheDownloadTask.getStatus()==DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS){
                jsonReturn.put("msg","已经缓存此任务组");
            }else{
                jsonReturn.put("msg","此任务组已经在缓存队列中");
            }
        }
        jsonCallback.put("callback", webCacheDownloadTask.getHtmlCallback());
        jsonCallback.put("params",jsonReturn.toJSONString());
        // The outcome travels in params.success, so refusals also go through success rather than
        // error. Only a conversion failure uses error.
        success(jsonCallback);

    }

    /**
     * 更新
     * @param params
     */
    @JavascriptInterface
    public void cacheUpdate(String params){
        Recorder.r(new HappInfo(getContainer().getProjectName(), "主动缓存更新", "cacheUpdate", params));
        WebCacheDownloadTask webCacheDownloadTaskBean = null;
         try{
             webCacheDownloadTaskBean   = JSONObject.toJavaObject(JSONObject.parseObject(params) , WebCacheDownloadTask .class);
         }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
             JSONObject jsonCallback = new JSONObject();
             JSONObject jsonReturn = new JSONObject();
             jsonReturn.put("success",false);
             jsonReturn.put("msg","参数解析异常");
             // callbackOf parses params again so a conversion failure can still reach
             // htmlCallback. If the JSON itself is unreadable, the callback is null.
             jsonCallback.put("callback",callbackOf(params, "htmlCallback"));
             jsonCallback.put("params",jsonReturn.toJSONString());
             error(jsonCallback);
            return;
        }


            // Built the same way as in cacheFiles, so the lookup finds the group that call
            // created.
            String taskId = webCacheDownloadTaskBean.getUserId()+"_"+webCacheDownloadTaskBean.getAppId()+"_"+webCacheDownloadTaskBean.getPrimaryId();

             JSONObject jsonCallback = new JSONObject();
             JSONObject jsonReturn = new JSONObject();
            CacheDownloadTask cacheDownloadTask=GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().getTaskByTaskId(taskId);
              // Updating needs an existing group that is not active. A missing task, or one in
              // RESUME, WAITING or DOWNLOADING status, is refused with a message.
              if (cacheDownloadTask==null){
                  jsonReturn.put("success",false);
                  jsonReturn.put("msg","任务组不存在");
              }else if(cacheDownloadTask.getStatus()==DownloadManagerConstants.DOWNLOAD_TASK_STATUS_RESUME||cacheDownloadTask.getStatus()==DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING||cacheDownloadTask.getStatus()==DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING){
                  jsonReturn.put("success",false);
                  jsonReturn.put("msg","正在下载的任务组无法更新");
              }else {
                  // The false branch is reported to the page as missing storage permission.
                  boolean  isAllow=  dealDownloadTaskUpdate(webCacheDownloadTaskBean);
                  if (isAllow) {
                      jsonReturn.put("success",true);

                  } else {
                      jsonReturn.put("success",false);
                      jsonReturn.put("msg", "无存储权限，请在设置中打开!");
                  }
              }

                  jsonCallback.put("callback", webCacheDownloadTaskBean.getHtmlCallback());
                  jsonCallback.put("params",jsonReturn.toJSONString());
                  success(jsonCallback);

    }
    /**
     * 增量更新
     * @param params
     */
    @JavascriptInterface
    public void cacheUpdateIncremental(String params){
        Recorder.r(new HappInfo(getContainer().getProjectName(), "增量更新", "cacheUpdateIncremental", params));
        WebCacheDownloadTask webCacheDownloadTaskBean = null;
        try{
            webCacheDownloadTaskBean   = JSONObject.toJavaObject(JSONObject.parseObject(params) , WebCacheDownloadTask .class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","参数解析异常");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",callbackOf(params, "htmlCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }

        // Same three-part ID as in cacheFiles and cacheUpdate.
        String taskId = webCacheDownloadTaskBean.getUserId()+"_"+webCacheDownloadTaskBean.getAppId()+"_"+webCacheDownloadTaskBean.getPrimaryId();

        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        CacheDownloadTask cacheDownloadTask=GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().getTaskByTaskId(taskId);
        if (cacheDownloadTask==null){
            jsonReturn.put("success",false);
            jsonReturn.put("msg","任务组不存在");
        }else if(cacheDownloadTask.getStatus()==DownloadManagerConstants.DOWNLOAD_TASK_STATUS_RESUME||cacheDownloadTask.getStatus()==DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING||cacheDownloadTask.getStatus()==DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING){
            jsonReturn.put("success",false);
            jsonReturn.put("msg","正在下载的任务组无法更新");
        }else {
            // The checks match cacheUpdate; only this last step differs, calling
            // dealDownloadTaskUpdateIncremental.
            boolean  isAllow=  dealDownloadTaskUpdateIncremental(webCacheDownloadTaskBean);
            if (isAllow) {
                jsonReturn.put("success",true);

            } else {
                jsonReturn.put("success",false);
                jsonReturn.put("msg", "无存储权限，请在设置中打开!");
            }
        }

        jsonCallback.put("callback", webCacheDownloadTaskBean.getHtmlCallback());
        jsonCallback.put("params",jsonReturn.toJSONString());
        success(jsonCallback);

    }

    /**
     * 取消缓存任务组
     * @param params
     */
    @JavascriptInterface
    public void cacheCancel(String params){
        Recorder.r(new HappInfo(getContainer().getProjectName(), "主动缓存暂停", "cacheCancel", params));
        WebCacheDownloadTask webCacheDownloadTask = null;
        try{
            webCacheDownloadTask   = JSONObject.toJavaObject(JSONObject.parseObject(params) , WebCacheDownloadTask .class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",callbackOf(params, "htmlCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }



        String taskId = webCacheDownloadTask.getUserId()+"_"+webCacheDownloadTask.getAppId()+"_"+webCacheDownloadTask.getPrimaryId();

        // The group must be held in memory by CacheDownloadManager. A task stored only in the
        // database is reported as an ID mismatch.
        CacheDownloadModel  model =CacheDownloadManager.getInstance(getXActivity()).getDownloadModel(taskId);
        boolean isAllow = model != null;

        boolean isSuccess =false;
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        if (isAllow) {
            // cancel returns false when the group is already cancelled; success then stays false,
            // and nothing is deleted.
            isSuccess=  CacheDownloadManager.getInstance(getXActivity()).cancel(taskId);
            if(!isSuccess) {
                jsonReturn.put("msg", "此任务组已是取消状态" );

            } else {

                //任务组内文件状态置为3
                List<DownloadFile> list = GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().getDownloadFilesByParentId(taskId);
                // Each file of the group is set back to WAITING and saved one by one, alongside
                // the folder deletion below that discards the downloaded content.
                for (DownloadFile downloadFile : list) {
                    downloadFile.setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING);
                    GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().update(downloadFile);
                }
                //删除此文件夹
                StringBuffer filePathBuffer = new StringBuffer();
                // The folder layout is FILE_DIR/download/userId/appId/primaryId: the same three
                // parts as the task ID, but as nested folders.
                filePathBuffer.append(WidgetConfigProperties.FILE_DIR).append("/download/")
                        .append(webCacheDownloadTask.getUserId())
                        .append(File.separator)
                        .append(webCacheDownloadTask.getAppId())
                        .append(File.separator)
                        .append(webCacheDownloadTask.getPrimaryId());
                File file = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), filePathBuffer.toString());
                WidgetFileUtils.deleteDir(file);
            }
        } else {
            jsonReturn.put("msg", "任务组ID不匹配" );

        }
        // msg is only set on failure; on success params carries just success true.
        jsonReturn.put("success",isSuccess);
        jsonCallback.put("callback", webCacheDownloadTask.getHtmlCallback());
        jsonCallback.put("params",jsonReturn.toJSONString());
        success(jsonCallback);

    }


    /**
     * 删除缓存任务组
     * @param params
     */
    @JavascriptInterface
    public void cacheRemove(String params){
        Recorder.r(new HappInfo(getContainer().getProjectName(), "主动缓存删除", "cacheRemove", params));
        WebCacheDownloadTask webCacheDownloadTask = null;
        try{
            webCacheDownloadTask   = JSONObject.toJavaObject(JSONObject.parseObject(params) , WebCacheDownloadTask .class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",callbackOf(params, "htmlCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }


        StringBuilder filePathBuffer = new StringBuilder();
        boolean isSuccess=false;

        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        // With a primaryId a single group is removed. Without one, every group under the two-part
        // userId_appId ID is targeted.
        if(webCacheDownloadTask.getPrimaryId()!=null){



            String taskId = webCacheDownloadTask.getUserId()+"_"+webCacheDownloadTask.getAppId()+"_"+webCacheDownloadTask.getPrimaryId();
            CacheDownloadModel downloadModel=CacheDownloadManager.getInstance(getXActivity()).getDownloadModel(taskId);

            // A running group is stopped through its task manager. A group without a task manager
            // is removed from the waiting queue instead.
            if (downloadModel!=null){
                if(downloadModel.getDownloadTaskManager()!=null) {
                    downloadModel.getDownloadTaskManager().cancelTask();
                }else{
                    CacheDownloadManager.getInstance(getXActivity()).deleteWaitingQueueTaskId(taskId);
                }

                // checkDeleteStatus decides whether the stop took effect. Only then are the
                // manager entry, the file rows, the task row and the folder removed, in that
                // order; otherwise the page is told to pause first.
                isSuccess = CacheDownloadManager.getInstance(getXActivity()).checkDeleteStatus(taskId);
                if(isSuccess) {

                       CacheDownloadManager.getInstance(getXActivity()).delete(taskId);

                    GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().deleteByParentId(taskId);
                    GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().deleteByTaskId(taskId);
                    //删除文件
                    filePathBuffer.append(WidgetConfigProperties.FILE_DIR).append("/download/")
                            .append(webCacheDownloadTask.getUserId())
                            .append(File.separator)
                            .append(webCacheDownloadTask.getAppId())
                            .append(File.separator).append(webCacheDownloadTask.getPrimaryId());
                    File file = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), filePathBuffer.toString());
                    WidgetFileUtils.deleteDir(file);
                }else{
                    jsonReturn.put("msg","此任务组在下载中，需要先暂停");

                }
            }else{
                jsonReturn.put("msg","不存在此任务组ID");
            }




        }else{

            // The ID lacks primaryId, so u1 and a2 give u1_a2. The Like calls below receive that
            // two-part value for the manager, the file rows and the task rows.
            String taskId = webCacheDownloadTask.getUserId()+"_"+webCacheDownloadTask.getAppId();
            CacheDownloadModel downloadModel=CacheDownloadManager.getInstance(getXActivity()).getDownloadModel(taskId);
            // Only a group registered under exactly this two-part ID is stopped here.
            if (downloadModel!=null){
                if(downloadModel.getDownloadTaskManager()!=null) {
                    downloadModel.getDownloadTaskManager().cancelTask();
                }else{
                    CacheDownloadManager.getInstance(getXActivity()).deleteWaitingQueueTaskId(taskId);
                }
            }


            // A false result from deleteLikeTask leaves everything in place and reports that a
            // group is still downloading.
            isSuccess = CacheDownloadManager.getInstance(getXActivity()).deleteLikeTask(taskId);
            if(isSuccess) {

                        GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().deleteAllLikeParentId(taskId);
                        GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().deleteAllLikeTaskId(taskId);

                        filePathBuffer.append(WidgetConfigProperties.FILE_DIR).append("/download/")
                                .append(webCacheDownloadTask.getUserId())
                                .append(File.separator)
                                .append(webCacheDownloadTask.getAppId());
                        File file = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), filePathBuffer.toString());
                        // This folder comes from IDs sent by the page, so it must resolve strictly
                        // inside the download directory. A path that resolves to the directory
                        // itself, or escapes it through ../ in an ID, is refused.
                        if (isInsideDownloadDir(file)) {
                            WidgetFileUtils.deleteDir(file);
                        } else {
                            // By now the database rows are already deleted. Only the folder
                            // deletion is skipped, and success is reported as false.
                            isSuccess = false;
                            jsonReturn.put("msg", "用户或应用目录不在下载目录内");
                        }

            }else{
                jsonReturn.put("msg","当前有正在下载的任务组，请先暂停");
            }

        }


        jsonReturn.put("success",isSuccess);
        jsonCallback.put("callback", webCacheDownloadTask.getHtmlCallback());
        jsonCallback.put("params",jsonReturn.toJSONString());
        success(jsonCallback);

    }

    /**
     * 暂停
     * @param params
     */
    @JavascriptInterface
    public void cachePause(String params){
        Recorder.r(new HappInfo(getContainer().getProjectName(), "主动缓存暂停", "cachePause", params));
        WebCacheDownloadTask webCacheDownloadTask = null;
        try{
            webCacheDownloadTask   = JSONObject.toJavaObject(JSONObject.parseObject(params) , WebCacheDownloadTask .class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",callbackOf(params, "htmlCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }

        String taskId = webCacheDownloadTask.getUserId()+"_"+webCacheDownloadTask.getAppId()+"_"+webCacheDownloadTask.getPrimaryId();

        // As in cacheCancel, only groups held by CacheDownloadManager can be paused.
        CacheDownloadModel  model = CacheDownloadManager.getInstance(getXActivity()).getDownloadModel(taskId);
        boolean isAllow = model != null;
        boolean isSuccess=false;
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        if (isAllow) {
            // pause returns false when the group's current status cannot move to paused.
            isSuccess= CacheDownloadManager.getInstance(getXActivity()).pause(taskId);
            if(!isSuccess) {
                jsonReturn.put("msg", "此任务组的状态不能修改为暂停" );

            }
        } else {
            jsonReturn.put("msg", "任务组ID不匹配" );

        }
        jsonReturn.put("success",isSuccess);
        jsonCallback.put("callback", webCacheDownloadTask.getHtmlCallback());
        jsonCallback.put("params",jsonReturn.toJSONString());
        success(jsonCallback);

    }

    /**
     * 恢复
     * @param params
     */
    @JavascriptInterface
    public void cacheResume(String params){
        Recorder.r(new HappInfo(getContainer().getProjectName(), "获取所有主动缓存对象", "getAllCacheTask", params));
        WebCacheDownloadTask webCacheDownloadTask = null;
        try{
            webCacheDownloadTask   = JSONObject.toJavaObject(JSONObject.parseObject(params) , WebCacheDownloadTask .class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"下载文件信息不完整，不能下载");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",callbackOf(params, "htmlCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }
        String taskId = webCacheDownloadTask.getUserId()+"_"+webCacheDownloadTask.getAppId()+"_"+webCacheDownloadTask.getPrimaryId();
        CacheDownloadModel  model =CacheDownloadManager.getInstance(getXActivity()).getDownloadModel(taskId);
        boolean isAllow = model != null;
        boolean isSuccess=false;
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        if (isAllow) {
            // The result of resume is passed straight through; a false result carries no msg.
            isSuccess=  CacheDownloadManager.getInstance(getXActivity()).resume(taskId);

        } else {
            jsonReturn.put("msg", "任务组ID不匹配" );

        }
        jsonReturn.put("success",isSuccess);
        jsonCallback.put("callback", webCacheDownloadTask.getHtmlCallback());
        jsonCallback.put("params",jsonReturn.toJSONString());
        success(jsonCallback);


    }

    /**
     * 获取
     * 返回所有
     */
    @JavascriptInterface
    public void getAllCacheTask(String params){
        Recorder.r(new HappInfo(getContainer().getProjectName(), "获取所有主动缓存对象", "getAllCacheTask", params));
        WebCacheDownloadTask webCacheDownloadTask = null;
        try{
            // The parsed task is used only for its htmlCallback; none of its fields filter the
            // list.
            webCacheDownloadTask   = JSONObject.toJavaObject(JSONObject.parseObject(params) , WebCacheDownloadTask .class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"下载文件信息不完整，不能下载");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",callbackOf(params, "htmlCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }

        // The list comes from CacheDownloadManager, obtained with the activity of the inherited
        // mContainer field. It is serialized into params as dataInfoList.
        List<CacheDownloadTask> cacheDownloadTasks=  CacheDownloadManager.getInstance(mContainer.getCurrentActivity()).getCacheGroup();


        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        jsonReturn.put("success",true);
        jsonReturn.put("dataInfoList",cacheDownloadTasks );
        jsonCallback.put("callback", webCacheDownloadTask.getHtmlCallback());
        jsonCallback.put("params",jsonReturn.toJSONString());
        success(jsonCallback);

    }


    /**
     * 缓存下载监听注册
     * @param params
     */
    @JavascriptInterface
    public void registDownloadFilesListener(String params) {

        Recorder.r(new HappInfo(getContainer().getProjectName(), "主动缓存监听", "registDownloadFilesListener", params));
        WebCacheDownloadTask webCacheDownloadTask = null;

        try{
            webCacheDownloadTask   = JSONObject.toJavaObject(JSONObject.parseObject(params) , WebCacheDownloadTask .class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"下载文件信息不完整，不能下载");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",callbackOf(params, "htmlCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }


        String taskId = webCacheDownloadTask.getUserId()+"_"+webCacheDownloadTask.getAppId()+"_"+webCacheDownloadTask.getPrimaryId();
        // The subscriber stores the task ID, this container's class and hashCode, and the page's
        // jsCallback. htmlCallback only reports whether CacheDownloadManager accepted the
        // subscriber.
        DownloadSubscriber downloadSubscriber = new DownloadSubscriber();
        downloadSubscriber.setTaskId(taskId);
        downloadSubscriber.setContainerClass(mContainer.getClass());
        downloadSubscriber.setContainerHashCode(mContainer.hashCode());
        downloadSubscriber.setJsCallback(webCacheDownloadTask.getJsCallback());
        boolean isAllow= CacheDownloadManager.getInstance(mContainer.getCurrentActivity()).addDownloadSubscriber(taskId , downloadSubscriber);
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();

         // addDownloadSubscriber returns false when it does not accept the task ID, and the
         // message says so.
         if (!isAllow) {
             jsonReturn.put("msg", "no such primary id");
         }


        jsonReturn.put("success", isAllow);
        jsonCallback.put("callback", webCacheDownloadTask.getHtmlCallback());
        jsonCallback.put("params", jsonReturn.toJSONString());
        success(jsonCallback);
    }

    /**
     * Returns the account cache's rise ID as code. The JSON is converted to WebCacheDownloadTask
     * only to reach jsCallback.
     */
    @JavascriptInterface
    public void getRmsid(String params) {
        Recorder.r(new HappInfo(getContainer().getProjectName(), "获取AccessCode", "generateAccessCode", params));
        WebCacheDownloadTask webCacheDownloadTask = null;
        try {
            webCacheDownloadTask = JSONObject.toJavaObject(JSONObject.parseObject(params), WebCacheDownloadTask.class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"参数解析异常");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            // Unlike the cache handlers, this method and generateAccessCode answer on jsCallback,
            // both on success and on a conversion failure.
            jsonCallback.put("callback",callbackOf(params, "jsCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }
        String riseId = BaseAccountCache.getInstance().getRiseId();
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        jsonReturn.put("success", true);
        jsonReturn.put("code", riseId);
        jsonCallback.put("callback", webCacheDownloadTask.getJsCallback());
        jsonCallback.put("params", jsonReturn.toJSONString());
        success(jsonCallback);
    }

    /**
     * 生成AccessCode
     *
     */
    @JavascriptInterface
    public void generateAccessCode(String params) {
        Recorder.r(new HappInfo(getContainer().getProjectName(), "获取AccessCode", "generateAccessCode", params));
        WebCacheDownloadTask webCacheDownloadTask = null;
        try {
            webCacheDownloadTask = JSONObject.toJavaObject(JSONObject.parseObject(params), WebCacheDownloadTask.class);
        }catch (Exception e){
            WidgetLogger.e("UIBridge","下载参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"参数解析异常");
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success",false);
            jsonReturn.put("msg","参数解析异常");
            jsonCallback.put("callback",callbackOf(params, "jsCallback"));
            jsonCallback.put("params",jsonReturn.toJSONString());
            error(jsonCallback);
            return;
        }
        // The access code is generated for the appId sent by the page and returned as code.
        String accessCode = BaseAccountCache.getInstance().generateAccessCode(webCacheDownloadTask.getAppId());
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        jsonReturn.put("success", true);
        jsonReturn.put("code", accessCode);
        jsonCallback.put("callback", webCacheDownloadTask.getJsCallback());
        jsonCallback.put("params", jsonReturn.toJSONString());
        success(jsonCallback);
    }

    /**
     * Deletes FILE_DIR/download/uniqueKey, or a relativePath below it, and answers on the callback
     * key of the page JSON.
     */
    @JavascriptInterface
    public void deleteUniqueFolder(String params) {
        Recorder.r(new HappInfo(getContainer().getProjectName(), "删除制定unique文件夹", "deleteUniqueFolder", params));

        // Declared outside the try so the catch can answer the page whenever the JSON was
        // readable; otherwise it stays null.
        String callback = null;
        try {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String uniqueKey = jsonObject.getString("uniqueKey");
            callback = jsonObject.getString("callback");
            String relativePath = jsonObject.getString("relativePath");

            // Example: uniqueKey k1 and relativePath img give FILE_DIR/download/k1/img; a blank
            // relativePath targets k1 itself.
            StringBuffer filePathBuffer = new StringBuffer(WidgetConfigProperties.FILE_DIR);
            filePathBuffer.append("/download/").append(uniqueKey);
            if (StringUtils.isNotBlank(relativePath)) {
                filePathBuffer.append(File.separatorChar).append(relativePath);
            }
            File downloadDir = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), WidgetConfigProperties.FILE_DIR + "/download/");
            File rootPath = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), filePathBuffer.toString());
            // isInsideDirectory also accepts the download directory itself, unlike
            // isInsideDownloadDir. A path resolving outside it, or an unresolved download
            // directory, throws and ends in the failure callback.
            if ((rootPath != null) && (downloadDir == null || !isInsideDirectory(downloadDir, rootPath))) {
                throw new IOException("path is outside the download directory");
            }
            // A missing folder is not an error; the page still gets success.
            if ((rootPath != null) && rootPath.exists()) {
                WidgetFileUtils.deleteDir(rootPath);
            }
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success", true);
            jsonReturn.put("message", "删除文件成功");
            jsonCallback.put("callback", callback);
            jsonCallback.put("params", jsonReturn.toJSONString());
            success(jsonCallback);
        } catch (Exception e) {
            JSONObject jsonCallback = new JSONObject();
            JSONObject jsonReturn = new JSONObject();
            jsonReturn.put("success", false);
            jsonReturn.put("message", "删除文件失败");
            jsonCallback.put("callback", callback);
            jsonCallback.put("params", jsonReturn.toJSONString());
            error(jsonCallback);
        }
    }

    /**
     * 参数转换失败时从原始JSON取回调名；JSON本身无法解析时没有可回调的函数
     */
    private static String callbackOf(String params, String key) {
        try {
            // Any exception, including one from a null or non-JSON params, yields null.
            return JSONObject.parseObject(params).getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        // Canonical paths resolve .. segments and symbolic links before the comparison, so
        // download/../x is compared at its real location.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling sharing the prefix does not count as inside.
        // Base /data/dl with target /data/dl2/f fails, because /data/dl2/f does not start with
        // /data/dl/.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * 页面给出的文件或目录须在下载目录之内（不是下载目录本身）；路径无法解析时视为在外
     */
    private boolean isInsideDownloadDir(File target) {
        // The download directory is resolved again on every call, from the current activity.
        File downloadDir = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), WidgetConfigProperties.FILE_DIR + "/download/");
        try {
            // The final equality check rejects the download directory itself, so a caller cannot
            // act on the whole download folder through this check.
            return target != null && downloadDir != null && isInsideDirectory(downloadDir, target)
                    && !target.getCanonicalFile().equals(downloadDir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void onWebSocketOpen(String callback){
        // Subscribers are keyed by the container's hashCode, one per container in
        // WebSocketManager. Whichever of the five on-handlers runs first creates it, and the rest
        // set their callback on the same object, so they can be registered in any order.
        int key = this.mContainer.hashCode();
        if(WebSocketManager.getInstance().isContain(key)){
            WebSocketSubscriber subscriber =(WebSocketSubscriber)WebSocketManager.getInstance().getWebSocketCallbacker(key);
            subscriber.setOnOpenCallback(callback);
        }else{
            WebSocketSubscriber subscriber = new WebSocketSubscriber(this.mContainer);
            subscriber.setOnOpenCallback(callback);
            WebSocketManager.getInstance().addWebSocketCallbacker(key,subscriber);
        }
    }
    @JavascriptInterface
    public void onWebSocketClosed(String callback){
        // Same look-up-or-create step as onWebSocketOpen, setting the closed callback.
        int key = this.mContainer.hashCode();
        if(WebSocketManager.getInstance().isContain(key)){
            WebSocketSubscriber subscriber =(WebSocketSubscriber)WebSocketManager.getInstance().getWebSocketCallbacker(key);
            subscriber.setOnClosedCallback(callback);
        }else{
            WebSocketSubscriber subscriber = new WebSocketSubscriber(this.mContainer);
            subscriber.setOnClosedCallback(callback);
            WebSocketManager.getInstance().addWebSocketCallbacker(key,subscriber);
        }
    }
    @JavascriptInterface
    public void onWebSocketError(String callback){
        // Same look-up-or-create step as onWebSocketOpen, setting the error callback.
        int key = this.mContainer.hashCode();
        if(WebSocketManager.getInstance().isContain(key)){
            WebSocketSubscriber subscriber =(WebSocketSubscriber)WebSocketManager.getInstance().getWebSocketCallbacker(key);
            subscriber.setOnErrorCallback(callback);
        }else{
            WebSocketSubscriber subscriber = new WebSocketSubscriber(this.mContainer);
            subscriber.setOnErrorCallback(callback);
            WebSocketManager.getInstance().addWebSocketCallbacker(key,subscriber);
        }
    }
    @JavascriptInterface
    public void onWebSocketMessage(String callback){
        // Same look-up-or-create step as onWebSocketOpen, setting the message callback.
        int key = this.mContainer.hashCode();
        if(WebSocketManager.getInstance().isContain(key)){
            WebSocketSubscriber subscriber =(WebSocketSubscriber)WebSocketManager.getInstance().getWebSocketCallbacker(key);
            subscriber.setOnMessageCallback(callback);
        }else{
            WebSocketSubscriber subscriber = new WebSocketSubscriber(this.mContainer);
            subscriber.setOnMessageCallback(callback);
            WebSocketManager.getInstance().addWebSocketCallbacker(key,subscriber);
        }
    }
    @JavascriptInterface
    public void onWebSocketClosing(String callback){
        // Same look-up-or-create step as onWebSocketOpen, setting the closing callback.
        int key = this.mContainer.hashCode();
        if(WebSocketManager.getInstance().isContain(key)){
            WebSocketSubscriber subscriber =(WebSocketSubscriber)WebSocketManager.getInstance().getWebSocketCallbacker(key);
            subscriber.setOnClosingCallback(callback);
        }else{
            WebSocketSubscriber subscriber = new WebSocketSubscriber(this.mContainer);
            subscriber.setOnClosingCallback(callback);
            WebSocketManager.getInstance().addWebSocketCallbacker(key,subscriber);
        }
    }


    /**
     * 连接
     * @param params
     * {url:xxxxx }
     */
    @JavascriptInterface
    public void connectWebSocket(String params){
        // Only url is read. The connection lives in the WebSocketManager singleton rather than in
        // this container, and closeWebSocket and sendMessage act on it too.
        JSONObject jsonObject = JSONObject.parseObject(params);
        String url = jsonObject.getString("url");
        WebSocketManager.getInstance().connectWebSocket(url);
    }

    @JavascriptInterface
    public void closeWebSocket(String params){
        // params is ignored.
        WebSocketManager.getInstance().closeWebSocket();
    }
    @JavascriptInterface
    public void sendMessage(String params){
        // The raw string from the page is sent as the message, without JSON parsing.
        WebSocketManager.getInstance().sendMessage(params);
    }

    /**
     * 展示 NativeToast
     * @param json
     */
    @JavascriptInterface
    public void showNativeToast(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        String text = "";
        try {
            text = jsonObject.getString("message");
            // The parsed number is discarded; parseInt only picks the path. A numeric duration
            // such as 3000 reaches the default toast at the end. A non-numeric or missing duration
            // throws NumberFormatException and is mapped in the catch.
            Integer.parseInt(jsonObject.getString("duration"));
        } catch (java.lang.NumberFormatException e) {
            int duration = 0;
            // long, in any case, selects duration 1 and anything else 0: {"duration":"long"} gives
            // 1, and a missing duration gives 0.
            if (StringUtils.equalsIgnoreCase("long", jsonObject.getString("duration"))) {
                duration = 1;
            }
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), text, duration);
            return;
        }
        WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), text);
    }

    /**
     * 远程设置时间
     *
     * @param params
     */
    @JavascriptInterface
    public void setDate(String params) {
        // params wraps a second JSON string under param; jsCallback sits in the outer object.
        JSONObject paramsObj = JSONObject.parseObject(params);
        String jsCallback = paramsObj.getString("jsCallback");
        String param = paramsObj.getString("param");
        Recorder.r(new HappInfo(this.getContainer().getProjectName(), "时间组件", "setDate", param));
        // A blank param, like a blank date below, is only logged; the page gets no callback.
        if (StringUtils.isBlank(param)) {
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "setDate的参数异常");
            return;
        }
        JSONObject jsonCallback = new JSONObject();
        jsonCallback.clear();
        jsonCallback.put("callback", jsCallback);
        try {
            JSONObject jsonParam = JSONObject.parseObject(param);
            String date = jsonParam.getString("date");
            String dateFormat = jsonParam.getString("dateFormat");
            if (StringUtils.isBlank(date)) {
                getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "setDate的date参数异常");
                return;
            }
            boolean isAllow;
            // Without a dateFormat, the date must follow the default pattern yyyy-MM-dd HH:mm:ss.
            if (StringUtils.isBlank(dateFormat)) {
                isAllow = RemoteDateManager.getInstance().setCurrentDate(date, "yyyy-MM-dd HH:mm:ss");
            } else {
                isAllow = RemoteDateManager.getInstance().setCurrentDate(date, dateFormat);
            }
            //回传参数
            if (isAllow) {
                // Both outcomes carry only the callback name and no params, so the channel alone
                // tells the page whether the date was accepted.
                success(jsonCallback);
            } else {
                error(jsonCallback);
            }
        } catch (Exception e) {
            // Unexpected exceptions are saved to the error file and logged, and no callback is
            // made.
            ErrorHandler.getInstance().saveErrorInfoFile(e);
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "调用原生组件异常");
        }
    }

    /**
     * 获取远程时间
     */
    @JavascriptInterface
    public void getDate(String callback) {
        Recorder.r(new HappInfo(this.getContainer().getProjectName(), "时间组件", "getDate"));
        // callback is the bare function name. A blank one is logged, and nothing is returned.
        if (StringUtils.isBlank(callback)) {
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "callback方法异常");
            return;
        }
        JSONObject jsonCallback = new JSONObject();
        jsonCallback.clear();
        jsonCallback.put("callback", callback);
        try {
            JSONObject jsonParams = new JSONObject();
            // The current date from RemoteDateManager is formatted with the fixed pattern and sent
            // as params.date.
            jsonParams.put("date", RemoteDateManager.getInstance().getCurrentDateStr("yyyy-MM-dd HH:mm:ss"));
            jsonCallback.put("params", jsonParams.toJSONString());
            //回传参数
            success(jsonCallback);
        } catch (Exception e) {
            ErrorHandler.getInstance().saveErrorInfoFile(e);
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "调用原生组件异常");
        }
    }

    /**
     * 显示警示框
     *
     * @param params
     */
    @JavascriptInterface
    public void showAlert(String params) {
        // The dialog data sits as a JSON string under param. A blank param shows nothing and
        // reports nothing.
        JSONObject paramsObj = JSONObject.parseObject(params);
        String param = paramsObj.getString("param");
        String sureCallback = paramsObj.getString("sureCallback");
        if (StringUtils.isNotBlank(param)) {
            JSONObject js = JSONObject.parseObject(param);
            String title = "";
            try {
                title = js.getString("title");
            } catch (Exception e) {
                WidgetLogger.w("UIBridge", "alert提示框，title为空，将使用默认标题");
            }
            String content = "";
            try {
                content = js.getString("content");
            } catch (Exception e) {
                WidgetLogger.w("UIBridge", "alert提示框，content空，不展示内容控件");
            }
            // The raw param string is also handed to the dialog. Confirm mode is off and only
            // sureCallback is set, unlike in showConfirm.
            ConfirmAlertDialog confirmAlertDialog = new ConfirmAlertDialog(getContainer(), title, content, param);
            confirmAlertDialog.setConfirmDialoag(false);
            confirmAlertDialog.setSureCallback(sureCallback);
            confirmAlertDialog.show();
        }
    }

    /**
     * 显示提示框
     *
     * @param params
     */
    @JavascriptInterface
    public void showConfirm(String params) {
        JSONObject paramsObj = JSONObject.parseObject(params);
        String param = paramsObj.getString("param");
        String sureCallback = paramsObj.getString("sureCallback");
        String cancelCallback = paramsObj.getString("cancelCallback");
        if (StringUtils.isNotBlank(param)) {
            JSONObject js = JSONObject.parseObject(param);
            String title = "";
            try {
                title = js.getString("title");
            } catch (Exception e) {
                WidgetLogger.w("UIBridge", "alert提示框，title为空，将使用默认标题");
            }
            String content = "";
            try {
                content = js.getString("content");
            } catch (Exception e) {
                WidgetLogger.w("UIBridge", "alert提示框，content空，不展示内容控件");
            }
            // Parsing matches showAlert, but confirm mode is on and cancelCallback is set as well.
            ConfirmAlertDialog confirmAlertDialog = new ConfirmAlertDialog(getContainer(), title, content, param);
            confirmAlertDialog.setConfirmDialoag(true);
            confirmAlertDialog.setSureCallback(sureCallback);
            confirmAlertDialog.setCancelCallback(cancelCallback);
            confirmAlertDialog.show();
        }
    }

    /**
     * 打开文件
     *
     * @param json
     */
    @JavascriptInterface
    public void nativeDoOpenFile(String json) {
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
            return;
        }
        Recorder.r(new HappInfo(getContainer().getProjectName(), "打开文件组件", "nativeDoOpenFile", json));
        WebFile webFile;
        try {
            // jsCallback is stored under editCallBack before the file is opened; openDownloadLine
            // uses the same key.
            JSONObject jsonObject = JSONObject.parseObject(json);
            webFile = JSONObject.toJavaObject(jsonObject, WebFile.class);
            //设置回调函数名称
            memcachePut("editCallBack",webFile.getJsCallback());
        } catch (Exception e) {
            WidgetLogger.e("UIBridge","H5打开文件失败，json参数错误");
            return;
        }
        // getWebFilePath turns the WebFile into a local path. A blank result means the file type
        // is not supported, and the call stops with a log entry.
        String path = XWebUtils.getWebFilePath(getContainer().getCurrentActivity(), webFile);
        if (StringUtils.isBlank(path)) {
            WidgetLogger.e("UIBridge","不支持" + webFile.getFileType() + "类型的文件打开方式");
            return;
        }
        // A zero length is treated as absent, so an empty file gets the same not-found toast as a
        // missing one.
        if(WidgetFileUtils.getFileLengthB(path)==0){
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"文件不存在，无法打开");
        }else {
            WidgetFileUtils.openFile(getContainer().getCurrentActivity(), new File(path));

        }
    }


    /**
     * 为异步请求设置cookies
     *
     * @param cookies
     */
    @JavascriptInterface
    public void setCookieForNative(String cookies) {
        // The cookie string is handed over unparsed for the native asynchronous HTTP requests.
        XWebUtils.setCookieForAsyncHttp(cookies);
    }

    @JavascriptInterface
    public void nativeDoBrowserFinish(String json) {
        // json is ignored; the current activity is finished directly.
        getContainer().getCurrentActivity().finish();
    }

    /**
     * 判断文件是否存在
     *
     * @param json
     */
    @JavascriptInterface
    public void nativeDoFileExist(String json) {
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
            return;
        }
        Recorder.r(new HappInfo(getContainer().getProjectName(), "判断文件是否存在", "nativeDoFileExist", json));
        WebFile webFile;
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            webFile = JSONObject.toJavaObject(jsonObject, WebFile.class);
        } catch (Exception e) {
            WidgetLogger.e("UIBridge","H5判断文件存在失败，json参数错误");
            return;
        }
        String path = XWebUtils.getWebFilePath(getContainer().getCurrentActivity(), webFile);
        if (StringUtils.isBlank(path)) {
            WidgetLogger.e("UIBridge","不支持" + webFile.getFileType() + "类型的验证存在方式");
            return;
        }
        // exist is length != 0, so an empty file reports false with totalSize 0, while a 2048-byte
        // file reports true and 2048.
        long length = WidgetFileUtils.getFileLengthB(path);

        // Whatever the page put in callbackParams is echoed back, with exist and totalSize added.
        JSONObject callbackParams = webFile.getCallbackParams();
        callbackParams.put("exist", length != 0);
        callbackParams.put("totalSize", length);

        JSONObject callbackJson = new JSONObject();
        callbackJson.put("callback",webFile.getJsCallback());
        callbackJson.put("params",callbackParams.toJSONString());
        success(callbackJson);
    }

    /**
     * 多媒体采集
     * @param param
     */
    @JavascriptInterface
    public void nativeCollectMultimedia(String param) {
        // Blank input is logged and ignored. Parse or launch exceptions are saved and logged, and
        // neither case makes a callback.
        if (StringUtils.isBlank(param)) {
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "nativeCollectMultimedia的参数为空");
            return;
        }
        try {
            JSONObject jsonParams = JSONObject.parseObject(param);
            doCollectMultimedia(jsonParams);
        } catch (Exception e) {
            ErrorHandler.getInstance().saveErrorInfoFile(e);
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "调用原生组件异常");
        }
    }
    /**
     * Launches WidgetCameraActivity with REQ_COLLECT_MIDEA; the result returns through
     * onActivityResult to collectMediaCallBack. Being protected, it can be overridden by a
     * subclass.
     */
    protected void doCollectMultimedia( JSONObject jsonParams ){
        String collectionType = jsonParams.getString("collectionType");
        // needStream is unboxed, so the page must send it.
        boolean needStream = jsonParams.getBoolean("needStream");

        int model = 0;
        try {
            // A non-numeric or missing collectionType leaves model at 0: "2" gives 2, and "photo"
            // gives 0.
            model = Integer.parseInt(collectionType);
        } catch (Exception e) { }
        //跳转相机
        Intent intent = new Intent();
        intent.putExtra("camera_model_key", model);
        // need_stream travels in the launch intent; collectMediaCallBack reads it from the result
        // intent, defaulting to false.
        intent.putExtra("need_stream", needStream);
        intent.setClass(getContainer().getCurrentActivity(), WidgetCameraActivity.class);
        getContainer().getCurrentActivity().startActivityForResult(intent, REQ_COLLECT_MIDEA);
    }

    //录音
    @JavascriptInterface
    public void startAudioRecord(String param){

        // Storage and microphone permission are both required before recording.
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
            return;
        }

        if(WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.RECORD_AUDIO)){
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消录音权限，请手动开启录音权限");
            return;
        }


        AudioRecordRequest audioRecordRequest;
        try {
            // A parse failure shows a toast, logs to the engine and records nothing. On success
            // the start callback is set before allocateAudio(false) runs, so it is registered
            // before recording begins.
            audioRecordRequest = JSONObject.toJavaObject(JSONObject.parseObject(param), AudioRecordRequest.class);
        } catch (Exception e) {
            WidgetLogger.e("UIBridge","开始录音参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"参数不完整，不能启动录音");
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "开始录音参数解析异常");
            return;
        }
        //设置回调函数
        AudioRecordHelper.getInstance(getContainer().getCurrentActivity()).setJsCallbackStartAudioRecord(audioRecordRequest.getJsCallback());
        //开始录音
        AudioRecordHelper.getInstance(getContainer().getCurrentActivity()).allocateAudio(false);

    }

    //停止录音
    @JavascriptInterface
    public void stopAudioRecord(String param){
        // Only microphone permission is checked here. The stop callback is set before afterRecord
        // runs.
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.RECORD_AUDIO)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消录音权限，请手动开启录音权限");
            return;
        }

        AudioRecordRequest audioRecordRequest;
        try {
            audioRecordRequest = JSONObject.toJavaObject(JSONObject.parseObject(param), AudioRecordRequest.class);
        } catch (Exception e) {
            WidgetLogger.e("UIBridge","结束录音参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"参数不完整，不能结束录音");
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "结束录音参数解析异常");
            return;
        }
        //设置回调函数
        AudioRecordHelper.getInstance(getContainer().getCurrentActivity()).setJsCallbackStopAudioRecord(audioRecordRequest.getJsCallback());
        //结束录音
        AudioRecordHelper.getInstance(getContainer().getCurrentActivity()).afterRecord();

    }

    @JavascriptInterface
    public void playMedia(String param){

        PlayMediaRequest playMediaRequest;
        try {
            playMediaRequest = JSONObject.toJavaObject(JSONObject.parseObject(param), PlayMediaRequest.class);
        } catch (Exception e) {
            WidgetLogger.e("UIBridge","媒体播放参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"参数不完整，不能播放");
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "媒体播放参数解析异常");
            return;
        }

        MediaModel mediaModel=new MediaModel();
        mediaModel.setName(playMediaRequest.getFileName());
        // Only the two known source types fill the model. A URL source sets url; a URI source sets
        // filePath and also needs storage permission. Any other type launches the player with
        // neither set.
        if(playMediaRequest.getFileSourceType()== VideoPlayerActivity.MEDIA_SOURCE_MODEL_URL){
            mediaModel.setUrl(playMediaRequest.getFilePath());
        }else if (playMediaRequest.getFileSourceType()== VideoPlayerActivity.MEDIA_SOURCE_MODEL_URI){

            mediaModel.setFilePath(playMediaRequest.getFilePath());
            if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
                return;
            }


        }
        // The player receives the model and the source type as separate extras.
        Intent intent = new Intent();
        intent.putExtra("video_model_key",mediaModel);
        intent.putExtra("video_source_model_key", playMediaRequest.getFileSourceType());
        intent.setClass(getContainer().getCurrentActivity(), VideoPlayerActivity.class);
        getContainer().getCurrentActivity().startActivity(intent);

    }

    /**
     * 二维码扫描
     *
     * @param json
     */
    @JavascriptInterface
    public void qRCodeScan(String json) {
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.CAMERA)) {
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消相机权限，请手动开启相机权限");
            return;
        }
        // The callback goes into the same QR slot that qRCodeCapture writes.
        QrScanRequest qrScanRequest;
        try {
            qrScanRequest = JSONObject.toJavaObject(JSONObject.parseObject(json), QrScanRequest.class);
        } catch (Exception e) {
            WidgetLogger.e("UIBridge","扫描参数解析异常");
            WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(),"扫描参数不完整，不能启动扫描");
            getContainer().getXEngine().logger(WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR, "二维码扫描参数解析异常");
            return;
        }

        //设置回调函数
        getContainer().getJsCallBack().setJsCallbackQRCode(qrScanRequest.getJsCallback());

        //调用相机扫描
        Intent intent = new Intent();
        // scanType and resultArray from the page are passed to CaptureActivity as extras. The
        // result returns through REQ_QR_CODE_SCAN to qRCodeScanCallBack.
        intent.putExtra("scanType", qrScanRequest.getScanType());
        intent.putExtra("resultArrayName", qrScanRequest.getResultArray());
        intent.setClass(getContainer().getCurrentActivity(), CaptureActivity.class);
        getContainer().getCurrentActivity().startActivityForResult(intent,REQ_QR_CODE_SCAN);

    }

    /**
     * base64编码
     * @param param
     */
    @JavascriptInterface
    public void encryption(String param) {
        JSONObject jsonObject = JSONObject.parseObject(param);
        String encodeCode = jsonObject.getString("encodeCode");
        String encodeString = jsonObject.getString("encodeString");
        String callback = jsonObject.getString("jsCallback");

        // encodeCode only has to end with base64, ignoring case, so BASE64 qualifies. Any other
        // code makes the call return without a callback.
        if (StringUtils.endsWithIgnoreCase(encodeCode,"base64")) {
            JSONObject return_param = new JSONObject();
            return_param.put("callback", callback);
            String newString = "";

            try {
                // NO_WRAP keeps the output on one line; ab encodes to YWI=. Java always supports
                // UTF-8, so the catch is not reached in practice.
                newString = new String(Base64.encode(encodeString.getBytes("UTF-8"),Base64.NO_WRAP));
            } catch (UnsupportedEncodingException e) {
                return_param.put("params", newString);
                error(return_param);
                return;
            }


            return_param.put("params",newString);
            success(return_param);
        }

    }

    /**
     * base64解码
     * @param param
     */
    @JavascriptInterface
    public void decryption(String param) {
        JSONObject jsonObject = JSONObject.parseObject(param);
        String decodeCode = jsonObject.getString("decodeCode");
        String decodeString = jsonObject.getString("decodeString");
        String callback = jsonObject.getString("jsCallback");

        // The same ends-with-base64 rule as in encryption; other codes return without a callback.
        if (StringUtils.endsWithIgnoreCase(decodeCode,"base64")) {
            JSONObject return_param = new JSONObject();
            return_param.put("callback", callback);
            String newString = "";
            try {
                // DEFAULT decoding accepts line breaks in the input, and YWI= decodes to ab. The
                // bytes become a String in the platform default charset.
                newString = new String(Base64.decode(decodeString.getBytes("UTF-8"),Base64.DEFAULT));
            } catch (UnsupportedEncodingException e) {
                return_param.put("params", newString);
                error(return_param);
                return;
            }
            return_param.put("params",newString);
            success(return_param);
        }

    }

    /**
     * 二维码拍结果回调
     *
     * @param data
     */
    public void qRCodeCaptureCallBack(Intent data) {
        JSONObject jsonCallback = new JSONObject();
        // data must be non-null, and its QRCodeResult extra holds the scanned text.
        String result = data.getStringExtra("QRCodeResult");
        // 扫描结果作为转义后的JS字符串字面量传给页面，其中的引号不会截断脚本
        jsonCallback.put("callback", String.format("javascript:%s(%s)", getContainer().getJsCallBack().getJsCallbackQRCode(), JSONObject.toJSONString(result)));
        // The script is complete at this point. For callback fn and result abc it reads
        // javascript:fn("abc"), so success receives no params.
        success(jsonCallback);
    }

    /**
     * 二维码扫描结果回调
     *
     * @param data
     */
    public void qRCodeScanCallBack(Intent data) {
        JSONObject jsonCallback = new JSONObject();
        String qrCodeResult = data.getStringExtra("QRCodeResult");
        // Unlike qRCodeCaptureCallBack, only the stored function name goes in callback and the raw
        // result goes in params, so the two QR paths give success different shapes.
        jsonCallback.put("callback", getContainer().getJsCallBack().getJsCallbackQRCode());
        jsonCallback.put("params",qrCodeResult);
        success(jsonCallback);
    }

    /**
     * 拍照结果回调
     */
    public void shootPictureCallBack() {
        // tokenPicPath must already have been set by shootPicture. The page receives the path of
        // the compressed copy.
        String path = XWebUtils.compressPicture(tokenPicPath);

        // Both the original and the compressed image are added to the gallery.
        XWebUtils.addImageGallery(getContainer().getCurrentActivity(),tokenPicPath);
        XWebUtils.addImageGallery(getContainer().getCurrentActivity(),path);

        // The page function is always app, called with the path in single quotes: /sdcard/p.jpg
        // gives javascript:app('/sdcard/p.jpg').
        String callback = String.format("javascript:%s('%s')", "app", path);
        JSONObject jsonCallback = new JSONObject();
        jsonCallback.put("callback",callback);
        success(jsonCallback);
    }

    /**
     * 多媒体采集
     * @param data
     */
    protected void collectMediaCallBack(Intent data){
        JSONObject jsonCallback = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        String callback;
        try {

            Bundle bundle = data.getExtras();
            boolean needStream = data.getBooleanExtra("need_stream", false);
            // grid_data_key holds the captured items. Each item becomes an entry with type,
            // filePath, fileName and fileLength.
            ArrayList<WidgetPictureModel> pictureModels = (ArrayList) bundle.get("grid_data_key");
            JSONArray array = new JSONArray();

            for (WidgetPictureModel pictureModel : pictureModels) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", pictureModel.getType());
                jsonObject.put("filePath", pictureModel.getPath());
                jsonObject.put("fileName", pictureModel.getFileName());
                jsonObject.put("fileLength", pictureModel.getFileLength());

                // With needStream, pictures are decoded within 400 by 800 and videos get a
                // MICRO_KIND thumbnail. Either one is compressed and Base64-encoded without line
                // breaks into img. Other types, or a failed thumbnail, simply leave out img.
                if ( needStream ) {
                    Bitmap bitmap = null;
                    if ( pictureModel.getType() == WidgetCameraConstants.FILE_TYPE_PIC ) {
                        bitmap = WidgetImageUtils.getLoacalBitmap(pictureModel.getPath(), 400, 800);
                    } else if ( pictureModel.getType() == WidgetCameraConstants.FILE_TYPE_VIDEO ) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(pictureModel.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    }
                    try {
                        if (bitmap != null) {
                            jsonObject.put("img", Base64.encodeToString(
                                    WidgetImageUtils.compressBitmapToThumbnail(bitmap), Base64.NO_WRAP));
                        }
                    } catch (Exception e) {

                    }
                }
                array.add(jsonObject);
            }
            jsonParams.put("data", array);
            jsonParams.put("success", true);
            // The result goes to app.responseEventListener with the event name collectListener and
            // the JSON text inside single quotes.
            callback = String.format("javascript:%s.responseEventListener('%s','%s')",
                    "app", "collectListener", jsonParams.toJSONString());
        }catch(Exception e){
            // A failure while reading the extras reports success false with an errorMessage
            // through the same listener.
            jsonParams.put("success", false);
            jsonParams.put("errorMessage", "解析异常");
            callback = String.format("javascript:%s.responseEventListener('%s','%s')",
                    "app", "collectListener", jsonParams.toJSONString());
            jsonCallback.put("callback", callback);
            error(jsonCallback);
        }
        jsonCallback.put("callback",callback);
        success(jsonCallback);

    }
    /**
     * Activity结果回调
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pending file-chooser callback takes every result, whatever the request code, and
        // passes it to the chrome-client helper for its API level.
        if (getContainer().getxWebChromeClient().getUploadMessage() != null) {
            XWebChromeBelowAndroid5.onActivityResult(this, requestCode, resultCode, data);
            return true;
        } else if (getContainer().getxWebChromeClient().getUploadCallbackAboveL() != null) {
            XWebChromeAboveAndroid5.onActivityResult(this, requestCode, resultCode, data);
            return true;
        } else {
            // Outside 210 to 220 the superclass handles the result. Inside that range, the empty
            // branch falls through to the checks below.
            if (requestCode >= REQ_QR_CODE && requestCode <= REQ_QR_CODE_SCAN) {

            } else {
                return super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // A cancelled result for any of these codes goes to fileChooserCancel and counts as
        // handled.
        if ( resultCode == Activity.RESULT_CANCELED ) {
            fileChooserCancel();
            return true;
        }

        switch (requestCode) {
            case REQ_QR_CODE://二维码拍照结果返回
                qRCodeCaptureCallBack(data);
                break;
            case REQ_TAKE_PHOTO://拍照结果返回
                shootPictureCallBack();
                break;
            case REQ_COLLECT_MIDEA://多媒体采集
                collectMediaCallBack(data);
                break;
            case REQ_QR_CODE_SCAN://二维码扫描结果返回
                qRCodeScanCallBack(data);
                break;
            // Codes inside the range but not listed, such as 215, return false without reaching
            // the superclass.
            default:
                return false;
        }
        return true;

    }
}
