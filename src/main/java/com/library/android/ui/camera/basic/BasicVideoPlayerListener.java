package com.library.android.ui.camera.basic;

import android.media.MediaPlayer;

/**
 * BasicVideoPlayer 的回调，在驱动播放器和 Surface 的线程（主线程）上调用
 */
public interface BasicVideoPlayerListener {

    /**
     * Surface 已创建，播放器已生成（isSuccess 为 false 时播放器不可用）
     */
    public void onVideoPLayerCreate(boolean isSuccess);

    public void onVideoPLayerChanged();

    public void onVideoPLayerResume();

    /**
     * 开始播放的结果；失败时 e 为 reset、setDataSource 或 prepare 抛出的异常
     */
    public void onVideoPLayerStart(boolean isSuccess, Exception e);

    public void onVideoPLayerPause();

    public void onVideoPLayerStop();

    public void onVideoPLayerDestroy();

    public void onVideoPLayerPrepared();

    /**
     * 返回 true 表示尺寸变化由 onVideoSizeChanged 处理，播放器不再自行开始播放
     */
    public boolean isVideoSizeWillChange(MediaPlayer mp, int videoWidth, int videoHeight);

    public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight);

    public void onVideoSizeWillNotChange(MediaPlayer mp, int videoWidth, int videoHeight);

    public void onVideoPLayerCompletion();

    public void onVideoPLayerBufferingUpdate(int bufferingProgress);

    /**
     * 播放中每秒一次：当前位置与总时长，单位毫秒
     */
    public void onPlaying(int positionMS, int totalMS);

    public void onSeekComplete(MediaPlayer mp);

}
