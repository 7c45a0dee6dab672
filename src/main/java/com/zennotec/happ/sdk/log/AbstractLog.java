/*
 * Base logger that decides which messages pass and builds their text. init reads the default level
 * and then the tracable flag from config, and keeps the tag-to-level map. isLoggable compares a
 * message level against the tag's own level or the default. The getFormattedLog overloads chain
 * from the level-and-tag form down to the message plus stack-trace lines, which getThrowableStrRep
 * produces by splitting printStackTrace output.
 */
package com.zennotec.happ.sdk.log;

import android.text.TextUtils;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class AbstractLog extends AbstractLogAdapter{

	/**
	 * Threshold used when a tag has no entry of its own; init resets it to INFO before reading
	 * config.
	 */
	protected LogLevel defaultLogLevel;

	protected boolean isTracable;

	protected Map<String, String> tagLevelMap;

	protected static final String dateTimeString = "yyyy-MM-dd HH:mm:ss";
	
	@Override
	public void init(Map<String, String> config, Map<String, String> tagLevel) {
		defaultLogLevel = LogLevel.INFO;
		if(config != null){
			// Must run before initTracable, which reads defaultLogLevel to pick its default.
			initDefaultLogLevel(config);
			initTracable(config);
		}
		tagLevelMap = tagLevel;
	}

	protected void initTracable(Map<String, String> config){
		String t = config.get(LogConfigConsts.TRACABLE);
		// 如果没有进行tracable的设置,且跟踪级别为TRACE,则默认开启tracable
		if(TextUtils.isEmpty(t) && LogLevel.TRACE.equals(defaultLogLevel)){
			isTracable = true;
		}else{
			// Boolean.parseBoolean gives false for null or for any text other than "true"
			// (ignoring case), so tracing stays off unless it is asked for.
			isTracable = Boolean.parseBoolean(t);
		}
	}

	private void initDefaultLogLevel(Map<String, String> config){
		String level = config.get(LogConfigConsts.LOG_LEVEL);
		if(!TextUtils.isEmpty(level)){
			LogLevel logLevel = LogLevel.getLogLevel(level);
			if(logLevel != null){
				defaultLogLevel = logLevel;
			}
		}
	}
	
	@Override
	public boolean isLoggable(String tag, LogLevel logLevel) {
		boolean result = false;
		// trace暂不受限
		if(LogLevel.TRACE.equals(logLevel) && isTracable){
			// Once tracing is enabled, TRACE messages skip every tag and default level check.
			result = true;
		}else{
			String tagLevel;
			int i = 100;
			// tagLevelMap is null when init received no tag map; then every tag takes the default.
			if(TextUtils.isEmpty(tag) || tagLevelMap == null){
				i = logLevel.comparePriorityTo(defaultLogLevel);
			}else{
				// A tag with a missing or empty entry falls back to the default level, the same as
				// an empty tag.
				tagLevel = tagLevelMap.get(tag);
				if(TextUtils.isEmpty(tagLevel)){
					i = logLevel.comparePriorityTo(defaultLogLevel);
				}else{
					LogLevel tl = LogLevel.getLogLevel(tagLevel);
					i = logLevel.comparePriorityTo(tl);
				}
			}
			// A message passes when comparePriorityTo returns zero or more against the chosen
			// threshold.
			result = i >= 0;
		}

		return result;
	}

	protected String getFormattedLog(LogLevel logLevel, String tag, String message){
		return getFormattedLog(logLevel, tag, message, null);
	}

	protected String getFormattedLog(LogLevel logLevel, String tag, String message, Throwable tr) {
		 return getFormattedLog(logLevel, tag, message, tr, null);
	}

	protected String getFormattedLog(LogLevel logLevel, String tag, String message, Throwable tr, Map<String, Object> convertStrRep) {
		StringBuilder sb = new StringBuilder(200);

		Calendar cal = Calendar.getInstance();
		Date currentTime = cal.getTime();
		// A fresh formatter is made on each call because SimpleDateFormat instances are not
		// thread-safe.
		SimpleDateFormat dtf = new SimpleDateFormat(dateTimeString);
		sb.append(dtf.format(currentTime));

		// Produces "<time> net-[WARN]  " with two spaces after the bracket; a null tag prints as
		// "null".
		sb.append(" ").append(tag).append("-")
				.append("[").append(logLevel.name()).append("] ").append(" ");

		// Trace context is printed through the map's toString, and only when the map is non-empty.
		if(convertStrRep != null && !convertStrRep.isEmpty()){
			sb.append(convertStrRep).append(" ");
		}

		sb.append(getFormattedLog(message, tr));

		return sb.toString();
	}

	/**
	 * Only this overload adds a trailing CRLF; the two-argument form does not end a plain message
	 * with one.
	 */
	protected String getFormattedLog(String message){
		return message + "\r\n";
	}

	protected String getFormattedLog(String message, Throwable tr) {
		StringBuilder sb = new StringBuilder();

		sb.append(message);

		if (tr != null) {
			// With a throwable, the message is followed by CRLF, and each stack-trace line also
			// ends in CRLF.
			sb.append("\r\n");
			String[] strs = getThrowableStrRep(tr);
			if (strs != null) {
				for (String str : strs) {
					sb.append(str).append("\r\n");
				}
			}
		}

		return sb.toString();
	}

	protected String[] getThrowableStrRep(Throwable tr) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The trace is rendered into memory first and then split into lines, so callers choose the
		// line ending.
		tr.printStackTrace(pw);
		pw.flush();
		LineNumberReader reader = new LineNumberReader(
				new StringReader(sw.toString()));
		List<String> stackTraceLines = new ArrayList<String>();
		try {
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;

				} else {
					stackTraceLines.add(line);
				}
			}
		} catch (IOException ex) {
			// If reading fails, the exception text becomes the last line, so the method still
			// returns an array.
			stackTraceLines.add(ex.toString());
		}
		String[] ret = new String[stackTraceLines.size()];
		stackTraceLines.toArray(ret);
		return ret;
	}
}
