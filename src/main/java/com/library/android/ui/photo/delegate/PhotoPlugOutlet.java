/*
 * Plug-in hook that configures the shared image loader when the photo module starts up;
 * terminalPlug does nothing, so nothing is released on shutdown.
 */
package com.library.android.ui.photo.delegate;

import android.app.Application;

import com.library.android.ui.photo.imageloader.ImageLoaderConfiger;
import com.library.android.widget.outlet.basic.PlugOutlet;

/**
 * 功能描述: 外设工具初始化 <br>
 *
 */
public class PhotoPlugOutlet implements PlugOutlet {

	@Override
	public void initPlug(Application application,String nameSpace) {
		//初始化图片加载器
		ImageLoaderConfiger.config(application.getApplicationContext());
	}

	@Override
	public void terminalPlug(Application application,String nameSpace) {
	
	}

}
