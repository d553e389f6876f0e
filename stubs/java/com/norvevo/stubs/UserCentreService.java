package com.norvevo.stubs;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.BeanNameAware;

/**
 * 替身：用户中心服务bean（ApiService）的公共部分。按methodKey分发，校验接口密码，
 * 每次调用向stdout打印一行：[user-centre] 来源 bean.方法 参数 -> 结果
 */
public abstract class UserCentreService implements ApiService, BeanNameAware {

	/** 每次调用一行的输出；UserCentreStub把其它输出（日志）转到stderr */
	public static PrintStream OUT = System.out;

	/** 调用来源：http、sso-socket；经rpc socket 2818时为空 */
	private static final ThreadLocal<String> VIA = new ThreadLocal<String>();

	/** 不打印的参数 */
	private static final List<String> HIDE = Arrays.asList("sysPass", "userPass", "requestSources", "requestIp",
			"MethodCode", "BeanId", "message");

	/** 接口密码：不校验、传了才校验、必须正确 */
	protected static final int PASS_NONE = 0, PASS_IF_SENT = 1, PASS_REQUIRED = 2;

	private final int passRule;

	protected String name;

	protected final UserCentreData data = UserCentreData.get();

	protected UserCentreService(int passRule) {
		this.passRule = passRule;
	}

	@Override
	public void setBeanName(String name) {
		this.name = name;
	}

	/** 执行方法，未知方法返回null；参数值都是文本 */
	protected abstract ResultEntity call(String key, Map<String, Object> p);

	@Override
	@SuppressWarnings("unchecked")
	public ResultEntity doService(ParamsVo vo) {
		String key = String.valueOf(vo.getMethodKey());
		Map<String, Object> p = vo.getParams() == null ? new HashMap<String, Object>() : vo.getParams();
		ResultEntity r;
		try {
			synchronized (data) {
				r = passOk(p) ? call(key, p) : fail("接口密码错误");
			}
		} catch (Exception e) {
			r = fail("执行出错：" + e);
		}
		if (r == null) {
			r = fail(name + "没有方法：" + key);
		}
		// 转调（rpcService.dubboService）的结果已由被调的bean打印
		if (!(r.getEntity() instanceof ResultEntity)) {
			line(StrUtil.doNull(VIA.get(), "rpc") + " " + describe(key, p, r));
		}
		return r;
	}

	private boolean passOk(Map<String, Object> p) {
		Object pass = p.get("sysPass");
		if (passRule == PASS_NONE || (pass == null && passRule == PASS_IF_SENT)) {
			return true;
		}
		return ConfigUtil.getInstance().interfacePass().equals(pass);
	}

	private String describe(String key, Map<String, Object> p, ResultEntity r) {
		StringBuilder sb = new StringBuilder(name + "." + key);
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(p).entrySet()) {
			if (!HIDE.contains(e.getKey())) {
				sb.append(' ').append(e.getKey()).append('=').append(cut(e.getValue()));
			}
		}
		sb.append(" -> ").append(r.getResult());
		Object entity = r.getEntity();
		if (entity instanceof Collection) {
			sb.append(" [").append(((Collection<?>) entity).size()).append(" items]");
		} else if (entity instanceof Map) {
			sb.append(" {").append(((Map<?, ?>) entity).size()).append(" keys}");
		} else if (entity != null) {
			sb.append(" entity=").append(entity instanceof String ? cut(entity) : entity.getClass().getSimpleName());
		}
		if (StrUtil.isNotNull(r.getMessage())) {
			sb.append(" message=").append(r.getMessage());
		}
		return sb.toString();
	}

	private static String cut(Object value) {
		String text = String.valueOf(value).replaceAll("\\s+", " ");
		return text.length() > 40 ? text.substring(0, 40) + "..." : text;
	}

	public static synchronized void line(String text) {
		OUT.println("[user-centre] " + text);
		OUT.flush();
	}

	/** 按名称调用服务bean（经Spring代理及LogInterceptor）；没有该bean时result为false */
	public static ResultEntity call(String beanId, String methodKey, Map<String, Object> params, String via) {
		Object bean = SpringContextLoader.getBean(beanId);
		if (!(bean instanceof ApiService)) {
			ResultEntity r = fail("bean named '" + beanId + "'没有找到");
			line(via + " " + beanId + "." + methodKey + " -> false message=" + r.getMessage());
			return r;
		}
		ParamsVo<?> vo = new ParamsVo<Object>();
		vo.setMethodKey(methodKey);
		vo.setParams(params);
		VIA.set(via);
		try {
			return ((ApiService) bean).doService(vo);
		} finally {
			VIA.remove();
		}
	}

	public static ResultEntity ok(Object entity, String message) {
		ResultEntity r = new ResultEntity();
		r.setResult("true");
		r.setEntity(entity);
		r.setMessage(message);
		return r;
	}

	public static ResultEntity fail(String message) {
		ResultEntity r = new ResultEntity();
		r.setResult("false");
		r.setMessage(message);
		return r;
	}

	/** 参数文本，空串按null */
	protected static String s(Map<String, Object> p, String key) {
		String value = UserCentreData.str(p, key);
		return StrUtil.isNull(value) ? null : value;
	}
}
