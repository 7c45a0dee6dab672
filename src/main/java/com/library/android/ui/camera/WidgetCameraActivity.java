/*
 * Runs a camera screen that takes photos and records video through a BasicCameraView, keeping
 * every capture as a picture or video model in two lists. The view calls back into this activity
 * (onPictureTaken, onVideoTaking, onVideoTaken, onMediaRecorderStoped, onMediaRecorderUnstoped) to
 * store files, fill the models and update the counter button, the recording banner and the timer
 * text. The selection screen receives both lists and returns which entries stay; unselected files
 * are deleted and the kept ones go back to the caller under GRID_DATA_KEY, as the save menu action
 * also does. An orientation listener rotates the control icons, and leaving with captures asks for
 * confirmation and deletes every captured file.
 */
package com.library.android.ui.camera;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.android.ui.R;
import com.library.android.ui.camera.basic.BasicCameraListener;
import com.library.android.ui.camera.basic.BasicCameraView;
import com.library.android.ui.camera.model.WidgetPictureModel;
import com.library.android.ui.camera.model.WidgetVideoModel;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.utils.BasicConstants;
import com.library.android.widget.utils.WidgetCameraConstants;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.basic.WidgetImageUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.library.android.widget.utils.settings.WidgetDeviceUtils;
import com.library.android.widget.utils.settings.WidgetPermissionsChecker;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Set-up order is onCreate, then initView, then afterView; afterView hands this activity to the
 * camera view as its listener and starts the one-second timer behind the recording text.
 */
public class WidgetCameraActivity extends XActivity implements BasicCameraListener {
	
	public static final String CAMERA_MODEL_KEY = "camera_model_key";
	public static final String NEED_STREAM = "need_stream";
	public static final String GRID_DATA_KEY = "grid_data_key";
	/**
	 * Equal to RESULT_OK, so it is both the code expected from the selection screen and the code
	 * this activity returns to its caller.
	 */
	public static final int GRID_RESULT_CODE = Activity.RESULT_OK;
	/**
	 * Request code for the selection screen; onActivityResult handles only replies carrying it.
	 */
	public static final int GRID_REQUEST_CODE = 1010;

	/**
	 * The save menu listener compares the clicked view's id with this before building the result.
	 */
	private static final int SAVE_BTN_ID = R.id.saveTV;

	/**
	 * Created in onCreate, enabled in onResume and disabled in onPause and onDestroy.
	 */
	private MyOrientationEventListener mOrientationEventListener;
	protected BasicCameraView cameraView;

	//照相下管理部分的变量
	protected ImageView reviewTokenPictureIV;
	protected Button tokenPicturesBtn;
	protected Button takeVideoBtn;

	//拍照按钮这边的变量
	protected ImageView takePictureIV;
	protected Button takePictureBtn;

	// 记录此次录制的视频
	private boolean isInOneRecord = false;
	//视频数据模型
	private WidgetVideoModel currentVideoModel = null;
	//保存后返回的对象
	private ArrayList<WidgetPictureModel> pictureModelList = new ArrayList<WidgetPictureModel>();
	/**
	 * One entry per recording session, holding its recorded sections. Pictures and videos are
	 * counted together in the counter button text.
	 */
	private ArrayList<WidgetVideoModel> videoModelArrLst = new ArrayList<WidgetVideoModel>();

	protected LinearLayout videoRecordingLL;
	protected TextView videoRecordingTV;
	protected View videoRecordingV;
	protected ImageView focusImage;

	/**
	 * Plays the shutter sound before each picture and is released in onDestroy.
	 */
	private MediaPlayer mediaPlayer = null;

	//摄像机模式: 0 拍照和录像, 1 仅拍照, 2 拍照和录像
	private int cameraModel = CAMERA_MODE_DEFAULT;

	//秒表计时
	private int recordingSecond = 0;
	/**
	 * Ticks from afterView until finish whether or not a recording runs; each tick goes through
	 * handleProgress.
	 */
	private Timer mTimer = new Timer();
	protected TimerTask mTimerTask = null;

	// 录制计时Handler
	protected Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows the current count and then advances it, so recordingSecond always holds the
			// next value to show: after a reset to 0 the banner shows 00:00:00 and the count is
			// already 1.
			String timeStr = getString(R.string.recording_time_string, secondsToTimeStr(recordingSecond++));
			videoRecordingTV.setText(timeStr);
		}
	};
	
	/**
	 * Starts at 0, so a first reading that also gives rotation 0 triggers no icon animation.
	 */
	private int lastRotation = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every control with
		// findViewById.
		setContentView(R.layout.ui_activity_camera);
		initView();
		
		mediaPlayer = MediaPlayer.create(this, R.raw.camera_sound);
        try {
            // Any exception here is only printed, so screen set-up continues.
            mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
        }

		
		// Read before afterView, which passes the mode to the camera view and picks button
		// visibility from it.
		cameraModel = getIntent().getIntExtra(CAMERA_MODEL_KEY, CAMERA_MODE_DEFAULT);
		mOrientationEventListener = new MyOrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL);
		setKeepScreen(true);
		afterView();
	}

	/**
	 * Limits the camera view asks for; the size limit is also compared with free storage in
	 * onVideoTaken.
	 */
	@Override
	public int getVideoMaxDurationSec() {
		return WidgetCameraConstants.VIDEO_MAX_DURATION_SEC;
	}

	@Override
	public long getVideoMaxFileSizeByte() {
		return VIDEO_MAX_FILE_SIZE_BYTE;
	}

	@Override
	public Activity getDependOnActivity() {
		return this;
	}

	/**
	 * Makes the same choice as onBackPressed: true after showing the recording toast or the quit
	 * dialog, false when nothing has been captured.
	 */
	@Override
	public boolean basicCustomHomeBack() {
		if (cameraView.isRecording()) {
			WidgetDialogUtils.showToastText(this, getString(R.string.recording_over_string));
			return true;
		}else{
			if(pictureModelList.size()>0 || videoModelArrLst.size()>0){
				quitAlterDialog();
				return true;
			}else{
				return false;
			}
		}
	}

	@Override
	public void customBackClick() {

	}

	private void initView() {
		cameraView = (BasicCameraView) findViewById(R.id.cameraView);

		//照相下管理部分的变量
		reviewTokenPictureIV = (ImageView) findViewById(R.id.reviewTokenPictureIV);
		tokenPicturesBtn = (Button) findViewById(R.id.tokenPicturesBtn);
		takeVideoBtn = (Button) findViewById(R.id.takeVideoBtn);

		//拍照按钮这边的变量
		takePictureIV = (ImageView) findViewById(R.id.takePictureIV);
		takePictureBtn = (Button) findViewById(R.id.takePictureBtn);

		//视频录制用的
		videoRecordingLL = (LinearLayout) findViewById(R.id.videoRecordingLL);
		videoRecordingTV = (TextView) findViewById(R.id.videoRecordingTV);
		videoRecordingV = findViewById(R.id.videoRecordingV);

		focusImage = (ImageView) findViewById(R.id.focusImage);

		// Each button only forwards to its method; the recording checks live in those methods.
		tokenPicturesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tokenPictures();
			}
		});

		takePictureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		takeVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeVideo();
			}
		});
	}

	@Override
	public void customSettingsClick() {

	}

	@Override
	public void afterView() {
		cameraView.setCameraMode(cameraModel);
		cameraView.setCameraListener(this);

		// On each press the focus image is centred on the touch point and shrinks by 7 pixels per
		// side down to its own size. For a 40x40 image touched at (100,200) the first frame spans
		// 73..127 by 173..227 and the last 80..120 by 180..220. Returning true consumes every
		// touch event.
		cameraView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
					final float touchX = motionEvent.getX();
					final float touchY = motionEvent.getY();
					ValueAnimator tweenAnimator = ValueAnimator.ofInt(7, 0);
					tweenAnimator.setRepeatCount(0);
					final int imageWidth = focusImage.getWidth();
					final int imageHeight = focusImage.getHeight();
					tweenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							int progress = (int) valueAnimator.getAnimatedValue();
							focusImage.layout((int) (touchX - imageWidth / 2 - progress), (int) (touchY - imageHeight / 2 - progress), (int) (touchX + imageWidth / 2 + progress), (int) (touchY + imageHeight / 2 + progress));
						}
					});
					tweenAnimator.start();
				}
				return true;
			}
		});

		// Only picture mode hides the video button; video and default modes show both, and any
		// other value keeps the layout's visibility.
		switch (cameraModel) {
		case CAMERA_MODE_PICTURE:
			takePictureBtn.setVisibility(View.VISIBLE);
			takeVideoBtn.setVisibility(View.GONE);
			break;
		case CAMERA_MODE_VIDEO:
			takePictureBtn.setVisibility(View.VISIBLE);
			takeVideoBtn.setVisibility(View.VISIBLE);
			break;
		case CAMERA_MODE_DEFAULT:
			takePictureBtn.setVisibility(View.VISIBLE);
			takeVideoBtn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// The timer starts here and is cancelled only in finish through stopRecordingTimerTask.
		startRecordingTimerTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOrientationEventListener.enable();
		// The recording indicator's background must be an AnimationDrawable, or this cast fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) videoRecordingV.getBackground();
		animationDrawable.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOrientationEventListener.disable();
		// Leaving the screen ends any running recording; the recorder callbacks then finish or
		// discard its section.
		stopTakeVideo();
		AnimationDrawable animationDrawable = (AnimationDrawable) videoRecordingV.getBackground();
		animationDrawable.stop();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK reply from the selection screen is handled; data must then be non-null and
		// carry both lists.
		if (requestCode == GRID_REQUEST_CODE && resultCode == GRID_RESULT_CODE) {
			ArrayList<WidgetPictureModel> pictureRtnArrList = (ArrayList<WidgetPictureModel>) data.getSerializableExtra("grid_data_pic_key");
			ArrayList<WidgetVideoModel> videoRtnArrList = (ArrayList<WidgetVideoModel>) data.getSerializableExtra("grid_data_video_key");

			ArrayList<Serializable> finalArrLst = new ArrayList<Serializable>();//为了返回结果

			// Reuses the intent that started this activity, so the caller gets its own extras back
			// plus GRID_DATA_KEY.
			Intent result = this.getIntent();

			// Kept pictures are added before kept videos; every unselected entry has its files
			// deleted from storage.
			for (WidgetPictureModel nextP : pictureRtnArrList){
				if (!nextP.isSelected()){
					deletePicFile(nextP);
				}else{
					finalArrLst.add(nextP);
				}
			}

			for (WidgetVideoModel nextV : videoRtnArrList){
				if (!nextV.isSelected()){
					deleteVideoFile(nextV);
				}else{
					finalArrLst.add(nextV);
				}
			}
			result.putExtra(GRID_DATA_KEY, finalArrLst);
			
			setResult(GRID_RESULT_CODE, result);
			finish();
		}
	}

	/**
	 * Deletes the original image and the two companion files whose paths setFileEndWith derives
	 * with the suffixes compress and thumbnail.
	 */
	private void deletePicFile(WidgetPictureModel pMode){
		WidgetFileUtils.deleteDir(new File(pMode.getPath()));
		WidgetFileUtils.deleteDir(new File(WidgetFileUtils.setFileEndWith(pMode.getPath(), "compress")));
		WidgetFileUtils.deleteDir(new File(WidgetFileUtils.setFileEndWith(pMode.getPath(), "thumbnail")));
	}

	/**
	 * A video's own path equals its first section's path, set in onMediaRecorderStoped, so the
	 * section loop also removes that file.
	 */
	private void deleteVideoFile(WidgetVideoModel vMode){
		WidgetFileUtils.deleteDir(new File(vMode.getThumbPath()));
		for (WidgetVideoModel nextSec : vMode.getSectionVideoes()){
			WidgetFileUtils.deleteDir(new File(nextSec.getPath()));
		}
	}

	/**
	 * Deletes the files of every capture in both lists; used only when the user confirms leaving.
	 */
	private void deleteFilesAnyWay(){
		for (WidgetPictureModel nextP : pictureModelList){
			deletePicFile(nextP);
		}

		for (WidgetVideoModel nextV : videoModelArrLst){
			deleteVideoFile(nextV);
		}
	}

	/**
	 * Ends any recording and releases recorder and camera before the timer task is cancelled and
	 * the activity closes.
	 */
	@Override
	public void finish() {
		if (cameraView.isRecording()) {
			cameraView.stopTakeVideo();
		}
		cameraView.releaseTakeVideo();
		cameraView.cameraReleased();

		stopRecordingTimerTask();

		super.finish();
	}

	/**
	 * Repeats the camera release for destruction that does not pass through finish.
	 */
	@Override
	protected void onDestroy() {
		mediaPlayer.release();

		if (cameraView.isRecording()) {
			cameraView.stopTakeVideo();
		}
		cameraView.releaseTakeVideo();
		cameraView.cameraReleased();
		

		mOrientationEventListener.disable();

		super.onDestroy();
	}

	/**
	 * During a recording back only shows a toast; with captures it asks first; otherwise default
	 * back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (cameraView.isRecording()) {
			WidgetDialogUtils.showToastText(this, getString(R.string.recording_over_string));
		}else{
			if(pictureModelList.size()>0 || videoModelArrLst.size()>0){
				quitAlterDialog();
			}else{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on every prepare call, holding one always-shown item whose action
		// view carries the save label.
		menu.clear();
		MenuItem save = menu.add("");
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		save.setActionView(R.layout.ui_camera_menu);
		View ab_layout = save.getActionView();
		TextView saveTV = (TextView) ab_layout.findViewById(R.id.saveTV);
		saveTV.setOnClickListener(new MenuSaveOnClickListener());
		return true;
	}
	
	private class MenuSaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == SAVE_BTN_ID) {
				// Disabled at once so a double tap cannot set the result twice; it is re-enabled
				// only when a recording blocks the save.
				v.setEnabled(false);
				
				if (cameraView.isRecording()) {
					WidgetDialogUtils.showToastText(WidgetCameraActivity.this, getString(R.string.recording_over_string));
					v.setEnabled(true);
					return;
				}
				
				Intent result = new Intent();
				// NEED_STREAM is copied from the starting intent, false when absent, and pictures
				// precede videos in the list.
				result.putExtra(NEED_STREAM, getIntent().getBooleanExtra(NEED_STREAM, false));
				ArrayList<Serializable> finalArrLst = new ArrayList<Serializable>();
				finalArrLst.addAll(pictureModelList);
				finalArrLst.addAll(videoModelArrLst);
				result.putExtra(GRID_DATA_KEY, finalArrLst);
				
				setResult(GRID_RESULT_CODE, result);
				finish();
			}
		}
	}

	@Override public boolean onPictureTaken(byte[] bytes) {
		// Without write permission nothing is stored and false goes back to the camera view.
		if(WidgetPermissionsChecker.lacksPermissions(WidgetCameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			WidgetDialogUtils.showToastText(WidgetCameraActivity.this, "您已取消文件权限，请手动开启文件权限");
			return false;
		}

		// The file is named by the current time in milliseconds plus .jpg inside the cache
		// directory for PICS_DIR.
		File dirFile = WidgetFileUtils.getOwnCacheDirectory(this, WidgetConfigProperties.PICS_DIR);

		StringBuilder pathBuilder = new StringBuilder(dirFile.getAbsolutePath());
		pathBuilder.append("/");
		pathBuilder.append(new Date().getTime());
		pathBuilder.append(".");
		pathBuilder.append("jpg");
		final String path = pathBuilder.toString();
		if (!WidgetFileUtils.writeFileTo(bytes, path)) {
			WidgetDialogUtils.showToastText(this, "照片保存失败！");
			return false;
		} else {
			// Posted to the calling thread's Looper, so the image processing runs after this
			// callback has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					WidgetImageUtils.pictureFactory(path);
				}
			});

			File baseFile = new File(path);
			WidgetPictureModel pEntryBean = new WidgetPictureModel();
			pEntryBean.setPath(baseFile.getPath());
			pEntryBean.setFileName(baseFile.getName());
			pEntryBean.setFileLength(baseFile.length());
			pEntryBean.setSelected(true);
			// 图片
			pEntryBean.setType(WidgetCameraConstants.FILE_TYPE_PIC);

			pictureModelList.add(pEntryBean);

			// The counter shows pictures plus videos, e.g. 3 pictures and 1 video give 4.
			tokenPicturesBtn.setText(getResources().getString(R.string.pic_count, pictureModelList.size()+videoModelArrLst.size()));

			WidgetDialogUtils.showToastText(this, "拍照成功！");

			return true;
		}
	}

	@Override
	public String getVideoPath() {
		return WidgetConfigProperties.MEDIAS_DIR;
	}

	@Override public void onVideoTaking() {
		// startTakeVideo clears isInOneRecord, so each new recording appends exactly one fresh
		// model here, however often this callback repeats.
		if (!isInOneRecord) {
			
			isInOneRecord = true;
			WidgetDialogUtils.showToastText(this, "成功开启录制");
			
			currentVideoModel = new WidgetVideoModel();
			currentVideoModel.setSelected(true);
			// 视频
			currentVideoModel.setType(WidgetCameraConstants.FILE_TYPE_VIDEO);

			videoModelArrLst.add(currentVideoModel);

			videoRecordingLL.setVisibility(View.VISIBLE);
			takeVideoBtn.setBackgroundResource(R.drawable.ui_camera_video_stop_btn);

			recordingSecond = 0;
			String timeStr = getString(R.string.recording_time_string, secondsToTimeStr(recordingSecond++));

			videoRecordingTV.setText(timeStr);
		}
		// Re-enables the button that takeVideo disabled.
		takeVideoBtn.setClickable(true);
		WidgetLogger.w(TAG, "takeVideoBtn为true在onVideoTaking()");
        WidgetLogger.w(TAG, "成功开启录制");
	}

	/**
	 * No model exists for a failed start, since models are created only in onVideoTaking; only the
	 * button is restored.
	 */
	@Override public void onVideoFailureTaking(Exception error) {
		takeVideoBtn.setClickable(true);
		WidgetLogger.w(TAG, "takeVideoBtn为true在onVideoFailureTaking(Exception error)");
		WidgetDialogUtils.showToastText(this, "失败开启录制");
        WidgetLogger.w(TAG, "失败开启录制");
	}

	@Override public boolean onVideoTaken(String writeFilePath) {
		if(WidgetPermissionsChecker.lacksPermissions(WidgetCameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			WidgetDialogUtils.showToastText(WidgetCameraActivity.this, "您已取消文件权限，请手动开启文件权限");
			return false;
		}
		
		File bufFile = new File(writeFilePath);
		
		if (bufFile.exists()) {
            WidgetLogger.w(TAG, "保存地址" + writeFilePath);
			WidgetVideoModel videoBufModel = new WidgetVideoModel();
			videoBufModel.setPath(bufFile.getPath());
			videoBufModel.setFileName(bufFile.getName());
			videoBufModel.setFileLength(bufFile.length());
			videoBufModel.setSelected(true);
			// 视频
			videoBufModel.setType(WidgetCameraConstants.FILE_TYPE_VIDEO);

			// currentVideoModel must already exist, i.e. onVideoTaking ran for this recording.
			currentVideoModel.getSectionVideoes().add(videoBufModel);
			
			// 如果空间不够用停止录制：此处已在停止录制之中（onVideoTaken 只由停止调用），
			// 随后的 onMediaRecorderStoped 收好这段视频
			if(WidgetDeviceUtils.getAvailableExternalMemorySize() <= getVideoMaxFileSizeByte()){
				WidgetDialogUtils.showAlert(this, "视频录制", "存储空间不足，已停止录制。");
			}
			takeVideoBtn.setClickable(true);
            WidgetLogger.w(TAG, "takeVideoBtn为true在onVideoTaken(String path)");
			// Both branches return false; the button is re-enabled only when the recorded file
			// exists.
			return false;
		} else {
			return false;
		}
	}

	@Override public void onVideoUntaken(Exception error) {

	}

	/**
	 * Finalises the current recording from its first section, which must exist or get(0) throws.
	 */
	@Override public void onMediaRecorderStoped() {
        WidgetLogger.w(TAG, "录制了" + recordingSecond + "秒,stopTakeVideo之后");
        WidgetLogger.w(TAG, "录制了" + recordingSecond + "秒,stopTakeVideo之后");
		File firstSection = new File(currentVideoModel.getSectionVideoes().get(0).getPath());
		
		if (firstSection.exists()) {
			currentVideoModel.setSelected(true);
			currentVideoModel.setFileName(firstSection.getName());
			currentVideoModel.setFileLength(firstSection.length());
			currentVideoModel.setPath(firstSection.getPath());
			// 视频
			currentVideoModel.setType(WidgetCameraConstants.FILE_TYPE_VIDEO);

			// The model's name, length and path come from the first section, and its thumbnail is
			// generated from that path.
			currentVideoModel.setThumbPath(getThumbnailPath(currentVideoModel.getPath()));

			// The record state is cleared only when the first section's file exists.
			isInOneRecord = false;
			currentVideoModel = null;
			
			takeVideoBtn.setBackgroundResource(R.drawable.ui_camera_video_start_btn);
			videoRecordingLL.setVisibility(View.GONE);
	
			tokenPicturesBtn.setText(getResources().getString(R.string.pic_count, pictureModelList.size()+videoModelArrLst.size()));
		}
	}

	// 为了停止的时候把以前的废弃的部分
	@Override
	public void onMediaRecorderUnstoped() {
		// Drops the last section, the one whose stop failed; if none remain, the last video entry,
		// which is this model because onVideoTaking appended it last, is removed. For a first
		// recording with one section the list becomes empty and the counter drops by one.
		int size = currentVideoModel.getSectionVideoes().size();
		if (size > 0) {
			currentVideoModel.getSectionVideoes().remove(currentVideoModel.getSectionVideoes().size() - 1);
		}

		if (currentVideoModel.getSectionVideoes().size() < 1) {
			videoModelArrLst.remove(videoModelArrLst.size() - 1);
		}
		isInOneRecord = false;
		currentVideoModel = null;

		takeVideoBtn.setBackgroundResource(R.drawable.ui_camera_video_start_btn);
		videoRecordingLL.setVisibility(View.GONE);

		tokenPicturesBtn.setText(getResources().getString(R.string.pic_count, pictureModelList.size()+videoModelArrLst.size()));
	}

	/**
	 * A lost preview surface ends any running recording.
	 */
	@Override public void onSurfaceDestory() {
		if (cameraView.isRecording()) {
			cameraView.stopTakeVideo();
		}
	}

	private void startTakeVideo() {
		if (!cameraView.isRecording()) {
            WidgetLogger.w(TAG, "startTakeVideo之后");
            // Cleared so onVideoTaking creates a new model for this recording.
            isInOneRecord = false;
			cameraView.startTakeVideo();
			recordingSecond = 0;
			// The banner and stop icon switch before onVideoTaking confirms the start.
			String timeStr = getString(R.string.recording_time_string, secondsToTimeStr(recordingSecond++));
			videoRecordingTV.setText(timeStr);
			takeVideoBtn.setBackgroundResource(R.drawable.ui_camera_video_stop_btn);
			videoRecordingLL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when idle, which lets onPause call it unconditionally.
	 */
	private void stopTakeVideo() {
		if (cameraView.isRecording()) {
			cameraView.stopTakeVideo();
		}
	}
	
	private String getThumbnailPath(String videoPath) {
		
		return WidgetImageUtils.getThumbnailOfVideo(this, videoPath
				, BasicConstants.BITMAP_THUMBNAIL_WIDTH, BasicConstants.BITMAP_THUMBNAIL_HEIGHT);
	}

	/**
	 * Refused during recording; otherwise the shutter sound plays and the result arrives through
	 * onPictureTaken.
	 */
	protected void takePicture() {
		if(cameraView.isRecording()){
			WidgetDialogUtils.showToastText(WidgetCameraActivity.this, "正在录像中，请先结束录像，在执行此操作");
		}else{
			mediaPlayer.start();

			cameraView.takePicture();	
		}

	}

	protected void takeVideo() {
		// Disabled until a recorder callback or the early return re-enables it, so fast taps
		// cannot start or stop twice.
		takeVideoBtn.setClickable(false);
		WidgetLogger.w(TAG, "takeVideoBtn为false在takeVideoBtn()");
		if (cameraView.isRecording()) {
			// 判断是否够最小5秒钟，不够的话不允许停止
			if(recordingSecond<5){
                WidgetLogger.w(TAG, "stopTakeVideo不到5秒");
				takeVideoBtn.setClickable(true);
				WidgetLogger.w(TAG, "takeVideoBtn为true在takeVideoBtn()");
				return;
			}else{
				// When stopping, the button stays disabled until onVideoTaken finds the recorded
				// file.
				stopTakeVideo();
			}
		} else {
			startTakeVideo();
		}
	}

	/**
	 * Opens the selection screen with both lists; its reply is handled in onActivityResult.
	 */
	protected void tokenPictures() {
		if(cameraView.isRecording()){
			WidgetDialogUtils.showToastText(this, getString(R.string.recording_over_string));
		}else{
			Intent selectCamera = new Intent();
			selectCamera.setClass(WidgetCameraActivity.this, WidgetPicSelectActivity.class);
			//带来的参数
			selectCamera.putExtra("grid_data_pic_key", pictureModelList);
			selectCamera.putExtra("grid_data_video_key", videoModelArrLst);

			startActivityForResult(selectCamera, GRID_REQUEST_CODE);
		}
	}

	private class MyOrientationEventListener extends OrientationEventListener {
		/**
		 * One CameraInfo is refilled on every event instead of being allocated each time.
		 */
		private Camera.CameraInfo info = new Camera.CameraInfo();
		
		public MyOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}
		
		@Override
		public void onOrientationChanged(int orientation) {
			// Reported when the device lies flat; no rotation is derived then.
			if (orientation == ORIENTATION_UNKNOWN) return;
			
			Camera.getCameraInfo(cameraView.getCameraId(), info);
			// Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, 330 gives 360, which
			// the modulo below turns back into range.
			orientation = (orientation + 45) / 90 * 90;
			int rotation = 0;
			// For a sensor orientation of 90 and device angle 90, a back camera gives (90+90)%360
			// = 180; a front camera with sensor 270 gives (270-90+360)%360 = 180.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				rotation = (info.orientation - orientation + 360) % 360;
			} else {  // back-facing camera
				rotation = (info.orientation + orientation) % 360;
			}
			
			// Only a change reaches the camera view and the icons, so each step animates once.
			if (lastRotation != rotation) {
				lastRotation = rotation;
				cameraView.setCameraRotationNotify(rotation);
				
				rotationNotify(rotation);
			}
		}
	}
	
	private void rotationNotify(int rotation) {
        WidgetLogger.w(TAG, "旋转来了，他是：" + rotation);
		// Swaps 0 with 90 and 180 with 270 to get the icon angle; any other value is used
		// unchanged.
		switch (rotation) {
			case 0:
				rotation = 90;
				break;
			case 90:
				rotation = 0;
				break;
			case 180:
				rotation = 270;
				break;
			case 270:
				rotation = 180;
				break;
		}
		
		// Each icon rotates from 0 to the new angle; in picture mode the video button is left
		// alone.
		reviewTokenPictureIV.clearAnimation();
		reviewTokenPictureIV.startAnimation(getRotateAnimation(rotation));
		
		// 仅拍照模式下不旋转录像按钮
		if (cameraModel != CAMERA_MODE_PICTURE) {
			takeVideoBtn.clearAnimation();
			takeVideoBtn.startAnimation(getRotateAnimation(rotation));
		}
		
		takePictureIV.clearAnimation();
		takePictureIV.startAnimation(getRotateAnimation(rotation));
	}
	
	private RotateAnimation getRotateAnimation(int rotation) {
		float fromDegrees = 0f;
		// Rotates about the view's centre over 300 ms.
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, rotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		// A repeat count of 1 plays the turn twice; fill-after then holds the final angle.
		rotateAnimation.setRepeatCount(1);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setStartOffset(0);
		return rotateAnimation;
	}

	/**
	 * Confirming calls quitAnyWay; cancelling only closes the dialog.
	 */
	private void quitAlterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统消息")
				.setMessage("您确定要离开此页面吗？")
				.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						quitAnyWay();
					}
				})
				.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * All captured files are deleted and no result is set, so the caller gets the default
	 * cancelled result.
	 */
	private void quitAnyWay(){
		deleteFilesAnyWay();
		finish();
	}
	
	// 开始计时
	protected void startRecordingTimerTask() {
		String timeStr = getString(R.string.recording_time_string, secondsToTimeStr(recordingSecond));
		videoRecordingTV.setText(timeStr);
		mTimerTask = new RecordingTimerTask();
		// First tick at once, then every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);
	}
	
	// 停止计时
	protected void stopRecordingTimerTask() {
		// Requires startRecordingTimerTask to have run, since mTimerTask is dereferenced without a
		// check.
		mTimerTask.cancel();
		mTimerTask = null;
		String timeStr = getString(R.string.recording_time_string, secondsToTimeStr(recordingSecond));
		videoRecordingTV.setText(timeStr);
	}
	
	protected class RecordingTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts a message and handleProgress
			// updates the text.
			handleProgress.sendEmptyMessage(0);
		}
	};
	
	/**
	 * 00:00:00
	 */
	public static String secondsToTimeStr(long seconds) {
		// For 3725 seconds: hour 1, minute 2, second 5, giving 01:02:05; hours are not capped, so
		// 360000 gives 100:00:00.
		long hour = seconds / 3600L;
		long minute = (seconds % 3600L) / 60L;
		long second = (seconds % 3600L) % 60L;
		return numberToTime(hour) + ":" + numberToTime(minute) + ":" + numberToTime(second);
	}

	public static String numberToTime(long number) {
		String timeStr = String.valueOf(number);
		// Only one-character values get a leading zero; longer ones pass through unchanged.
		if (timeStr.length() == 1) {
			return "0" + timeStr;
		} else {
			return timeStr;
		}
	}
}
