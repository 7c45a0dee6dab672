/*
 * Builds an ILog from log4a.properties in the app's assets. getLog sorts keys into appender
 * classes, per-appender settings, per-tag levels and the rootLogger line. RootLogger parses that
 * line into a level and a list of enabled appender names. Each enabled appender is created by
 * reflection and given its settings and the shared tag map. It is returned alone, or wrapped in
 * GroupLog, which forwards each call to every member that accepts it. A missing file, no
 * appenders, or no appender that loads gives an AndroidLog instead.
 */
package com.zennotec.happ.sdk.log;

import android.content.Context;
import android.text.TextUtils;

import com.zennotec.happ.sdk.log.android.AndroidLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class LogFactory {

	public static final ILog getLog(Context context) {
		ILog iLog = null;

		Properties props = getLog4aProperties(context);

		// getLog4aProperties returns empty properties when the asset is missing or unreadable,
		// which leads here.
		if (props.isEmpty()) {
			LogLog.i("没有相应的日志配置,采用默认配置");
			iLog = new AndroidLog(true);
		} else {
			RootLogger logger = null;
			Set<Map.Entry<Object, Object>> propertyEntrys = props.entrySet();
			String appenderName;
			Map<String, Map<String, String>> appenders = new HashMap<String, Map<String, String>>();
			// Maps tag name to level name, e.g. log4a.logger.net=debug becomes net -> debug; the
			// same map goes to every appender.
			Map<String, String> loggers = new HashMap<String, String>(10);

			// Maps appender name to class name, taken from keys that have no dot after the name.
			Map<String, String> appendClassMap = new HashMap<String, String>(5);

			int appenderPrefixLen = LogConfigConsts.LOG_APPENDER_PREFIX.length();
			int loggerPrefixLen = LogConfigConsts.LOG_LOGGER.length();
			String rootLoggerStr = null;

			for (Map.Entry<Object, Object> entry : propertyEntrys) {
				String key = entry.getKey().toString();
				Object value = entry.getValue();
				if (key.startsWith(LogConfigConsts.LOG_APPENDER_PREFIX)) {
					// Skips the prefix and its dot: log4a.appender.file gives "file", and
					// log4a.appender.file.level gives "file.level".
					appenderName = key.substring(appenderPrefixLen + 1);
					if (appenderName.indexOf('.') < 0) {
						// An empty class value is dropped, so that appender is never created.
						if (value != null && !TextUtils.isEmpty(value.toString())) {
							appendClassMap.put(appenderName, value.toString());
						}
					} else {
						// The limit of 2 keeps later dots in the setting key: "file.path.dir"
						// splits into "file" and "path.dir".
						String[] nameItems = appenderName.split("\\.", 2);
						Map<String, String> cfg = appenders.get(nameItems[0]);
						if (cfg == null) {
							cfg = new HashMap<String, String>(5);
							appenders.put(nameItems[0], cfg);
						}
						cfg.put(nameItems[1], value.toString());
					}
				} else if (LogConfigConsts.LOG_ROOTLOGGER.equals(key)) {
					rootLoggerStr = value.toString();
				} else if (key.startsWith(LogConfigConsts.LOG_LOGGER)) {
					// 设置各Tag的日志级别
					loggers.put(key.substring(loggerPrefixLen + 1), value.toString());
				}
			}
			// Built even when rootLoggerStr is null; it then lists no appenders, so none loads and
			// the AndroidLog fallback applies.
			logger = new RootLogger(rootLoggerStr);
			if (!appendClassMap.isEmpty()) {
				GroupLog groupLog = null;
				if (appendClassMap.size() == 1) {
					//只有一个appender的情况下,不采用组合appender的方式
					Map.Entry<String, String> entry = appendClassMap.entrySet().iterator().next();
					iLog = initLog(appenders, entry, loggers, logger);
				} else {
					// HashMap iteration order decides the order in which group members receive
					// each call.
					Iterator<Map.Entry<String, String>> entryIterator = appendClassMap.entrySet().iterator();
					ILog log = null;
					while (entryIterator.hasNext()) {
						Map.Entry<String, String> entry = entryIterator.next();
						log = initLog(appenders, entry, loggers, logger);
						if (log != null) {
							if (groupLog == null) {
								groupLog = new GroupLog();
							}
							groupLog.addLog(log);
						}
					}
					if (groupLog != null && !groupLog.isEmpty()) {
						iLog = groupLog;
					} else {
						if (log != null) {
							iLog = log;
						}
					}
				}
			} else {
				LogLog.i("没有相应的日志配置,采用默认配置");
				iLog = new AndroidLog(true);
			}
			// Reached when every named appender was absent from rootLogger or failed to
			// instantiate.
			if (iLog == null) {
				iLog = new AndroidLog(true);
			}
		}
		return iLog;
	}

	/**
	 * 初始化单个appender
	 */
	private static ILog initLog(Map<String, Map<String, String>> appenders, Map.Entry<String, String> appender,
								Map<String, String> loggers, RootLogger rootLogger) {
		ILog log = null;
		String appenderName = appender.getKey();
		boolean isContains = rootLogger.containsAppender(appenderName);
		if(isContains){
			// 只有rootLogger包含appender名称时,才执行load
			Map<String, String> cfg = appenders.get(appenderName);
			String lclass = appender.getValue();
			String level = cfg != null ? cfg.get(LogConfigConsts.LOG_LEVEL) : null;
			if(TextUtils.isEmpty(level)){
				if (cfg == null) {
					cfg = new HashMap<String, String>(5);
				}
				// The root level is non-null here, because containsAppender is true only after
				// RootLogger parsed a non-empty line, and that always sets a level. For root
				// "debug, file", the file appender gets the lower-cased debug level text. When cfg
				// came from appenders, this writes into that shared settings map.
				cfg.put(LogConfigConsts.LOG_LEVEL, rootLogger.getLogLevel().toString().toLowerCase());
			}
			log = initLog(lclass, cfg, loggers);
		}

		return log;
	}
	/*
	 * 各appende初始化
	 */
	private static ILog initLog(String lclass, Map<String, String> cfg,Map<String, String> loggers) {
		ILog log = null;
		try {
			// Needs an accessible no-argument constructor, and the result is cast to ILog.
			log = (ILog) Class.forName(lclass).newInstance();
			// init runs right after construction, so each appender is configured before getLog
			// hands it out.
			log.init(cfg, loggers);
		}catch (InstantiationException e) {
			// Reflection failures are logged and yield null, which callers treat as an appender
			// that did not load.
			LogLog.e("初使化类【" + lclass + "】失败", e);
		} catch (IllegalAccessException e) {
			LogLog.e("初使化类【" + lclass + "】失败", e);
		} catch (ClassNotFoundException e) {
			LogLog.e("初使化类【" + lclass + "】失败", e);
		}
		return log;
	}

	private static Properties getLog4aProperties(Context context) {
		Properties props = new Properties();
		InputStream is = null;
		try {
			is = context.getAssets().open(LogConfigConsts.LOG_FILE);
			props.load(is);
		} catch (IOException e) {
			LogLog.w("读取日志配置文件【/assets/log4a.propterties】出现IO错误", e);
		} finally {
			// Close errors are ignored because the properties have already been loaded.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return props;
	}

	/**
	 * 用于维护rootLogger
	 */
	private static class RootLogger {

		/**
		 * Level from the first rootLogger item, or INFO when that item is not a level name; stays
		 * null when the line is empty.
		 */
		LogLevel logLevel;

		/**
		 * Enabled appender names in the listed order; null until the first addAppender call.
		 */
		List<String> appenders;

		/**
		 * Parses "level, name, name". For "debug, file, console" the level is debug and the
		 * appenders are file and console. "file,console" has no level, so the level defaults to
		 * INFO and both items become appender names.
		 */
		RootLogger(String config) {
			int index = 0;
			if (!TextUtils.isEmpty(config)) {
				// String.split drops trailing empty items, so "debug," yields only the level and
				// no appenders.
				String[] items = config.split(",");
				if (items.length > 0){
					logLevel = LogLevel.getLogLevel(items[index].trim());
					if(logLevel != null){
						index++;
					}else{
						//未设置日志级别
						logLevel = LogLevel.INFO;
					}
					// 初始化appenders
					for (int i = index; i < items.length; i++) {
						// Items are trimmed, so "debug, file" registers "file".
						addAppender(items[i].trim());
					}
				}
			}
		}

		public LogLevel getLogLevel() {
			return logLevel;
		}

		/**
		 * False when no appender was listed, so initLog creates nothing.
		 */
		public boolean containsAppender(String appenderName) {
			return appenders != null && appenders.contains(appenderName);
		}

		public void addAppender(String appender) {
			if (appenders == null) {
				appenders = new ArrayList<String>();
			}
			// Blank names, e.g. from "debug, ,file", are skipped, although the list is still
			// created.
			if(!TextUtils.isEmpty(appender)){
				appenders.add(appender);
			}
		}
	}

	/*
	 * 组合logger
	 */
	private static class GroupLog extends AbstractLogAdapter {

		/**
		 * Members in insertion order; addLog ignores null.
		 */
		List<ILog> logs = new ArrayList<ILog>();

		/**
		 * The tag-plus-throwable overloads come from AbstractLogAdapter and go through the
		 * filtered three-argument methods below.
		 */
		GroupLog() {

		}

		boolean isEmpty(){
			return logs == null || logs.isEmpty();
		}

		void addLog(ILog log) {
			if (log != null) {
				logs.add(log);
			}
		}

		@Override
		public void v(String tag, String msg) {
			// Each member checks its own level and tag map before it is called, so one call can
			// reach some members and not others.
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.VERBOSE;
				if (log.isLoggable(tag, logLevel)) {
					log.v(tag, msg);
				}
			}
		}

		@Override
		public void v(String tag, String msg, Throwable tr) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.VERBOSE;
				if (log.isLoggable(tag, logLevel)) {
					log.v(tag, msg, tr);
				}
			}
		}

		@Override
		public void d(String tag, String msg) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.DEBUG;
				if (log.isLoggable(tag, logLevel)) {
					log.d(tag, msg);
				}
			}
		}

		@Override
		public void d(String tag, String msg, Throwable tr) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.DEBUG;
				if (log.isLoggable(tag, logLevel)) {
					log.d(tag, msg, tr);
				}
			}
		}

		@Override
		public void i(String tag, String msg) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.INFO;
				if (log.isLoggable(tag, logLevel)) {
					log.i(tag, msg);
				}
			}
		}

		@Override
		public void i(String tag, String msg, Throwable tr) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.INFO;
				if (log.isLoggable(tag, logLevel)) {
					log.i(tag, msg, tr);
				}
			}
		}

		@Override
		public void w(String tag, String msg) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.WARN;
				if (log.isLoggable(tag, logLevel)) {
					log.w(tag, msg);
				}
			}
		}

		@Override
		public void w(String tag, String msg, Throwable tr) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.WARN;
				if (log.isLoggable(tag, logLevel)) {
					log.w(tag, msg, tr);
				}
			}
		}

		@Override
		public void e(String tag, String msg) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.ERROR;
				if (log.isLoggable(tag, logLevel)) {
					log.e(tag, msg);
				}
			}
		}

		@Override
		public void e(String tag, String msg, Throwable tr) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.ERROR;
				if (log.isLoggable(tag, logLevel)) {
					log.e(tag, msg, tr);
				}
			}
		}

		/**
		 * No-op, because LogFactory initializes members before adding them.
		 */
		@Override
		public void init(Map<String, String> config, Map<String, String> tagLevel) {
		}

		@Override
		public boolean isLoggable(String tag, LogLevel logLevel) {
			// True if any member would log; false for an empty group.
			boolean result = false;
			for (ILog log : logs) {
				result = log.isLoggable(tag, logLevel);
				if(result){
					break;
				}
			}
			return result;
		}

		@Override
		public void t(String tag, String message, Map<String, Object> convertStrRep) {
			for (ILog log : logs) {
				// Trace calls are checked at TRACE, so each member's own trace rule applies.
				LogLevel logLevel = LogLevel.TRACE;
				if (log.isLoggable(tag, logLevel)) {
					log.t(tag, message, convertStrRep);
				}
			}
		}

		@Override
		public void wtf(String tag, String msg) {
			for (ILog log : logs) {
				// wtf messages are checked at the ASSERT level.
				LogLevel logLevel = LogLevel.ASSERT;
				if (log.isLoggable(tag, logLevel)) {
					log.wtf(tag, msg);
				}
			}
		}

		@Override
		public void wtf(String tag, String msg, Throwable tr) {
			for (ILog log : logs) {
				LogLevel logLevel = LogLevel.ASSERT;
				if (log.isLoggable(tag, logLevel)) {
					log.wtf(tag, msg, tr);
				}
			}
		}
	}
}
