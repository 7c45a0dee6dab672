/*
 * Callbacks for clicks on the custom action bar's back and settings areas.
 */
package com.library.android.widget.activity.basic;

public interface WidgetActivityListener {
	public void customBackClick();

	public void customSettingsClick();
}
