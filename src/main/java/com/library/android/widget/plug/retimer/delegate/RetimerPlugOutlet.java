/*
 * Starts and binds the remote time service when server.sys.time.with.local in
 * widgets/widgets-config.properties is true, and tears it down in terminalPlug. initPlug starts
 * the service only if it is not already running. It then binds the service with
 * RemoteDateManager's connection, so the manager's clock receives the binder. terminalPlug unbinds
 * only after initPlug has bound, then always asks the service to stop.
 */
package com.library.android.widget.plug.retimer.delegate;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.plug.retimer.RemoteDateManager;
import com.library.android.widget.plug.retimer.RemoteDateService;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RetimerPlugOutlet implements PlugOutlet{

	/**
	 * Set once initPlug has bound the service; terminalPlug unbinds only then.
	 */
	private boolean bound;

	@Override
	public void initPlug(Application app, String nameSpace) {
		//设置统一的系统时间
		String isUseSysTime = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties", "server.sys.time.with.local");
		// A blank or missing value counts as false; any text other than true, in any letter case,
		// also leaves the service off.
		if(Boolean.valueOf((StringUtils.isBlank(isUseSysTime)?"false":isUseSysTime))){
			//启动时间服务
			Intent date =new Intent();
			date.setClass(app, RemoteDateService.class);  
			
			// Starting as well as binding keeps the service alive after the binding ends; the
			// check avoids a second start, which would rebuild its scheduler.
			if(!isWorked(app, RemoteDateService.class.getName())){
				app.startService(date);
			}
			
			app.bindService(date, RemoteDateManager.getInstance().getServiceConnection(), Context.BIND_AUTO_CREATE);  
			bound = true;
		}
	}

	@Override
	public void terminalPlug(Application app, String nameSpace) {
		//终止时间服务
		if (bound) {
			app.unbindService(RemoteDateManager.getInstance().getServiceConnection());
			bound = false;
		}
    	Intent date =new Intent();
    	date.setClass(app, RemoteDateService.class);  
    	app.stopService(date);
	}
	
    /**
     * 判断指定的服务是否在运行
     * @param className
     * @return
     */
    private boolean isWorked(Application app, String className) {  
        ActivityManager myManager = (ActivityManager) app  
                .getApplicationContext().getSystemService(  
                        Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> runningService = myManager  
                .getRunningServices(30);  
        for (int i = 0; i < runningService.size(); i++) {  
            if (runningService.get(i).service.getClassName().equals(className)) {  
                return true;  
            }  
        }  
        return false;  
    }  
	
}
