/*
 * Result of a remote call: a result flag held as text, a message and an optional returned object.
 * The XStream alias makes ResultEntity the XML element name for this class.
 */
package com.norvevo.api.vo;

import com.norvevo.api.entity.BaseEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 远程调用返回结果
 */
@XStreamAlias("ResultEntity")
public class ResultEntity extends BaseEntity {

	/** 执行结果 "true"/"false" */
	private String result;
	/** 返回消息 */
	private String message;
	/** 返回对象 */
	private Object entity;

	/**
	 * Callers in this code test "true".equals(result), so null or any other text counts as
	 * failure.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

	@Override
	public String toString() {
		return "ResultEntity{result=" + result + ";message=" + message + ";entity=" + entity + ";}";
	}
}
