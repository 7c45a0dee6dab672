package com.library.android.widget.utils;

public class HappSignConfig {
	/**
	 * 签批模式
	 */
	private String annotMode;
	/**
	 * 缩放倍数
	 */
	private float[] scaleData = new float[] { 1, 2, 3, 4 };
	/**
	 * 缩放倍率索引值
	 */
	private int scaleIndex = 0;

	public HappSignConfig() {
		this.annotMode = HappPenUtils.MODE_NONE;
	}

	/**
	 * 获取当前签批模式
	 * @return annotMode
	 */
	public String getAnnotMode() {
		return annotMode;
	}

	/**
	 * 设置签批模式
	 * @param annotMode
	 */
	public void setAnnotMode(String annotMode) {
		this.annotMode = annotMode;
	}

	/**
	 * 获取缩放倍率
	 * @return scaleData
	 */
	public float getScaleData() {
		// Throws ArrayIndexOutOfBoundsException when scaleIndex is outside 0 to 3.
		return scaleData[scaleIndex];
	}

	/**
	 * 设置缩放倍率索引
	 * @param scaleIndex
	 */
	public void setScaleIndex(int scaleIndex) {
		// The index is not checked here. An out-of-range value only fails later, in
		// getScaleData().
		this.scaleIndex = scaleIndex;
	}
}
