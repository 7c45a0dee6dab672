/*
 * A SurfaceView that opens a camera through the legacy android.hardware.Camera API, shows its
 * preview, takes pictures, and records video with MediaRecorder, reporting each result to a
 * BasicCameraListener. The surface callbacks drive the camera's lifecycle: creation opens camera
 * 0, a size change restarts the preview, and destruction releases the camera. Opening a camera
 * reads its supported lists, fills cameraParameters according to cameraMode, and applies them in
 * one step. A picture goes from takePicture, through an optional autofocus, to onPictureTaken. A
 * recording unlocks the camera into a temp file until stopMediaRecorder renames that file and
 * locks the camera again, and onInfo rolls over to a new file whenever a limit is reached. The
 * listener must be set before the surface is created, because getActivity and every result
 * callback go through it.
 */
package com.library.android.ui.camera.basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.library.android.widget.utils.settings.WidgetDiptoPxUtils;
import com.library.android.widget.utils.settings.WidgetPermissionsChecker;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BasicCameraView extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PictureCallback, Camera.AutoFocusCallback,
		Camera.ShutterCallback, MediaRecorder.OnInfoListener {
	private String TAG = getClass().getSimpleName();

	/**
	 * Id of the open camera, set only after Camera.open succeeds; recording also uses it to pick
	 * the CamcorderProfile and the sensor orientation.
	 */
	private int cameraId;
	private int cameraNumber;
	/**
	 * Chooses which configuration steps run when a camera opens, so a change takes effect only at
	 * the next open.
	 */
	private int cameraMode = BasicCameraListener.CAMERA_MODE_PICTURE;
	private String savePath;
	private String fileName;
	private String fileSuffix;
	/**
	 * Cleared when a capture starts and set again in onPictureTaken, so takePicture calls made
	 * during a capture are dropped.
	 */
	private boolean cameraIsIdle = true;
	private Camera camera;
	private BasicCameraListener cameraListener;
	private SurfaceHolder holder;
	/**
	 * When true, takePicture focuses first and the shot is taken from onAutoFocus.
	 */
	private boolean focusedTaking;
	private List<Camera.Size> cameraVideoSizes;
	private List<Camera.Size> cameraPictureSizes;
	private List<Integer> cameraPictureFormats;
	private List<String> cameraFlashModes;
	private List<String> cameraSceneModes;
	private List<String> cameraFocusModes;
	/**
	 * Working copy of the camera's parameters. The plain setters change only this object; it
	 * reaches the camera through setParameters in cameraOpenedById, notifyCameraParametersChanged
	 * or setCameraRotationNotify.
	 */
	private Camera.Parameters cameraParameters;
	private MediaRecorder mMediaRecorder;
	/**
	 * Temp file of the current recording segment, renamed by videoRename once the recorder stops.
	 */
	private File mRecVideoFile = null;
	private boolean isRecording = false;
	/**
	 * Set when opening the camera fails in surfaceCreated; while it is true, cameraReleased does
	 * nothing and surfaceChanged does not finish the activity.
	 */
	private boolean isReleased = false;

	public BasicCameraView(Activity activity) {
		super(activity);
		init();
	}

	public BasicCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The camera opens only once surfaceCreated fires on this registered callback.
	 */
	private void init() {
		holder = getHolder();// 获得holder
		holder.addCallback(this);
	}

	/**
	 * Opens camera 0 as soon as the surface exists; any exception marks the view released and
	 * finishes the host activity.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			cameraNumber = Camera.getNumberOfCameras();
			changeCameraId(0);
		} catch (Exception e) {
			e.printStackTrace();
			isReleased = true;
			getActivity().finish();
		}
	}

	/**
	 * Restarts the preview and starts a focus pass with no callback on every surface change,
	 * except while recording, when the recorder holds the camera. Any exception here is treated as
	 * a revoked camera permission.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (!this.isRecording()) {
			try {
				camera.stopPreview();
				camera.startPreview();
				camera.autoFocus(null);
			} catch (Exception e) {
				WidgetDialogUtils.showToastText(getActivity(), "您已取消相机权限，请手动开启相机权限");
				if (!isReleased) {
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * The camera is released before the listener hears that the surface is gone; a later
	 * surfaceCreated reopens camera 0.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		cameraReleased();
		cameraListener.onSurfaceDestory();
	}

	/**
	 * 触屏回调
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Only the down event focuses, and its null callback means a tap never takes a picture.
		// Returning true for every event keeps the rest of the gesture coming to this view.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (null != camera)
				camera.autoFocus(null);
		}
		return true;
	}

	/**
	 * 拍照完成回调
	 */
	@Override
	public void onPictureTaken(byte[] bytes, Camera camera) {
		// The camera stops its preview after a capture, so the preview is restarted after the
		// listener gets the bytes. cameraIsIdle is set last, so a new takePicture is accepted only
		// after the restart.
		cameraListener.onPictureTaken(bytes);
		camera.stopPreview();
		camera.startPreview();
		cameraIsIdle = true;
	}

	/**
	 * 聚焦回调
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Reached only from takePicture with focusedTaking on, since the touch and surface paths
		// pass a null callback. The shot is taken whether or not focus succeeded.
		camera.takePicture(null, null, this);
	}

	/**
	 * 录像回调
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Reaching the duration or size limit closes the current file, so the listener gets
		// onVideoTaken with its final path, and then starts a new one. Recording thus continues in
		// segments until stopTakeVideo.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			stopMediaRecorder();
			startMediaRecorder();
		} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			stopMediaRecorder();
			startMediaRecorder();
		}

	}

	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			Log.i(TAG, "myShutterCallback:onShutter...");
		}
	};

	@Override
	public void onShutter() {
	}

	/**
	 * 拍张图
	 */
	public void takePicture() {
		// Both branches end in onPictureTaken, which sets cameraIsIdle back to true.
		if (cameraIsIdle) {
			cameraIsIdle = false;
			if (focusedTaking) {
				camera.autoFocus(this);
			} else {
				camera.takePicture(null, null, this);
			}
		}
	}

	/**
	 * 开始录像
	 */
	public void startTakeVideo() {
		startMediaRecorder();
	}

	/**
	 * 关闭录像
	 */
	public void stopTakeVideo() {
		stopMediaRecorder();
	}

	/**
	 * 释放录像资源
	 */
	public void releaseTakeVideo() {
		// Frees the recorder, so the next startTakeVideo builds a new one instead of resetting the
		// old one.
		releaseMediaRecorder();
	}

	/**
	 * Turns the preview to match the display rotation. For a back camera, sensor 90 at ROTATION_0
	 * gives (90-0+360)%360 = 90. A front camera also undoes the mirror: sensor 270 at ROTATION_0
	 * gives (270+0)%360 = 270, then (360-270)%360 = 90.
	 */
	private void setCameraDisplayOrientation(Activity activity, int cameraId,
											 Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (activity == null) {
			Log.w(TAG, "setActivity(Activity activity)未空");
		}
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// compensate the mirror
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * 获取摄像头参数配置项
	 */
	private Camera.Parameters getCameraParameters() {
		// Caches the supported lists in fields, overwriting any values set through the list
		// setters; the configure steps and getFitCameraSize read these fields.
		Camera.Parameters parameters = camera.getParameters();
		// 获取支持录制的画面尺寸
		cameraVideoSizes = parameters.getSupportedVideoSizes();
		// A null video-size list means video uses the preview sizes, so the preview list stands in
		// for it.
		if (cameraVideoSizes == null) {
			cameraVideoSizes = parameters.getSupportedPreviewSizes();
		}

		cameraPictureFormats = parameters.getSupportedPictureFormats();
		// 获取支持图片尺寸
		cameraPictureSizes = parameters.getSupportedPictureSizes();
		if (cameraPictureSizes == null) {
			cameraPictureSizes = parameters.getSupportedPreviewSizes();
		}

		// 获取支持闪光灯模式
		cameraFlashModes = parameters.getSupportedFlashModes();

		// 获取支持场景模式
		cameraSceneModes = parameters.getSupportedSceneModes();

		// 获取支持聚焦模式
		cameraFocusModes = parameters.getSupportedFocusModes();

		return parameters;
	}

	/**
	 * 设置摄像头参数配置项
	 */
	public void setCameraParameters(Camera.Parameters parameters) {
		camera.setParameters(parameters);
	}

	/**
	 * 配置相机参数
	 */
	private void configureControlCameraParameters() {
		// Picture mode is the default. In CAMERA_MODE_DEFAULT the video step runs last, so its size
		// decides the holder's fixed size.
		switch (cameraMode) {
			// A mode value outside these three leaves cameraParameters exactly as read from the
			// camera.
			case BasicCameraListener.CAMERA_MODE_DEFAULT:
				configureDefaultCameraParameters();
				configPictureCameraParameters();
				configVideoCameraParameters();
				break;
			case BasicCameraListener.CAMERA_MODE_PICTURE:
				configureDefaultCameraParameters();
				configPictureCameraParameters();
				break;
			case BasicCameraListener.CAMERA_MODE_VIDEO:
				configureDefaultCameraParameters();
				configVideoCameraParameters();
				break;
		}
	}

	/**
	 * 配置默认公共参数
	 */
	private void configureDefaultCameraParameters() {
		// Auto flash is set only when the camera reports flash modes, so a camera without flash
		// keeps its default.
		if (cameraFlashModes != null && cameraFlashModes.size() > 0) {
			setCameraFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		}

		// A camera without scene modes (null list, common on front cameras) keeps its scene
		// untouched; cameraFocusModes always holds at least one mode.
		if (cameraSceneModes == null) {
			// 不支持场景模式
		} else if (cameraSceneModes.contains(Camera.Parameters.SCENE_MODE_ACTION)) {
			setCameraSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
		} else {
			setCameraSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		}

		// Auto focus is preferred; otherwise fixed focus is requested.
		if (cameraFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			setCameraFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		} else {
			setCameraFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
		}
	}

	/**
	 * 设置照片相机参数
	 */
	private void configPictureCameraParameters() {
		// RGB_565 wins over JPEG whenever the camera lists it; the JPEG quality set below matters
		// only when JPEG is chosen.
		if (cameraPictureFormats.contains(ImageFormat.RGB_565)) {
			setCameraPictureFormat(ImageFormat.RGB_565);
		} else {
			setCameraPictureFormat(ImageFormat.JPEG);
		}

		Camera.Size size = getFitCameraSize(cameraPictureSizes);
		cameraParameters.setPictureSize(size.width, size.height);
		cameraParameters.setJpegQuality(100);// 设置照片质量
		// The surface follows the chosen picture size, with the sides swapped at 90 and 270
		// degrees: 1920x1080 gives a 1080x1920 surface at ROTATION_90 and a 1920x1080 surface at
		// ROTATION_0.
		switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				getHolder().setFixedSize(size.height, size.width);
				break;
			case Surface.ROTATION_180:
				getHolder().setFixedSize(size.width, size.height);
				break;
			case Surface.ROTATION_270:
				getHolder().setFixedSize(size.height, size.width);
				break;
			case Surface.ROTATION_0:
				getHolder().setFixedSize(size.width, size.height);
				break;
		}
	}

	/**
	 * 设置录像相机参数
	 */
	private void configVideoCameraParameters() {
		// Sets only the surface size; the camera's preview and picture sizes are left as they are.
		Camera.Size size = getFitCameraSize(cameraVideoSizes);
		getHolder().setFixedSize(size.width, size.height);
	}

	/**
	 * 比例大小
	 */
	private Camera.Size getFitCameraSize(List<Camera.Size> sizes) {
        // Orders the screen's sides so the ratio is long over short; for example, 1080x1920 gives
        // 1920/1080 ≈ 1.778.
        int width = 0;
        int height = 0;
        int screenWidth = WidgetDiptoPxUtils.getScreenWidthPixels(getActivity());
        int screenHeight = WidgetDiptoPxUtils.getScreenHeightPixels(getActivity());
        if (screenWidth >= screenHeight) {
            width = screenWidth;
            height = screenHeight;
        } else {
            width = screenHeight;
            height = screenWidth;
        }
        double ratio = width * 1.0 / height;
        double sizeRatio = ratio;
        double minRatioDiff = 999;
        Camera.Size fitSize = null;
        // Sorts the caller's list in place by width, then by height, each compared as decimal
        // strings, so 1280 sorts before 800 because '1' comes before '8'.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                int compare = String.valueOf(lhs.width).compareTo(String.valueOf(rhs.width));
                if (compare == 0) {
                    return String.valueOf(lhs.height).compareTo(String.valueOf(rhs.height));
                }
                return compare;
            }
        });
        // Keeps the size whose width-over-height ratio is closest to the screen's, counting only
        // widths above 800; the strict comparison keeps the first of equal candidates. With a
        // ratio of 1.778, 1280x720 (diff 0) beats 1024x768 (diff ≈ 0.444).
        for (Camera.Size size : sizes) {
            sizeRatio = size.width * 1.0 / size.height;
            double ratioDiff = Math.abs(sizeRatio - ratio);
            if (minRatioDiff > ratioDiff && size.width > 800) {
                fitSize = size;
                minRatioDiff = ratioDiff;
            }
        }
        // When no size is wider than 800, the first size in the sorted order is used.
        if (fitSize == null) {
            fitSize = sizes.get(0);
        }
        return fitSize;
    }


	/**
	 * 打开指定ID相机
	 */
	private void cameraOpenedById(int id) {
		cameraReleased();
		try {
			camera = Camera.open(id);
		} catch (Exception e) {
			// A failed open leaves camera null and cameraId unchanged, and no parameters are read
			// or applied.
			WidgetDialogUtils.showAlert(getActivity(), "摄像头被占用",
					"系统摄像头被占用。\n请先关闭其他应用，或者重启手机！");
			return;
		}
		this.cameraId = id;
		setCameraDisplayOrientation(getActivity(), id, camera);
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "camera.setPreviewDisplay(holder);");
		}

		// The parameters must be read before configuring, because the configure steps write into
		// cameraParameters; the filled object is applied once, after all of them.
		cameraParameters = getCameraParameters();
		configureControlCameraParameters();
		camera.setParameters(cameraParameters);

	}


	/**
	 * 推送已修改参数通知
	 */
	private void notifyCameraParametersChanged() {
		// Does nothing when no camera is open. The preview is stopped around setParameters so that
		// size changes can take effect, and it is restarted even if it was not running before.
		if (camera == null)
			return;
		camera.stopPreview();
		camera.setParameters(cameraParameters);
		camera.startPreview();
	}

	/**
	 * 释放相机
	 */
	public void cameraReleased() {
		// Skipped when no camera is open or after a failed open marked the view released; the
		// preview callback is cleared before release.
		if (null != camera && !isReleased) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 设置录像画面尺寸
	 */
	public void setCameraVideoSize(Camera.Size size) {
		// Sets the picture, preview and surface sizes to one value, as setCameraPictureSize does.
		// The camera sees it only through a later setParameters, such as the Notify variant;
		// reopening the camera reads fresh parameters and drops it.
		cameraParameters.setPictureSize(size.width, size.height);
		cameraParameters.setPreviewSize(size.width, size.height);
		getHolder().setFixedSize(size.width, size.height);
	}


	public void setCameraVideoSizeNotify(Camera.Size size) {
		setCameraVideoSize(size);
		notifyCameraParametersChanged();
	}

	/**
	 * 设置图片尺寸
	 */
	public void setCameraPictureSize(Camera.Size size) {
		cameraParameters.setPictureSize(size.width, size.height);
		cameraParameters.setPreviewSize(size.width, size.height);
		getHolder().setFixedSize(size.width, size.height);
	}

	public void setCameraPictureSizeNotify(Camera.Size size) {
		setCameraPictureSize(size);
		notifyCameraParametersChanged();
	}

	/**
	 * 设置图片格式
	 */
	public void setCameraPictureFormat(Integer pictureFormat) {
		// Like the other plain setters, this changes only cameraParameters and therefore needs a
		// camera to have been opened first.
		cameraParameters.setPictureFormat(pictureFormat);
	}

	public void setCameraPictureFormatNotify(Integer pictureFormat) {
		setCameraPictureFormat(pictureFormat);
		notifyCameraParametersChanged();
	}

	/**
	 * 设置闪光灯模式
	 */
	public void setCameraFlashMode(String flag) {
		cameraParameters.setFlashMode(flag);
	}

	public void setCameraFlashModeNotify(String flag) {
		setCameraFlashMode(flag);
		notifyCameraParametersChanged();
	}

	/**
	 * 设置场景模式
	 */
	public void setCameraSceneMode(String flag) {
		cameraParameters.setSceneMode(flag);
	}

	public void setCameraSceneModeNotify(String flag) {
		setCameraSceneMode(flag);
		notifyCameraParametersChanged();
	}

	/**
	 * 设置聚焦模式
	 */
	public void setCameraFocusMode(String flag) {
		cameraParameters.setFocusMode(flag);
	}

	public void setCameraFocusModeNotify(String flag) {
		setCameraFocusMode(flag);
		notifyCameraParametersChanged();
	}

	public void setCameraRotationNotify(int rotation) {
		// Does nothing before a camera opens or while recording. The rotation is applied without
		// restarting the preview, and a rejected value is only printed.
		if (cameraParameters != null && null != camera && !isRecording) {
			cameraParameters.setRotation(rotation);
			try {
				camera.setParameters(cameraParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 切换相机
	 */
	public void changeCameraId(int id) {
		// cameraOpenedById releases again, which is then a no-op; cameraParameters and the
		// supported lists are rebuilt for the new id.
		cameraReleased();
		cameraOpenedById(id);
	}

	/**
	 * 开启录像
	 */
	private void startMediaRecorder() {
		// Without storage permission, this only shows a toast and returns, leaving isRecording
		// false.
		if (WidgetPermissionsChecker.lacksPermissions(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
			WidgetDialogUtils.showToastText(getContext(), "您已取消文件权限，请手动开启文件权限");
			return;
		}
		// A second start while recording is ignored, and an existing recorder is reused after
		// reset. MediaRecorder needs the steps below in this order: camera, sources, profile,
		// encoder overrides, output file, prepare, start.
		if (!isRecording) {
			if (mMediaRecorder == null)
				mMediaRecorder = new MediaRecorder();
			else mMediaRecorder.reset();
			// The profiles of the camera in use; 720P is checked after 480P, so it wins when the
			// camera supports both.
			CamcorderProfile mProfile = null;
			if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
				mProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
			}
			if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
				mProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
			}
			// 两者都不支持时用该摄像头必有的 QUALITY_HIGH
			if (mProfile == null) {
				mProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
			}
			// MediaRecorder can only use the camera after it is unlocked; stopMediaRecorder locks
			// it again, also when the stop fails.
			camera.unlock();
			mMediaRecorder.setCamera(camera);
			// Step 2: Set sources
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// Step 3: Set a CamcorderProfile
			mMediaRecorder.setProfile(mProfile);
			// 限制视频码率不超过2Mbps
			if (mProfile.videoBitRate > 2097152) {
				mMediaRecorder.setVideoEncodingBitRate(2097152);
			} else {
				mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
			}
			// 限制音频码率不超过128kbps
			if (mProfile.audioBitRate > 131072) {
				mMediaRecorder.setAudioEncodingBitRate(131072);
			} else {
				mMediaRecorder.setAudioEncodingBitRate(mProfile.audioBitRate);
			}
			// 按所用摄像头的传感器方向（界面固定竖屏）
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			mMediaRecorder.setOrientationHint(info.orientation);
			mMediaRecorder.setPreviewDisplay(holder.getSurface());
			// Reaching either limit fires onInfo, which starts a new segment.
			mMediaRecorder.setMaxDuration(getVideoMaxDuration());
			mMediaRecorder.setMaxFileSize(getVideoMaxFileSize());
			File mMediaFile = null;
			try {
				// Failures here or in prepare report onVideoFailureTaking and go through
				// stopMediaRecorder so the camera is locked again.
				File dir = getVideoCacheDirFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				mMediaFile = File.createTempFile("Video", ".mp4", dir);
			} catch (IOException e) {
				cameraListener.onVideoFailureTaking(e);
				WidgetLogger.e(TAG, e);
				stopMediaRecorder();
				return;
			}
			mRecVideoFile = mMediaFile;
			mMediaRecorder.setOutputFile(mMediaFile.getAbsolutePath());
			try {
				mMediaRecorder.prepare();
			} catch (IllegalStateException e) {
				cameraListener.onVideoFailureTaking(e);
				WidgetLogger.e(TAG, e);
				stopMediaRecorder();
				return;
			} catch (IOException e) {
				cameraListener.onVideoFailureTaking(e);
				WidgetLogger.e(TAG, e);
				stopMediaRecorder();
				return;
			}
			// isRecording is set only after start returns, so a start that throws leaves the flag
			// false.
			mMediaRecorder.setOnInfoListener(this);
			mMediaRecorder.start();
			isRecording = true;
			cameraListener.onVideoTaking();
		}
	}

	/**
	 * 关闭录像
	 */
	private void stopMediaRecorder() {
		if (null != mMediaRecorder) {
			// Installed just before stop, so errors raised while stopping are ignored.
			mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
				}
			});
			try {
				// stop throws when the recorder was never started or got no data; then isRecording
				// is cleared, the rename and onVideoTaken steps are skipped and the camera is
				// locked again.
				mMediaRecorder.stop();
			} catch (Exception e) {
				if (isRecording) {
					cameraListener.onVideoUntaken(e);
					cameraListener.onMediaRecorderUnstoped();
				}
				isRecording = false;
				if (null != camera)
					camera.lock();
				return;
			}
		}
		// Also reached when no recorder exists. A finished video is reported only while
		// isRecording is set, so stopping twice reports once.
		if (isRecording) {
			cameraListener.onVideoTaken(videoRename());
			cameraListener.onMediaRecorderStoped();
		}
		isRecording = false;
		if (null != camera)
			camera.lock();
	}


	/**
	 * Releases without stopping, so stopTakeVideo has to run first for the file to be reported and
	 * the camera locked.
	 */
	private void releaseMediaRecorder() {
		if (null != mMediaRecorder) {
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 视频路径
	 */
	private File getVideoCacheDirFile() {
		// Uses the listener's video path when it returns one, otherwise the default media folder;
		// both go through getOwnCacheDirectory.
		File dir = WidgetFileUtils.getOwnCacheDirectory(getActivity(), WidgetConfigProperties.MEDIAS_DIR);
		if (cameraListener.getVideoPath() != null) {
			dir = WidgetFileUtils.getOwnCacheDirectory(getActivity(), cameraListener.getVideoPath());
		}
		return dir;
	}

	/**
	 * 录制最大时长
	 */
	private int getVideoMaxDuration() {
		// The default is 10*60*1000 = 600000 ms. A listener value of 30 gives 30000 ms, and 0
		// means the default is used.
		int d = 10 * 60 * 1000;
		if (cameraListener.getVideoMaxDurationSec() != 0) {
			return cameraListener.getVideoMaxDurationSec() * 1000;
		}
		return d;
	}

	/**
	 * 录制最大容量
	 */
	private long getVideoMaxFileSize() {
		// A listener value of 0 falls back to the listener class's default constant.
		long s = BasicCameraListener.VIDEO_MAX_FILE_SIZE_BYTE;
		if (0 != cameraListener.getVideoMaxFileSizeByte()) {
			return cameraListener.getVideoMaxFileSizeByte();
		}
		return s;
	}

	/**
	 * Moves the temp recording to dir/<epoch millis>-<n>.mp4, where round(random*8999+1000) lies
	 * between 1000 and 9999. If the temp file is gone or the rename fails, the temp path is
	 * returned; without storage permission, null is returned after a toast.
	 */
	protected String videoRename() {
		if (WidgetPermissionsChecker.lacksPermissions(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
			WidgetDialogUtils.showToastText(getContext(), "您已取消文件权限，请手动开启文件权限");
			return null;
		}
		File dir = getVideoCacheDirFile();
		StringBuffer sb = new StringBuffer(dir.getAbsolutePath());
		sb.append("/");
		sb.append(new Date().getTime());
		sb.append("-");
		sb.append(Math.round(Math.random() * 8999 + 1000));
		sb.append(".mp4");
		if (null != mRecVideoFile) {
			File target = new File(sb.toString());
			if (mRecVideoFile.exists()) {
				if (mRecVideoFile.renameTo(target)) {
					return sb.toString();
				}
			}
		}
		return mRecVideoFile.getPath();
	}


	/**
	 * Every dialog, toast, screen-size and rotation lookup goes through the listener, so
	 * setCameraListener has to be called before the surface is created.
	 */
	public Activity getActivity() {
		return cameraListener.getDependOnActivity();
	}


	public int getCameraId() {
		return cameraId;
	}

	/**
	 * Only stores the id; opening a different camera needs changeCameraId.
	 */
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public void setCameraMode(int cameramode) {
		this.cameraMode = cameramode;
	}

	public int getCameraMode() {
		return this.cameraMode;
	}

	public boolean isFocusedTaking() {
		return focusedTaking;
	}

	public void setFocusedTaking(boolean focusedTaking) {
		this.focusedTaking = focusedTaking;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public List<Camera.Size> getCameraVideoSizes() {
		return cameraVideoSizes;
	}

	/**
	 * Values set through these list setters are overwritten by getCameraParameters at the next
	 * camera open.
	 */
	public void setCameraVideoSizes(List<Camera.Size> cameraVideoSizes) {
		this.cameraVideoSizes = cameraVideoSizes;
	}

	public List<Camera.Size> getCameraPictureSizes() {
		return cameraPictureSizes;
	}

	public void setCameraPictureSizes(List<Camera.Size> cameraPictureSizes) {
		this.cameraPictureSizes = cameraPictureSizes;
	}

	public List<Integer> getCameraPictureFormats() {
		return cameraPictureFormats;
	}

	public void setCameraPictureFormats(List<Integer> cameraPictureFormats) {
		this.cameraPictureFormats = cameraPictureFormats;
	}

	public List<String> getCameraFlashModes() {
		return cameraFlashModes;
	}

	public void setCameraFlashModes(List<String> cameraFlashModes) {
		this.cameraFlashModes = cameraFlashModes;
	}

	public List<String> getCameraSceneModes() {
		return cameraSceneModes;
	}

	public void setCameraSceneModes(List<String> cameraSceneModes) {
		this.cameraSceneModes = cameraSceneModes;
	}

	public List<String> getCameraFocusModes() {
		return cameraFocusModes;
	}

	public void setCameraFocusModes(List<String> cameraFocusModes) {
		this.cameraFocusModes = cameraFocusModes;
	}

	public BasicCameraListener getCameraListener() {
		return cameraListener;
	}

	public void setCameraListener(BasicCameraListener iBasicCameraListener) {
		this.cameraListener = iBasicCameraListener;
	}

	public int getCameraNumber() {
		return cameraNumber;
	}

	public void setCameraNumber(int cameraNumber) {
		this.cameraNumber = cameraNumber;
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Overrides the flag stopMediaRecorder uses to decide whether a finished video is reported.
	 */
	public void setRecording(boolean recording) {
		isRecording = recording;
	}
}
