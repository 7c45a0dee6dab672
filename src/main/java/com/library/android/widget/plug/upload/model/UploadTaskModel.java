/*
 * Holds the state of one upload task: the task record, its HTTP handler, the queue of files still
 * to send, status subscribers and two flags. Files are taken from the head of uploadingFiles.
 * uploadNext peeks at the head, uploadDone drops it after a success, and uploadFileFailureDone
 * decides whether to try again. setUploadingFiles must be called before the queue methods, because
 * they read the list directly.
 */
package com.library.android.widget.plug.upload.model;

import com.library.android.widget.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.library.android.widget.model.BasicModel;
import com.library.android.widget.plug.upload.db.UploadFile;
import com.library.android.widget.plug.upload.db.UploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传任务模型
 */
public class UploadTaskModel extends BasicModel {
 
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 任务数据
	 */
	private UploadTask uploadTask;
	
	/**
	 * 上传处理对象
	 */
	private AsyncHttpResponseJsonHandler responseHandler;
	
	/**
	 * 上传文件列表
	 */
	private ArrayList<UploadFile> uploadingFiles;
	
	/**
	 * 状态订阅者
	 */
	private ArrayList<UploadTaskSubscriber> subscribers = new ArrayList<UploadTaskSubscriber>();
	
	/**
	 * 是否正在前台上传
	 */
	private boolean isUploadingThisLogin = false;
	
	/**
	 * 是否等待前台上传
	 */
	private boolean isWaiting = false;
	
	/**
	 * Failed attempts counted while a single file remains; reset to 0 by uploadDone.
	 */
	private int uploadTimes = 0;
	
	/**
	 * Retry limit, applied only when exactly one file is left.
	 */
	private int tryMaxTime = 3;
	
	public UploadTaskModel() {
	}
	
	public void uploadDone() {
		// Removes the head, so the list must hold at least one file; the retry counter restarts
		// for the next file.
		uploadingFiles.remove(0);
		this.uploadTimes = 0;
	}
	
	/**
	 * Returns true when the failed file should be tried again. With one file left it counts the
	 * attempt: with tryMaxTime 3, attempts 1 to 3 return true and the 4th returns false. With
	 * several files it leaves the counter alone and rotates the queue. An empty queue returns
	 * false.
	 */
	public boolean uploadFileFailureDone() {
		int status = isUploadingTheLast();
		if(status == 1) {
			this.uploadTimes += 1;
			if(this.uploadTimes <= tryMaxTime) {
				return true;
			}
		} else {
			// 将失败的文件移到队尾
			if(uploadingFiles != null && uploadingFiles.size() > 0) {
				// Appending the head before removing it moves the same object to the tail, so
				// [a,b,c] becomes [b,c,a] and the other files go first.
				uploadingFiles.add(uploadingFiles.get(0));
				uploadingFiles.remove(0);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the queue is empty.
	 */
	public UploadFile uploadNext() {
		if(uploadingFiles.size() > 0) {
			return uploadingFiles.get(0);
		}
		return null;
	}
	
	/**
	 * 1 means exactly one file is left; 0 covers both an empty queue and several files.
	 */
	public int isUploadingTheLast() {
		if(uploadingFiles.size() == 1) {
			return 1;
		}
		return 0;
	}
	
	public UploadTask getUploadTask() {
		return uploadTask;
	}

	public void setUploadTask(UploadTask uploadTask) {
		this.uploadTask = uploadTask;
	}

	public List<UploadFile> getUploadingFiles() {
		return uploadingFiles;
	}

	public void setUploadingFiles(ArrayList<UploadFile> uploadingFiles) {
		this.uploadingFiles = uploadingFiles;
	}

	public List<UploadTaskSubscriber> getSubscribers() {
		return subscribers;
	}

	public void addSubscriber(UploadTaskSubscriber subscriber) {
		this.subscribers.add(subscriber);
	}

	public AsyncHttpResponseJsonHandler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(AsyncHttpResponseJsonHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public boolean isUploadingThisLogin() {
		return isUploadingThisLogin;
	}

	public void setUploadingThisLogin(boolean isUploadingThisLogin) {
		this.isUploadingThisLogin = isUploadingThisLogin;
	}

	public boolean isWaiting() {
		return isWaiting;
	}

	public void setWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}

}
