/*
 * Field definition for one sortCode. dataAttr is the parameter key and dataName goes with it. The
 * dataType and dataRestrict codes are what InfoReleaseActionSupport's required-field check reads.
 */
package com.norvevo.info.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 信息发布栏目的元数据（字段定义）
 */
public class PubMetadata extends BaseEntity {

	private String sortCode;
	private String dataAttr;
	private String dataName;
	private String dataType;
	/**
	 * Compared as text, so only the exact string "2" matches that check, not " 2".
	 */
	private String dataRestrict;

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public String getDataAttr() {
		return dataAttr;
	}

	public void setDataAttr(String dataAttr) {
		this.dataAttr = dataAttr;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataRestrict() {
		return dataRestrict;
	}

	public void setDataRestrict(String dataRestrict) {
		this.dataRestrict = dataRestrict;
	}
}
