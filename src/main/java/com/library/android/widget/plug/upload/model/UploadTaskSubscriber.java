package com.library.android.widget.plug.upload.model;

import java.io.Serializable;

/**
 * Identifies who receives the status of an upload task: the container class and hash code it
 * belongs to.
 */
public class UploadTaskSubscriber implements Serializable {

	private static final long serialVersionUID = 1L;

	private String taskId;

	/**
	 * Class objects are Serializable, so keeping the container's class here does not stop the
	 * whole subscriber from being serialized.
	 */
	private Class<?> containerClass;

	/**
	 * Only the container's hash code is kept, not the container object itself, so no reference to
	 * it is held or serialized.
	 */
	private int containerHashCode;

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
