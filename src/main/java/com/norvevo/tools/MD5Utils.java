/*
 * Gives the MD5 digest of a string as lowercase hex.
 */
package com.norvevo.tools;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5摘要（十六进制小写）
 */
public class MD5Utils {

	public static String MD5(String text) {
		// Null is hashed as the empty string, so both give the same digest.
		return DigestUtils.md5Hex(text == null ? "" : text);
	}

	/**
	 * 密码的存储形式
	 */
	public static String crypt(String password) {
		return MD5(password);
	}
}
