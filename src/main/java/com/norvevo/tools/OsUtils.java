/*
 * Reports the operating system type through ToolsUtil and finds a local IPv4 address by walking
 * the network interfaces.
 */
package com.norvevo.tools;

import com.norvevo.uct.common.ToolsUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 操作系统工具
 */
public class OsUtils {

	public static String getSystemType() {
		return ToolsUtil.getSystemType();
	}

	/**
	 * 第一个非回环的IPv4地址，没有时为127.0.0.1
	 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when no interface exists, which ends the loop
			// at once.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> ips = nis.nextElement().getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = ips.nextElement();
					// The first match in enumeration order wins; whether the interface is up is
					// not checked.
					if (ip instanceof Inet4Address && !ip.isLoopbackAddress()) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		// Reached when no address matches or any exception is swallowed above.
		return "127.0.0.1";
	}
}
