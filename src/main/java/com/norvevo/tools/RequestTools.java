/*
 * Finds the client address of a servlet request from proxy headers or the socket peer.
 */
package com.norvevo.tools;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具
 */
public class RequestTools {

	/**
	 * 客户端地址：先取X-Forwarded-For的第一个、再取X-Real-IP，否则为远程地址
	 */
	public static String getIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (StrUtil.isNotNull(ip) && !"unknown".equalsIgnoreCase(ip)) {
			// Only the first hop is taken: "a, b" gives "a".
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (StrUtil.isNotNull(ip) && !"unknown".equalsIgnoreCase(ip)) {
			return ip;
		}
		return request.getRemoteAddr();
	}
}
