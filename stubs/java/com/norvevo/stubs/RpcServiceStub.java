package com.norvevo.stubs;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SpringContextLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 替身：用户中心的rpc入口 rpcService。dubboService按BeanId/MethodCode转调其它服务bean；
 * protocolAction（RpcUtil.main发送）的method=list列出本替身的服务bean
 */
public class RpcServiceStub extends UserCentreService implements ApplicationContextAware {

	private ApplicationContext context;

	public RpcServiceStub() {
		super(PASS_NONE);
	}

	@Override
	public void setApplicationContext(ApplicationContext context) {
		this.context = context;
	}

	@Override
	protected ResultEntity call(String key, Map<String, Object> p) {
		switch (key) {
		case "dubboService":
			String beanId = s(p, "BeanId");
			Object bean = name.equals(beanId) ? null : SpringContextLoader.getBean(beanId);
			if (!(bean instanceof ApiService)) {
				return fail("bean named '" + beanId + "'没有找到");
			}
			ParamsVo<?> vo = new ParamsVo<Object>();
			vo.setMethodKey(s(p, "MethodCode"));
			vo.setParams(p);
			// 客户端（LoadRpcService.dubboServiceClient）取出里层的ResultEntity
			return ok(((ApiService) bean).doService(vo), null);
		case "protocolAction":
			if ("list".equals(s(p, "method"))) {
				return ok(new ArrayList<String>(Arrays.asList(context.getBeanNamesForType(ApiService.class))), "服务列表");
			}
			return fail("protocolAction不支持的method：" + s(p, "method"));
		default:
			return null;
		}
	}
}
