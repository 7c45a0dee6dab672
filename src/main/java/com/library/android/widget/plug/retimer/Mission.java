/*
 * Holds a due time and the action to run at it; RemoteDateManager orders its queue by this time.
 */
package com.library.android.widget.plug.retimer;

import java.util.Date;

class Mission{
	private Date missionTime;
	private WidgetTimerAction missionCallBack;
	
	public Mission(Date date, WidgetTimerAction mcb){
		missionTime = date;
		missionCallBack = mcb;
	}
	
	public Date getMissionTime(){
		return missionTime;
	}
	
	public WidgetTimerAction getMissionCallBack(){
		return missionCallBack;
	}
}
