/*
 * Holds three process-wide URLs as public static fields with static getters and setters. The
 * values are null until set and are shared by every caller without synchronization.
 */
package com.library.android.widget.browser;

public class XWebAppsHelper {
	public static String FIRST_URL;
	public static String BACK_URL;
	public static String SETTING_URL;
	
	public static String getFIRST_URL() {
		return FIRST_URL;
	}
	public static void setFIRST_URL(String firstUrl) {
		FIRST_URL = firstUrl;
	}
	public static String getBACK_URL() {
		return BACK_URL;
	}
	public static void setBACK_URL(String backUrl) {
		BACK_URL = backUrl;
	}
	public static String getSETTING_URL() {
		return SETTING_URL;
	}
	public static void setSETTING_URL(String settingUrl) {
		SETTING_URL = settingUrl;
	}
	
}
