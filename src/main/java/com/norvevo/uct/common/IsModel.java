/*
 * Tells whether a User-Agent string looks like a mobile browser.
 */
package com.norvevo.uct.common;

import java.util.regex.Pattern;

/**
 * 根据User-Agent判断是否为手机浏览器
 */
public class IsModel {

	private static final Pattern MOBILE = Pattern.compile(
			"android|iphone|ipod|ipad|windows phone|mobile|blackberry|opera mini|symbian|ucweb|micromessenger",
			Pattern.CASE_INSENSITIVE);

	public static boolean check(String userAgent) {
		// find matches anywhere in the string, ignoring case, so any agent containing "Mobile"
		// counts; null gives false.
		return userAgent != null && MOBILE.matcher(userAgent).find();
	}
}
