/*
 * Logging contract with Android-style level methods v, d, i, w, e and wtf. Each takes a message, a
 * message and a throwable, or a throwable alone. init handles setup and isLoggable handles level
 * checks.
 */
package com.zennotec.happ.sdk.log;

import java.util.Map;

public interface ILog {

	void v(String tag, String msg);
	
	void v(String tag, String msg, Throwable tr);
	
	void v(String tag, Throwable tr);

	void d(String tag, String msg);

	void d(String tag, String msg, Throwable tr);
	
	void d(String tag, Throwable tr);

	void i(String tag, String msg);

	void i(String tag, String msg, Throwable tr);
	
	void i(String tag, Throwable tr);

	void w(String tag, String msg);
	
	void w(String tag, String msg, Throwable tr);
	
	void w(String tag, Throwable tr);

	void e(String tag, String msg);

	void e(String tag, String msg, Throwable tr);
	
	void e(String tag, Throwable tr);

	void wtf(String tag, String msg);
	
	void wtf(String tag, String msg, Throwable tr);

	void wtf(String tag, Throwable tr);
	
	/**
	 * config holds keys such as level and tracable; tagLevel maps tag names to level names.
	 */
	void init(Map<String, String> config, Map<String, String> tagLevel);

	boolean isLoggable(String tag, LogLevel logLevel);

	/**
	 * 跟踪层级调用,当两个层级有关联时.两者采用相同的key(MDC方式来实现)
	 * 必须采用convertStrRep.toString方式输出.否则无法转化成字符串,若需自定义输出格式.可采用自定义类型的
	 */
	void t(String tag, String message, Map<String, Object> convertStrRep);
	
}
