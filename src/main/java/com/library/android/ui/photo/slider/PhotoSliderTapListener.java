/*
 * Callback contract through which the photo slider reports taps and page titles.
 */
package com.library.android.ui.photo.slider;

import android.view.View;

public interface PhotoSliderTapListener {

	public void onPhotoViewTap(View view, float x, float y);

	public void onPhotoViewTitle(String title);

}
