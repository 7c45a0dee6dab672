/*
 * Plugs the upload feature into the widget lifecycle. On init it reads a flag from the widget
 * properties file, runs the upload manager setup only when that flag parses to true, and then
 * prepares the HTTP client in every case. On termination it stops the UploadManager service
 * through the application context.
 */
package com.library.android.widget.plug.upload.delegate;

import android.app.Application;
import android.content.Intent;

import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.plug.upload.service.UploadManager;
import com.library.android.widget.plug.upload.service.UploadManagerUtils;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 初始化上传widget
 */
public class UploadPlugOutlet implements PlugOutlet {

	@Override
	public void initPlug(Application application, String nameSpace) {
		String loadManager = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties", "upload.load");
		// A missing or blank value counts as false; Boolean.valueOf gives true only for "true" in
		// any letter case, so values such as "yes" or "1" also skip loading.
		boolean isLoadManager = StringUtils.isBlank(loadManager) ? false : Boolean.valueOf(loadManager);
		if(isLoadManager) {
			UploadManagerUtils.init();
		}
		// Runs whether or not the flag enabled the manager setup.
		UploadManagerUtils.initAsyncHttpClientX();
	}

	@Override
	public void terminalPlug(Application application, String nameSpace) {
		// Stopping a service that is not running has no effect.
		Intent sIntent = new Intent();
		sIntent.setClass(application, UploadManager.class);
		application.stopService(sIntent);
	}

}
