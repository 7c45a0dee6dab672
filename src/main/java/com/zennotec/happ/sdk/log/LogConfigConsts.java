/*
 * Keys read from the assets file log4a.properties and from each appender's config map.
 */
package com.zennotec.happ.sdk.log;

public interface LogConfigConsts {
	
	/*
	 * 日志框架使用logTag
	 */
	 String LOG_TAG = "LOG4A";
	
	String LOG_FILE = "log4a.properties";
	
	String LOG_ROOTLOGGER = "log4a.rootLogger";

	/**
	 * Followed by .NAME for an appender class, or by .NAME.key for one of that appender's
	 * settings.
	 */
	String LOG_APPENDER_PREFIX = "log4a.appender";

	String LOG_LOGGER = "log4a.logger";

	/**
	 * 用于标识级别
	 */
	String LOG_LEVEL = "level";

	/**
	 * debug日志级别名称
	 */
	String DEBUG_NAME = "debug";

	/**
	 * info日志级别名称
	 */
	String INFO_NAME = "info";

	/**
	 * error日志级别名称
	 */
	String ERROR_NAME = "error";

	/**
	 * verbose日志级别名称
	 */
    String VERBOSE_NAME = "verbose";

	/**
	 * warn日志级别名称
	 */
    String WARN_NAME = "warn";

	/**
	 * 是否输出trace级别日志的标志
	 */
	String TRACABLE = "tracable";
}
