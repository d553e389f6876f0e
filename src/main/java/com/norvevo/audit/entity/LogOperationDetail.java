/*
 * One operation log detail row: a detailId and a logId, plus one property's propertyName,
 * propertyEname and propertyValue. Every field is a String with a plain getter and setter.
 */
package com.norvevo.audit.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 操作日志明细
 */
public class LogOperationDetail extends BaseEntity {

	private String detailId;
	private String logId;
	private String propertyName;
	private String propertyEname;
	/**
	 * Held as a String, so a caller must turn any non-text value into text before setting it.
	 */
	private String propertyValue;

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyEname() {
		return propertyEname;
	}

	public void setPropertyEname(String propertyEname) {
		this.propertyEname = propertyEname;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
