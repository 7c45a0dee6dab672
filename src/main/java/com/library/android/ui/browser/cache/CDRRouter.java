/*
 * Decides, for each intercepted WebView request, which CDRDistribution response to return,
 * checking conditions in a fixed order and stopping at the first match. URLs outside the
 * configured prefixes give null and ad URLs get an empty response. Pre-KitKat devices, blank
 * schemes, file URLs and a disabled local cache get marker 100; the two special hosts are served
 * from assets; every other request gets marker 102 for a cache lookup.
 */
package com.library.android.ui.browser.cache;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.utils.XWebADFilterUtils;
import com.library.android.widget.utils.log.WidgetLogger;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 请求分发器
 * <p>
 * 提供WebResouceResponse的分发
 */
public class CDRRouter {

    private static final String ERROR_ILLEAGL_PATH = "WebResourceResponse路径非法，所以设置WebResourceResponse预加载不成功";
    private static final String TAG = CDRRouter.class.getSimpleName();

    /**
     * 分发
     *
     * @param view      视图
     * @param am        assets目录
     * @param request   请求
     */
    public static WebResourceResponse route(WebView view, AssetManager am, WebResourceRequest request) {
        String url = request.getUrl().toString();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String happHost = uri.getHost();
        CDRDistribution distribution = new CDRDistribution(view,am,request);
        // The URL is lower-cased before prefix and ad matching, so both checks ignore case.
        if(!isUrlMatch(view,url)){
            return null;
        }
        if(isAdContent(view,url)){
            return distribution.distributeAdResponse();
        }
        //防止游览器版本过低导致异常
        if (isLowerKitkat()) {
           return  distribution.distributeSuperResponse(CDRDistribution.RESPONSE_CODE_DEFAUTL);
        }

        //路径不合法
        if (isSchemeIllegal(scheme)) {
            return distribution.distributeSuperResponse(CDRDistribution.RESPONSE_CODE_DEFAUTL);
        }
        //本地文件夹处理
        if (isFilePath(scheme)) {
            // 没有文件夹平台的绑定
            return distribution.distributeSuperResponse(CDRDistribution.RESPONSE_CODE_DEFAUTL);
        }
        // happ协议加载
        if (isHappProtocol(happHost)) {
            return distribution.distributeHappResponse();
        }
        // 字体加载
        if(isFontHost(happHost)){
            return distribution.distributeHappResponse();
        }
        //CDR关闭
        if (!isHappCacheOn(view)) {
            return distribution.distributeSuperResponse(CDRDistribution.RESPONSE_CODE_DEFAUTL);
        }
        return distribution.distributeCacheResponse();
    }

    public static boolean isSchemeIllegal(String scheme) {
        // Null, empty and whitespace-only schemes all count as illegal and are logged as a
        // warning.
        if (StringUtils.isBlank(scheme)) {
            WidgetLogger.w(TAG, ERROR_ILLEAGL_PATH);
            return true;
        }
        return false;
    }

    /**
     * 路径是否是绑定路径
     */
    public static boolean isFilePath(String scheme) {
        // Null-safe and case-sensitive: "FILE" does not match.
        return StringUtils.equals("file",scheme);
    }
    /**
     * 是否为字体加载路径
     */
    public static boolean isFontHost(String host) {
        return StringUtils.equals("happ.font",host);
    }
    /**
     * 是否happ绑定路径
     */
    public static boolean isHappProtocol(String happHost) {
        return StringUtils.equals("assets.vendor.example", happHost);
    }
    /**
     * 是否符合广告过滤
     */
    public static boolean isAdContent(WebView view,String url) {
        return  XWebADFilterUtils.hasAd(view.getContext(),url.toLowerCase());
    }

    /**
     * 是否以startWithUrl中的前缀开头
     */
    public static boolean isUrlMatch(WebView view,String url){
        return XWebADFilterUtils.matchUrl(view.getContext(), url.toLowerCase());
    }

    /**
     * 判断webView版本是否小于4.4
     *
     * @return boolean
     */
    public static boolean isLowerKitkat() {
        // True below API 19.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
    }



    public static boolean isHtmlRequest(String url) {
        // getFileExtensionFromUrl ignores the query and fragment, so ".../index.html?x=1" gives
        // "html" and true; a URL with no extension gives false.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if(ext!=null){
            return ext.equalsIgnoreCase("html");
        }
        return false;
    }

    public static boolean isHappCacheOn(WebView view){
        // Reads the cache switch from CacheDbHelper on each call.
        return CacheDbHelper.getInstance(view.getContext()).isLocalCacheOn();
    }
}
