/*
 * Shows the player screen's videos as buttons, each labelled from a string resource with the
 * model's 1-based order and drawn pressed or normal according to the model's selected flag. Cells
 * are inflated once and reused through a tagged ViewHolder. The adapter only reads the models, so
 * a change of selection shows only when cells are bound again.
 */
package com.library.android.ui.camera.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.library.android.ui.R;
import com.library.android.ui.camera.WidgetVideoPlayActivity;
import com.library.android.ui.camera.model.WidgetVideoPlayerModel;

import java.util.List;

public class VideoPlayerAdapter extends BaseAdapter {

    /**
     * Used both to inflate cells and to format the button label from resources.
     */
    private WidgetVideoPlayActivity mWidgetVideoPlayActivity;
    private List<WidgetVideoPlayerModel> dataList;

    public VideoPlayerAdapter(WidgetVideoPlayActivity widgetVideoPlayActivity, List<WidgetVideoPlayerModel> mlist) {
        this.mWidgetVideoPlayActivity = widgetVideoPlayActivity;
        this.dataList = mlist;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public WidgetVideoPlayerModel getItem(int index) {
        return dataList.get(index);
    }

    @Override
    public long getItemId(int positon) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WidgetVideoPlayerModel mWidgetVideoPlayerModel = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = this.mWidgetVideoPlayActivity.getLayoutInflater().inflate(R.layout.ui_video_player_cell, null);
            holder.videoBtn = (Button) view.findViewById(R.id.videoBtn);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The background is set in both branches so a reused cell never keeps the previous item's
        // highlight.
        if (mWidgetVideoPlayerModel.isSelected()) {
            holder.videoBtn.setBackgroundResource(R.drawable.ui_videoplayer_cell_selector_pressed);
        } else {
            holder.videoBtn.setBackgroundResource(R.drawable.ui_videoplayer_cell_selector_normal);
        }

        // The 1-based position: order 2 gives "3".
        holder.videoBtn.setText(this.mWidgetVideoPlayActivity.getString(R.string.widget_video_player_name, (mWidgetVideoPlayerModel.getOrder() + 1) + ""));

        return view;
    }

    /**
     * Holds the single button so later binds skip the lookup.
     */
    private class ViewHolder {
        private Button videoBtn;
    }

}
