/*
 * Sets up the app's storage folders when the plug starts. It normalises the root path and writes
 * it as a prefix into the shared static directory fields of WidgetConfigProperties. It then
 * creates each folder through the cache-directory helper. Finally it may wipe the download and
 * temp folders, depending on flags read from widgets-config.properties. Because those fields are
 * static and rewritten in place, any later reader of WidgetConfigProperties sees the prefixed
 * paths once initPlug has run.
 */
package com.library.android.widget.plug.file.delegate;

import android.app.Application;

import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Description  : 文件插件-指定根路径
 *              : 创建APP文件，图片，缩略图，多媒体，临时文件夹
 */
public class FilePlugOutlet implements PlugOutlet {

	@Override
	public void initPlug(Application app, String rootPath) {
		if (rootPath == null) {
			// A null root falls back to the default folder name, which already ends in a slash.
			rootPath = "happ/";
		} else if (!rootPath.endsWith("/")) {
			// Adds the trailing separator so prefixing joins cleanly, e.g. "myapp" becomes
			// "myapp/".
			rootPath = new StringBuffer(rootPath).append("/").toString();
		}

		// Prefixes the static dir fields in place. The startsWith check stops a second call (the
		// permission screens call it again once storage is granted) from nesting the root twice.
		if (!WidgetConfigProperties.FILE_DIR.startsWith(rootPath)) {
			WidgetConfigProperties.FILE_DIR = rootPath + WidgetConfigProperties.FILE_DIR;
			WidgetConfigProperties.PICS_DIR = rootPath + WidgetConfigProperties.PICS_DIR;
			WidgetConfigProperties.THUMB_DIR = rootPath + WidgetConfigProperties.THUMB_DIR;
			WidgetConfigProperties.MEDIAS_DIR = rootPath + WidgetConfigProperties.MEDIAS_DIR;
			WidgetConfigProperties.TEMP_DIR = rootPath + WidgetConfigProperties.TEMP_DIR;
		}

		// 如果目录不存在则创建
		for (String dir : new String[]{WidgetConfigProperties.FILE_DIR, WidgetConfigProperties.PICS_DIR,
				WidgetConfigProperties.THUMB_DIR, WidgetConfigProperties.MEDIAS_DIR, WidgetConfigProperties.TEMP_DIR}) {
			File file = WidgetFileUtils.getOwnCacheDirectory(app, dir);
			// A null result from the helper is skipped, and mkdirs leaves an existing folder
			// alone.
			if (file != null) {
				file.mkdirs();
			}
		}

		//如果配置要删除下载文件夹则删除
		String deleteDownloadFiles = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties", "delete.download.files");
		// A missing or blank flag counts as false; otherwise only text that Boolean.valueOf reads
		// as true, ignoring case, enables the wipe.
		if (Boolean.valueOf(StringUtils.isBlank(deleteDownloadFiles) ? "false" : deleteDownloadFiles)) {
			// The download subfolder sits under FILE_DIR, which has already been prefixed above.
			File file = WidgetFileUtils.getOwnCacheDirectory(app, new StringBuffer(WidgetConfigProperties.FILE_DIR).append("/download/").toString());
			if (file != null) {
				WidgetFileUtils.deleteDir(file);
			}
		}

		//如果配置要删除临时文件夹则删除
		String deleteTempFiles = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties", "delete.temp.files");
		if (Boolean.valueOf(StringUtils.isBlank(deleteTempFiles) ? "false" : deleteTempFiles)) {
			File file = WidgetFileUtils.getOwnCacheDirectory(app, new StringBuffer(WidgetConfigProperties.TEMP_DIR).toString());
			if (file != null) {
				WidgetFileUtils.deleteDir(file);
			}
		}
	}

	/**
	 * No teardown happens here, so the folders and the prefixed static paths stay as set.
	 */
	@Override
	public void terminalPlug(Application app, String rootPath) {
	}
}
