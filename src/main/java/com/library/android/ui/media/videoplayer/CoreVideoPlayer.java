/*
 * Plays video into a SurfaceView, mirrors playback progress onto a SeekBar and forwards each
 * lifecycle event to an optional listener. The MediaPlayer is created only in surfaceCreated, so
 * play, pause and resume need the surface to exist first. A one-second Timer checks the player
 * from a background thread and posts to a Handler, which reads the position and duration and
 * updates the bar. stop cancels that task and releases the player.
 */
package com.library.android.ui.media.videoplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放器
 */
public class CoreVideoPlayer implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

	public MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private SeekBar skbProgress;
	/**
	 * Timer runs its tasks on its own background thread, not on the UI thread.
	 */
	private Timer mTimer = new Timer();
	private int videoWidth;
	private int videoHeight;

	private CoreVideoPlayerListener videoPlayerListener;

	public CoreVideoPlayerListener getVideoPlayerListener() {
		return videoPlayerListener;
	}

	public void setVideoPlayerListener(
			CoreVideoPlayerListener videoPlayerListener) {
		this.videoPlayerListener = videoPlayerListener;
	}

	public CoreVideoPlayer(SurfaceView surfaceView, SeekBar skbProgress) {
		this(surfaceView, skbProgress, null);
	}

	public CoreVideoPlayer(SurfaceView surfaceView, SeekBar skbProgress,
			CoreVideoPlayerListener videoPlayerListener) {
		this.skbProgress = skbProgress;
		this.videoPlayerListener = videoPlayerListener;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// mTimerTask and handleProgress are field initializers, which run before this body, so the
		// task already exists when it is scheduled.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			// Ticks are skipped while the bar is pressed, so a user drag is not overwritten by
			// playback progress.
			if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * A no-argument Handler uses the constructing thread's looper, so the player must be built on
	 * the UI thread for the SeekBar updates to be legal.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			// A tick queued before stop() arrives after the player is gone.
			if (mediaPlayer == null)
				return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (videoPlayerListener != null) {
				videoPlayerListener.onPlaying(position, duration);
			}
			// A duration that is not positive would divide by zero or give a meaningless fraction,
			// so the bar is left unchanged.
			if (duration > 0) {
				// The product is computed in int. With max 100, position 30000 ms and duration
				// 120000 ms, this gives 25.
				skbProgress.setProgress(skbProgress.getMax() * position / duration);
			}
		};
	};

	public void resume() {
		mediaPlayer.start();
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerResume();
		}
	}

	/**
	 * prepare() is synchronous and blocks the calling thread until the source is ready. On success
	 * or on any of the three caught exceptions, the listener gets onVideoPLayerStart with the flag
	 * and either null or the exception.
	 */
	public void playUrl(String videoUrl) {
		boolean isSuccess = false;
		Exception e = null;
		try {
			mediaPlayer.reset(); // 当使用MediaPlayer播放一个URL的时候，需要网络权限
								 // <use-permission
								 // android:name="android.permission.INTERNET"/>
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.prepare();// 获取流文件的信息，需要访问网络，耗时操作应该放在分线程中执行。
			mediaPlayer.start();
			isSuccess = true;
		} catch (IllegalArgumentException |
				IllegalStateException |
				IOException e1) {
			e = e1;
		}
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerStart(isSuccess, e);
		}
	}

	/**
	 * Behaves like playUrl, but resolves the source through the given Context and Uri.
	 */
	public void playUri(Context context, Uri videoUri) {
		boolean isSuccess = false;
		Exception e = null;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, videoUri);
			mediaPlayer.prepare();// 获取流文件的信息，需要访问网络，耗时操作应该放在分线程中执行。
			mediaPlayer.start();
			isSuccess = true;
		} catch (IllegalArgumentException |
				IllegalStateException |
				IOException e1) {
			e = e1;
		}
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerStart(isSuccess, e);
		}
	}

	/**
	 * Unlike playUrl and playUri, this prepares the source without calling start.
	 */
	public void playFD(AssetFileDescriptor afd) {
		boolean isSuccess = false;
		Exception e = null;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			isSuccess = true;
		} catch (IllegalArgumentException |
				IllegalStateException |
				IOException e1) {
			e = e1;
		}
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerStart(isSuccess, e);
		}
	}

	public void pause() {
		mediaPlayer.pause();
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerPause();
		}
	}

	/**
	 * After this the player is null, so only a new surfaceCreated gives a usable player again.
	 */
	public void stop() {
		mTimerTask.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerStop();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		boolean isSuccess = false;
		// 为了可以播放视频或者使用Camera预览，我们需要指定其用于显示的SurfaceView
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			isSuccess = true;
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerCreate(isSuccess);
		}
		Log.e("mediaPlayer", "surface created");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.e("mediaPlayer", "surface changed");
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerChanged();
		}
	}

	/**
	 * Only notifies the listener; the player is released only in stop.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.e("mediaPlayer", "surface destroyed");
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerDestroy();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		if (videoPlayerListener != null) {
			// If the listener returns true, it receives onVideoSizeChanged, playback is not
			// started here and onVideoPLayerPrepared is not sent.
			if (videoPlayerListener.isVideoSizeWillChange(mp, videoWidth,
					videoHeight)) {
				// 尺寸将改变时交由监听器处理，不在此处开始播放
				videoPlayerListener.onVideoSizeChanged(mp, videoWidth,
						videoHeight);
				return;
			} else {
				videoPlayerListener.onVideoSizeWillNotChange(mp, videoWidth,
						videoHeight);
			}
		}
		// A zero width or height, as for audio-only media, skips the start.
		if (videoHeight != 0 && videoWidth != 0) {
			mp.start();
		}
		Log.e("mediaPlayer", "onPrepared");
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerCompletion();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// The buffering value is a percentage applied directly, so it lines up with playback
		// progress only when the bar's max is 100.
		skbProgress.setSecondaryProgress(bufferingProgress);
		int duration = mediaPlayer.getDuration();
		// This value is computed only for the log line below.
		int currentProgress = duration != 0 ? skbProgress.getMax()
				* mediaPlayer.getCurrentPosition() / duration : 0;
		Log.e(currentProgress + "% play", bufferingProgress + "% buffer");
		if (videoPlayerListener != null) {
			videoPlayerListener.onVideoPLayerBufferingUpdate(bufferingProgress);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

}
