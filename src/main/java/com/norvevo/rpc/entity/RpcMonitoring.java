package com.norvevo.rpc.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * monitoring_id	  VARCHAR2(50)  	zu005  	id   	AutoId:
 * start_time	      VARCHAR2(50)  	zu005  	开始时间   	AutoId:
 * stop_time	      VARCHAR2(50)  		结束时间   	AutoId:
 * server_addr	      VARCHAR2(50)  	zu005  	服务地址   	AutoId:
 * bean_id	          VARCHAR2(100) 	zu005  	beanId   	AutoId:
 * method_key	      VARCHAR2(50)  	zu005  	methodMd5   	AutoId:
 * req_params	      VARCHAR2(255) 		请求参数   	AutoId:
 * monitoring1	      VARCHAR2(50)  		保留1   	AutoId:
 * monitoring2	      VARCHAR2(50)  		保留2   	AutoId:
 */
public class RpcMonitoring extends BaseEntity {

	/**
	 * @Fields monitoringId : 流水号
	 */
	private String monitoringId;

	/**
	 * @Fields startTime : 开始时间
	 */
	private String startTime;

	/**
	 * @Fields stopTime : 结束时间
	 */
	private String stopTime;

	/**
	 * @Fields serverAddr : 服务地址
	 */
	private String serverAddr;

	/**
	 * @Fields beanId : beanId
	 */
	private String beanId;

	/**
	 * @Fields methodKey : methodMd5
	 */
	private String methodKey;

	/**
	 * @Fields reqParams : 请求参数
	 */
	private String reqParams;

	/**
	 * @Fields monitoring1 : 保留1
	 */
	private String monitoring1;

	/**
	 * @Fields monitoring2 : 保留2
	 */
	private String monitoring2;

	public String getMonitoringId() {
		return monitoringId;
	}

	public void setMonitoringId(String monitoringId) {
		this.monitoringId = monitoringId;
	}

	/**
	 * Start and stop times are plain strings. Nothing here checks their format or that stop
	 * follows start, so any ordering or duration logic must parse them itself.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	/**
	 * methodKey is stored exactly as given. This class never computes it from beanId or anything
	 * else.
	 */
	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public String getReqParams() {
		return reqParams;
	}

	public void setReqParams(String reqParams) {
		this.reqParams = reqParams;
	}

	public String getMonitoring1() {
		return monitoring1;
	}

	/**
	 * monitoring1 and monitoring2 have no behaviour here. They are only stored and printed.
	 */
	public void setMonitoring1(String monitoring1) {
		this.monitoring1 = monitoring1;
	}

	public String getMonitoring2() {
		return monitoring2;
	}

	public void setMonitoring2(String monitoring2) {
		this.monitoring2 = monitoring2;
	}

	/**
	 * Prints every field as name=value; inside RpcMonitoring{...}. A null field appears as the
	 * text "null", e.g. stopTime=null;, so the output alone cannot tell an unset field from the
	 * literal string "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("RpcMonitoring{");
		sb.append("monitoringId=" + this.monitoringId + ";");
		sb.append("startTime=" + this.startTime + ";");
		sb.append("stopTime=" + this.stopTime + ";");
		sb.append("serverAddr=" + this.serverAddr + ";");
		sb.append("beanId=" + this.beanId + ";");
		sb.append("methodKey=" + this.methodKey + ";");
		sb.append("reqParams=" + this.reqParams + ";");
		sb.append("monitoring1=" + this.monitoring1 + ";");
		sb.append("monitoring2=" + this.monitoring2 + ";}");
		return sb.toString();
	}

}
