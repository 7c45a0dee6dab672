/*
 * Plugs the router into the outlet lifecycle: initPlug stores the application and namespace, then
 * sets up the router table; terminalPlug only stores both values again.
 */
package com.library.android.ui.router.delegate;

import android.app.Application;

import com.library.android.ui.router.RouterTable;
import com.library.android.widget.outlet.basic.PlugOutlet;

public class RouterPlugOutlet implements PlugOutlet {
	
	private Application application;
	
	private String namespace;
	
	@Override
	public void initPlug(Application application, String namespace) {
		this.application = application;
		this.namespace = namespace;
		
		// Runs on every initPlug call, after both fields are set.
		RouterTable.init();
	}
	
	@Override
	public void terminalPlug(Application application,String namespace) {
		this.application = application;
		this.namespace = namespace;
	}
	
}
