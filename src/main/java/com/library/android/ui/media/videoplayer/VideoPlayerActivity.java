/*
 * Full-screen activity that plays one video, chosen by intent extras, through a CoreVideoPlayer
 * and shows its state in an overlay of controls. onCreate binds the views, reads the source type
 * and MediaModel, then wires the listeners and creates the player. The player reports back through
 * the CoreVideoPlayerListener methods: these start loading by source type, update the time labels
 * on each tick, turn the screen to match the video's shape and show the replay button at the end.
 * A tap on the surface shows the overlay, and onPlaying hides it again after controllerHideSec
 * seconds of playback. Seeking goes from the seek bar listener straight to the underlying
 * MediaPlayer, with a progress dialog shown until onSeekComplete.
 */
package com.library.android.ui.media.videoplayer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.library.android.ui.R;
import com.library.android.ui.media.model.MediaModel;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 视频播放控制界面
 */
public class VideoPlayerActivity extends XActivity implements CoreVideoPlayerListener{

	/**
	 * Log tag used by the error and size messages below.
	 */
	private static String TAG = VideoPlayerActivity.class.getSimpleName();

	/**
	 * 多媒体类型:URI
	 */
	public static final int MEDIA_SOURCE_MODEL_URI = 0;
	/**
	 * 多媒体类型:AFD文本
	 */
	public static final int MEDIA_SOURCE_MODEL_AFD = 1;
	/**
	 * 多媒体类型:网络访问<br>
	 */
	public static final int MEDIA_SOURCE_MODEL_URL = 2;

	/** 传参上一个视频资源来源类型标识 */
	public static final String VIDEO_SOURCE_MODEL_KEY = "video_source_model_key";

	/** 传参上一个视频标识 */
	public static final String VIDEO_MODEL_KEY = "video_model_key";

	/** 视频资源来源类型*/
	private int videoSourceModel = MEDIA_SOURCE_MODEL_URL;
	/** 视频文件对象*/
	private MediaModel videoModel;

	/** 进度条上的文字提示 */
	protected TextView durationTV;
	
	/** 视频提示 */
	protected TextView videoTitleTV;

	/** 视频总时长 */
	protected TextView timeTV;
	
	/** 上方控制提示 */
	protected LinearLayout ll_ctl_top;
	
	/** 底部控制提示 */
	protected LinearLayout ll_ctl_bottom;

	/**
	 * Frame holding the control overlay; surfaceView() shows it and hideControllerFL hides it once
	 * playback has moved on far enough.
	 */
	protected FrameLayout controllerFL;

	/** 播放、暂停按钮 */
	protected CheckBox pauseResumeCB;

	/** 播放器界面 */
	protected SurfaceView surfaceView;

	/** 播放进度 */
	protected SeekBar skbProgress;

	/** 音量调节 */
	protected SeekBar volumeSB;

	/** 播放进度提示 */
	protected TextView timeDurationTV;

	/** 回退按钮 */
	protected Button backQuitBtn;

	/** 重播 */
	protected Button replayBtn;

	/** 动态核心播放器 */
	protected CoreVideoPlayer player;

	/** 总时长 */
	private int durationMS = 0;
	
	/** 控制界面自动消失时长*/
	private int controllerHideSec = 10;
	
	/** 视频当前播放时长*/
	private int videoCurrentPosition = 0;
	
	/** 控制界面显示时长*/
	private int videoControlPosition = 0;

	/**
	 * Order matters: views must be bound before afterView wires listeners to them, and the extras
	 * must be read first because afterViews decides from videoModel whether to build a player. A
	 * missing source-type extra falls back to MEDIA_SOURCE_MODEL_URL.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ui_video_activity);
		viewById();
		Intent intent = getIntent();
		videoSourceModel = intent.getIntExtra(VIDEO_SOURCE_MODEL_KEY, MEDIA_SOURCE_MODEL_URL);
		videoModel = (MediaModel)intent.getSerializableExtra(VIDEO_MODEL_KEY);
		afterView();
	}

	@Override
	public void afterView() {
		afterViews();
	}
	
	/**
	 * player stays null when no MediaModel was passed, hence the null check before stopping it.
	 */
	@Override
	protected void onDestroy() {
		if (player != null)
			player.stop();
		super.onDestroy();
	}

	protected void viewById(){
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		controllerFL = (FrameLayout) findViewById(R.id.controllerFL);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		pauseResumeCB = (CheckBox) findViewById(R.id.pauseResumeCB);
		timeTV = (TextView) findViewById(R.id.timeTV);
		durationTV = (TextView) findViewById(R.id.durationTV);
		ll_ctl_top  = (LinearLayout) findViewById(R.id.ll_control_top);
		ll_ctl_bottom  = (LinearLayout) findViewById(R.id.ll_control_bottom);
		videoTitleTV = (TextView) findViewById(R.id.videoTitleTV);
		volumeSB = (SeekBar) findViewById(R.id.volumeSB);
		replayBtn = (Button) findViewById(R.id.replayBtn);
		backQuitBtn = (Button) findViewById(R.id.backQuitBtn);
	}

	/** 初始化界面 */
	protected void afterViews() {
		// One listener instance serves all four clickable views and dispatches by view id.
		ViewsOnClickControlListener onClicker = new ViewsOnClickControlListener();
		backQuitBtn.setOnClickListener(onClicker);
		replayBtn.setOnClickListener(onClicker);
		pauseResumeCB.setOnClickListener(onClicker);
		surfaceView.setOnClickListener(onClicker);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// With no model the player is never created, so the callbacks below never fire; the
		// dialog's button closes the activity.
		if(videoModel!=null){
			player = new CoreVideoPlayer(surfaceView, skbProgress, this);
			videoTitleTV.setText(getString(R.string.core_video_activity_video_title_tv, videoModel.getName()));
		}else{
			new AlertDialog.Builder(this)
			.setTitle("播放失败")
			.setMessage("该音视频地址不存在")
			.setPositiveButton("确  定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					}).create().show();
		}
	}

	/**
	 * Listener callback that starts loading. The spinner shown here is cleared by hideProgress in
	 * onVideoPLayerStart or onVideoPLayerPrepared. Only the URL and URI source types start
	 * anything; MEDIA_SOURCE_MODEL_AFD and any other value fall to default, so nothing plays.
	 */
	@Override
	public void onVideoPLayerCreate(boolean isSuccess) {
		WidgetDialogUtils.showProgress(this, "资源加载中。。。");
		switch (videoSourceModel) {
			case MEDIA_SOURCE_MODEL_URL:
				player.playUrl(videoModel.getUrl());
				break;
			case MEDIA_SOURCE_MODEL_URI:
				player.playUri(this, Uri.fromFile(new File(videoModel.getFilePath())));
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the play/pause box to match the real state, so a failed start leaves it unchecked. An
	 * IOException gets the "cannot access" toast, and every other failure gets the format toast.
	 * The spinner is hidden on both paths.
	 */
	@Override
	public void onVideoPLayerStart(boolean startSuccess, Exception e) {
		if (startSuccess) {
			pauseResumeCB.setChecked(true);
		} else {
			pauseResumeCB.setChecked(false);
			if (e instanceof IOException) {
				WidgetDialogUtils.showToastText(this, "多媒体文件无法访问");
			} else if (e instanceof IllegalStateException) {
				WidgetDialogUtils.showToastText(this, "多媒体文件格式不能播放");
			} else {
				WidgetDialogUtils.showToastText(this, "多媒体文件格式不能播放");
			}
			WidgetLogger.e(TAG, e);
		}
		WidgetDialogUtils.hideProgress();
	}

	@Override
	public void onVideoPLayerPrepared() {
		WidgetDialogUtils.hideProgress();
	}

	@Override
	public void onVideoPLayerPause() {
	}

	@Override
	public void onVideoPLayerResume() {
	}

	/**
	 * At the end the overlay frame stays visible but its top and bottom bars are hidden, leaving
	 * only the replay button, and the seek bar is pushed to 100.
	 */
	@Override
	public void onVideoPLayerCompletion() {
		controllerFL.setVisibility(View.VISIBLE);
		ll_ctl_top.setVisibility(View.INVISIBLE);
		ll_ctl_bottom.setVisibility(View.INVISIBLE);
		replayBtn.setVisibility(View.VISIBLE);
		skbProgress.setProgress(100);
	}

	@Override
	public void onVideoPLayerStop() {
	}

	/**
	 * Called on each playback tick. Example: positionMS 65400 and totalMS 125000 give the labels
	 * "00:01:05" and "00:02:05", and 65 is passed to the auto-hide check.
	 */
	@Override
	public void onPlaying(int positionMS, int totalMS) {
		durationMS = totalMS;
		dismissProgress();
		// The callback delivers milliseconds; dividing by 1000 gives seconds, which the auto-hide
		// counter and the time labels both use.
		videoCurrentPosition = positionMS/1000;
		hideControllerFL(videoCurrentPosition);
		durationTV.setText(VideoPlayerActivity.secondsToTimeStr(videoCurrentPosition));
		timeTV.setText(VideoPlayerActivity.secondsToTimeStr(totalMS / 1000));
	}

	@Override
	public void onVideoPLayerDestroy() {
	}

	@Override
	public void onVideoPLayerChanged() {
	}

	@Override
	public void onVideoPLayerBufferingUpdate(int percent) {
	}

	/**
	 * The decision uses the player's own video dimensions, not the parameters, which only guard
	 * against zero. Wider than tall means landscape; square or taller means portrait. The current
	 * request is checked first, so an orientation is requested only when it differs.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0) {
			WidgetLogger.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		WidgetLogger.d(TAG, "onVideoSizeChanged width:" + width + " height:" + height);
		if (mp.getVideoWidth() > mp.getVideoHeight()) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public boolean isVideoSizeWillChange(MediaPlayer mp, int width, int height) {
		// Uses the same width/height rule as onVideoSizeChanged; the two must stay in agreement,
		// or a change will be reported that never happens. Like there, a zero dimension (audio, or
		// not yet sized) changes nothing.
		if (width == 0 || height == 0) {
			return false;
		}
		if (mp.getVideoWidth() > mp.getVideoHeight()) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				return true;
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				return true;
			}
		}
		// Reached when the requested orientation already matches the video's shape.
		return false;
	}

	@Override
	public void onVideoSizeWillNotChange(MediaPlayer mp, int width, int height) {
		
	}
	
	/**
	 * Stops playback before finishing, just as onDestroy does.
	 */
	protected void backQuitBtn(){
		if (player != null)
			player.stop();
		finish();
	}

	/**
	 * Rewinds the bar, resumes playback and brings back the full overlay that
	 * onVideoPLayerCompletion had reduced to the replay button.
	 */
	protected void replayBtn(){
		skbProgress.setProgress(0);
		player.resume();
		replayBtn.setVisibility(View.GONE);
		controllerFL.setVisibility(View.VISIBLE);
		ll_ctl_top.setVisibility(View.VISIBLE);
		ll_ctl_bottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A CheckBox toggles itself before its click listener runs, so an unchecked box here means the
	 * user has just paused.
	 */
	protected void pauseResumeFL(){
		if (!pauseResumeCB.isChecked()) {
			player.pause();
		} else {
			player.resume();
		}
	}
	
	/**
	 * Records the second at which the overlay was shown; hideControllerFL counts the auto-hide
	 * delay from this point.
	 */
	protected void surfaceView(){
		controllerFL.setVisibility(View.VISIBLE);
		videoControlPosition = videoCurrentPosition;
	}

	/** 传递参数的监听类 */
	private class ViewsOnClickControlListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.surfaceView) {
				surfaceView();
			} else if (v.getId() == R.id.backQuitBtn) {
				backQuitBtn();
			} else if (v.getId() == R.id.replayBtn) {
				replayBtn();
			} else if (v.getId() == R.id.pauseResumeCB) {
				pauseResumeFL();
			}
		}
	}

	/** 视频seek事件 */
	private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in milliseconds, computed on each change but only applied when the touch
		 * ends.
		 */
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Maps bar units to media time. Example: with max 100, progress 50 and a 120000 ms
			// duration, the target is 60000 ms.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
			// Resumes only when some code has put a tag on the seek bar, also hiding the replay
			// button.
			if (skbProgress.getTag() != null) {
				replayBtn.setVisibility(View.INVISIBLE);
				player.resume();
			}
			// This dialog stays up until onSeekComplete or the next onPlaying tick dismisses it.
			showProgress();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Closes the dialog opened when a seek began.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		dismissProgress();
	}

	@Override
	public void customBackClick() {}

	@Override
	public void customSettingsClick() {}

	/** 展示进度条 */
	public void showProgress() {
		// Attaches the dialog to whichever activity the stack manager reports as current, and
		// keeps it in dialog for dismissProgress.
		dialog = WidgetDialogUtils.showProgress(ActivityStackManager.getCurrentContainer().getCurrentActivity());
	}

	/** 关闭进度条 */
	public void dismissProgress() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** 隐藏操作条 */
	private void hideControllerFL(int positionSeconds) {
		// Example: with controllerHideSec 10, a tap at second 25 keeps the overlay until second
		// 35. Before any tap, videoControlPosition is 0, so the overlay hides at second 10.
		if(positionSeconds - videoControlPosition >= controllerHideSec){
			if(controllerFL.getVisibility() == View.VISIBLE){
				controllerFL.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** 进度秒数转换成时间格式 */
	public static String secondsToTimeStr(long time) {
		// Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as "01:02:05".
		long hour = time / 3600;
		long minutes = (time % 3600) / 60;
		long seconds = time % 60;
		return numberToTime(hour) + ":" + numberToTime(minutes) + ":" + numberToTime(seconds);
	}

	/** 数字转换成秒位 */
	public static String numberToTime(long number) {
		String numberStr = String.valueOf(number);
		// Only single digits are padded, so 7 becomes "07" while 12 or 100 stay as they are.
		if (numberStr.length() == 1) {
			numberStr = "0" + numberStr;
		}
		return numberStr;
	}

	/** 加载进度条 */
	private ProgressDialog dialog;
}
