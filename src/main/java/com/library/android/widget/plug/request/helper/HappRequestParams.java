/*
 * Holds the text and file parameters of one request in two insertion-ordered maps. hasObject tells
 * a caller that files are present, and the two getters copy each map into name/value pairs.
 * getUrlParamsString builds a URL-encoded query, while toString builds an unencoded form that also
 * lists the files.
 */
package com.library.android.widget.plug.request.helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：文本参数和文件参数，按加入的顺序发送；同名参数后加入的覆盖先加入的
 */
public class HappRequestParams {

	/**
	 * Re-putting a key keeps its first position: put a=1, then b=2, then a=3 gives a=3&b=2.
	 */
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	/**
	 * Separate from the text map, so a text parameter and a file parameter can share a name.
	 */
	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public HappRequestParams() {
	}

	/**
	 * A null key or value is not added, so every stored value can be sent as text.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, int value) {
		// Stored as decimal text, so -5 becomes "-5".
		if (key != null) {
			urlParams.put(key, String.valueOf(value));
		}
	}

	/**
	 * 加入上传文件，文件不存在时抛出 FileNotFoundException
	 */
	public void put(String key, File file) throws FileNotFoundException {
		// The existence check runs before the key check, so a missing file throws even with a null
		// key, while an existing file with a null key is dropped silently.
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(file == null ? "null" : file.getPath());
		}
		if (key != null) {
			fileParams.put(key, file);
		}
	}

	/**
	 * True when a file is held, so the request must be sent as multipart.
	 */
	public boolean hasObject() {
		return !fileParams.isEmpty();
	}

	public List<HappNameValuePair> getFiles() {
		List<HappNameValuePair> list = new ArrayList<HappNameValuePair>();
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			list.add(new HappNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	public List<HappNameValuePair> getUrlParams() {
		List<HappNameValuePair> list = new ArrayList<HappNameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new HappNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/**
	 * 文本参数拼成 k1=v1&k2=v2，名称和值都按 UTF-8 做 URL 编码
	 */
	public String getUrlParamsString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// URLEncoder form encoding turns "a b" into "a+b" and "x&y" into "x%26y", so values
			// cannot break the & and = separators.
			sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Files come after all text pairs, written as name=FILE(path).
			sb.append(entry.getKey()).append("=FILE(").append(entry.getValue().getPath()).append(")");
		}
		return sb.toString();
	}

}
