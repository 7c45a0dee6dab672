package com.library.android.widget.plug.request.helper;

import org.apache.commons.lang.StringUtils;

public class HappNetUtils {

	/**
	 * Returns the given option; without one, an option with no headers and a tag of its own.
	 */
	public static HappOkhttpOption checkNetworkOption(String url, HappOkhttpOption networkOption) {
		return networkOption != null ? networkOption : new HappOkhttpOption.Builder().build();
	}

	/**
	 * With params, the separator depends on an existing query, e.g. "a?x=1" plus "y=2" gives
	 * "a?x=1&y=2". Null params leave the url unchanged.
	 */
	public static String appendUrl(final String url, HappRequestParams requestParams) {

		String nUrl = url;
		if (requestParams != null) {
			StringBuilder sb = new StringBuilder(url);
			if (StringUtils.contains(url, "?")) {
				sb.append("&");
				sb.append(requestParams.getUrlParamsString());
			} else {
				sb.append("?");
				sb.append(requestParams.getUrlParamsString());
			}
			nUrl = sb.toString();
		}
		return nUrl;
	}

}
