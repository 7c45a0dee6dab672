/*
 * Records who should be told about a download. It holds a JavaScript callback name with its
 * parameter string, which defaults to an empty JSON object, the task id, and the container's class
 * and hash code. Together the class and hash code pick out one container instance rather than a
 * whole type.
 */
package com.library.android.widget.plug.download.model;

import java.io.Serializable;

public class DownloadSubscriber implements Serializable {

	private static final long serialVersionUID = 1L;
	private String jsCallback;
	private String jsParams="{}";
	private String taskId;
	private Class<?> containerClass;
	
	private int containerHashCode;
	
	public String getJsCallback() {
		return jsCallback;
	}
	public void setJsCallback(String jsCallback) {
		this.jsCallback = jsCallback;
	}
	public String getJsParams() {
		return jsParams;
	}
	public void setJsParams(String jsParams) {
		this.jsParams = jsParams;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public Class<?> getContainerClass() {
		return containerClass;
	}
	public void setContainerClass(Class<?> containerClass) {
		this.containerClass = containerClass;
	}
	public int getContainerHashCode() {
		return containerHashCode;
	}
	public void setContainerHashCode(int containerHashCode) {
		this.containerHashCode = containerHashCode;
	}
	
	
}
