/*
 * Serializable carrier for a single upload task id; it only stores the taskId string and hands it
 * back unchanged.
 */
package com.library.android.widget.plug.upload.model;

import java.io.Serializable;

/**
 * 上传任务的标识，放在广播的 extra_info 里传给 UploadTaskReceiver
 */
public class UploadTaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String taskId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

}
