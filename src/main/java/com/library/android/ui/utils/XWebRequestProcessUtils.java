package com.library.android.ui.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.library.android.ui.browser.cache.DownloadCacheTask;
import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.widget.utils.log.WidgetLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

/**
 * @explain WebView加载资源请求优化
 * @explain app缓存管理
 * 
 */
@Deprecated
public class XWebRequestProcessUtils {
	public static final String TAG = "XWebRequestProcessUtils";
	public static final String ERROR_ILLEAGL_PATH = "WebResourceResponse的路径非法，所以设置WebResourceResponse预加载不成功";
	public static final String ERROR_HAPP_FILE = "CDR HAPP资源加载错误";

	/**
	 * @explain 加载请求拦截处理
	 *
	 * @param wv
	 * @param am
	 * @param url
	 * @param response
	 * @return
	 */
	@Deprecated
	public static WebResourceResponse ProcessRequest(WebView wv, AssetManager am, String url,
			WebResourceResponse response) {

		Uri uri = Uri.parse(url);
		InputStream is = null;
		String scheme = uri.getScheme();
		String path = uri.getPath();
		String domain = uri.getHost();

		// Order matters: blank schemes, file URLs and asset requests are answered before ad
		// blocking and caching are considered.
		if (isSchemeIllegal(scheme)) {// 非法
			return response;
		}

		if (isFilePath(scheme)) {// file path
			return response;
		}

		if (isHappProtocol(domain)) {// happ 协议
			try {
				// Drops the leading slash of the path so it becomes a path relative to the assets
				// root.
				String assetPath = StringUtils.substring(path, 1);
				// A ".." segment is rejected before am.open so the request cannot climb out of the
				// assets root.
				if (hasParentSegment(assetPath)) {
					WidgetLogger.d(ERROR_HAPP_FILE);
					return response;
				}
				is = am.open(assetPath);
				String mimeType = XWebUtils.getMimeType(url);
				return new WebResourceResponse(mimeType, "UTF-8", is);
			} catch (IOException e) {
				WidgetLogger.d(ERROR_HAPP_FILE);
				return response;
			}
		}

		if (isAdContent(wv, url)) {// 广告拦截
			// An empty response with null type, encoding and stream stands in for the blocked ad.
			return new WebResourceResponse(null, null, null);
		}

		// Below KitKat no local cache is served or fetched; the original response is returned.
		if (isLowerKitkat()) {// 低于kitkat
			return response;
		}
		
		if(!isHappCacheOn(wv)){//资源缓存策没打开
			return response;
		}

		// 资源缓存
		if (isInLocalCacheMap(wv, path)) {// firstLevelCache
			try {
				String mimeType = XWebUtils.getMimeType(url);
				// The map is read again here; the cached entry's type decides whether it comes
				// from assets, a file on disk or inline data.
				OfflineRes res = CacheDbHelper.getInstance(wv.getContext()).getOfflineResMap().get(path);
				if (res.getType().equals("packageRes")) {
					is = am.open(res.getVal());
				} else if (res.getType().equals("downloadRes")) {
					is = new FileInputStream(new File(res.getVal()));
				} else if (res.getType().equals("dataRes")) {
					// Inline data is always served as HTML, whatever type the URL suggests.
					mimeType = "text/html";
					is = new ByteArrayInputStream(res.getVal().getBytes());
				}
				return new WebResourceResponse(mimeType, "UTF-8", is);
			} catch (IOException e) {
				// On a failed read the record stored under the url (not the path looked up above)
				// is dropped from the database and the map, and the url is fetched again.
				deleteCache(wv.getContext(), url);
				new DownloadCacheTask(wv.getContext(), true).execute(new String[] { url });
				return response;
			}
		} else {
			// On a cache miss the download starts in the background while this request still goes
			// to the network.
			new DownloadCacheTask(wv.getContext(), true).execute(new String[] { url });
		}

		return response;
	}

	/**
	 * 
	 * @explain scheme非法
	 *
	 * @param scheme
	 * @return
	 */
	public static boolean isSchemeIllegal(String scheme) {
		// A null, empty or whitespace-only scheme counts as illegal and gets a warning in the log.
		if (StringUtils.isBlank(scheme)) {//非法
			WidgetLogger.w(TAG, ERROR_ILLEAGL_PATH);
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @explain 是否本地文件
	 *
	 * @param scheme
	 * @return
	 */
	public static boolean isFilePath(String scheme) {
		return StringUtils.equals("file", scheme);
	}

	/**
	 * 
	 * @explain happ资源
	 *
	 * @param host
	 * @return
	 */
	public static boolean isHappProtocol(String host) {
		return StringUtils.equals("resources.example", host);
	}

	/**
	 * Splits on both slash and backslash so "a\..\b" is caught as well as "a/../b".
	 */
	private static boolean hasParentSegment(String assetPath) {
		if (assetPath == null) {
			return false;
		}
		for (String segment : assetPath.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @explain 广告屏蔽
	 *
	 * @param wv
	 * @param url
	 * @return
	 */
	public static boolean isAdContent(WebView wv, String url) {
		// The URL is lower-cased first, so ad entries must be written in lower case to match.
		return XWebADFilterUtils.hasAd(wv.getContext(), url.toLowerCase());
	}

	/**
	 * 
	 * @explain low kitkat
	 *
	 * @return
	 */
	public static boolean isLowerKitkat() {
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT;
	}
	
	/**
	 * @explain happ资源缓存策略是否打开
	 * @param wv
	 * @return
	 */
	public static boolean isHappCacheOn(WebView wv){
		return CacheDbHelper.getInstance(wv.getContext()).isLocalCacheOn();
	}

	/**
	 * 
	 * @explain 是否在本地缓存
	 *
	 * @param wv
	 * @param path
	 * @return
	 */
	public static boolean isInLocalCacheMap(WebView wv, String path) {
		// The key is the URL path alone, without host or query.
		if (CacheDbHelper.getInstance(wv.getContext()).getOfflineResMap().containsKey(path))
			return true;
		return false;
	}

	/**
	 * 
	 * @explain 删除缓存
	 *
	 * @param context
	 * @param url
	 */
	public static void deleteCache(Context context, String url) {
		CacheDbHelper.getInstance(context).delResFromDb(url);
		CacheDbHelper.getInstance(context).delResFromMap(url);
	}
}
