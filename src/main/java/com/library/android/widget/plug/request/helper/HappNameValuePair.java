package com.library.android.widget.plug.request.helper;

/**
 * One request parameter: a name with a text or File value.
 */
public class HappNameValuePair {

	private String name;
	/**
	 * Object because it holds either a String or a File.
	 */
	private Object value;

	public HappNameValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

}
