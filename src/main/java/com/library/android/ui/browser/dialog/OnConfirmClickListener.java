/*
 * Callback pair that ConfirmAlertDialog invokes after dismissing itself, one method per button.
 */
package com.library.android.ui.browser.dialog;

/**
 * 确认对话框点击事件接口</p>
 * 
 */
public interface OnConfirmClickListener {
	
	 void onSureClick();
	 
	 void onCancelClick();

}
