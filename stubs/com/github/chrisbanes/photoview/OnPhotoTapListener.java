package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the tap listener of the PhotoView library (com.github.chrisbanes:PhotoView 2.x),
 * which Maven Central does not serve. Written from its callers in this tree.
 *
 * Called when the user taps a PhotoView once. x and y give the tap position as a fraction
 * (0..1) of the image as shown (of the view when it has no image).
 */
public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);

}
