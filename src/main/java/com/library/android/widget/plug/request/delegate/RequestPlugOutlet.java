/*
 * Ties the shared OkHttp client to the plug lifecycle: initPlug creates it through RequestHelper,
 * and terminalPlug drops RequestHelper's reference so the next lookup builds a new one.
 */
package com.library.android.widget.plug.request.delegate;

import android.app.Application;

import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.plug.request.helper.RequestHelper;

public class RequestPlugOutlet implements PlugOutlet {

	@Override
	public void initPlug(Application application, String nameSpace) {
		RequestHelper.getRequestClient();
	}

	@Override
	public void terminalPlug(Application application, String nameSpace) {
		RequestHelper.destroyRequestClient();
	}

}
