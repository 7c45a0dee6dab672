/*
 * Records microphone audio with the AAC encoder to a timestamped file in the app's media cache
 * directory, and reports each start and stop to JavaScript through the current container's engine.
 * allocateAudio creates and starts the shared MediaRecorder, and releaseAudio stops it and drops
 * it, so a non-null recorder means recording is under way. A permission probe starts a recording
 * and releases it 200 ms later. The callback names set through the setters choose which JavaScript
 * callbacks receive the JSON status; the file path is sent only with STATUS_OK.
 */
package com.library.android.ui.media.audioRecord;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.log.WidgetLogger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 录音处理类
 * 
 */
public class AudioRecordHelper {

	/** 录音操作成功 */
	public static final int STATUS_OK = 100;

	/** 录音操作取消 */
	public static final int STATUS_CANCEL = 101;

	/** 录音操作失败 */
	public static final int STATUS_FAIL = 102;
	/**
	 * 默认录音比特率
	 */
	public static final int DEFAULT_ENCODING_BITRATE = 19200;

	private static String TAG = "AudioRecordHelper";

	private MediaRecorder recorder = null;

	// 录音是否被拒绝
	public boolean isRefused = false;

	private static AudioRecordHelper instance;
	private static Context mContext;

	/**
	 * 录音文件的路径
	 */
	public String filePath;

	public String jsCallbackStartAudioRecord = "";
	public String jsCallbackStopAudioRecord = "";

	private int status = STATUS_OK;

	/**
	 * Overwrites the static context shared by every instance, including the singleton.
	 */
	public AudioRecordHelper(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates one shared helper; later calls keep the first helper and its context and
	 * never use their own argument.
	 */
	public static synchronized AudioRecordHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AudioRecordHelper(context);
		}
		return instance;
	}

	/* 1.检测权限 */
	public void audioPermission() {
		allocateAudio(true);
	}

	/**
	 * 是否正在录音
	 * 
	 * @return
	 */
	public boolean isRecording() {
		return recorder != null;
	}

	public void recording() {
		allocateAudio(false);
	}

	public void afterRecord() {
		afterRecord(true);
	}

	/* 3.释放recorder */
	public void afterRecord(boolean anewAudioPermission) {
		// Releases with the probe flag false, so a stop failure is logged and passed to
		// audioRecordException.
		releaseAudio(false);
	}

	/**
	 * @param audioPermissionCheck
	 *            是否仅用于检测录音权限（开始后延迟关闭）
	 */
	public void allocateAudio(final boolean audioPermissionCheck) {
		// A second start while recording creates no recorder and only sends STATUS_CANCEL, with no
		// path, to the start callback.
		if (isRecording()) {
			status = STATUS_CANCEL;
		} else {

			// 设置录音音频来源为麦克
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// 设置录音文件的输出格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

			// 设置录音比特率,AudioEncodingBitRate和SamplingRate共同决定了我们录制的音质
			recorder.setAudioEncodingBitRate(DEFAULT_ENCODING_BITRATE);

			// 设置音频编码
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			// 设置文件的保存地址
			File file = WidgetFileUtils.getOwnCacheDirectory(mContext,
					WidgetConfigProperties.MEDIAS_DIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The file name is the current time in epoch milliseconds; for example, a time of 1234
			// gives <cache dir>/1234.aac.
			StringBuilder actualFilePath = new StringBuilder(
					file.getAbsolutePath()).append("/")
					.append(new Date().getTime()).append(".").append("aac");
			recorder.setOutputFile(actualFilePath.toString());
			WidgetLogger.i(TAG, "检测录音权限！hanler延迟200ms关闭");
			recorder.setOnInfoListener(new OnInfoListener());
			try {
				recorder.prepare();
				recorder.start();
				if (audioPermissionCheck) {
					// Handler() binds to the calling thread's looper, so a probe must be started
					// on a thread that has one.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							WidgetLogger.i(TAG, "检测录音权限！hanler延迟200ms关闭");
							// 证明获得权限，hanler延迟关闭
							releaseAudio(audioPermissionCheck);
						}
					}, 200);
				}
				status = STATUS_OK;
			} catch (IllegalStateException e) {
				WidgetLogger.e("AudioRecorderView", "开始录音异常IllegalStateException");
				audioRecordException(e);
				status = STATUS_FAIL;
			} catch (IOException e) {
				WidgetLogger.e("AudioRecorderView", "开始录音异常IOException");
				audioRecordException(e);
				status = STATUS_FAIL;
			} catch (Exception e) {
				// Any exception other than the two above is taken as the microphone being refused.
				isRefused = true;
				audioRecordException(e);
				status = STATUS_FAIL;
			}
			// 开始失败：释放录音器，之后的开始不再被当作正在录音
			if (status == STATUS_FAIL) {
				recorder.release();
				recorder = null;
			}
			// The path is stored even after a failed start, but execJsCallback sends it only with
			// STATUS_OK.
			filePath = actualFilePath.toString();
		}
		execJsCallback(status, jsCallbackStartAudioRecord);
	}

	/**
	 * 停止并释放录音器，然后回调JS
	 */
	private void releaseAudio(boolean audioPermissionCheck) {
		try {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
				status = STATUS_OK;
			} else {
				// With no active recorder, a stop reports STATUS_CANCEL.
				status = STATUS_CANCEL;
			}
		} catch (Exception e) {
			// Probe failures are only logged. The stop callback still receives STATUS_FAIL; the
			// recorder is released all the same.
			recorder.release();
			recorder = null;
			if (audioPermissionCheck) {
				WidgetLogger.e(TAG, "监控不处理异常，初始语音权限检测关闭");
			} else {
				WidgetLogger.e(TAG, "录音异常关闭");
				audioRecordException(e);
			}
			status = STATUS_FAIL;
		}
		// A probe also ends here, so the stop callback fires about 200 ms after the probe's start
		// callback.
		execJsCallback(status, jsCallbackStopAudioRecord);
		// The stop reports the finished file too; then it is forgotten.
		filePath = "";
	}

	/**
	 * 回调JS
	 * 
	 * @param status
	 */
	private void execJsCallback(int status, String callback) {
		JSONObject resStatus = new JSONObject();
		JSONArray result = new JSONArray();
		resStatus.put("status", status);
		// Only STATUS_OK gets a result array holding the single file path; cancel and fail send
		// the status alone.
		if (status == STATUS_OK) {
			result.add(filePath);
			resStatus.put("result", result);
		}
		JSONObject params = new JSONObject();
		params.put("callback", callback);
		// The status object is sent as a serialized string, not as a nested object.
		params.put("params", resStatus.toJSONString());
		// The result goes to whichever container is current when the callback runs, which need not
		// be the one that started recording.
		ActivityStackManager.getCurrentContainer().getXEngine()
				.success(params);
	}

	/**
	 * 监听录音时异常
	 * 
	 * @param e
	 */
	public void audioRecordException(Exception e) {
		WidgetLogger.d(TAG, "录音发生异常：\n" + e.getMessage());
	}

	/** 录音达到最长时长时，监听。 */
	private class OnInfoListener implements
			MediaRecorder.OnInfoListener {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			// Reaching the maximum duration is handled as a normal stop, so JavaScript receives
			// STATUS_OK with the file path.
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				afterRecord(false);
			}
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public String getJsCallbackStartAudioRecord() {
		return jsCallbackStartAudioRecord;
	}

	public void setJsCallbackStartAudioRecord(String jsCallbackStartAudioRecord) {
		this.jsCallbackStartAudioRecord = jsCallbackStartAudioRecord;
	}

	public String getJsCallbackStopAudioRecord() {
		return jsCallbackStopAudioRecord;
	}

	public void setJsCallbackStopAudioRecord(String jsCallbackStopAudioRecord) {
		this.jsCallbackStopAudioRecord = jsCallbackStopAudioRecord;
	}

}
