/*
 * A progress dialog shows a looping frame animation, either over the whole screen or sized and
 * placed to match a given background view. onCreate calls initView before initData. initView
 * inflates the layout, applies cancelability and sets the window size. initData needs the image
 * view found there to attach and start the animation. The cancelable flag is kept in a field so
 * onCreate can apply it and isCancelable can read it back.
 */
package com.library.android.ui.browser.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.library.android.ui.R;

/**
 * 浏览器加载框
 * 
 */
public class ZennotecLoadingDialog extends ProgressDialog {

	private Context mContext;
	private FrameLayout rootLayout;
	private ImageView mImageView;
	private AnimationDrawable mAnimation;
	private View dialogBackground;
	
	private boolean cancelable = true;
	
	public ZennotecLoadingDialog(Context context, View background,boolean cancelable) {
		super(context, R.style.zennotec_loading_dialog);
		mContext = context;
		dialogBackground = background;
		this.cancelable = cancelable;
	}
	
	public ZennotecLoadingDialog(Context context, boolean cancelable) {
		super(context, R.style.zennotec_loading_dialog);
		mContext = context;
		this.cancelable = cancelable;
	}
	
	/**
	 * True when no background view was given, which leaves the window at its full-parent size.
	 */
	public boolean isFullscreen(){
		return dialogBackground == null;
	}
	
	/**
	 * Updates both the stored flag that onCreate applies and the live dialog, so it takes effect
	 * whether called before or after creation.
	 */
	public void setCancelablity(boolean cancelable){
		this.cancelable = cancelable;
		this.setCancelable(cancelable);
	}
	
	public boolean isCancelable(){
		return cancelable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}
	
	private void initData() {
		
		mImageView.setBackgroundResource(R.drawable.ui_zennotec_loading_anim);
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		
		// The start is posted to the view's message queue so it runs after the view is attached to
		// the window, not during onCreate.
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		rootLayout = (FrameLayout) inflater.inflate(R.layout.ui_zennotec_loading_dialog, null);

		this.setCancelable(cancelable);

		Window window = this.getWindow();
		window.setContentView(rootLayout);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Copies the background view's current size and scroll offsets. For example, a 1080x1500
		// view scrolled 200 down gives width 1080, height 1500, x 0 and y 200. The values are read
		// only once, at creation.
		if(dialogBackground != null){
			lp.width = dialogBackground.getWidth();
			lp.height = dialogBackground.getHeight();
			lp.x = dialogBackground.getScrollX();
			lp.y = dialogBackground.getScrollY();
		}
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		
		mImageView = (ImageView) rootLayout.findViewById(R.id.loadingIv);

	}

}
