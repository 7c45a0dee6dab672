/*
 * Counts seconds on a single scheduled thread and calls a registered callback every reportSecond
 * ticks. Each start rebuilds the scheduler and begins a one-second tick with no initial delay.
 * Binding hands out a RemoteDateBinder, through which the client reads the count, sets the report
 * interval, clears the count after a new base time and registers the callback. Starting again does
 * not clear the count; only resetCount does.
 */
package com.library.android.widget.plug.retimer;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.library.android.widget.service.XService;
import com.library.android.widget.utils.log.WidgetLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteDateService extends XService {
	private String TAG = "RemoteDateService";
	
	// 默认1分钟报告1次时间 
	private int reportSecond = WidgetTimer.REPORT_TIME_MINUTE;
	private RemoteDateBinder mBinder;
	private WidgetTimer.AlarmCallback alarmCallback;

	private int secondsCount = 0;

	private ScheduledExecutorService scheduledThreadPool = null;

	/**
	 * 初始化ScheduledExecutorService
	 */
	private void initScheduledExecutorService() {
		// The old scheduler is shut down first, which cancels its periodic task, so a repeated
		// start does not leave two tickers adding to the count.
		stopScheduledExecutorService();
		if (scheduledThreadPool == null)
			scheduledThreadPool = Executors.newScheduledThreadPool(1);
	}

	/**
	 * 开始执行计划定时器
	 */
	private void startScheduledExecutorService() {
		// At a fixed rate, a late tick is followed by catch-up runs, which keeps the count close
		// to the real seconds elapsed.
		scheduledThreadPool.scheduleAtFixedRate(new RemoteDateTimerTask(), 0, 1, TimeUnit.SECONDS);
		WidgetLogger.debug(TAG, "startScheduledExecutorService");
	}

	private void stopScheduledExecutorService() {
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdown();
		}
		scheduledThreadPool = null;
	}
	
	
	@Override
	public boolean onBasicCreate() {
		mBinder = new RemoteDateBinder();
		return true;
	}

	@Override
	public IBinder onBasicBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onBasicUnbind(Intent intent) {		
		return false;//返回true时，那么当客户端重新绑定的时候，将会收到onRebind()回调。
	}

	@Override
	public void onBasicRebind(Intent intent) {
	}
	
	@Override
	public int onBasicStart(Intent intent, int flags, int startId) {
		initScheduledExecutorService();
		startScheduledExecutorService();
		
		// Asks the system to recreate the service and resend the last start intent if the process
		// is killed, which starts the ticker again.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onBasicDestroy() {
		
	}
	
	/**
	 * Service降级清理，当系统内存不足的时候，方法被调用
	 */
	@Override
	public void onBasicLowMemory() {
		
	}

	@Override
	public void onBasicTrimMemory(int level) {

	}


	
	public class RemoteDateTimerTask implements Runnable {
		@Override
		public void run(){
			secondsCount++;
			// With reportSecond 60 the callback fires at counts 60, 120 and so on. If the rate
			// changes from 1 to 60 at count 75, the next callback comes at 120.
			if(secondsCount % reportSecond == 0 && alarmCallback != null){
				alarmCallback.notice();
			}	
		}
	}
	

	/**
	 * 远程时间服务的绑定器
	 *
	 */
	public class RemoteDateBinder extends Binder {
		/**
		 * 获取当前的记录秒数
		 * @return
		 */
		public int getCurrentCount(){
			// Seconds counted since the last resetCount or since the service was created;
			// WidgetTimer adds this to its base time.
			return secondsCount;
		}
		
		/**
		 * 设置多少秒触发一次回调方法
		 */
		public void setReportSeconds(int seconds){
			reportSecond = seconds;
		}
		
		/**
		 * 重设时间后，重置秒数记录
		 */
		public void resetCount(){
			secondsCount =0;
		}

		/**
		 * 设置回调方法，每隔reportSecond秒执行一次
		 * @param alarm
		 */
		public void setAlarmCallback(WidgetTimer.AlarmCallback alarm) {
			alarmCallback = alarm;
		}
		
	}

}
