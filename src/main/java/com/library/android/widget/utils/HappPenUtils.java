/*
 * Mode names for annotation input, plus one shared red, round-capped stroke Paint that is built on
 * first request.
 */
package com.library.android.widget.utils;

import android.graphics.Color;
import android.graphics.Paint;

public class HappPenUtils {
	private static Paint penPaint;
	public static HappSignConfig signConfig;
	public static final String MODE_ERASER = "eraser";
	public static final String MODE_PEN = "pen";
	public static final String MODE_EBEN = "eben";
	public static final String MODE_NONE = "none";
	public static final String MODE_IMAGE = "image";
	public static float paintWidth = 5f;
	/**
	 * 获取用户签批笔
	 * @return
	 */
	public static Paint getPenPaint(){
		// The paint is built only once, so changing paintWidth afterwards does not change its
		// width. Every caller shares this same Paint, and a change made by one caller is seen by
		// the others.
		if (penPaint == null) {
			penPaint = new Paint();
			penPaint.setStyle(Paint.Style.STROKE);// 设置空心   
			penPaint.setColor(Color.RED);// 设置颜色   
			penPaint.setStrokeCap(Paint.Cap.ROUND);   
			penPaint.setStrokeJoin(Paint.Join.ROUND);   
			penPaint.setStrokeWidth(paintWidth);// 线宽
			penPaint.setAntiAlias(true);// 抗锯齿
		}
		return penPaint;
	}	
}
