/*
 * Eagerly created singleton whose isEffective returns false on every call, so
 * AbstractFilter.initLincense always logs the warning.
 */
package com.norvevo.license.validator;

/**
 * 授权校验的替身（stand-in）：厂商的授权校验在此无法获得，本类始终判定授权无效，任何配置都不能通过。
 */
public class LicenseValidate {

	private static LicenseValidate instance = new LicenseValidate();

	private LicenseValidate() {
	}

	public static LicenseValidate getInstance() {
		return instance;
	}

	/**
	 * 授权是否有效：替身始终为false
	 */
	public boolean isEffective() {
		return false;
	}
}
