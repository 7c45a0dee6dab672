package com.library.android.ui.camera.basic;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.library.android.widget.utils.log.WidgetLogger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 相机视频播放器：在 SurfaceView 上播放，并用进度条显示播放进度
 */
public class BasicVideoPlayer implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "BasicVideoPlayer";

    /**
     * 在 surfaceCreated 中创建，stop 后为 null
     */
    public MediaPlayer mediaPlayer;

    private SurfaceHolder surfaceHolder;
    private SeekBar skbProgress;
    private BasicVideoPlayerListener videoPlayerListener;

    private Timer mTimer = new Timer();

    public BasicVideoPlayer(SurfaceView surfaceView, SeekBar skbProgress, BasicVideoPlayerListener videoPlayerListener) {
        this.skbProgress = skbProgress;
        this.videoPlayerListener = videoPlayerListener;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // 每秒检查一次播放进度
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            MediaPlayer player = mediaPlayer;
            // 拖动进度条时不更新，以免覆盖用户的拖动
            if (player != null && player.isPlaying() && !skbProgress.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 绑定在创建播放器的线程上，界面更新在该线程执行
     */
    private Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            videoPlayerListener.onPlaying(position, duration);
            if (duration > 0) {
                skbProgress.setProgress((int) ((long) skbProgress.getMax() * position / duration));
            }
        }
    };

    public void playUri(Context context, Uri videoUri) {
        boolean isSuccess = false;
        Exception e = null;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isSuccess = true;
        } catch (IllegalArgumentException | IllegalStateException | IOException e1) {
            e = e1;
        }
        videoPlayerListener.onVideoPLayerStart(isSuccess, e);
    }

    public void pause() {
        mediaPlayer.pause();
        videoPlayerListener.onVideoPLayerPause();
    }

    public void resume() {
        mediaPlayer.start();
        videoPlayerListener.onVideoPLayerResume();
    }

    public void stop() {
        mTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoPlayerListener.onVideoPLayerStop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        boolean isSuccess = false;
        try {
            mediaPlayer = new MediaPlayer();
            // 视频画面显示在该 SurfaceView 上
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            isSuccess = true;
        } catch (Exception e) {
            WidgetLogger.e(TAG, e);
        }
        videoPlayerListener.onVideoPLayerCreate(isSuccess);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        videoPlayerListener.onVideoPLayerChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        videoPlayerListener.onVideoPLayerDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoPlayerListener.isVideoSizeWillChange(mp, videoWidth, videoHeight)) {
            // 尺寸将改变时交由监听器处理，不在此处开始播放
            videoPlayerListener.onVideoSizeChanged(mp, videoWidth, videoHeight);
            return;
        }
        videoPlayerListener.onVideoSizeWillNotChange(mp, videoWidth, videoHeight);
        // 没有画面尺寸（纯音频或未知）时不自动开始
        if (videoWidth != 0 && videoHeight != 0) {
            mp.start();
        }
        videoPlayerListener.onVideoPLayerPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoPlayerListener.onVideoPLayerCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        skbProgress.setSecondaryProgress(percent);
        videoPlayerListener.onVideoPLayerBufferingUpdate(percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        videoPlayerListener.onSeekComplete(mp);
    }
}
