/*
 * Action that RemoteDateManager runs once, when its queued time arrives.
 */
package com.library.android.widget.plug.retimer;

public abstract class WidgetTimerAction{
	public abstract void doAction();
}
