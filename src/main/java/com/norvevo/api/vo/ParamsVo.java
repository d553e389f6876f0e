/*
 * Carries one service call: a method key, a map of named parameters, a class name for logging, and
 * the caller's userEname and userId. Parameters can be replaced as a whole map or read and written
 * one key at a time. toString prints every field for logging.
 */
package com.norvevo.api.vo;

import com.norvevo.api.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务调用参数对象
 */
public class ParamsVo<T> extends BaseEntity {

	/** 方法标识 */
	private String methodKey;
	/** 参数集合 */
	private Map<String, Object> params = new HashMap<String, Object>();
	/** 日志记录的类名 */
	private String logClassName;
	private String userEname;
	private String userId;

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Object getParams(String key) {
		return params.get(key);
	}

	/**
	 * The given map itself is stored, not copied, so later setParams(key, value) calls write into
	 * the caller's map. A null map makes setParams(key, value) and getParams(key) throw
	 * NullPointerException.
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * Puts into the current map, so a duplicate key overwrites the earlier value.
	 */
	public void setParams(String key, Object value) {
		this.params.put(key, value);
	}

	public String getLogClassName() {
		return logClassName;
	}

	public void setLogClassName(String logClassName) {
		this.logClassName = logClassName;
	}

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "ParamsVo{methodKey=" + methodKey + ";params=" + params + ";logClassName=" + logClassName
				+ ";userEname=" + userEname + ";userId=" + userId + ";}";
	}
}
