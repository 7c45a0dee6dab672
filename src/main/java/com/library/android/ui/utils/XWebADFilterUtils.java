package com.library.android.ui.utils;

import android.content.Context;

import com.library.android.ui.R;

/**
 * @explain 广告过滤
 * 
 */
public class XWebADFilterUtils {

	/**
	 * @explain 广告查询
	 *
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean hasAd(Context context, String url) {
		// Matching is a plain substring test against every entry, so a short entry will match many
		// URLs; callers pass a lower-cased URL.
		String[] urls = context.getResources().getStringArray(R.array.adBlockUrl);
		for (String ad : urls) {
			if (url.contains(ad)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @explain URL查询
	 *
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean matchUrl(Context context, String url) {
		// Returns true when the URL begins with any configured prefix; an empty array always gives
		// false.
		String[] urls = context.getResources().getStringArray(R.array.startWithUrl);
		for (String prefix : urls) {
			if (url.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
