/*
 * Serves as the base activity for containers: it holds an engine, a map of bridges and a custom
 * navigation bar. Lifecycle events (resume, pause, finish, destroy) are relayed to every bridge
 * after the superclass call, and an activity result is offered to bridges until one claims it.
 * setXEngine stores the engine and then runs the subclass's afterView. The inner
 * WidgetActionBarView wraps one inflated bar layout, and initNavigationBar must call setView
 * before any bar setter, since every setter looks up children in that view. Open and close
 * transitions are chosen from the animation field.
 */
package com.library.android.widget.activity.basic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.library.android.widget.R;
import com.library.android.widget.bridge.basic.XBridge;
import com.library.android.widget.cache.WidgetSharedPreferences;
import com.library.android.widget.engine.basic.XEngine;
import com.library.android.widget.utils.basic.WidgetImageUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.zennotec.happ.sdk.log.TraceLogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class XActivity extends FragmentActivity implements WidgetActivityListener {

	private XEngine xEngine;
	/**
	 * URI scheme that setCustomSettingBG(String) recognises as a local file; for it the image view
	 * is shown but nothing is loaded into it.
	 */
	public final static String SCHEMA_DRAWABLE_INNER_FILE = "file";
	/** 没有动画 */
	public static final int ANIMATION_NOT_AT_ALL = 0;
	/** 右进左出(默认) */
	public static final int
	 ANIMATION_RIGHT_TO_LEFT = 1;
	/** 下进上出 */
	public static final int ANIMATION_DOWN_TO_UP = 2;
	/** 左进右出 */
	public static final int ANIMATION_LEFT_TO_RIGHT = 3;
	/** 上进下出 */
	public static final int ANIMATION_UP_TO_DOWN = 4;
	public final static String INTENT_EXTRA_KEY_ISSTATUSBARSHOW = "isstatusbarshow";
	/** 是否显示状态栏，true:显示;false:不显示（默认） */
	public boolean isStatusBarShow;

	/**
	 * Used as the log tag for warnings such as an invalid settings image path; subclasses may
	 * reassign it.
	 */
	protected String TAG = "XActivity";

	/**
	 * Stores the engine and immediately runs the subclass's afterView, so afterView can read the
	 * engine through getXEngine.
	 */
	public void setXEngine(XEngine xEngine) {
		this.xEngine = xEngine;
		afterView();
	}

	public XEngine getXEngine() {
		return this.xEngine;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The opening transition follows animation, which defaults to RIGHT_TO_LEFT; only
		// DOWN_TO_UP and RIGHT_TO_LEFT set a transition, while other values keep the system
		// default. A subclass must assign animation before super.onCreate runs for its choice to
		// apply here.
		switch (this.animation) {
		case ANIMATION_NOT_AT_ALL:

			break;
		case ANIMATION_DOWN_TO_UP:
			overridePendingTransition(R.anim.widget_push_up_in,
					R.anim.widget_push_up_out);
			break;
		case ANIMATION_UP_TO_DOWN:

			break;
		case ANIMATION_LEFT_TO_RIGHT:

			break;
		case ANIMATION_RIGHT_TO_LEFT:
			// 这个资源文件存在于lib模块
			overridePendingTransition(R.anim.widget_push_left_in,
					R.anim.widget_push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		// The superclass runs first, then every bridge is told; this also runs when the close
		// button in the bar calls finish.
		super.finish();
		for (XBridge bridge : bridges.values()) {
			bridge.onContainerFinish();
		}
	}

	@Override
	protected void onDestroy() {
		// Because animation is set to LEFT_TO_RIGHT just before the switch, this path always
		// applies the push-right transition, whatever value the activity opened with.
		super.onDestroy();

		// 关闭时统一使用左进右出动画
		this.animation = ANIMATION_LEFT_TO_RIGHT;
		switch (this.animation) {
		case ANIMATION_NOT_AT_ALL:

			break;
		case ANIMATION_DOWN_TO_UP:

			break;
		case ANIMATION_UP_TO_DOWN:
			overridePendingTransition(R.anim.widget_push_down_in,
					R.anim.widget_push_down_out);
			break;
		case ANIMATION_LEFT_TO_RIGHT:
			overridePendingTransition(R.anim.widget_push_right_in,
					R.anim.widget_push_right_out);
			break;
		case ANIMATION_RIGHT_TO_LEFT:

			break;
		}
		// Bridges hear about destruction only after the superclass has finished its own teardown.
		for (XBridge bridge : bridges.values()) {
			bridge.onContainerDestroy();
		}
	}

	protected void onHappCreate(boolean needLocalStorage) {

	}

	/**
	 * Called by setXEngine right after the engine is stored.
	 */
	public abstract void afterView();

	/**
	 * Captured on the thread that constructs the activity; Looper.myLooper returns null there if
	 * that thread has no Looper.
	 */
	private final Looper mMainThread = Looper.myLooper();

	@Override
	public void onBackPressed() {
		// A subclass returns true from basicBackKeyPressed when it has handled back itself;
		// otherwise the default back behaviour runs.
		if (!basicBackKeyPressed()) {
			super.onBackPressed();
		}
	}

	public boolean basicCustomHomeBack() {
		return false;
	}

	protected boolean basicBackKeyPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed by returning true, so it has no default effect; all other keys
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keyed by name; every lifecycle relay and onActivityResult iterate values() in HashMap order,
	 * which is unspecified, so no bridge is guaranteed to be notified first.
	 */
	protected Map<String, XBridge> bridges = new HashMap<String, XBridge>();

	public void diskcachePut(String key, String value) {
		// Writes through to the shared-preferences instance returned by getOtherInstance.
		WidgetSharedPreferences.getOtherInstance().setString(key, value);
	}

	@Deprecated
	public void memcachePut(String key, String value) {
	}

	public String diskcacheDirectGet(String key) {
		return null;
	}

	@Deprecated
	public String memcacheDirectGet(String key) {
		return null;
	}

	public void diskcacheGet(String key, String callbackName) {
		WidgetSharedPreferences.getOtherInstance().getString(key, "{}");
	}

	@Deprecated
	public void memcacheGet(String key, String callbackName) {
	}

	/**
	 * FLAG_KEEP_SCREEN_ON keeps the display awake only while this window is visible.
	 */
	public void setKeepScreen(boolean isKeep) {
		if (isKeep) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * 设置状态栏的显示与隐藏
	 */
	public void setStatusBarDisplay(boolean isDisplay) {
		// Showing clears FULLSCREEN through the window attributes and drops LAYOUT_NO_LIMITS;
		// hiding sets both, letting the layout extend under the system bars.
		if (isDisplay) {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attr);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TraceLogUtils.onResume(this);
		for (XBridge bridge : bridges.values()) {
			bridge.onContainerResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TraceLogUtils.onPause(this);
		for (XBridge bridge : bridges.values()) {
			bridge.onContainerPause();
		}
	}

	public boolean widgetActionBarCustomViewClick(View v) {
		// Routes a click by view id: back goes to customBackClick, settings goes to
		// customSettingsClick, and close goes to finish. The method returns true for every view,
		// including unknown ids.
		int id = v.getId();
		if (id == R.id.customBack) {
			customBackClick();
			return true;
		}
		if (id == R.id.customSettingsLL) {
			customSettingsClick();
			return true;
		}
		if (id == R.id.customCloseFL) {
			finish();
		}
		return true;
	}

	/**
	 * -1 means unset; only a positive value is applied as the navigation bar height.
	 */
	protected int titleHeight = -1;
	private FrameLayout navigationBarFL;

	/**
	 * Needs a content view containing navigationBarFL. If it is missing, nothing is inflated and
	 * widgetActionBarView keeps a null view, so its setters would throw NullPointerException.
	 */
	protected void initNavigationBar() {
		navigationBarFL = (FrameLayout) findViewById(R.id.navigationBarFL);
		if (navigationBarFL != null) {
			if (titleHeight != -1 && titleHeight > 0) {
				ViewGroup.LayoutParams atLp = navigationBarFL.getLayoutParams();
				atLp.height = titleHeight;
				navigationBarFL.setLayoutParams(atLp);
			}
			// The bar layout is inflated without a parent; setView also attaches the back,
			// settings and close click listeners.
			View customView = LayoutInflater.from(this).inflate(R.layout.widget_action_bar_custom_view, null);
			widgetActionBarView.setView(customView);
			widgetActionBarView.setCustomSpinnerDisplay(View.GONE);
			navigationBarFL.addView(widgetActionBarView.getView());
		}
	}

	/**
	 * Reapplies titleHeight after it changes, and does nothing until initNavigationBar has found
	 * navigationBarFL.
	 */
	public void resetNavigationBarHeight() {
		if (navigationBarFL != null) {
			if (titleHeight != -1 && titleHeight > 0) {
				ViewGroup.LayoutParams atLp = navigationBarFL.getLayoutParams();
				atLp.height = titleHeight;
				navigationBarFL.setLayoutParams(atLp);
			}
		}
	}

	/**
	 * 设置标题
	 */
	public void setWidgetActionBar(int visibility, String title) {
		// setCustomTitle also hides the title image; the home logo is always hidden, and the home
		// text follows the visibility argument.
		getWidgetActionBarView().setCustomTitle(title);
		getWidgetActionBarView().setCustomHomeTitleDisplay(visibility);
		getWidgetActionBarView().setCustomHomeLogoDisplay(View.GONE);
	}

	/**
	 * 设置标题
	 */
	public void setWidgetActionBar(int titleVisibility, int logoVisibility, String title) {
		// Same as the two-argument form, but the home icon also follows logoVisibility.
		getWidgetActionBarView().setCustomTitle(title);
		getWidgetActionBarView().setCustomHomeTitleDisplay(titleVisibility);
		getWidgetActionBarView().setCustomHomeIconDisplay(logoVisibility);
		getWidgetActionBarView().setCustomHomeLogoDisplay(View.GONE);
	}

	/**
	 * Read in onCreate to pick the opening transition, and overwritten with LEFT_TO_RIGHT in
	 * onDestroy.
	 */
	public int animation = ANIMATION_RIGHT_TO_LEFT;

	/**
	 * A non-static inner class, so its click listeners call widgetActionBarCustomViewClick on the
	 * enclosing activity. Each setter looks up its child by id in view on every call rather than
	 * caching it.
	 */
	public class WidgetActionBarView {

		private View view;

		public View getView() {
			return view;
		}

		/**
		 * Listeners are attached here, once per view, so replacing the view re-wires the back,
		 * settings and close clicks.
		 */
		public void setView(View view) {
			this.view = view;
			setCustomHomeClick();
			setCustomSettingClick();
			setCustomCloseClick();
		}

		// /////////////customBackText方法//////////////
		public void setCustomHomeTitle(String title) {
			TextView customBack = ((TextView) view.findViewById(R.id.customBackText));
			customBack.setText(title);
		}

		public void setCustomHomeTitleSize(float size) {
			TextView customBack = ((TextView) view.findViewById(R.id.customBackText));
			// The size is in raw pixels, unlike setCustomSettingText, which uses sp.
			customBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		public void setCustomHomeTitleColor(String color) {
			TextView customBack = ((TextView) view.findViewById(R.id.customBackText));
			// A null or unparsable color leaves -1, which as an ARGB int is 0xFFFFFFFF, opaque
			// white.
			Integer colorInt = -1;
			try {
				colorInt = Color.parseColor(color);
			} catch (Exception e) {

			}
			customBack.setTextColor(colorInt);
		}

		public void setCustomHomeTitlePadding(int left, int top, int right, int bottom) {
			LinearLayout customBack = ((LinearLayout) view.findViewById(R.id.customBack));
			customBack.setPadding(left, top, right, bottom);
		}

		/**
		 * 设置整个CustomHomeTitle所需的icon
		 */
		public void setCustomHomeIcon(int resId) {
			ImageView customBack = ((ImageView) view.findViewById(R.id.customBackIcon));
			customBack.setImageResource(resId);
		}

		/**
		 * 设置标题logo
		 */
		public void setCustomHomeLogo(int resId) {
			ImageView customBack = ((ImageView) view.findViewById(R.id.customBackLogo));
			customBack.setImageResource(resId);
		}

		/**
		 * 设置标题logo
		 */
		public void setCustomHomeLogo(Drawable drawable) {
			ImageView customBack = ((ImageView) view.findViewById(R.id.customBackLogo));
			customBack.setImageDrawable(drawable);
		}

		public void setCustomTitleImgLayoutParams(ViewGroup.LayoutParams params) {
			ImageView customTitleImg = ((ImageView) view.findViewById(R.id.sherlockCustomTitleImg));
			customTitleImg.setLayoutParams(params);
		}

		public ViewGroup.LayoutParams getCustomTitleImgLayoutParams() {
			ImageView customTitleImg = ((ImageView) view.findViewById(R.id.sherlockCustomTitleImg));
			return customTitleImg.getLayoutParams();
		}

		public void setCustomTitleImgResources(int resId) {
			// Shows the image and hides the text title; setCustomTitle does the reverse, so only
			// one of the two is visible.
			setCustomTitleImgDisplay(View.VISIBLE);
			setCustomTitleDisplay(View.GONE);
			ImageView customTitleImg = ((ImageView) view.findViewById(R.id.sherlockCustomTitleImg));
			customTitleImg.setImageResource(resId);
		}

		public void setCustomTitleImgLayoutParams(int width, int height) {
			ImageView customTitleImg = ((ImageView) view.findViewById(R.id.sherlockCustomTitleImg));
			// Mutates the existing params object in place, then sets it again so the view lays out
			// with the new size.
			ViewGroup.LayoutParams params = customTitleImg.getLayoutParams();
			params.width = width;
			params.height = height;
			((ImageView) view.findViewById(R.id.sherlockCustomTitleImg)).setLayoutParams(params);
		}

		public void setCustomTitleImgMarginLayoutParams(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
			ImageView customTitleImg = ((ImageView) view.findViewById(R.id.sherlockCustomTitleImg));
			ViewGroup.LayoutParams params = customTitleImg.getLayoutParams();
			// Builds new FrameLayout params from the current width and height, centered
			// horizontally with the given margins, replacing any gravity or margins set before.
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(params);
			flp.gravity = Gravity.CENTER_HORIZONTAL;
			flp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
			view.findViewById(R.id.sherlockCustomTitleImg).setLayoutParams(flp);
		}

		public void setCustomTitleImgDisplay(int visibility) {
			ImageView customTitle = ((ImageView) view.findViewById(R.id.sherlockCustomTitleImg));
			customTitle.setVisibility(visibility);
		}

		public void setCustomHomeLogo(Bitmap bitmap) {
			ImageView customBack = ((ImageView) view.findViewById(R.id.customBackLogo));
			customBack.setImageBitmap(bitmap);
		}

		public void setCustomHomeTitleDisplay(int visibility) {
			View customBackText = view.findViewById(R.id.customBackText);
			customBackText.setVisibility(visibility);
		}

		/**
		 * 自定义icon显示或隐藏
		 */
		public void setCustomHomeIconDisplay(int visibility) {
			View customBackIcon = view.findViewById(R.id.customBackIcon);
			customBackIcon.setVisibility(visibility);
		}

		/**
		 * 自定义logo显示或隐藏
		 */
		public void setCustomHomeLogoDisplay(int visibility) {
			View customBackLogo = view.findViewById(R.id.customBackLogo);
			customBackLogo.setVisibility(visibility);
		}

		/**
		 * 设置整个CustomHomeTitle所占空间的显示或者隐藏
		 */
		public void setCustomHomeDisplay(int visibility) {
			View customBack = view.findViewById(R.id.customBack);
			customBack.setVisibility(visibility);
		}

		/**
		 * 设置整个CustomHomeTitle点击事件
		 */
		public void setCustomHomeClick() {
			view.findViewById(R.id.customBack).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the customBack view itself, so widgetActionBarCustomViewClick sees
					// the customBack id and calls customBackClick.
					widgetActionBarCustomViewClick(view.findViewById(R.id.customBack));
				}
			});
		}

		/**
		 * CustomCloseFL显示
		 */
		public void setCustomCloseDisplay(int visibility) {
			View customCloseFL = view.findViewById(R.id.customCloseFL);
			customCloseFL.setVisibility(visibility);
		}

		/**
		 * CustomCloseFL点击事件
		 */
		public void setCustomCloseClick() {
			view.findViewById(R.id.customCloseFL).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes customCloseFL, which widgetActionBarCustomViewClick maps to finish.
					widgetActionBarCustomViewClick(view.findViewById(R.id.customCloseFL));
				}
			});
		}

		// ////////// sherlockCustomTitle方法//////////////
		/**
		 * 设置customTitle的值
		 */
		public void setCustomTitle(String title) {
			TextView customTitle = ((TextView) view.findViewById(R.id.sherlockCustomTitle));
			// Shows the text title and hides the title image, the reverse of
			// setCustomTitleImgResources.
			customTitle.setVisibility(View.VISIBLE);
			setCustomTitleImgDisplay(View.GONE);
			customTitle.setText(title);
		}

		public void setCustomTitleTextColor(String color) {
			TextView customTitle = ((TextView) view.findViewById(R.id.sherlockCustomTitle));
			// As with the home title color, an invalid or null color falls back to -1, opaque
			// white.
			Integer colorInt = -1;
			try {
				colorInt = Color.parseColor(color);
			} catch (Exception e) {

			}
			customTitle.setTextColor(colorInt);
		}

		public void setCustomTitleTextFontsize(int fontsize) {
			TextView customTitle = ((TextView) view.findViewById(R.id.sherlockCustomTitle));
			// Boxing to Float still selects setTextSize(float), which interprets the value as sp.
			customTitle.setTextSize(Float.valueOf(fontsize));
		}

		/**
		 * customTitle的方法显示
		 */
		public void setCustomTitleDisplay(int visibility) {
			View customTitle = view.findViewById(R.id.sherlockCustomTitle);
			customTitle.setVisibility(visibility);
		}

		// ////////////customSettingsTV方法//////////////

		/**
		 * CustomSettings的显示或者隐藏
		 */
		public void setCustomSetting(boolean isDisplay) {
			// Every settings setter first calls stopLoadingIV, which hides the loading view.
			stopLoadingIV();
			int visibility = View.GONE;
			if (isDisplay) {
				visibility = View.VISIBLE;
			}
			View customSettingsLL = view.findViewById(R.id.customSettingsLL);
			customSettingsLL.setVisibility(visibility);
		}

		/**
		 * CustomSettingsTV的文案
		 */
		public void setCustomSettingText(String text) {
			// Defaults to white text at 16 sp through the overloads below.
			setCustomSettingText(text, "#ffffff");
		}

		/**
		 * CustomSettings文案 customSettingsTV ,字体颜色
		 */
		public void setCustomSettingText(String text, String color) {
			setCustomSettingText(text, color, 16);
		}

		/**
		 * CustomSettings文案 customSettingsTV ,字体颜色，字体大小
		 */
		public void setCustomSettingText(String text, String color, int fontsize) {
			stopLoadingIV();
			// Blank text does not hide the settings area; it only skips forcing it visible, and
			// the text view is still shown with the blank text.
			if (StringUtils.isNotBlank(text)) {
				View customSettingsLL = view.findViewById(R.id.customSettingsLL);
				customSettingsLL.setVisibility(View.VISIBLE);
			}
			TextView customSettingsTV = ((TextView) view.findViewById(R.id.customSettingsTV));
			customSettingsTV.setText(text);
			// Unlike the title setters, the color is not guarded here, so an invalid color makes
			// Color.parseColor throw IllegalArgumentException.
			customSettingsTV.setTextColor(Color.parseColor(color));
			customSettingsTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
			// Showing the text hides the settings image, so the text and the image never show
			// together.
			customSettingsTV.setVisibility(View.VISIBLE);
			((ImageView) view.findViewById(R.id.customSettingsIV)).setVisibility(View.GONE);
		}

		/**
		 * settingSetBG 设置customSettingIV的背景
		 */
		public void setCustomSettingBG(int resId) {
			stopLoadingIV();
			ImageView customSettingsIV = ((ImageView) view.findViewById(R.id.customSettingsIV));
			// The reverse of the text setter: the image is shown with this background and the text
			// is hidden.
			customSettingsIV.setBackgroundResource(resId);
			customSettingsIV.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.customSettingsTV)).setVisibility(View.GONE);
		}

		/**
		 * settingSetBG 设置customSettingIV的背景
		 */
		public void setCustomSettingBG(String url) {
			stopLoadingIV();
			((TextView) view.findViewById(R.id.customSettingsTV)).setVisibility(View.GONE);
			ImageView customSettingsIV = ((ImageView) view.findViewById(R.id.customSettingsIV));
			customSettingsIV.setVisibility(View.VISIBLE);
			// The text is already hidden and the image shown before the scheme is checked. An http
			// or https URL starts with "http" and goes to the image loader. A file URI loads
			// nothing, and a bare relative path has no scheme and only logs a warning. Any other
			// scheme, such as content, matches no branch and loads nothing.
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (StringUtils.isBlank(scheme)) {
				WidgetLogger.w(TAG, "settingSetBG的图片路径非法，所以设置setting背景图片不成功");
			} else if (StringUtils.equals(SCHEMA_DRAWABLE_INNER_FILE, scheme)) {
				// 本地文件不做处理
			} else if (StringUtils.startsWith(scheme, "http")) {
				WidgetImageUtils.universalDisplayImageLoader(url, customSettingsIV);
			}
		}

		/**
		 * 开始加载动画
		 */
		public void startLoadingIV() {
			ImageView loadingIV = ((ImageView) view.findViewById(R.id.loadingIV));
			loadingIV.setVisibility(View.VISIBLE);
			// The drawable is set before the cast and start; the cast requires widget_anim_loading
			// to inflate to an AnimationDrawable.
			loadingIV.setImageResource(R.drawable.widget_anim_loading);
			((AnimationDrawable) loadingIV.getDrawable()).start();
		}

		/**
		 * 停止加载动画
		 */
		public void stopLoadingIV() {
			ImageView loadingIV = ((ImageView) view.findViewById(R.id.loadingIV));
			// Only the visibility changes here; it is called at the start of every settings
			// setter.
			loadingIV.setVisibility(View.GONE);
		}

		/**
		 * 设置CustomSettings点击事件
		 */
		public void setCustomSettingClick() {
			view.findViewById(R.id.customSettingsLL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view1) {
					// Passes the clicked view directly; it is customSettingsLL, the view this
					// listener is on.
					widgetActionBarCustomViewClick(view1);
				}
			});
		}

		public void setCustomSpinnerDisplay(int visibility) {

		}

		public void setCustomSpinner(BaseAdapter spinnerAdapter, int checkedItemIndex, AdapterView.OnItemSelectedListener listener) {

		}
	}

	public WidgetActionBarView getWidgetActionBarView() {
		return widgetActionBarView;
	}

	private void setWidgetActionBarView(WidgetActionBarView widgetActionBarView) {
		this.widgetActionBarView = widgetActionBarView;
	}

	/**
	 * Created with the activity, but its view stays null until initNavigationBar calls setView.
	 */
	private WidgetActionBarView widgetActionBarView = new WidgetActionBarView();

	/**
	 * 判断是否运行在主线程
	 * 
	 * @return {boolean}
	 */
	public boolean checkRunOnUiThread() {
		// Also returns true when mMainThread is null, that is, when the activity was constructed
		// on a thread without a Looper.
		if ((mMainThread == null) || (Looper.myLooper() == mMainThread)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first bridge returning true consumes the result and the superclass call is skipped,
		// so FragmentActivity's own dispatch does not run for it.
		for (XBridge bridge : bridges.values()) {
			if (bridge.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
