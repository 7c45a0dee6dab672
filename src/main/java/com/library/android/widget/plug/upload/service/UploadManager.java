/*
 * Android service that schedules upload tasks by id, using a waiting list and an uploading list
 * whose size is capped by maxUploadTask. Requests arrive through UploadTaskReceiver, which is
 * registered for local broadcasts in onBasicCreate, or through a start intent with the same
 * action. A joined task goes to waiting and starts if a slot is free, which moves its id to
 * uploading, begins the HTTP upload and adds a timer task. Freeing a slot through cancel or
 * nextUploadTask removes the id and its timer, then starts the head of the waiting list. Task
 * models live in UploadManagerUtils and are looked up by id.
 */
package com.library.android.widget.plug.upload.service;

import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.library.android.widget.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.library.android.widget.plug.upload.UploadConstants;
import com.library.android.widget.plug.upload.binder.UploadManagerBinder;
import com.library.android.widget.plug.upload.model.UploadTaskInfo;
import com.library.android.widget.plug.upload.model.UploadTaskModel;
import com.library.android.widget.plug.upload.model.UploadTaskSubscriber;
import com.library.android.widget.plug.upload.receiver.UploadTaskReceiver;
import com.library.android.widget.plug.upload.timer.UploadTimer;
import com.library.android.widget.plug.upload.timer.UploadTimer.UploadTimerTaskInterface;
import com.library.android.widget.service.XService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 上传任务服务
 * 
 */
public final class UploadManager extends XService {

	/**
	 * 最大上传任务数
	 */
	public int maxUploadTask = 3;

	/**
	 * 正在上传的任务
	 */
	public List<String> uploadingTask = new ArrayList<String>();

	/**
	 * 等待上传的任务
	 */
	public List<String> waitingUploadTask = new ArrayList<String>();
	
	/**
	 * Created in the constructor, given this service in onBasicCreate and unregistered in
	 * onBasicDestroy.
	 */
	private UploadTaskReceiver managerReceiver;
	
	/**
	 * The receiver is wired to this service only in onBasicCreate; task operations sent before then
	 * come with the start command instead (onBasicStart).
	 */
	public UploadManager() {
		this.managerReceiver = UploadTaskReceiver.getUploadTaskReceiver();
	}

	@Override
	public boolean onBasicCreate() {
		/* 注册服务管理本地广播*/
		this.managerReceiver.setUploadManager(this);
		// The manager is set before registration, because any broadcast that arrives afterwards
		// calls straight into it.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.managerReceiver,
				UploadTaskReceiver.getUploadTaskReceiverIntentFilter());
		
		/* 初始化AsyncHttpClientX */
		UploadManagerUtils.initAsyncHttpClientX();
		return true;
	}
	
	@Override
	public IBinder onBasicBind(Intent intent) {
		// Each bind gets a new binder that points back at this service.
		UploadManagerBinder binder = new UploadManagerBinder();
		binder.setService(this);
		binder.setBound(true);
		return binder;
	}

	@Override
	public void onBasicRebind(Intent intent) {
		/* Empty */
	}

	@Override
	public int onBasicStart(Intent intent, int flags, int startId) {
		// A start intent can change the cap, and without the extra the current value stays.
		// Lowering the cap below the running count stops nothing; it only blocks new starts.
		this.maxUploadTask = intent.getIntExtra("max_upload_task", this.maxUploadTask);
		/* 接收者注册前发出的任务操作随启动命令送来 */
		if (UploadConstants.UPLOAD_TASK_RECEIVER_ACTION.equals(intent.getAction())) {
			// The start intent is handled like a broadcast, so it needs the same "opt" and
			// "extra_info" extras.
			this.managerReceiver.onReceive(this, intent);
		}
		
		/* 初始化AsyncHttpClientX */
		UploadManagerUtils.initAsyncHttpClientX();
		// A killed service restarts with its last intent.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public boolean onBasicUnbind(Intent intent) {
		return true; // 可以再次绑定
	}
	
	@Override
	public void onBasicTrimMemory(int level) {
		/* Empty */
	}

	@Override
	public void onBasicLowMemory() {
		/* Empty */
	}
	
	@Override
	public void onBasicDestroy() {
		// Pairs with the registration in onBasicCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.managerReceiver);
	}

	/**
	 * 加入等待队列
	 * 
	 * @param uploadInfo
	 */
	public void joinWaitingUploadTask(UploadTaskInfo uploadInfo) {
		// Only a task that UploadManagerUtils accepts is queued; if it is refused, nothing
		// changes.
		boolean joined = UploadManagerUtils.joinUploadTask(uploadInfo);
		if (joined) {
			// The id must be in the waiting list first, because startUploadingTask ignores ids it
			// cannot find there.
			this.waitingUploadTask.add(uploadInfo.getTaskId());
			/* 开始上传队列任务 */
			startUploadingTask(uploadInfo);
		}
	}

	/**
	 * 开始上传
	 * 
	 * @param uploadInfo
	 */
	public void startUploadingTask(UploadTaskInfo uploadInfo) {
		// Nothing starts when the id has no model or is not waiting, so a repeated start request
		// cannot launch a task twice.
		UploadTaskModel uploadTaskModel = UploadManagerUtils.getUploadTaskModelByTaskId(uploadInfo.getTaskId());
		if (uploadTaskModel == null) {
			return;
		}
		
		if (!this.waitingUploadTask.contains(uploadInfo.getTaskId())) {
			return;
		}
		
		if (!isMaxUploadTask()) {
			// The start is told before uploadingHttp, which can end the task at once (no file left).
			UploadManagerUtils.publishTaskStatusByTaskId(uploadInfo.getTaskId(), UploadConstants.UPLOAD_TASK_STATUS_START);
			AsyncHttpResponseJsonHandler responseHandler = UploadManagerUtils.uploadingHttp(uploadTaskModel);
			uploadTaskModel.setResponseHandler(responseHandler);
			// Moving the id from waiting to uploading is what counts it against the cap.
			this.waitingUploadTask.remove(uploadInfo.getTaskId());
			uploadingTaskAdd(uploadInfo.getTaskId());
			uploadTaskModel.setWaiting(false);
		} else {
			// The id stays in the waiting list and is picked up later by nextUploadTask.
			uploadTaskModel.setWaiting(true);
            UploadManagerUtils.publishTaskStatusByTaskId(uploadInfo.getTaskId(), UploadConstants.UPLOAD_TASK_STATUS_WAITING);
		}
	}

	/**
	 * 暂停上传
	 * 
	 * @param uploadInfo
	 */
	public void pauseUploadingTask(UploadTaskInfo uploadInfo) {
	}
	
	/**
	 * 恢复上传
	 * 
	 * @param uploadInfo
	 */
	public void resumeUploadingTask(UploadTaskInfo uploadInfo) {
	}

	/**
	 * 取消上传
	 * 
	 * @param uploadInfo
	 */
	public void cancelUploadingTask(UploadTaskInfo uploadInfo) {
		// The lists are cleaned only when UploadManagerUtils reports that the cancel succeeded.
		boolean cancelOk = UploadManagerUtils.cancelUploadingTask(uploadInfo);
		if (cancelOk) {
			uploadingTaskRemove(uploadInfo.getTaskId());
			this.waitingUploadTask.remove(uploadInfo.getTaskId());
			/* 开始上传队列任务 */
			nextUploadTask(uploadInfo);
		}
	}

	/**
	 * 执行下一个等待上传任务
	 * 
	 * @param uploadInfo
	 */
	public void nextUploadTask(UploadTaskInfo uploadInfo) {
		// The given id and its timer are dropped even if the task never started; removing an id
		// that is not in the list does nothing.
		this.uploadingTaskRemove(uploadInfo.getTaskId());
		if (this.waitingUploadTask.size() > 0) {
			// Always takes the head, so waiting tasks start in join order. If the cap is still
			// reached, the head stays where it is.
			String nextTaskId = this.waitingUploadTask.get(0);
            // An info holding only the id is enough, because startUploadingTask looks up
            // everything else by id.
            UploadTaskInfo nextUploadInfo = new UploadTaskInfo();
            nextUploadInfo.setTaskId(nextTaskId);
            startUploadingTask(nextUploadInfo);
        }
	}

	/**
	 * 添加状态订阅者
	 * 
	 * @param subscriber
	 */
	public void addUploadSubscriber(UploadTaskSubscriber subscriber) {
		// A model must already exist for the subscriber's task id.
		UploadTaskModel uploadTaskModel = UploadManagerUtils.getUploadTaskModelByTaskId(subscriber.getTaskId());
		uploadTaskModel.getSubscribers().add(subscriber);
	}


	/**
	 * 是否有正在上传的任务
	 * 
	 * @return boolean ：true有；否则没有
	 */
	public boolean hasUploadingTask(UploadManagerBinder uploadBinder) {
		/* 获取上传任务数据*/
		HashMap<String, UploadTaskModel> uploadTaskModelMap = UploadManagerUtils.copyUploadTaskModelMap();
		// A null copy means there is no task data; it returns false without touching the binder.
		if (uploadTaskModelMap == null) {
			return false;
		}

		Set<Entry<String, UploadTaskModel>> uploadTaskModelSet = uploadTaskModelMap.entrySet();
		for (Entry<String, UploadTaskModel> uploadTaskModelEntry : uploadTaskModelSet) {
			UploadTaskModel uploadTaskModel = uploadTaskModelEntry.getValue();
			// The first model flagged as uploading in the foreground decides the result, and the
			// binder's flag mirrors the return value.
			if (uploadTaskModel.isUploadingThisLogin()) {
				uploadBinder.setHasUploadingTask(true);
				return true;
			}
		}

		uploadBinder.setHasUploadingTask(false);
		return false;
	}
	
	/**
	 * The id and its timer task are added together; uploadingTaskRemove undoes both.
	 */
	private void uploadingTaskAdd(String taskId) {
		this.uploadingTask.add(taskId);
		/* 创建定时器任务 */
		UploadTimerTaskInterface uploadTimerTaskInterface = UploadTimer.getInstance().newUploadTimerTask(taskId);
		/* 添加定时任务 */
		UploadTimer.getInstance().addUploadTimerTasks(uploadTimerTaskInterface);
	}

	private void uploadingTaskRemove(String taskId) {
		this.uploadingTask.remove(taskId);
		/* 移除定时器任务 */
		UploadTimer.getInstance().removeUploadTimerTasks(taskId);
	}
	
	/**
	 * Returns true once the uploading list reaches the cap. For example, with a cap of 3, sizes 3
	 * and 4 both block, while size 2 allows one more start.
	 */
	private boolean isMaxUploadTask() {
		if (this.uploadingTask.size() == this.maxUploadTask) {
			// 等于最大则跳动后续队列
			return true;
		}

		if (this.uploadingTask.size() > this.maxUploadTask) {
			// 大于最大则跳动后续队列
			return true;
		}

		return false;
	}

}
