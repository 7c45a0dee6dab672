/*
 * Plays the section videos of a serialized video model on a SurfaceView. A horizontal list lets
 * the user switch sections, and a controller panel offers pause/resume, seeking and replay.
 * onCreate reads the source mode and model from the intent and turns each section into a player
 * model. afterView then wires the listeners and creates a BasicVideoPlayer only when at least one
 * section exists. The player reports back through the listener callbacks: creation starts the
 * first section, onPlaying updates the time text and auto-hides the panel, and completion shows
 * replay. play() starts a section through the URI, file-descriptor or URL call chosen by
 * videoSourceModel.
 */
package com.library.android.ui.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.library.android.ui.R;
import com.library.android.ui.camera.adapter.VideoPlayerAdapter;
import com.library.android.ui.camera.basic.BasicVideoPlayer;
import com.library.android.ui.camera.basic.BasicVideoPlayerListener;
import com.library.android.ui.camera.model.WidgetVideoModel;
import com.library.android.ui.camera.model.WidgetVideoPlayerModel;
import com.library.android.ui.camera.view.WidgetHorizontalListView;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WidgetVideoPlayActivity extends XActivity implements BasicVideoPlayerListener {

    /**
     * 使用内置播放器播放视频
     * Uri
     */
    public final static int VIDEO_SOURCE_MODEL_URI = 0;
    /**
     * 使用内置播放器播放视频
     * AFD
     */
    public final static int VIDEO_SOURCE_MODEL_AFD = 1;
    /**
     * 使用内置播放器播放视频
     * URL
     */
    public final static int VIDEO_SOURCE_MODEL_URL = 2;

    /**
     * Intent keys: an int source mode (one of the VIDEO_SOURCE_MODEL constants) and a serializable
     * WidgetVideoModel whose section videos become the playlist.
     */
    public static final String VIDEO_SOURCE_MODEL_KEY = "video_source_model_key";
    public static final String VIDEO_MODEL_KEY = "video_model_key";

    /**
     * 视频源模式
     */
    private int videoSourceModel = VIDEO_SOURCE_MODEL_URL;
    private VideoPlayerAdapter videoPlayerAdapter;
    private WidgetVideoPlayerModel currentVideoPlayerModel;
    /**
     * This field is filled from onPlaying's totalMS and read by onVideoPLayerCompletion to print
     * the full duration on both sides of the time text.
     */
    private int durationMS = 0;// 视频总时长毫秒
    private int controllerHideSec = 5;// 控制面板自动隐藏前的秒数
    /**
     * Holds seconds, not milliseconds, and is updated on every onPlaying call.
     */
    private int videoCurrentPosition = 0;// 播放位置
    /**
     * Holds the playback second at which the panel was last shown; hideControllerFL counts from
     * here.
     */
    private int videoControlPosition = 0;// 定格播放器控件的位置
    /**
     * This dialog belongs only to seeking (showProgress/dismissProgress). Loading uses the
     * separate WidgetDialogUtils.showProgress and hideProgress pair.
     */
    private ProgressDialog dialog;

    private WidgetVideoModel videoModel;
    /**
     * The list starts empty rather than null, so afterView's isEmpty check also covers a missing
     * model.
     */
    private List<WidgetVideoPlayerModel> videoPlayerModels = new ArrayList<>();

    // 组件
    protected SurfaceView surfaceView;
    protected FrameLayout controllerFL;
    protected SeekBar skbProgress;

    /**
     * Stays null when there are no sections, which is why onDestroy and backQuitBtn check it.
     */
    protected BasicVideoPlayer player;

    protected CheckBox pauseResumeCB;
    protected FrameLayout pauseResumeFL;
    protected TextView timeDurationTV;
    protected TextView videoTitleTV;
    protected SeekBar volumeSB;
    protected Button replayBtn;

    protected Button backQuitBtn;
    protected WidgetHorizontalListView videoesCHLV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_videoplayer);

        // 0.初始化视图
        initView();
        // 常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 1.读取配置数据
        Intent data = getIntent();
        // 视频源模式
        videoSourceModel = data.getIntExtra(VIDEO_SOURCE_MODEL_KEY, VIDEO_SOURCE_MODEL_URL);
        // May be null or without section videos; initVideoPlayerModels then builds no entries and
        // afterView shows the failure dialog instead of creating a player.
        videoModel = (WidgetVideoModel) data.getSerializableExtra(VIDEO_MODEL_KEY);
        // This call must run before afterView, which decides from the filled list whether to
        // create the player.
        initVideoPlayerModels();
        // 2.初始化动作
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
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        controllerFL = (FrameLayout) findViewById(R.id.controllerFL);
        skbProgress = (SeekBar) findViewById(R.id.skbProgress);
        pauseResumeCB = (CheckBox) findViewById(R.id.pauseResumeCB);
        pauseResumeFL = (FrameLayout) findViewById(R.id.pauseResumeFL);
        timeDurationTV = (TextView) findViewById(R.id.timeDurationTV);
        videoTitleTV = (TextView) findViewById(R.id.videoTitleTV);
        volumeSB = (SeekBar) findViewById(R.id.volumeSB);
        replayBtn = (Button) findViewById(R.id.replayBtn);
        backQuitBtn = (Button) findViewById(R.id.backQuitBtn);
        videoesCHLV = (WidgetHorizontalListView) findViewById(R.id.videoesCHLV);
    }

    @Override
    public void afterView() {
        // SurfaceView + 控制条 功能控制
        ViewsOnClickControlListener viewsOnClickControlListener = new ViewsOnClickControlListener();
        backQuitBtn.setOnClickListener(viewsOnClickControlListener);
        replayBtn.setOnClickListener(viewsOnClickControlListener);
        surfaceView.setOnClickListener(viewsOnClickControlListener);
        // The change listener also fires for the setChecked calls in the callbacks, but only when
        // the state actually changes. Checking or unchecking the box in code therefore resumes or
        // pauses the player.
        pauseResumeCB.setOnCheckedChangeListener(new CheckBoxChangeListener());
        // 进度控制
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        // 播放控制逻辑（没有可播放的分段时提示失败）
        if (!videoPlayerModels.isEmpty()) {
            // Playback does not start here; it starts when the player calls back
            // onVideoPLayerCreate.
            player = new BasicVideoPlayer(
                    surfaceView,
                    skbProgress,
                    this);
            // 视频标题
            videoTitleTV.setText(getString(R.string.videoplayer_title, getString(R.string.widget_video_player_name, "0")));
        } else { // 如果视频地址不存在
            // The only button closes the dialog and finishes the activity, so the screen never
            // stays open without a player.
            new AlertDialog.Builder(this).setTitle("播放失败").setMessage("该音视频地址不存在")
                    .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    }).create().show();
        }

        // 底部列表
        videoPlayerAdapter = new VideoPlayerAdapter(this, videoPlayerModels);
        // The adapter is set even for an empty list because onResume calls notifyDataSetChanged on
        // it unconditionally.
        videoesCHLV.setAdapter(videoPlayerAdapter);
        videoesCHLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes videoPlayerModels directly, since the adapter was built on
                // that same list.
                WidgetVideoPlayerModel videoPlayerModel = videoPlayerModels.get(position);
                // 位置不一样的时候，才进行刷新和播放
                if (!videoPlayerModel.equals(currentVideoPlayerModel)) {
                    // 选中当前
                    for (WidgetVideoPlayerModel model : videoPlayerModels) {
                        // Every item is deselected, and the tapped one is reselected by comparing
                        // order. Order equals the list index, so exactly one item ends up
                        // selected.
                        model.setSelected(false);
                        if (model.getOrder() == videoPlayerModel.getOrder()) { // 同一个Item
                            videoPlayerModel.setSelected(true);
                        }
                    }
                    videoPlayerAdapter.notifyDataSetChanged();
                    // Clicking the item already playing is ignored by the equals check above, so
                    // play runs only on a real switch.
                    play(videoPlayerModel);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list so the selection marks are current when the activity returns to the
        // foreground.
        videoPlayerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // The player is stopped before the activity is torn down.
            player.stop();
        }
        super.onDestroy();
    }

    /**
     * 初始化视频播放列表模型
     */
    private void initVideoPlayerModels() {
        // 没有视频时由 afterView 提示
        if (videoModel == null) {
            return;
        }
        // Builds one player model per section. For example, three sections give names "1", "2",
        // "3" and orders 0, 1, 2, with only order 0 selected.
        for (int i = 0; i < videoModel.getSectionVideoes().size(); i++) {
            WidgetVideoModel widgetVideoModel = videoModel.getSectionVideoes().get(i);
            WidgetVideoPlayerModel videoPlayerModel = new WidgetVideoPlayerModel();
            videoPlayerModel.setId(widgetVideoModel.getId());
            // 视频名称：第1个、第2个 .....
            videoPlayerModel.setName(String.valueOf(i + 1));
            videoPlayerModel.setOrder(i);
            // 默认 0 被选择
            videoPlayerModel.setSelected(i == 0);
            videoPlayerModel.setType(widgetVideoModel.getType());
            videoPlayerModel.setFilePath(widgetVideoModel.getPath());
            videoPlayerModels.add(videoPlayerModel);
        }
    }

    /**
     * 把视频播放放到方法中
     */
    public void play(WidgetVideoPlayerModel videoPlayerModel) {
        // The current model is recorded first, so the list click handler can compare against it
        // even if starting playback fails.
        currentVideoPlayerModel = videoPlayerModel;
        String filePath = videoPlayerModel.getFilePath();
        // Each source mode starts playback of the file path; URL is the default when the extra
        // is absent.
        if (videoSourceModel == VIDEO_SOURCE_MODEL_URI) {
            // URI
            player.playUri(this, Uri.fromFile(new File(filePath)));
        } else if (videoSourceModel == VIDEO_SOURCE_MODEL_AFD) {
            // AFD：整个文件
            try (AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(new File(filePath),
                    ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH)) {
                // Opens the file read-only from offset 0 with UNKNOWN_LENGTH, meaning the whole
                // file. try-with-resources closes the descriptor once playFD returns. An
                // IOException from opening the file is reported through onVideoPLayerStart(false,
                // e).
                player.playFD(afd);
            } catch (IOException e) {
                onVideoPLayerStart(false, e);
            }
        } else if (videoSourceModel == VIDEO_SOURCE_MODEL_URL) {
            // URL
            player.playUrl(filePath);
        }
        // The title shows the 1-based position; for example, order 2 displays "3".
        videoTitleTV.setText(getString(R.string.videoplayer_title, getString(R.string.widget_video_player_name, (videoPlayerModel.getOrder() + 1) + "")));
    }

    @Override
    public boolean isVideoSizeWillChange(MediaPlayer mp, int width, int height) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * Shows the loading progress and plays the first section; isSuccess is not consulted. The
     * player exists only when the list is non-empty, so index 0 is present.
     */
    @Override
    public void onVideoPLayerCreate(boolean isSuccess) {
        // 显示正在缓冲。。。
        WidgetDialogUtils.showProgress(this, "资源加载中。。。");
        // 默认播放第一个
        play(videoPlayerModels.get(0));

    }

    @Override
    public void onVideoPLayerStart(boolean isSuccess, Exception e) {
        // On success the box is checked, which resumes playback through the change listener. On
        // failure it is unchecked and a toast is chosen by exception type; IllegalStateException
        // and every other type share one message.
        if (isSuccess) {
            // 正常播放视频
            pauseResumeCB.setChecked(true);
        } else {
            pauseResumeCB.setChecked(false);
            if (e instanceof IOException) {
                WidgetDialogUtils.showToastText(this, "音视频文件无法访问");
            } else if (e instanceof IllegalStateException) {
                WidgetDialogUtils.showToastText(this, "音视频格式不能播放");
            } else {
                WidgetDialogUtils.showToastText(this, "音视频格式不能播放");
            }
            WidgetLogger.e("CoreVideoActivity", e);
        }
        // The loading progress is hidden on both outcomes.
        WidgetDialogUtils.hideProgress();
    }

    @Override
    public void onVideoPLayerResume() {

    }

    @Override
    public void onVideoPLayerStop() {

    }

    @Override
    public void onVideoPLayerPause() {

    }

    @Override
    public void onVideoPLayerDestroy() {

    }

    @Override
    public void onVideoPLayerBufferingUpdate(int progressNumber) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Closes the seek dialog opened in onStopTrackingTouch.
        dismissProgress();
    }

    @Override
    public void onVideoPLayerPrepared() {
        WidgetDialogUtils.hideProgress();
    }

    @Override
    public void onVideoPLayerChanged() {

    }

    @Override
    public void onVideoPLayerCompletion() {
        // 设置面板
        controllerFL.setVisibility(View.VISIBLE);
        // After completion the panel and replay button are shown, and unchecking the box pauses
        // the player through the change listener.
        replayBtn.setVisibility(View.VISIBLE);
        pauseResumeCB.setChecked(false);
        // The tag "1" marks the finished state; the next seek clears it and hides the replay
        // button.
        skbProgress.setTag("1");
        skbProgress.setProgress(100);
        // Both slots show the total. For example, durationMS 125000 gives "00:02:05" twice.
        String timeDurationStr = getString(R.string.videoplayer_time, secondsToTimeStr(durationMS / 1000), secondsToTimeStr(durationMS / 1000));
        timeDurationTV.setText(timeDurationStr);
    }

    @Override
    public void onVideoSizeWillNotChange(MediaPlayer mp, int width, int height) {
        /**
         * 根据 surfaceView 进行再次设置大小
         */
        DisplayMetrics dm = new DisplayMetrics();
        // Scales the video to screen width and centers it vertically with equal margins. For
        // example, a 1080x1920 screen and a 1280x720 video give videoHeight 1080*720/1280 = 607,
        // and sy = (1920-607)/2 = 656 pixels top and bottom.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;            //得到宽度
        int videoHeight = screenWidth * height / width;
        int screenHeight = dm.heightPixels;          //得到高度
        int sy = (screenHeight - videoHeight) / 2;
        FrameLayout.LayoutParams GroupVideoPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        GroupVideoPlayerParams.setMargins(0, sy, 0, sy);
        surfaceView.setLayoutParams(GroupVideoPlayerParams);
    }

    @Override
    public void onPlaying(int positionMS, int totalMS) {
        // Each tick records the total, closes any seek dialog, converts the position to seconds
        // and runs the panel auto-hide. For example, 65400 ms becomes 65 s, shown as "00:01:05".
        durationMS = totalMS;
        dismissProgress();
        videoCurrentPosition = positionMS / 1000;
        hideControllerFL(videoCurrentPosition);
        String timeDurationStr = getString(R.string.videoplayer_time, secondsToTimeStr(videoCurrentPosition), secondsToTimeStr(totalMS / 1000));
        timeDurationTV.setText(timeDurationStr);
    }

    private class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            pauseResumeFL();
        }
    }

    private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * The value is in milliseconds and is recomputed on every change, whether or not fromUser;
         * it is applied only when tracking stops. For example, max 100, progress 25 and duration
         * 200000 give 50000.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int tempProgress, boolean fromUser) {
            progress = tempProgress * player.mediaPlayer.getDuration() / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // After seeking, the finished state is cleared if it was set. Checking the box resumes
            // a paused player, and the seek dialog waits for onSeekComplete or onPlaying to
            // dismiss it.
            player.mediaPlayer.seekTo(progress);
            if (skbProgress.getTag() != null) {
                replayBtn.setVisibility(View.GONE);
                skbProgress.setTag(null);
            }
            pauseResumeCB.setChecked(true);
            showProgress();
        }
    }

    private class ViewsOnClickControlListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // One listener serves three views and dispatches by view id.
            if (view.getId() == R.id.surfaceView) {
                surfaceView();
            } else if (view.getId() == R.id.backQuitBtn) {
                backQuitBtn();
            } else if (view.getId() == R.id.replayBtn) {
                replayBtn();
            }
        }
    }

    /**
     * 返回视窗关闭事件
     */
    protected void backQuitBtn() {
        if (player != null) {
            player.stop();
        }
        finish();
    }

    /***
     * 重播
     */
    protected void replayBtn() {
        // The bar is reset and the player resumed; the box was left unchecked by completion.
        skbProgress.setProgress(0);
        player.resume();
        replayBtn.setVisibility(View.GONE);
    }

    /**
     * 暂停/播放选择
     */
    protected void pauseResumeFL() {
        // An unchecked box means paused.
        if (!pauseResumeCB.isChecked()) {
            player.pause();
        } else {
            player.resume();
        }
    }

    protected void surfaceView() {
        // Tapping the video shows the panel and restarts the auto-hide countdown from the current
        // second.
        controllerFL.setVisibility(View.VISIBLE);
        videoControlPosition = videoCurrentPosition;
    }

    public void showProgress() {
        // Each call replaces the stored dialog, so dismissProgress closes only the latest one.
        dialog = WidgetDialogUtils.showProgress(this);
    }

    public void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Because videoControlPosition starts at 0, the panel shown at launch hides once playback
     * reaches the hide threshold. For example, panel shown at 10 s hides at 15 s. A seek back to 3
     * s lowers the mark to 3, so the countdown restarts there.
     */
    private void hideControllerFL(int currentPosition) {
        // 控制面板显示
        if (videoControlPosition > currentPosition) {
            // 快进、快退
            videoControlPosition = currentPosition;
        }
        // The panel hides once controllerHideSec seconds (5) of playback have passed since it was shown.
        if (currentPosition - videoControlPosition >= controllerHideSec) {
            if (controllerFL.getVisibility() == View.VISIBLE) {
                controllerFL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 秒转化成00:00:00
     */
    public static String secondsToTimeStr(long seconds) {
        // For example, 3725 s gives hour 1, minute 2 and second 5, formatted as "01:02:05". Hours
        // above 99 simply print more digits.
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60;
        long second = (seconds % 3600) % 60;
        // 00:00:00
        return numberToTime(hour) + ":" + numberToTime(minute) + ":" + numberToTime(second);
    }

    public static String numberToTime(long m) {
        String time = String.valueOf(m);
        // Only single-digit values are padded with a leading zero; longer values are returned
        // unchanged.
        if (time.length() == 1) {
            time = "0" + time;
        }
        return time;
    }
}
