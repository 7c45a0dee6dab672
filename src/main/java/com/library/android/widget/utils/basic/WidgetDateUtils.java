/*
 * Parses, formats and does arithmetic on java.util.Date values through SimpleDateFormat and
 * Calendar, using the pattern constants and TYPE_* unit names declared here. Every method builds
 * its own formatter or Calendar on each call, so no state is kept between calls. The parse methods
 * return null for a blank input or a parse failure, and log the failure. The Calendar-based
 * methods work in the default time zone and locale.
 */
package com.library.android.widget.utils.basic;

import com.library.android.widget.utils.log.WidgetLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * 基于java.text.SimpleDateFormat类将字符串转换为系统的Date对象的方法，Format是一个抽象类，SimpleDateFormat是其具体实现类。
 */
public class WidgetDateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

    public static final String HH_MM_SS = "HH:mm:ss";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so the first entry must stay Sunday.
     */
    public static final String[] WEEKS = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

    public static final String TYPE_DAY = "day";

    public static final String TYPE_MONTH = "month";

    public static final String TYPE_HOUR = "hour";

    public static final String TYPE_MINUTE = "minute";

    public static final String TYPE_SECOND = "second";

    /** 从字符串转为日期 **/
    public static Date getDateFromStr(String str, String format) {
	Date date = null;
	SimpleDateFormat sdf = new SimpleDateFormat(format);
	if (StringUtils.isNotBlank(str)) {
	    try {
		date = sdf.parse(str);
	    } catch (ParseException e) {
		WidgetLogger.e("WidgetDateUtils", e);
	    }
	}
	return date;
    }

    /**
     * 格式化字符串
     * 
     * @param str
     * @param format
     * @return
     */
    public static String getStrFromStr(String str, String format) {
	String destStr = null;
	SimpleDateFormat sdf = new SimpleDateFormat(format);
	if (StringUtils.isNotBlank(str)) {
	    try {
		Date date = sdf.parse(str);
		destStr = getStrFromDate(date, format);
	    } catch (ParseException e) {
		WidgetLogger.e("WidgetDateUtils", e);
	    }
	}
	return destStr;
    }

    /**
     * Same as the two-argument version, except that str is read as a time in the given whole-hour
     * GMT offset rather than in the default zone.
     */
    public static Date getDateFromStr(String str, String format, int gmt) {
	Date date = null;
	SimpleDateFormat sdf = new SimpleDateFormat(format);
	// The zone ID is "GMT" followed by the signed offset in hours, so 8 gives "GMT+8" and -5 gives
	// "GMT-5".
	sdf.setTimeZone(TimeZone.getTimeZone("GMT" + (gmt < 0 ? "" : "+") + gmt));
	if (StringUtils.isNotBlank(str)) {
	    try {
		date = sdf.parse(str);
	    } catch (ParseException e) {
		WidgetLogger.e("WidgetDateUtils", e);
	    }
	}
	return date;
    }

    /**
     * 从 DATE 转为 STR
     * 
     * @param date
     *            日期
     * @return
     */
    public static String getStrFromDate(Date date, String format) {
	String str = null;
	SimpleDateFormat sdf = new SimpleDateFormat(format); // 默认的模式语法很重要，请仔细阅读API
	if (date != null) {
	    str = sdf.format(date);
	}
	return str;
    }

    /** 
     * @function 计算时间
     *
     * @param date
     * @param addNum 要相加的数值
     * @param type 类型，取 TYPE_XXX 常量
     * @return
     */
    public static Date addTime(Date date, String type, int addNum) {
	Calendar c = Calendar.getInstance();
	c.setTime(date);
	if (type.equals(TYPE_DAY)) {
	    c.add(Calendar.DATE, addNum);
	} else if (type.equals(TYPE_MONTH)) {
	    c.add(Calendar.MONTH, addNum);
	} else if (type.equals(TYPE_HOUR)) {
	    c.add(Calendar.HOUR_OF_DAY, addNum);
	} else if (type.equals(TYPE_MINUTE)) {
	    c.add(Calendar.MINUTE, addNum);
	} else if (type.equals(TYPE_SECOND)) {
	    c.add(Calendar.SECOND, addNum);
	}
	return c.getTime();
    }

    /**
     * Reads one Calendar field in the default zone. TYPE_MONTH is zero-based, so March gives 2. An
     * unknown type gives 0.
     */
    public static int getTime(Date date, String type) {
	Calendar c = Calendar.getInstance();
	c.setTime(date);
	if (type.equals(TYPE_DAY)) {
	    return c.get(Calendar.DAY_OF_MONTH);
	} else if (type.equals(TYPE_MONTH)) {
	    return c.get(Calendar.MONTH);
	} else if (type.equals(TYPE_HOUR)) {
	    return c.get(Calendar.HOUR_OF_DAY);
	} else if (type.equals(TYPE_MINUTE)) {
	    return c.get(Calendar.MINUTE);
	} else if (type.equals(TYPE_SECOND)) {
	    return c.get(Calendar.SECOND);
	}
	return 0;
    }

    /**
     * 获得与 Date 在同一周的周一
     * 
     * @param date
     *            日期
     * @return
     */
    public static Date getMonday(Date date) {
	Calendar c = Calendar.getInstance();
	c.setTime(date);
	c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	return c.getTime();
    }

    public static String getDayOfWeek(Date date) {
	Calendar c = Calendar.getInstance();
	c.setTime(date);
	// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday maps to WEEKS[0].
	return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 获取该天所在月的第一天
     * 
     * @param date
     * @return
     */
    public static Date getFirstDayOfMonth(Date date) {
	Calendar c = Calendar.getInstance();
	c.setTime(date);
	int minDate = c.getActualMinimum(Calendar.DAY_OF_MONTH);
	c.set(Calendar.DAY_OF_MONTH, minDate);
	return c.getTime();
    }

    /**
     * 获取该天所在月的天数
     * 
     * @param date
     * @return
     */
    public static int getDaysOfMonth(Date date) {
	Calendar c = Calendar.getInstance();
	c.setTime(date);
	// The actual maximum depends on the month and the year, so February gives 29 in a leap year
	// and 28 otherwise.
	return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Both dates are compared by their millisecond instant.
     */
    public static int isLaterThan(Date date1, Date date2) {
	Calendar c1 = Calendar.getInstance();
	c1.setTime(date1);
	Calendar c2 = Calendar.getInstance();
	c2.setTime(date2);
	// 如果date1 比 date2 晚，则返回 1 ，相等返回 0 ，反之 -1
	return c1.compareTo(c2);
    }
}
