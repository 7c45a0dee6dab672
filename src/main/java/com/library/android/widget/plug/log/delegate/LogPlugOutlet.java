/*
 * Log plug whose start and stop hooks do nothing, so it meets the PlugOutlet contract without any
 * setup.
 */
package com.library.android.widget.plug.log.delegate;

import android.app.Application;

import com.library.android.widget.outlet.basic.PlugOutlet;

/**
 * Description  : 日志插件
 */
public class LogPlugOutlet implements PlugOutlet {

	@Override
	public void initPlug(Application app, String nameSpace) {
	}

	@Override
	public void terminalPlug(Application app, String nameSpace) {
	}
}
