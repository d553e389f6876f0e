/*
 * Holds the target of a remote call, an address with an optional port and a call type, and is read
 * by ProtocolAdapter and the protocol services.
 */
package com.norvevo.rpc.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 接口注册信息，callType为socket/http/https，reserve2为rpc版本
 */
public class InterfaceRegister extends BaseEntity {

	private String beanId;
	private String address;
	/**
	 * The port is kept as text; SocketProtocolService parses it with Integer.parseInt, and
	 * ProtocolAdapter fills it from the part after the colon.
	 */
	private String port;
	/**
	 * ProtocolAdapter.isExites compares this with "socket" ignoring case and treats any other
	 * value as a URL.
	 */
	private String callType;
	private String reserve1;
	private String reserve2;

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}
}
