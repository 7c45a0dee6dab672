/*
 * Keeps a queue of timed actions against a clock that counts seconds from a set base time, and
 * runs them when they are due. addMission places each action in time order. The timer's callback
 * posts a message to a Handler. The Handler runs every due action at the head of the queue, then
 * picks the report rate: every 60 seconds when the queue is empty or the next action is over a
 * minute away, otherwise every second. Reading the current date needs the service connection to
 * have delivered its binder first.
 */
package com.library.android.widget.plug.retimer;

import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import com.library.android.widget.plug.recorder.ErrorHandler;
import com.library.android.widget.utils.basic.WidgetDateUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RemoteDateManager {
	//定时任务队列
	private List<Mission> missionList = new LinkedList<Mission>();
	
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that first builds
	 * the singleton; the alarm comes from the service's scheduler thread and is moved here before
	 * the queue is checked.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				checkMission();
			}catch(Exception e){
				// An action that throws ends this pass, but the rate is still reset below, and the
				// remaining due actions run on the next alarm.
				ErrorHandler.getInstance().saveErrorInfoFile(e);
			}
			
			//检查完毕后，根据下个任务的时间，设置记录秒数的频率
			resetReportSecond();
		}
	};
	
	private static RemoteDateManager mTimerManager;
	
	private WidgetTimer.AlarmCallback callback = new WidgetTimer.AlarmCallback(){

		@Override
		public void notice() {
			handler.sendEmptyMessage(0);
		}};
	private WidgetTimer mTimer = new WidgetTimer(callback);
	
	private RemoteDateManager(){}
	
	public static RemoteDateManager getInstance(){
		if(mTimerManager == null){
			synchronized (RemoteDateManager.class) {
				if(mTimerManager == null){
					mTimerManager = new RemoteDateManager();
				}
			}
		}
		
		return mTimerManager;
	}
	
	public Date getCurrentDate(){
		return mTimer.getCurrentTime();
	}
	
	public String getCurrentDateStr(String pattern){
		return mTimer.getCurrentTimeStr(pattern);
	}
	
	public void setCurrentDate(Date date){
		mTimer.setTime(date);
	}
	
	public boolean setCurrentDate(String dateStr, String pattern){
		return mTimer.setTime(dateStr, pattern);
	}
	
	public ServiceConnection getServiceConnection(){
		
		return mTimer.getServiceConnection();
	}
	
	/**
	 * 增加要执行的任务
	 * @param mcb 需要执行的任务
	 * @param millis 多少毫秒以后执行，少于1000则不加入任务
	 */
	public void addMission(WidgetTimerAction mcb, long millis){
		// Only whole seconds count: 1999 ms gives 1 second, and anything under 1000 ms gives 0 and
		// is dropped.
		long seconds = millis/1000;
		if(seconds <= 0){
			return;
		}
		if(mcb == null){
			return;
		}

		// The due time comes from the service-counted clock, not the device clock: a base of
		// 10:00:00 with 30 counted seconds and millis 5000 gives 10:00:35.
		Date missionTime = WidgetDateUtils.addTime(getCurrentDate(), "second", (int)seconds);
		Mission mis = new Mission(missionTime, mcb);
		addByOrder(mis);
	}
	
	private void addByOrder(Mission mis){
		synchronized(missionList){
			for (int i = 0; i< missionList.size(); i++){
				// Inserts before the first entry that is not earlier, so a new entry goes ahead of
				// any already queued for the same time.
				if(!missionList.get(i).getMissionTime().before(mis.getMissionTime())){
					missionList.add(i,mis);
					// A new head may be due sooner than the current rate reports.
					resetReportSecond();
					return;
				}
			}
			
			missionList.add(mis);
			//当前任务时间相对最后做任务的最大时间还要晚，则调整记录时间的频率
			resetReportSecond();
		}
	}
	
	/**
	 * 检查队列中是否有到时间执行的任务
	 */
	private void checkMission(){
		while(missionList.size()>0){
			Mission mis = missionList.get(0);
			// An entry is due when its time equals or precedes the clock; the loop stops at the
			// first future entry, which relies on the list staying sorted.
			if(mis.getMissionTime().equals(getCurrentDate()) || mis.getMissionTime().before(getCurrentDate())){
				synchronized (missionList) {
					// The entry is removed before its action runs, so an action that throws is not
					// run again.
					missionList.remove(0).getMissionCallBack().doAction();					
				}
			}else{
				break;
			}
		}
	}
	
	private void resetReportSecond(){
		if(missionList.size() <= 0){
			mTimer.setReportSeconds(WidgetTimer.REPORT_TIME_MINUTE);
			return;
		}
		
		// Example: a head due in 90000 ms keeps the minute rate, and the next check sees 30000 ms
		// and switches to every second, so the action fires within about a second of its time
		// instead of up to a minute late.
		long distance = missionList.get(0).getMissionTime().getTime() - getCurrentDate().getTime();
		//如果距离下一个任务超过1分钟那么1分钟记录一次秒数，否则，则1秒记录一次
		if(distance > 1000*60){
			mTimer.setReportSeconds(WidgetTimer.REPORT_TIME_MINUTE);
		}else{
			mTimer.setReportSeconds(WidgetTimer.REPORT_TIME_SECOND);
		}
	}
}
