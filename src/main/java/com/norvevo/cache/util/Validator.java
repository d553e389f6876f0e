/*
 * Static validation and properties helpers that forward to ToolsUtil, so the null and empty rules
 * are whatever ToolsUtil defines.
 */
package com.norvevo.cache.util;

import com.norvevo.uct.common.ToolsUtil;

import java.util.List;
import java.util.Properties;

/**
 * 校验工具，空值规则同ToolsUtil
 */
public class Validator {

	public static boolean isNull(String str) {
		return ToolsUtil.isNull(str);
	}

	public static boolean isNull(Object[] objs) {
		return ToolsUtil.isNull(objs);
	}

	public static boolean isNotNull(String str) {
		return ToolsUtil.isNotNull(str);
	}

	public static boolean isEmpty(Object obj) {
		return ToolsUtil.isEmpty(obj);
	}

	public static boolean isEmpty(List list) {
		return ToolsUtil.isEmpty(list);
	}

	public static String getDefaultStr(String str, String defaultStr) {
		return ToolsUtil.isNull(str, defaultStr);
	}

	public static String getClassLoaderPath() {
		return ToolsUtil.getClassLoaderPath();
	}

	/**
	 * 读取属性文件，文件不存在时返回空的Properties
	 */
	public static Properties getProperties(String filePath, String fileName) {
		Properties prop = ToolsUtil.getInstance().getProperties(filePath, fileName);
		// When ToolsUtil returns null, an empty Properties is returned instead. Callers can then
		// skip the null check, and missing keys just give null from getProperty.
		return prop == null ? new Properties() : prop;
	}
}
