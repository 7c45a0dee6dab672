/*
 * A client-side clock made of a base time plus the seconds the bound RemoteDateService has counted
 * since its last reset. Its ServiceConnection must be passed to bindService. On connection it
 * keeps the binder and registers the owner's AlarmCallback with it. Setting the time replaces the
 * base and zeroes the service's count. Reading or setting the time needs the binder;
 * setReportSeconds is ignored until it arrives.
 */
package com.library.android.widget.plug.retimer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.library.android.widget.utils.basic.WidgetDateUtils;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

class WidgetTimer {
	private static final String TAG = "WidgetTimer";

	public static final int REPORT_TIME_SECOND = 1;
	public static final int REPORT_TIME_MINUTE = 60;
	
	private RemoteDateService.RemoteDateBinder mTimerBinder = null;
	
	private RemoteDateServiceConnection serviceConnection = new RemoteDateServiceConnection();
	
	private AlarmCallback mAlarm;
	
	public Date recordTime = new Date();

	
	public WidgetTimer(AlarmCallback am){
		mAlarm = am;
	}
	
	
    public ServiceConnection getServiceConnection() {
		return serviceConnection;
	}


	/**
	 * Returns false and leaves the clock unchanged when the string cannot be parsed with the
	 * pattern.
	 */
	public boolean setTime(String time, String pattern){
		Date date;
		try{
			date = WidgetDateUtils.getDateFromStr(time, pattern);
		}catch(Exception e){
			Log.d(TAG, "param of setTime was error--------param:"+time);
			return false;
		}
		
		return setTime(date);
    }
	
	public boolean setTime(Date time){
		if(time == null){
			return false;
		}
		// Base and count change together; without the reset, the seconds already counted would be
		// added to the new base.
		recordTime = time;
		
		mTimerBinder.resetCount();
		return true;
	}
	
	public void setReportSeconds(int second){
		if(mTimerBinder!=null){
			mTimerBinder.setReportSeconds(second);
		}
	}
	
	public Date getCurrentTime(){
		// Example: a base of 12:00:00 and a count of 75 gives 12:01:15.
		return WidgetDateUtils.addTime(recordTime, "second", mTimerBinder.getCurrentCount());
	}
	
	public String getCurrentTimeStr(String pattern){
		return DateFormatUtils.format(getCurrentTime(), pattern);
	}
	
	interface AlarmCallback{
		void notice();
	}


	private class RemoteDateServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a binder of this in-process type is accepted; any other IBinder leaves the
			// timer unconnected.
			if (service instanceof RemoteDateService.RemoteDateBinder) {
				mTimerBinder = (RemoteDateService.RemoteDateBinder) service;
				mTimerBinder.setAlarmCallback(mAlarm);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}
	


}
