package com.library.android.widget.model;

import java.io.Serializable;

/**
 * 基础的可序列化的模型
 */
public class BasicModel implements Serializable {

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

}
