/*
 * String helpers; the null checks delegate to ToolsUtil, and strArrayToStr joins arrays.
 */
package com.norvevo.tools;

import com.norvevo.uct.common.ToolsUtil;

/**
 * 字符串工具，空值规则同ToolsUtil（空串及"null"都按空处理）
 */
public class StrUtil {

	public static boolean isNull(String str) {
		return ToolsUtil.isNull(str);
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static String doNull(String str, String defaultStr) {
		return ToolsUtil.isNull(str, defaultStr);
	}

	public static boolean isEmpty(Object obj) {
		// Only null counts here, so "" is not empty, unlike isNull and isNotEmpty, which follow
		// the string rule.
		return obj == null;
	}

	public static boolean isNotEmpty(String str) {
		return !isNull(str);
	}

	/**
	 * 数组拼接成字符串，如 'a','b'
	 */
	public static String strArrayToStr(String[] array, String separator, String quote) {
		// ["a","b"] with "," and "'" gives 'a','b'; an empty array gives ""; a null array throws
		// NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(quote).append(array[i]).append(quote);
		}
		return sb.toString();
	}
}
