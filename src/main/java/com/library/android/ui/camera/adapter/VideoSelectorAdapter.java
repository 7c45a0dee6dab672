/*
 * Backs a grid of videos, each cell with a selection checkbox and a thumbnail, using the same cell
 * layout as picture selection. For a video whose file exists, getView first creates a thumbnail
 * when the stored thumb path has no file and write permission is granted, saves the returned path
 * on the model, then draws it. Checkbox changes write straight into the model, and tapping the
 * thumbnail opens WidgetVideoPlayActivity with that model.
 */
package com.library.android.ui.camera.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.library.android.ui.R;
import com.library.android.ui.camera.WidgetVideoPlayActivity;
import com.library.android.ui.camera.model.WidgetVideoModel;
import com.library.android.widget.utils.BasicConstants;
import com.library.android.widget.utils.basic.WidgetImageUtils;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.library.android.widget.utils.settings.WidgetPermissionsChecker;

import java.io.File;
import java.util.ArrayList;

public class VideoSelectorAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list itself, so selections made here are read from it afterwards.
     */
    private ArrayList<WidgetVideoModel> dataList;

    public VideoSelectorAdapter(Activity activity, ArrayList<WidgetVideoModel> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public WidgetVideoModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WidgetVideoModel video = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Reuses the picture cell layout, which is why the view ids match those in the picture
            // adapter.
            view = activity.getLayoutInflater().inflate(R.layout.ui_picselect_grid_cell, parent, false);
            holder.checkBox = (CheckBox) view.findViewById(R.id.thumbnaileCB);
            holder.thumbnaile = (ImageView) view.findViewById(R.id.thumbnaileIV);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // 记录复用的listview的checkbox的状态
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(video.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                video.setSelected(isChecked);
            }
        });

        String videoPath = video.getPath();

        // A missing video file gets no thumbnail work, but the cell still receives the click
        // listener below.
        if (new File(videoPath).exists()) {
            // Thumbnails are made lazily on first bind; storing the path on the model lets later
            // binds skip generation when that file is present.
            if (!new File(video.getThumbPath()).exists()) {
                // 检测是否拥有SD卡权限；没有时格子不带缩略图
                if (WidgetPermissionsChecker.lacksPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // This toast appears on every bind of such a cell, for example each time it
                    // scrolls back into view.
                    WidgetDialogUtils.showToastText(activity, "您已取消文件权限，请手动开启文件权限");
                } else {
                    String thumbPath = WidgetImageUtils.getThumbnailOfVideo(activity, video.getPath(), BasicConstants.BITMAP_THUMBNAIL_WIDTH, BasicConstants.BITMAP_THUMBNAIL_HEIGHT);
                    video.setThumbPath(thumbPath);
                }
            }
            // Decoded at the thumbnail size constants, matching the size used when generating.
            Bitmap loacalBitmap = WidgetImageUtils.getLoacalBitmap(video.getThumbPath(), BasicConstants.BITMAP_THUMBNAIL_WIDTH, BasicConstants.BITMAP_THUMBNAIL_HEIGHT);
            holder.thumbnaile.setBackgroundDrawable(WidgetImageUtils.bitmapToDrawable(loacalBitmap));
        }
        /*handle click picture*/
        holder.thumbnaile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // 设置本类跳转到下一个类
                intent.setClass(activity, WidgetVideoPlayActivity.class);
                // This putExtra overload needs the model to be Serializable or Parcelable, so that
                // type must stay one of them.
                intent.putExtra("video_model_key", video);
                // The URI source is passed together with the model under these two keys, which the
                // player screen reads.
                intent.putExtra("video_source_model_key", WidgetVideoPlayActivity.VIDEO_SOURCE_MODEL_URI);
                activity.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Caches the checkbox and image so each bind avoids repeated lookups.
     */
    public class ViewHolder {

        CheckBox checkBox;
        ImageView thumbnaile;

    }

}
