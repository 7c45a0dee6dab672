/*
 * Backs a grid of pictures in which each cell shows a checkbox and, when one exists, a thumbnail
 * read from a file derived from the picture's path. getView reuses inflated cells through a
 * ViewHolder stored as the view's tag, then binds the checkbox to the model's selected flag.
 * Toggling a checkbox writes straight into the list element, so the caller's list carries the
 * selection.
 */
package com.library.android.ui.camera.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.library.android.ui.R;
import com.library.android.ui.camera.model.WidgetPictureModel;
import com.library.android.widget.utils.BasicConstants;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.basic.WidgetImageUtils;

import java.io.File;
import java.util.ArrayList;

public class PicSelectorAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The list reference passed in is kept as is, so checkbox changes land in the caller's own
     * model objects.
     */
    private ArrayList<WidgetPictureModel> dataList;

    public PicSelectorAdapter(Activity activity, ArrayList<WidgetPictureModel> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public WidgetPictureModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WidgetPictureModel picture = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent for layout params but not attached, since the grid adds
            // the returned view itself.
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
        holder.checkBox.setChecked(picture.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                picture.setSelected(isChecked);
            }
        });

        String smallPic = WidgetFileUtils.setFileEndWith(picture.getPath(), "thumbnail");
        File file = new File(smallPic);
        // When the thumbnail file is absent no background is set in this call.
        if (file.exists()) {
            // Decoded at the shared thumbnail width and height constants to keep grid bitmaps
            // small.
            Bitmap loacalBitmap = WidgetImageUtils.getLoacalBitmap(smallPic, BasicConstants.BITMAP_THUMBNAIL_WIDTH, BasicConstants.BITMAP_THUMBNAIL_HEIGHT);
            holder.thumbnaile.setBackgroundDrawable(WidgetImageUtils.bitmapToDrawable(loacalBitmap));
        }
        return view;
    }

    /**
     * Caches the two child views so the lookups run once per inflated cell rather than on every
     * bind.
     */
    public class ViewHolder {
        
        CheckBox checkBox;
        ImageView thumbnaile;

    }

}
