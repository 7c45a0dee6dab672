/*
 * Hosts a pager of photo and video pages for a list of PhotoSliderModel and keeps the shown page
 * across view and fragment recreation. The list comes from the constructor or, after a system
 * restore, from the fragment arguments. The start page comes from the first model marked current
 * or from saved state. In onResume the fragment creates the adapter once per view and sets the
 * page. Page changes become "n/total" titles that it forwards, with taps, to its listener,
 * normally the host activity.
 */
package com.library.android.ui.photo.slider.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.library.android.ui.R;
import com.library.android.ui.photo.slider.HackyViewPager;
import com.library.android.ui.photo.slider.PhotoSliderTapListener;
import com.library.android.ui.photo.slider.adapter.PhotoSliderPagerAdapter;
import com.library.android.ui.photo.slider.model.PhotoSliderModel;

import java.util.ArrayList;
import java.util.List;

/**
 PhotoSliderFragment - 图片浏览
 **/

public class PhotoSliderFragment extends Fragment implements PhotoSliderTapListener {

	private Activity activity;

	private List<PhotoSliderModel> photoSliderModels;

	private PhotoSliderPagerAdapter pspAdapter;

	private PhotoSliderTapListener photoSliderTapListener;

	private View contentView_;

	private HackyViewPager hackyViewPager;

	/**
	 * Index of the page shown, kept current by onPageSelected and saved in onSaveInstanceState; it
	 * defaults to 0.
	 */
	private int current = 0;

	private static final String MODELS_KEY = "photo_slider_models";

	private static final String CURRENT_KEY = "photo_slider_current";

	/**
	 * The system uses this constructor when it recreates the fragment, so it must stay public and
	 * take no arguments.
	 */
	public PhotoSliderFragment() {
		super();
	}

	public PhotoSliderFragment(Activity activity, List<PhotoSliderModel> photoSliderModels, PhotoSliderTapListener photoSliderTapListener) {
		this();
		this.activity = activity;
		this.photoSliderModels = photoSliderModels;
		this.photoSliderTapListener = photoSliderTapListener;
		// 系统重建本 Fragment 时用无参构造，模型从参数取回
		Bundle arguments = new Bundle();
		// Copied into an ArrayList so the Bundle holds a Serializable list, whatever List type the
		// caller passed.
		arguments.putSerializable(MODELS_KEY, new ArrayList<>(photoSliderModels));
		setArguments(arguments);
		// 定位初始显示的条目
		for (int i = 0; i < photoSliderModels.size(); i++) {
			// The first model marked current wins. For models [a, b(current), c], current becomes
			// 1; with none marked it stays 0.
			if (photoSliderModels.get(i).isCurrent()) {
				current = i;
				break;
			}
		}
	}

	/**
	 * Sets no models or listener, so onCreate can fill them only from existing arguments and the
	 * host activity.
	 */
	public PhotoSliderFragment(Activity activity) {
		this();
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system (no-arg constructor): the models come from the arguments, the
		// activity and its tap listener from the host, the page from the saved state.
		if (this.photoSliderModels == null && getArguments() != null) {
			this.photoSliderModels = (List<PhotoSliderModel>) getArguments().getSerializable(MODELS_KEY);
		}
		if (this.activity == null) {
			this.activity = getActivity();
		}
		if (this.photoSliderTapListener == null && getActivity() instanceof PhotoSliderTapListener) {
			this.photoSliderTapListener = (PhotoSliderTapListener) getActivity();
		}
		if (savedInstanceState != null) {
			// A saved page takes precedence over the index found from isCurrent in the
			// constructor.
			current = savedInstanceState.getInt(CURRENT_KEY, current);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_KEY, current);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super
		this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// findContentView
		if (this.contentView_ == null) {
			// The base Fragment returns null here unless a layout was given to its constructor, so
			// the slider layout is inflated without attaching it.
			this.contentView_ = inflater.inflate(R.layout.ui_fragment_photo_slider, container, false);
		}
		// 注意：必须先执行下面的语句才可以使用
		this.hackyViewPager = (HackyViewPager) this.contentView_.findViewById(R.id.photoViewPager);
		// return
		return this.contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter and listener are created once per view; later resumes just restore the page.
		if (this.pspAdapter == null) {
			// Passing this fragment as the adapter's listener sends callbacks through the
			// forwarding methods below.
			pspAdapter = new PhotoSliderPagerAdapter(activity, this.photoSliderModels, this);
			hackyViewPager.setAdapter(pspAdapter);
			hackyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				@Override
				public void onPageScrollStateChanged(int state) {}
				@Override
				public void onPageSelected(int position) {
					current = position;
					// Page indices start at 0, so position 2 of 5 models gives the title "3/5".
					onPhotoViewTitle((current + 1) + "/" + photoSliderModels.size());
				}
			});
		}
		// This runs on every resume so a new view or a restored state shows the saved page. Only a
		// move to a different page fires onPageSelected and its title update.
		hackyViewPager.setCurrentItem(current);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图重建时新的 ViewPager 需要重新设置适配器和监听
		this.pspAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPhotoViewTap(View view, float x, float y) {
		// Forwards only when there is a listener (given to the constructor or, after a restore,
		// taken from the host activity).
		if (this.photoSliderTapListener != null) {
			this.photoSliderTapListener.onPhotoViewTap(view, x, y);
		}
	}

	@Override
	public void onPhotoViewTitle(String title) {
		if (this.photoSliderTapListener != null) {
			// Without a listener the title is silently dropped.
			this.photoSliderTapListener.onPhotoViewTitle(title);
		}
	}

}
