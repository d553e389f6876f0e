/*
 * Base for servlet filters that log the license state through initLincense; the check only logs,
 * it neither throws nor stops the filter.
 */
package com.norvevo.license.filter;

import com.norvevo.license.validator.LicenseValidate;

import javax.servlet.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 带授权校验的过滤器基类
 */
public abstract class AbstractFilter implements Filter {

	/**
	 * 启动时查询一次授权状态并记录
	 */
	protected void initLincense() {
		Logger log = LoggerFactory.getLogger(getClass());
		if (LicenseValidate.getInstance().isEffective()) {
			log.info("license: 授权有效");
		} else {
			log.warn("license: 授权无效，/doService请求将被拒绝");
		}
	}
}
