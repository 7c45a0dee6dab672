/*
 * Sets up the Universal Image Loader singleton for the whole app: one disk cache folder per
 * namespace, and default display options with a placeholder image. config must run before any
 * image is displayed through ImageLoader, because it is what initializes the singleton.
 */
package com.library.android.ui.photo.imageloader;

import android.content.Context;

import com.library.android.ui.R;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 图片加载引擎配置
 * 
 */
public class ImageLoaderConfiger {
	
	/** 图片加载默认图片*/
	public static int IMAGE_LOADER_CONFIGER_DEFAULT = R.drawable.widget_default_image;

	public static void config(Context context) {
		// The cache folder name joins the pictures directory with the namespace of the current
		// outlet, so each namespace keeps its own images.
		File cacheDir = WidgetFileUtils.getOwnCacheDirectory(context, WidgetConfigProperties.PICS_DIR+OutletCenter.getHappOutlet().getNameSpace());

		// The placeholder is used both while loading and for an empty URI. Images are cached in
		// memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(IMAGE_LOADER_CONFIGER_DEFAULT)          // 默认显示的图片
				.showImageForEmptyUri(IMAGE_LOADER_CONFIGER_DEFAULT)        // 空 URI所显示的图片
				.cacheOnDisk(true)
				.build();

		// The disk cache has no size limit and names files by MD5 hash. Only one size of each
		// image is kept in memory. LIFO order loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(defaultOptions)
				/** 加载线程优先级 */
				.threadPriority(3)
				/** 内存缓存策略 */
				.denyCacheImageMultipleSizesInMemory()
				/** 本地缓存文件命名规则 */
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Installs this configuration on the singleton that every ImageLoader.getInstance() caller
		// shares.
		ImageLoader.getInstance().init(config);
	}

}
