package com.library.android.widget.plug.request.helper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Options of one request: its headers and the tag that cancel(tag) matches.
 */
public class HappOkhttpOption {

	private Map<String, String> headers;
	private String tag;

	private HappOkhttpOption(Map<String, String> headers, String tag) {
		this.headers = headers;
		this.tag = tag;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * 保存请求头，每次 build 生成一份请求头的副本和一个新的 tag
	 */
	public static class Builder {

		/**
		 * Insertion-ordered; setting a key again keeps its first position.
		 */
		private final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Builder() {
		}

		/**
		 * A key that is already set gets the new value.
		 */
		public Builder addHeaders(String key, String value) {
			headers.put(key, value);
			return this;
		}

		public HappOkhttpOption build() {
			// The copy keeps later addHeaders calls from changing an option already built; the
			// random UUID gives each built option its own tag.
			return new HappOkhttpOption(new LinkedHashMap<String, String>(headers), UUID.randomUUID().toString());
		}
	}

}
