/*
 * A full-window modal dialog shows a title and a message with a confirm button and an optional
 * cancel button. On either click it dismisses itself, then reports to JavaScript through the
 * container's engine and to a Java listener. The constructors only store texts and the container.
 * The views are built in onCreate: initView inflates the layout and wires the buttons, then
 * initData fills in the text. setConfirmDialoag must therefore be called before the dialog is
 * first shown for the cancel button to appear. The JavaScript report needs a non-blank callback
 * name and a container from one of the JsContainer constructors.
 */
package com.library.android.ui.browser.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.R;
import com.library.android.ui.container.basic.JsContainer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 确认提示框</p>
 * 
 */
public class ConfirmAlertDialog extends Dialog {

	private String title;
	private String content;

	private TextView titleTV;
	private TextView contentTV;

	/** <b> contentTV <b/> 的容器 */
	private FrameLayout rootLayout;

	private Button sureBtn;
	private Button cancelBtn;

	/**
	 * Read once in initView to choose whether the cancel button is visible or gone; changing it
	 * after the dialog was created has no effect.
	 */
	private boolean isConfirmDialoag = false;

	/**
	 * Names of the JavaScript callbacks for each button; a blank name means that button sends no
	 * JavaScript report, only the listener call.
	 */
	private String sureCallback = "";
	private String cancelCallback = "";
	private OnConfirmClickListener onConfirmClickListener;
	private JsContainer mContainer;
	String vioceContext = "";
	String prompt = "";
	private String args ="";

	public ConfirmAlertDialog(Activity context, String title, String content) {
		super(context, R.style.confirm_alert_dialog);
		this.title = title;
		this.content = content;
		setCanceledOnTouchOutside(false);
	}
	
	public ConfirmAlertDialog(JsContainer mContainer, String title, String content,String args) {
		super(mContainer.getCurrentActivity(), R.style.confirm_alert_dialog);
		this.title = title;
		this.content = content;
		this.mContainer = mContainer;
		this.args = args;
		setCanceledOnTouchOutside(false);
	}   
	/**
	 * Voice variant: keeps the unmodified content in vioceContext, so callbacks report the message
	 * without the prompt that is appended for display.
	 */
	public ConfirmAlertDialog(JsContainer mContainer, String title, String content,String prompt,String args) {
		super(mContainer.getCurrentActivity(), R.style.confirm_alert_dialog);
		this.title = title;
		this.content = content;
		this.prompt = prompt;
		this.vioceContext = content;
		this.mContainer = mContainer;
		this.args = args;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
	}

    
	/**
	 * 若title输了 “”——显示“系统提示” <br/>
	 * 若content输了“”——显示“未知消息，请联系系统管理员！”
	 */
	private void initData() {
		if (StringUtils.isBlank(title)) {
			title = "系统提示";
		}
		if (StringUtils.isBlank(content)) {
			content = "未知消息，请联系系统管理员！";
		}

		titleTV.setText(title);
		// The prompt is joined directly after the content with no separator, e.g. content
		// "Delete?" and prompt "Say yes" display as "Delete?Say yes".
		if(StringUtils.isNotBlank(prompt)){
			contentTV.setText(content+prompt);
		}else{
			contentTV.setText(content);
		}
	}

	private void initView() {
		// Must run before the content view is set, because Android rejects window features
		// requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		rootLayout = (FrameLayout) inflater.inflate(R.layout.ui_confirm_alert_dialog, null);
		this.setCancelable(true);

		Window window = this.getWindow();
		window.setContentView(rootLayout);
		// Stretches the window to the full parent size in both directions, overriding the size the
		// dialog style would give.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);

		titleTV = (TextView) rootLayout.findViewById(R.id.confirm_alert_title);
		contentTV = (TextView) rootLayout.findViewById(R.id.confirm_alert_content);
		sureBtn = (Button) rootLayout.findViewById(R.id.confirm_alert_sure);
		cancelBtn = (Button) rootLayout.findViewById(R.id.confirm_alert_cancel);
		
		
		if (isConfirmDialoag) {
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			cancelBtn.setVisibility(View.GONE);
		}

		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, so the dialog is already closing when the JavaScript callback
				// and the listener run.
				dismiss();
				// The payload is {callback, params}. params is args as given, or, when a prompt
				// exists, a JSON string of the form {"args":..., "vioceContext":...} built from a
				// map.
				if(StringUtils.isNotBlank(sureCallback)){
					JSONObject dialogCallbakcParams = new JSONObject();
					dialogCallbakcParams.put("callback", sureCallback);
					if(StringUtils.isNotBlank(prompt)){
						Map vioceSureCallbackMap = new HashMap();
						vioceSureCallbackMap.put("args", args);
						vioceSureCallbackMap.put("vioceContext", vioceContext);
						dialogCallbakcParams.put("params", JSONObject.toJSONString(vioceSureCallbackMap));
					}else{
						dialogCallbakcParams.put("params", args);
					}
					
					mContainer.getXEngine().success(dialogCallbakcParams);
				}
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onSureClick();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the confirm handler but uses cancelCallback and onCancelClick; it also
				// reports through success, so only the callback name tells the page which button
				// was pressed.
				dismiss();
				if(StringUtils.isNotBlank(cancelCallback)){
					JSONObject dialogCallbakcParams = new JSONObject();
					dialogCallbakcParams.put("callback", cancelCallback);
					if(StringUtils.isNotBlank(prompt)){
						Map vioceCancelCallbackMap = new HashMap();
						vioceCancelCallbackMap.put("args", args);
						vioceCancelCallbackMap.put("vioceContext", vioceContext);
						dialogCallbakcParams.put("params", JSONObject.toJSONString(vioceCancelCallbackMap));
					}else{
						dialogCallbakcParams.put("params", args);
					}
					mContainer.getXEngine().success(dialogCallbakcParams);
				}
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onCancelClick();
				}
			}
		});
	}

	public boolean isConfirmDialoag() {
		return isConfirmDialoag;
	}

	public void setConfirmDialoag(boolean isConfirmDialoag) {
		this.isConfirmDialoag = isConfirmDialoag;
	}

	public String getSureCallback() {
		return sureCallback;
	}

	public void setSureCallback(String sureCallback) {
		this.sureCallback = sureCallback;
	}

	public String getCancelCallback() {
		return cancelCallback;
	}

	public void setCancelCallback(String cancelCallback) {
		this.cancelCallback = cancelCallback;
	}

	/**
	 * Replaces the shown message with the two parts joined. Only valid after onCreate, because
	 * contentTV is assigned there; it leaves vioceContext unchanged.
	 */
	public void setContent(String content1,String content2) {
		contentTV.setText(content1+content2);
	}

	public OnConfirmClickListener getOnConfirmClickListener() {
		return onConfirmClickListener;
	}

	public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
		this.onConfirmClickListener = onConfirmClickListener;
	}
	
}
