/*
 * Carries one call as a bean id, a method code, a response type and a parameter map;
 * ProtocolAdapter builds it and reads it when dispatching.
 */
package com.norvevo.rpc.entity;

import com.norvevo.api.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 调用协议：beanId、返回类型、方法代号及参数
 */
public class Protocol extends BaseEntity {

	private String beanId;
	/** 返回类型 xml/json */
	private String respType;
	/** 方法代号 */
	private String reqFlag;
	/**
	 * Starts as an empty map, so setParams(key, value) works without an earlier setParams(map).
	 * Replacing the map with null makes later puts throw NullPointerException.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getRespType() {
		return respType;
	}

	public void setRespType(String respType) {
		this.respType = respType;
	}

	public String getReqFlag() {
		return reqFlag;
	}

	public void setReqFlag(String reqFlag) {
		this.reqFlag = reqFlag;
	}

	public Map<String, Object> getParams() {
		// Returns the live map, not a copy, and ProtocolAdapter passes it on by reference.
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setParams(String key, Object value) {
		this.params.put(key, value);
	}

	@Override
	public String toString() {
		return "Protocol{beanId=" + beanId + ";respType=" + respType + ";reqFlag=" + reqFlag + ";params=" + params + ";}";
	}
}
