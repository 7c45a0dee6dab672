/*
 * Shows a full-screen viewer for the photo and video models passed in the intent, inside a
 * PhotoSliderFragment under a dark title bar. onCreate reads the model list, builds the title bar
 * and adds the fragment only on a fresh start. The fragment forwards page titles to this activity
 * through onPhotoViewTitle, which rewrites the bar text. onPhotoViewTap and onResume show the bar
 * and post a hide four seconds later.
 */
package com.library.android.ui.photo.slider.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.library.android.ui.R;
import com.library.android.ui.photo.slider.PhotoSliderTapListener;
import com.library.android.ui.photo.slider.fragment.PhotoSliderFragment;
import com.library.android.ui.photo.slider.model.PhotoSliderModel;
import com.library.android.widget.activity.basic.XActivity;

import java.util.ArrayList;
import java.util.List;

/**
 Activity - 图片浏览
 **/

public class PhotoSliderActivity extends XActivity implements PhotoSliderTapListener {

	/**
	 * Intent extra key under which callers put a serializable ArrayList of PhotoSliderModel.
	 */
	public static final String PHOTO_SLIDER_EXTRA_KEY = "photo_slider_extra_key";

	private List<PhotoSliderModel> photoSliderModels;

	@Override
	public void afterView() {

	}

	@Override
	public void customSettingsClick() {

	}

	@Override
	public void customBackClick() {
		// The custom back button behaves like the system back key.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 创建
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.ui_activity_photo_slider);
		// 标题栏
		this.customTitleBar();
		// 接收参数
		this.photoSliderModels = (ArrayList<PhotoSliderModel>) this.getIntent().getSerializableExtra(PHOTO_SLIDER_EXTRA_KEY);
		// 加载Fragment（重建时由 FragmentManager 恢复已有的那个）
		if (savedInstanceState == null) {
			PhotoSliderFragment photoSliderFragment = new PhotoSliderFragment(this, photoSliderModels, this);
			// The fragment gets the model list through its constructor, which also keeps it in its
			// arguments for a restore; commitAllowingStateLoss avoids an exception if state was
			// already saved.
			this.getSupportFragmentManager().beginTransaction().add(R.id.photoSliderFL, photoSliderFragment).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Showing and then scheduling a hide keeps the bar visible for four seconds after each
		// resume.
		this.showCustonTitleBar();
		this.hideCustonTitleBar();
	}

	private void customTitleBar() {
		// 初始化导航条控件
		this.initNavigationBar();
		// 标题栏控件定制化使用
		this.setWidgetActionBar(View.GONE, View.VISIBLE, "图片浏览");
		// A 90% black background on the bar's root so the bar reads over photos.
		this.getWidgetActionBarView().getView().findViewById(R.id.customRootFL).setBackgroundColor(this.getResources().getColor(R.color.black_opacity_90));
	}

	protected void showCustonTitleBar() {
		this.getWidgetActionBarView().getView().setVisibility(View.VISIBLE);
	}

	protected void hideCustonTitleBar() {
		// Each call makes a new Handler and posts its own message, and earlier pending hides are
		// not removed. A bar shown again shortly after a previous call can therefore hide less
		// than four seconds after the latest show.
		new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				getWidgetActionBarView().getView().setVisibility(View.GONE);
			}

		}.sendMessageDelayed(Message.obtain(), 4000);
	}

	@Override
	public void onPhotoViewTap(View view, float x, float y) {
		showCustonTitleBar();
		hideCustonTitleBar();
	}

	@Override
	public void onPhotoViewTitle(String title) {
		// Receives the "n/total" text the fragment builds on page change. For example, the second
		// of five pages gives "2/5".
		this.setWidgetActionBar(View.GONE, View.VISIBLE, title);
	}

}
