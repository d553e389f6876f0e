/*
 * Formats the current time or a given date with fixed patterns, and parses text to epoch
 * milliseconds. Each call creates its own SimpleDateFormat, so no formatter is shared between
 * threads. Both directions use the default time zone and locale.
 */
package com.norvevo.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 常用格式
	 */
	public static class FmtStr {
		/**
		 * Patterns shared by the Now helpers; callers can also pass them to format and strToLong.
		 */
		public static final String yyyyMMdd_HH = "yyyy-MM-dd HH";
		public static final String yyyyMMdd_HHmmssSSS = "yyyy-MM-dd HH:mm:ss.SSS";
		public static final String yyyy = "yyyy";
		public static final String yyyyMM = "yyyyMM";
	}

	/**
	 * 当前时间的格式化文本
	 */
	public static class Now {
		public static String fmt_yyyyMMdd_HH() {
			return format(new Date(), FmtStr.yyyyMMdd_HH);
		}

		public static String fmt_yyyyMMdd_HHmmssSSS() {
			return format(new Date(), FmtStr.yyyyMMdd_HHmmssSSS);
		}

		public static String fmt_yyyy() {
			return format(new Date(), FmtStr.yyyy);
		}

		public static String fmt_yyyyMM() {
			return format(new Date(), FmtStr.yyyyMM);
		}
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按格式把文本转为毫秒数，无法解析时抛出IllegalArgumentException
	 */
	public static long strToLong(String text, String pattern) {
		try {
			// Parsing is lenient and reads from the start of the text; trailing text after a match
			// is ignored.
			return new SimpleDateFormat(pattern).parse(text).getTime();
		} catch (ParseException e) {
			// The checked ParseException becomes an unchecked one, with the original kept as the
			// cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
