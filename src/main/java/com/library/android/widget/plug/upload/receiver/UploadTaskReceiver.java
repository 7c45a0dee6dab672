/*
 * Routes local broadcasts for upload tasks to an UploadManager. onReceive reads an "opt" code and
 * passes the intent to one handler. Each handler reads a serializable list under "extra_info" and
 * calls the matching manager method once per item, in list order. setUploadManager must be called
 * before any task broadcast arrives, since every handler calls through that field. Null or empty
 * lists are ignored.
 */
package com.library.android.widget.plug.upload.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.library.android.widget.plug.upload.UploadConstants;
import com.library.android.widget.plug.upload.model.UploadTaskInfo;
import com.library.android.widget.plug.upload.model.UploadTaskSubscriber;
import com.library.android.widget.plug.upload.service.UploadManager;

import java.util.ArrayList;

/**
 * 上传任务服务管理
 * 
 */
public class UploadTaskReceiver extends BroadcastReceiver {

	/**
	 * Stays null until setUploadManager is called.
	 */
	private UploadManager uploadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without "opt" falls back to OPT_NOTHING.
		int option = intent.getIntExtra("opt", UploadConstants.OPT_NOTHING);
		switch (option) {
		case UploadConstants.OPT_JOIN_UPLOAD:
			uploadTaskFactory(intent);
			break;
		case UploadConstants.OPT_START_UPLOAD:
			startUploadTask(intent);
			break;
		case UploadConstants.OPT_PAUSE_UPLOAD:
			pauseUploadTask(intent);
			break;
		case UploadConstants.OPT_RESUME_UPLOAD:
			resumeUploadTask(intent);
			break;
		case UploadConstants.OPT_CANCEL_UPLOAD:
			cancelUploadTask(intent);
			break;
		case UploadConstants.OPT_NEXT_TASK_UPLOAD:
			nextUploadTask(intent);
			break;
		case UploadConstants.OPT_ADD_SUBSCRIBER:
			uploadTaskModelSubscriber(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a new receiver on each call, so the same instance must be given the manager,
	 * registered and later unregistered.
	 */
	public static UploadTaskReceiver getUploadTaskReceiver() {
		return new UploadTaskReceiver();
	}
	
	/**
	 * Matches only intents whose action is UPLOAD_TASK_RECEIVER_ACTION; UploadManager registers
	 * with LocalBroadcastManager using this filter.
	 */
	public static IntentFilter getUploadTaskReceiverIntentFilter() {
		return new IntentFilter(UploadConstants.UPLOAD_TASK_RECEIVER_ACTION);
	}

	/**
	 * 设置上传服务管理实例
	 * 
	 * @param uploadManager
	 */
	public void setUploadManager(UploadManager uploadManager) {
		this.uploadManager = uploadManager;
	}

	/**
	 * 创建上传任务
	 * 
	 * @param intent
	 */
	private void uploadTaskFactory(Intent intent) {
		// The cast is unchecked: an item of another type fails with ClassCastException in the
		// loop, not here.
		ArrayList<UploadTaskInfo> uploadInfos = (ArrayList<UploadTaskInfo>) intent
				.getSerializableExtra("extra_info");
		if (uploadInfos != null && !uploadInfos.isEmpty()) {
			for (UploadTaskInfo uploadInfo : uploadInfos) {
				// The manager records each accepted task as waiting and tries to start it at once.
				this.uploadManager.joinWaitingUploadTask(uploadInfo);
			}
		}
	}

	/**
	 * 开始上传任务
	 * 
	 * @param intent
	 */
	private void startUploadTask(Intent intent) {
		ArrayList<UploadTaskInfo> uploadInfos = (ArrayList<UploadTaskInfo>) intent
				.getSerializableExtra("extra_info");
		if (uploadInfos != null && !uploadInfos.isEmpty()) {
			for (UploadTaskInfo uploadInfo : uploadInfos) {
				// The manager starts only tasks that have a model and are in its waiting list;
				// other ids are skipped.
				this.uploadManager.startUploadingTask(uploadInfo);
			}
		}
	}
	
	/**
	 * 暂停上传任务 
	 * 
	 * @param intent
	 */
	private void pauseUploadTask(Intent intent) {
		ArrayList<UploadTaskInfo> uploadInfos = (ArrayList<UploadTaskInfo>) intent
				.getSerializableExtra("extra_info");
		if (uploadInfos != null && !uploadInfos.isEmpty()) {
			for (UploadTaskInfo uploadInfo : uploadInfos) {
				this.uploadManager.pauseUploadingTask(uploadInfo);
			}
		}
	}
	
	/**
	 * 续传上传任务
	 * 
	 * @param intent
	 */
	private void resumeUploadTask(Intent intent) {
		ArrayList<UploadTaskInfo> uploadInfos = (ArrayList<UploadTaskInfo>) intent
				.getSerializableExtra("extra_info");
		if (uploadInfos != null && !uploadInfos.isEmpty()) {
			for (UploadTaskInfo uploadInfo : uploadInfos) {
				this.uploadManager.resumeUploadingTask(uploadInfo);
			}
		}
	}

	/**
	 * 取消上传任务
	 * 
	 * @param intent
	 */
	private void cancelUploadTask(Intent intent) {
		ArrayList<UploadTaskInfo> uploadInfos = (ArrayList<UploadTaskInfo>) intent
				.getSerializableExtra("extra_info");
		if (uploadInfos != null && !uploadInfos.isEmpty()) {
			for (UploadTaskInfo uploadInfo : uploadInfos) {
				// After a successful cancel the manager also starts the next waiting task.
				this.uploadManager.cancelUploadingTask(uploadInfo);
			}
		}
	}

	/**
	 * 排队上传任务
	 * 
	 * @param intent
	 */
	private void nextUploadTask(Intent intent) {
		ArrayList<UploadTaskInfo> uploadInfos = (ArrayList<UploadTaskInfo>) intent
				.getSerializableExtra("extra_info");
		if (uploadInfos != null && !uploadInfos.isEmpty()) {
			for (UploadTaskInfo uploadInfo : uploadInfos) {
				// Each item frees that task's slot and starts at most one task from the head of
				// the waiting list.
				this.uploadManager.nextUploadTask(uploadInfo);
			}
		}
	}

	/**
	 * 添加上传任务状态订阅者
	 * 
	 * @param intent
	 */
	private void uploadTaskModelSubscriber(Intent intent) {
		ArrayList<UploadTaskSubscriber> subscribers = (ArrayList<UploadTaskSubscriber>) intent
				.getSerializableExtra("extra_info");
		if (subscribers != null && !subscribers.isEmpty()) {
			for (UploadTaskSubscriber subscriber : subscribers) {
				// The manager attaches each subscriber to the task model found by its task id.
				this.uploadManager.addUploadSubscriber(subscriber);
			}
		}
	}

}
