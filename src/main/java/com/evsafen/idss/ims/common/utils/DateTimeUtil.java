/*
 * Static date helpers over commons-lang3. They provide pattern constants with matching
 * FastDateFormat instances, parsing that turns ParseException into IllegalArgumentException, and
 * formatting that maps null dates to null. They also do day arithmetic on truncated or given
 * dates. Calendar-based helpers use the JVM default time zone and locale.
 */
package com.evsafen.idss.ims.common.utils;

import java.sql.Time;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class DateTimeUtil {

	public static final String HH_mm = "HH:mm";
	/**
	 * FastDateFormat instances are thread-safe, so these shared statics can be used from any
	 * thread.
	 */
	public static final FastDateFormat DATE_FORMAT_HH_mm = FastDateFormat.getInstance(HH_mm);

	public static final String HH_mm_ss = "HH:mm:ss";
	public static final FastDateFormat DATE_FORMAT_HH_mm_ss = FastDateFormat.getInstance(HH_mm_ss);

	public static final String yyyy_MM_dd = "yyyy-MM-dd";
	public static final FastDateFormat DATE_FORMAT_yyyy_MM_dd = FastDateFormat.getInstance(yyyy_MM_dd);

	public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
	public static final FastDateFormat DATE_FORMAT_yyyy_MM_dd_HH_mm_ss = FastDateFormat.getInstance(yyyy_MM_dd_HH_mm_ss);

	public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
	public static final FastDateFormat DATE_FORMAT_yyyy_MM_dd_HH_mm = FastDateFormat.getInstance(yyyy_MM_dd_HH_mm);

	public static final String yyyyMMddHHmmss = "yyyyMMddHHmmss";
	public static final FastDateFormat DATE_FORMAT_yyyyMMddHHmmss = FastDateFormat.getInstance(yyyyMMddHHmmss);

	public static final String CHINA_FORMAT_DATETIME_PATTERN = "yyyy年MM月dd日 HH:mm:ss";
	public static final FastDateFormat DATE_FORMAT_CHINA_FORMAT_DATETIME_PATTERN = FastDateFormat.getInstance(
		CHINA_FORMAT_DATETIME_PATTERN);

	public static final String yyyyMMdd = "yyyyMMdd";
	public static final FastDateFormat DATE_FORMAT_yyyyMMdd = FastDateFormat.getInstance(yyyyMMdd);

	//将yyyy-MM-dd HH:mm:ss转date
	public static Date parseDateTime(String str) {
		return parse(str, yyyy_MM_dd_HH_mm_ss);
	}

	//将yyyy-MM-dd转date
	public static Date parseDate(String str) {
		return parse(str, yyyy_MM_dd);
	}

	//按指定格式解析日期
	public static Date parse(String str, String format) {
		try {
			// DateUtils.parseDate accepts the string only if the entire string matches the
			// pattern, so a date-only string given the date-time pattern fails and becomes
			// IllegalArgumentException.
			return DateUtils.parseDate(str, format);
		} catch (ParseException e) {
			//转换异常，格式不对
			throw new IllegalArgumentException("解析日期异常:" + str + " 格式:" + format);
		}
	}

	//将date转yyyy-MM-dd
	public static String formatToDate(Date date) {
		if (Objects.isNull(date)) {
			return null;
		}
		return DATE_FORMAT_yyyy_MM_dd.format(date);
	}

	public static String formatToDateTime(Date date) {
		if (Objects.isNull(date)) {
			return null;
		}
		return DATE_FORMAT_yyyy_MM_dd_HH_mm_ss.format(date);
	}

	public static String formatLongToChinaDate(long timeMillis) {
		// Zero epoch millis is treated as no value and gives an empty string, unlike the null
		// returned by the Date formatters.
		if (timeMillis == 0) {
			return "";
		}
		return DateTimeUtil.DATE_FORMAT_CHINA_FORMAT_DATETIME_PATTERN.format(new Date(timeMillis));
	}

	public static String formatToHHmm(Date date) {
		if (Objects.isNull(date)) {
			return null;
		}
		return DATE_FORMAT_HH_mm.format(date);
	}

	public static Time getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Keeps the current time of day but moves the date to 1 January 1970, so results compare
		// by clock time only; e.g. 14:35:20 now gives 1970-01-01 14:35:20 local time.
		calendar.set(Calendar.YEAR, 1970);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		return new Time(calendar.getTime().getTime());
	}

	public static boolean isAM(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// AM covers hours 0 to 11 in the default time zone, so isAM and isPM always give opposite
		// answers for the same date.
		return calendar.get(Calendar.AM_PM) == Calendar.AM;
	}

	public static boolean isPM(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.AM_PM) == Calendar.PM;
	}

	/**
	 * 获取当天时间(剔除秒)
	 *
	 * @return
	 */
	public static Date getTodayDateHHmm() {
		Calendar c = Calendar.getInstance();
		// Only seconds and milliseconds are zeroed, so the result is the start of the current
		// minute, not midnight.
		c.setLenient(false);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date truncateHHmmss(Date date) {
		// Truncates to midnight of the same day in the default time zone.
		return DateUtils.truncate(date, Calendar.DATE);
	}

	public static Date getYesterday() {
		// The current date is truncated first, so the result is midnight yesterday, not this time
		// yesterday.
		return getPreviousDay(DateUtils.truncate(new Date(), Calendar.DATE));
	}

	public static Date getTomorrow() {
		return getNextDay(DateUtils.truncate(new Date(), Calendar.DATE));
	}

	/**
	 * 获取第二天日期
	 *
	 * @return 日期
	 */
	public static Date getNextDay(Date date) {
		return DateUtils.addDays(date, 1);
	}

	/**
	 * 获取前一天日期
	 *
	 * @return 日期
	 */
	public static Date getPreviousDay(Date date) {
		return DateUtils.addDays(date, -1);
	}

	/**
	 * 获取后amount天日期
	 *
	 * @return 日期
	 */
	public static Date getNextDay(Date date, int amount) {
		return DateUtils.addDays(date, amount);
	}

	/**
	 * 获取前amount天日期
	 *
	 * @return 日期
	 */
	public static Date getPreviousDay(Date date, int amount) {
		// amount is negated, so a negative amount moves forward; e.g. amount -2 adds two days.
		return DateUtils.addDays(date, -amount);
	}
}
