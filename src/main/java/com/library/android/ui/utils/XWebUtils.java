package com.library.android.ui.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.library.android.ui.browser.model.WebDown;
import com.library.android.ui.browser.model.WebFile;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.utils.BasicConstants;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.basic.WidgetImageUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetAndroid44URIUtils;
import com.library.android.widget.utils.natives.WidgetDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;

import org.apache.commons.lang.StringUtils;

/**
 * Web helpers: accept-type mapping, cookie handling, picture compression and download paths.
 */
public class XWebUtils extends com.library.android.widget.plug.request.XWebUtils {

	/**
	 * image content
	 */
	public static final String URI_SCHEMA_FILE = "file";
	public static final String URI_SCHEMA_CONTENT = "content";
	public static final String URI_SCHEMA_OTHER = "other";

	/**
	 * compress picture
	 */
	public static final int DEFAULT_QUALITY = 100;

	public static final int ACCEPT_TYPE_SHOOT = 1;
	public static final int ACCEPT_TYPE_PIC = 2;
	public static final int ACCEPT_TYPE_ALL = 3;
	public static final int ACCEPT_TYPE_CROP = 4;
	public static final int ACCEPT_TYPE_SHOOT_FILE = 5;
	public static final String NETSTATUS_YES = "1";
	public static final String NETSTATUS_NO = "2";
	/**
	 * Keys are lower case; matchAcceptType lower-cases its input before the lookup.
	 */
	public static final Map<String, Integer> ACCEPTTYPEMAP = new HashMap<String, Integer>();

	static {
		ACCEPTTYPEMAP.put("image/jpeg", ACCEPT_TYPE_SHOOT);
		ACCEPTTYPEMAP.put("image/shoot", ACCEPT_TYPE_SHOOT);
		ACCEPTTYPEMAP.put("image/*", ACCEPT_TYPE_PIC);
		ACCEPTTYPEMAP.put("*/*", ACCEPT_TYPE_ALL);
		ACCEPTTYPEMAP.put("image/crop", ACCEPT_TYPE_CROP);
		ACCEPTTYPEMAP.put("text/shoot-file", ACCEPT_TYPE_SHOOT_FILE);
	}

	/**
	 * 
	 * @explain return localized accept type
	 *
	 * @param acceptType
	 * @return
	 */
	public static Integer matchAcceptType(String acceptType) {
		// A null input stays null and the lookup returns null; unknown types also return null.
		acceptType = StringUtils.lowerCase(acceptType);
		return ACCEPTTYPEMAP.get(acceptType);
	}

	/**
	 * 
	 * @explain remove session and persistent cookies
	 *
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void removeAllCookie(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Accepting cookies is switched on before clearing, so later requests can store cookies
		// again.
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.createInstance(context).sync();
	}

	/**
	 * 
	 * @explain remove cookies while showing a progress dialog
	 *
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void removeCookie(Context context) {
		WidgetDialogUtils.showProgress(context, "clear browsing data");
		CookieManager cookieManager = CookieManager.getInstance();
		// From Lollipop on, all cookies are removed asynchronously and the dialog closes when the
		// removal reports back, so the calling (main) thread is not held; older versions remove
		// only session cookies, at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookies(new ValueCallback<Boolean>() {

				@Override
				public void onReceiveValue(Boolean removed) {
					WidgetDialogUtils.hideProgress();
				}

			});
		} else {
			cookieManager.removeSessionCookie();
			WidgetDialogUtils.hideProgress();
		}
	}

	/**
	 * @explain 设置cookie
	 */
	public static void setCookieForWebView() {
		CookieSyncManager.createInstance(OutletCenter.getHappOutlet().getApplication());
		CookieManager cookieManager = CookieManager.getInstance();
		
		Cookie cookie = getCookie();
		// The loop repeats until the cookie can be read back from the http URL; with a null cookie
		// it runs once and does nothing.
		do {// retry until the cookie manager reports the cookie
			if (cookie != null) {
				String cookieFullStr = cookie.name() + "=" + cookie.value() + "; domain=" + cookie.domain();
				WidgetLogger.e("cookie set for domain " + cookie.domain());
				// The same cookie is set for both the http and https forms of its domain.
				cookieManager.setCookie("http://" + cookie.domain(), cookieFullStr);
				cookieManager.setCookie("https://" + cookie.domain(), cookieFullStr);
				CookieSyncManager.getInstance().sync();
			}
		} while (cookie != null && cookieManager.getCookie("http://" + cookie.domain()) == null);
		
		WidgetLogger.debug(XWebUtils.class.getSimpleName(), "Amazing！");
	}

	/**
	 * 
	 * @explain 设置cookie
	 *
	 * @param url
	 * @param cookie
	 */
	public static void setCookieForWebView(String url, String cookie) {
		CookieSyncManager.createInstance(OutletCenter.getHappOutlet().getApplication());
		CookieManager cookieManager = CookieManager.getInstance();
		// The value is one Set-Cookie header, "sid=42; Path=/; Max-Age=86400": the cookie manager
		// reads the parts after the first ";" as that cookie's attributes, not as cookies.
		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * @explain 设置cookie
	 * @param url
	 */
	public static void setCookieForAsyncHttp(String url) {
		CookieSyncManager.createInstance(OutletCenter.getHappOutlet().getApplication());
		CookieManager cookieManager = CookieManager.getInstance();
		// The results of getDomain and split are discarded; only the blank check decides the early
		// return.
		getDomain(url);
		String cookies = cookieManager.getCookie(url);
		if (StringUtils.isBlank(cookies)) {
			return;
		}
		TextUtils.split(cookies, ";");
		
	}

	/**
	 * 
	 * @explain 图片压缩
	 *
	 * @param picture
	 * @return
	 */
	public static String compressPicture(String picture) {
		String imageCompressPath = BasicConstants.getImageCompressPath(picture);
		return compressPicture(picture, imageCompressPath, DEFAULT_QUALITY);
	}

	/**
	 * 
	 * @explain 图片保存到指定路径
	 *
	 * @param picture
	 * @param imageCompressPath
	 * @param quality
	 * @return
	 */
	public static String compressPicture(String picture, String imageCompressPath, int quality) {
		// A blank target path yields null and nothing is decoded or written.
		if (StringUtils.isBlank(imageCompressPath)) {
			return null;
		}
		// The bitmap is decoded with bounds of 400 by 800 before it is saved at the given quality.
		Bitmap bitmap = WidgetImageUtils.getLoacalBitmap(picture, 400, 800);
		WidgetImageUtils.compressBitmapQualityAndSave(bitmap, quality, imageCompressPath);
		return imageCompressPath;
	}

	/**
	 * 
	 * @explain 图片压缩
	 *
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String compressPicture(Context context, Uri uri, String imageCompressPath) {
		if (StringUtils.isBlank(imageCompressPath)) {
			// A blank target falls back to a generated jpeg path and then takes the 400 by 800
			// overload.
			return compressPicture(context, uri, WidgetFileUtils.getTakePicPath(context, "jpeg"));
		}
		return compressPicture(context, uri, imageCompressPath, 400, 800);
	}

	public static String compressPicture(Context context, Uri uri, String imageCompressPath, int width, int height) {
		if (StringUtils.isBlank(imageCompressPath)) {
			// The fallback goes through the three-argument overload, which uses the default 400 by
			// 800 size and drops the width and height passed in.
			return compressPicture(context, uri, WidgetFileUtils.getTakePicPath(context, "jpeg"));
		}
		Bitmap bitmap = WidgetImageUtils.getDecodeStreamBitmapByUri(context, uri, width, height);
		WidgetImageUtils.compressBitmapQualityAndSave(bitmap, DEFAULT_QUALITY, imageCompressPath);
		return imageCompressPath;
	}

	/**
	 * 
	 * @explain 添加图片到图库
	 *
	 * @param context
	 * @param picPath
	 */
	public static void addImageGallery(Activity context, File picPath) {
		addImageGallery(context, picPath.getAbsolutePath());
	}

	/**
	 * 
	 * @explain 添加图片到图库
	 *
	 * @param activity
	 * @param path
	 */
	public static void addImageGallery(Activity activity, String path) {
		// Registers the file path with the media store as a jpeg regardless of the file's real
		// format. The media store refuses a path given as the DATA column, so the scanner adds it.
		MediaScannerConnection.scanFile(activity, new String[]{path}, new String[]{"image/jpeg"}, null);
	}

	/**
	 * 
	 * @explain 图片文件的格式检查， 要选择图片的话，必须是png和jpg格式
	 *
	 * @param cxt
	 * @param filePath
	 * @return
	 */
	public static Uri checkPictureType(Context cxt, String filePath) {
		// Only .png, .jpg and .jpeg in all-lower or all-upper case pass; a mixed case such as
		// ".Jpg" returns null.
		if (filePath != null
				&& (filePath.endsWith(".png") || filePath.endsWith(".PNG") || filePath.endsWith(".jpg")
						|| filePath.endsWith(".JPG") || filePath.endsWith(".jpeg") || filePath.endsWith(".JPEG"))) {
			if (StringUtils.startsWithIgnoreCase(filePath, "file:///")) {
				return Uri.parse(filePath);
			} else
				return Uri.fromFile(new File(filePath));
		}
		return null;
	}

	/**
	 * 检查SD卡判断是否有SD卡的存在
	 * 
	 * @param cxt
	 * @return true : 有SD卡 false : 无SD卡
	 */
	public static final boolean checkSDcard(Context cxt) {
		boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!flag) {
			// The toast uses the application context, not the context passed in.
			WidgetDialogUtils.showToastText(OutletCenter.getHappOutlet().getApplication(), "请插入手机存储卡再使用本功能");
		}
		return flag;
	}

	/**
	 * @return the number of files and directories deleted
	 */
	public static int clearCacheFolder(Activity activity) {
		File file = activity.getCacheDir();
		// The current time is passed as the cutoff, so every entry modified before now is deleted.
		return clearCacheFolder(file, System.currentTimeMillis());
	}

	/**
	 * curTime is an absolute time in milliseconds; entries with an older lastModified are
	 * deleted.
	 */
	private static int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// first delete subdirectories recursively
					if (child.isDirectory()) {
						// Children are cleared first because a directory can only be deleted once
						// it is empty.
						deletedFiles += clearCacheFolder(child, curTime);
					}
					// then delete the files and subdirectories in this dir
					// only empty directories can be deleted, so subdirs have
					// been done first
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				WidgetLogger.e("XWebUtils", "clearCacheFolder exception");
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * 
	 * @explain 压缩被选图片
	 *
	 * @param data
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	public static void compressClipDataPictures(Intent data) {
		ClipData clipData = data.getClipData();
		Uri[] uris;
		if (clipData != null) {
			uris = new Uri[clipData.getItemCount()];
			for (int i = 0; i < clipData.getItemCount(); i++) {
				ClipData.Item item = clipData.getItemAt(i);
				Uri imageUri = item.getUri();
				String imageUriPath = imageUri.toString();
				compressPicture(imageUriPath);
			}
		}
	}

	/**
	 * 
	 * @explain dealing file
	 *
	 * @param context
	 * @param file
	 * @return
	 */
	public static String getDownloadToPath(Context context, WebDown file) {
		// A blank unique key puts the file under an "any" subdirectory.
		String fileNameKey = file.getUniqueKey();
		StringBuffer fileDownloadDir = new StringBuffer(WidgetConfigProperties.FILE_DIR);
		fileDownloadDir.append("/download/");
		if (StringUtils.isBlank(fileNameKey))
			fileDownloadDir.append("any");
		else
			fileDownloadDir.append(fileNameKey);

		String fileExt = file.getFileExt();
		// A blank extension becomes "txt", e.g. name "report" with no extension gives
		// "report.txt".
		String targetName = file.getFileName() + "." + (StringUtils.isBlank(fileExt) ? "txt" : fileExt);
		File downloadRoot = WidgetFileUtils.getOwnCacheDirectory(context, WidgetConfigProperties.FILE_DIR + "/download/");
		// The target is resolved inside the download root and rejected with null if a name or key
		// walks out of it; a null root skips this check.
		if (downloadRoot != null && !isInsideDir(downloadRoot,
				new File(new File(downloadRoot, StringUtils.isBlank(fileNameKey) ? "any" : fileNameKey), targetName))) {
			return null;
		}

		File cacheDir = WidgetFileUtils.getOwnCacheDirectory(context, fileDownloadDir.toString());
		fileDownloadDir.setLength(0);
		fileDownloadDir.append(cacheDir.getAbsolutePath());
		fileDownloadDir.append("/");

		fileDownloadDir.append(file.getFileName()); // create name
		String fileSuffix = file.getFileExt();
		if (StringUtils.isBlank(fileSuffix)) {
			// Same default as above: "report" with a blank extension ends as "report.txt".
			fileSuffix = ".txt";
			fileDownloadDir.append(fileSuffix);
		} else {
			fileDownloadDir.append(".");
			fileDownloadDir.append(fileSuffix);
		}
		return fileDownloadDir.toString();
	}

	private static boolean isInsideDir(File dir, File target) {
		try {
			String dirPath = dir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// A separator is appended before the prefix test so "/a/download2" does not count as
			// inside "/a/download".
			return targetPath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * 
	 * @explain 获取web文件的文件路径
	 *
	 * @param context
	 * @param file
	 * @return
	 */
	public static String getWebFilePath(Context context, WebFile file) {
		String fileType = file.getFileType();
		// "download" types get a download path and "any" uses the file name as given; any other
		// type gives null.
		if (StringUtils.equalsIgnoreCase(fileType, "download")) {
			WebDown down = new WebDown();
			down.setUniqueKey(file.getUniqueKey());
			down.setFileExt(file.getFileExt());
			down.setFileName(file.getFileName());
			return XWebUtils.getDownloadToPath(context, down);
		} else if (StringUtils.equalsIgnoreCase(fileType, "any")) {
			return file.getFileName();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @explain 判断是否是同一Schema
	 *
	 * @param uri
	 * @param scheme
	 * @return
	 */
	public static boolean isSchemaUri(Uri uri, String scheme) {
		return StringUtils.equals(uri.getScheme(), scheme);
	}

	/**
	 * Get real file path from URI
	 * 
	 * @param contentUri
	 * @return
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;

		if (contentUri != null && contentUri.toString().substring(10).startsWith("com.sec.android.gallery3d")) {
			WidgetLogger.e("getRealPathFromUri", "It's auto backup pic path:" + contentUri.toString());
			return null;
		}
		try {
			// Uri to path
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			// A provider that gives no cursor, or no row, leaves no path.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// The cursor is closed in the finally block even when the column is missing or the
			// query fails.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Get real file path from URI
	 * 
	 * @param contentUri
	 * @return
	 */
	public static String getUriPath(Context context, Uri contentUri) {
		return WidgetAndroid44URIUtils.getPath(context, contentUri);
	}

	/**
	 * @explain 清空下载区域为下一次利用此区域做准备
	 * @param context
	 */
	public static void deleteDownloadFiles(Context context) {
		StringBuffer fileDownloadDir = new StringBuffer(WidgetConfigProperties.FILE_DIR);
		fileDownloadDir.append("/download/");
		File cacheDir = WidgetFileUtils.getOwnCacheDirectory(context, fileDownloadDir.toString());
		if (cacheDir == null) {
			return;
		}
		deleteFile(cacheDir);
	}

	/**
	 * @explain 递归的方式实现文件夹下所有文件的删除
	 * @param dir
	 */
	private static void deleteFile(File dir) {
		// Contents are deleted depth-first so each directory is empty when its own delete runs;
		// the download root itself is removed too.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File f : files) {
				deleteFile(f);
			}
		}
		dir.delete();
	}

	/**
	 * @explain 获取cookie
	 * @return
	 */
	public static Cookie getCookie() {
		// Always returns null, so the no-argument setCookieForWebView sets no cookie.
		return null;
	}
}
