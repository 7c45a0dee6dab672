/*
 * Lets the user browse pictures and videos passed in through the intent, switching between a
 * picture grid and a video grid with two check boxes, and hands both lists back as the activity
 * result. onCreate binds the views, reads both serialized lists and builds one adapter per list.
 * afterView then passes each picture path to pictureFactory, attaches the adapters and wires the
 * two check boxes and the finish button. The lists read in onCreate are the same instances that
 * are later put into the result.
 */
package com.library.android.ui.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.library.android.ui.R;
import com.library.android.ui.camera.adapter.PicSelectorAdapter;
import com.library.android.ui.camera.adapter.VideoSelectorAdapter;
import com.library.android.ui.camera.model.WidgetPictureModel;
import com.library.android.ui.camera.model.WidgetVideoModel;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.utils.basic.WidgetImageUtils;

import java.util.ArrayList;

/**
 * 自定义图片选择
 *
 */
public class WidgetPicSelectActivity extends XActivity {

    /**
     * These keys are used both to read the incoming lists and to return them in the result Intent.
     * The caller supplies an ArrayList of WidgetPictureModel and an ArrayList of WidgetVideoModel.
     */
    public static final String GRID_DATA_PIC_KEY = "grid_data_pic_key";
    public static final String GRID_DATA_VIDEO_KEY = "grid_data_video_key";

    /**
     * 图片适配器
     */
    private PicSelectorAdapter mPicSelectorAdapter;
    /**
     * 视频适配器
     */
    private VideoSelectorAdapter mVideoSelectorAdapter;

    /**
     * 选择图片数据源
     */
    public ArrayList<WidgetPictureModel> pictureModelList = null;
    /**
     * 选择视频数据源
     */
    public ArrayList<WidgetVideoModel> videoModelList = null;

    // 组件
    protected GridView pictureSelectorGV;
    protected GridView videoSelectorGV;
    protected LinearLayout photoGridHintBar;
    protected CheckBox picCB;
    protected CheckBox videoCB;
    protected Button pictureSelectorBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_picselect);

        // 0.初始化控件
        initView();
        // 1.初始化图片选择
        pictureModelList = (ArrayList<WidgetPictureModel>) getIntent().getSerializableExtra(GRID_DATA_PIC_KEY);
        // The adapter receives the same list instance that pictureSelectorBtn returns, so the
        // caller gets back whatever state these model objects hold when the user finishes.
        mPicSelectorAdapter = new PicSelectorAdapter(this, pictureModelList);
        // 2.初始化视频选择
        videoModelList = (ArrayList<WidgetVideoModel>) getIntent().getSerializableExtra(GRID_DATA_VIDEO_KEY);
        mVideoSelectorAdapter = new VideoSelectorAdapter(this, videoModelList);
        // 3.初始化动作
        afterView();
    }

    @Override
    public void customBackClick() {

    }

    @Override
    public void customSettingsClick() {

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 选择图片
        pictureSelectorGV = (GridView) findViewById(R.id.pictureSelectorGV);
        // 选择视频
        videoSelectorGV = (GridView) findViewById(R.id.videoSelectorGV);
        // Bottom Bar 视图集合
        photoGridHintBar = (LinearLayout) findViewById(R.id.photoGridHintBar);
        picCB = (CheckBox) findViewById(R.id.picCB);
        videoCB = (CheckBox) findViewById(R.id.videoCB);
        pictureSelectorBtn = (Button) findViewById(R.id.pictureSelectorBtn);
    }

    /**
     * 图片按钮
     */
    protected void picBtn() {
        // CompoundButton toggles its checked state before OnClickListener runs. A tap on an
        // already checked box therefore arrives here unchecked and is checked again, so the box
        // stays on. A tap on an unchecked box arrives already checked and goes to the else branch.
        if (!picCB.isChecked()) {
            picCB.setChecked(true);
            picCB.invalidate();
        } else {
            // Switching to pictures unchecks the video box and shows only the picture grid.
            videoCB.setChecked(false);
            videoCB.invalidate();
            pictureSelectorGV.setVisibility(View.VISIBLE);
            videoSelectorGV.setVisibility(View.GONE);
        }
    }

    /**
     * 视频按钮
     */
    protected void videoBtn() {
        // This follows the same toggle rule as picBtn, mirrored for videos: a repeated tap keeps
        // the box checked, and a first tap switches the grids.
        if (!videoCB.isChecked()) {
            videoCB.setChecked(true);
            videoCB.invalidate();
        } else {
            picCB.setChecked(false);
            picCB.invalidate();
            pictureSelectorGV.setVisibility(View.GONE);
            videoSelectorGV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 完成选择图片
     */
    protected void pictureSelectorBtn() {
        // The result carries both lists under the same keys they arrived with, together with
        // RESULT_OK, and finish returns control to the caller.
        Intent intent = new Intent();
        intent.putExtra(GRID_DATA_PIC_KEY, pictureModelList);
        intent.putExtra(GRID_DATA_VIDEO_KEY, videoModelList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void afterView() {
        // Each picture path is passed to WidgetImageUtils.pictureFactory before the grids receive
        // their adapters.
        for (WidgetPictureModel picture : pictureModelList) {
            WidgetImageUtils.pictureFactory(picture.getPath());
        }
        pictureSelectorGV.setAdapter(mPicSelectorAdapter);
        videoSelectorGV.setAdapter(mVideoSelectorAdapter);
        // Click listeners are used rather than checked-change listeners, so the setChecked calls
        // made inside picBtn and videoBtn do not re-enter these handlers.
        picCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picBtn();
            }
        });
        videoCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoBtn();
            }
        });
        pictureSelectorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureSelectorBtn();
            }
        });
    }
}
