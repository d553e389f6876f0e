/*
 * Message returned to a page: flag "T" for success or "F" for failure, plus message text. The
 * no-argument constructor leaves both fields null.
 */
package com.norvevo.api.vo;

import com.norvevo.api.entity.BaseEntity;

/**
 * 页面返回消息，flag为T成功、F失败
 */
public class ResultMsg extends BaseEntity {

	private String flag;
	private String msg;

	public ResultMsg() {
	}

	public ResultMsg(String flag, String msg) {
		this.flag = flag;
		this.msg = msg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
