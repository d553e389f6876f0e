/*
 * Single path for remote service calls. It forwards a bean id, a method key and a parameter map to
 * LoadRpcService and returns the resulting ResultEntity unchanged.
 */
package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.rpc.common.LoadRpcService;

import java.util.Map;

/**
 * 用户中心调用客户端，经LoadRpcService调用用户中心的服务bean
 */
public class UctProtoclClient {

	private static UctProtoclClient instance = new UctProtoclClient();

	private UctProtoclClient() {
	}

	public static UctProtoclClient getInstance() {
		return instance;
	}

	public ResultEntity doService(String beanId, String methodKey, Map<String, Object> map) {
		return LoadRpcService.service().dubboService(beanId, methodKey, map);
	}

	/**
	 * 字典服务调用
	 */
	public ResultEntity doDictService(String beanId, String methodKey, Map<String, Object> map) {
		// Same call as doService; dictionary calls take the same path.
		return doService(beanId, methodKey, map);
	}
}
