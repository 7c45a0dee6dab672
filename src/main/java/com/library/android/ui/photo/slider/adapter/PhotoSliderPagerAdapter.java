/*
 * Builds ViewPager pages from a list of PhotoSliderModel. An "image" entry becomes a zoomable
 * PhotoView loaded from a URL or a local file. A "video" entry becomes an inflated layout holding
 * a VideoView with media controls. The constructor copies each model's URI string into a list that
 * shares the models' indices. setPrimaryItem tracks the visible page so a video is paused when the
 * user swipes away from it.
 */
package com.library.android.ui.photo.slider.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.library.android.ui.R;
import com.library.android.ui.photo.slider.PhotoSliderTapListener;
import com.library.android.ui.photo.slider.model.PhotoSliderModel;
import com.library.android.widget.utils.basic.WidgetImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 PhotoSliderPagerAdapter - 图片浏览
 **/

public class PhotoSliderPagerAdapter extends PagerAdapter {

    private Activity activity;

    private List<PhotoSliderModel> photoSliderModels;

    private PhotoSliderTapListener photoSliderTapListener;

    /**
     * Same order and length as photoSliderModels, so a position indexes both lists; getCount uses
     * this list.
     */
    private List<String> pathList;

    /**
     * The page last reported as primary; null until the pager first calls setPrimaryItem.
     */
    private View mCurrentView;

    public PhotoSliderPagerAdapter(Activity activity, List<PhotoSliderModel> photoSliderModels, PhotoSliderTapListener photoSliderTapListener) {
        this.activity = activity;
        this.photoSliderModels = photoSliderModels;
        this.photoSliderTapListener = photoSliderTapListener;
        // 收集图片路径
        pathList = new ArrayList<>();
        // The model list must be non-null here, since it is iterated directly.
        for (PhotoSliderModel psm : this.photoSliderModels) {
            pathList.add(psm.getUriStr());
        }
    }

    @Override
    public int getCount() {
        // 返回数量
        return pathList.size();
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
        PhotoSliderModel psm = photoSliderModels.get(position);
        View view = null;
        // The MIME type is matched exactly against "image" and "video"; any other value leaves
        // view null and adds nothing to the container.
        if ("image".equals(psm.getMimeType())) {
            PhotoView photoView = new PhotoView(container.getContext());
            view = photoView;
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String pathStr = pathList.get(position);
            Uri uri = Uri.parse(pathStr);
            // The "https" test adds nothing because "https" already starts with "http". A plain
            // path such as "/sdcard/a.jpg" has no scheme, so StringUtils returns false and it
            // falls through to the file branch.
            if (StringUtils.startsWith(uri.getScheme(), "http") || StringUtils.startsWith(uri.getScheme(), "https")) {
                WidgetImageUtils.universalDisplayImageLoader(pathList.get(position), photoView);
            } else {
                // The whole string, including any scheme, is used as a file path. A missing file
                // shows the default image as a background instead of a bitmap.
                File file = new File(pathList.get(position));
                if (file.exists() == false) {
                    photoView.setBackgroundResource(R.drawable.widget_default_image);
                } else {
                    photoView.setImageBitmap(WidgetImageUtils.getLoacalBitmap(pathStr));
                }
            }
            // 点击图片关闭页面
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    // A single tap on a photo closes the hosting activity.
                    activity.finish();
                }

            });
        } else if ("video".equals(psm.getMimeType())) {
            // Inflated with no parent, and the size comes from the addView call below.
            LinearLayout lnLayout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.ui_video, null);
            view = lnLayout;
            final VideoView videoView = (VideoView) lnLayout.findViewById(R.id.videoView);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setVideoPath(pathList.get(position));
            videoView.setMediaController(new MediaController(container.getContext()));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the video toggles between pause and play.
                    if(videoView.isPlaying()){
                        videoView.pause();
                    }else{
                        videoView.start();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly for the same page, and returning early limits the pause
        // to real page switches.
        if (mCurrentView == (View) object) {
            return;
        }
        // 切换页面时暂停上一个视频
        if (mCurrentView != null && mCurrentView instanceof LinearLayout) {
            VideoView vv = ((VideoView) mCurrentView.findViewById(R.id.videoView));
            vv.pause();
        }
        mCurrentView = (View) object;
    }

    /**
     * The object is the view returned by instantiateItem, so removing it undoes exactly what that
     * method added.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 删除界面
        container.removeView((View) object);
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity check is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // 相对应，判断是否是相同值
        return view == object;
    }

}
