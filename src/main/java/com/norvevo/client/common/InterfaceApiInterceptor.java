/*
 * Rate-limits Spring MVC handler methods marked with InterfaceCurrentLimit, counting requests per
 * URL and client IP in Redis. The annotation supplies lockTime, limitNum and frequency, and when
 * readCache is set, a JSON entry in interfaceCurrentLimit.properties can override them, either for
 * the URL or through the default key. A counter expires frequency seconds after its first hit.
 * Going over limitNum sets a lock key for lockTime seconds, and while that key exists each request
 * gets a plain-text rejection and does not reach the handler.
 */
package com.norvevo.client.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.cache.service.impl.redis.RedisCoreFactory;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

/*********************************************************************************
 * 接口访问频率拦截器
 ********************************************************************************/
public class InterfaceApiInterceptor extends HandlerInterceptorAdapter {
	private final String configFile = "interfaceCurrentLimit.properties";

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		if (handler instanceof HandlerMethod) {
			HandlerMethod handlerMethod = (HandlerMethod) handler;
			Method method = handlerMethod.getMethod();
			InterfaceCurrentLimit currentLimit = method
					.getAnnotation(InterfaceCurrentLimit.class);
			if (currentLimit != null) {
				int lockTime = currentLimit.lockTime();
				int limitNum = currentLimit.limitNum();
				int frequency = currentLimit.frequency();
				// Removing the context path gives the URL that serves both as the properties key
				// and as part of the counter key.
				String url = request.getServletPath().replace(
						request.getContextPath(), "");
				if (currentLimit.readCache()) {
					// 读取配置文件
					String limitConfig = ConfigUtil.getInstance()
							.getValueByKey(this.configFile, url);
					if (StrUtil.isNull(limitConfig)) {
						limitConfig = ConfigUtil.getInstance().findValueByKey(
								this.configFile, "default");
					}
					if (StrUtil.isNotNull(limitConfig)) {
						// Only keys present in the JSON override the annotation; for example,
						// {"limitNum":5} keeps the annotation's lockTime and frequency.
						JSONObject info = JSON.parseObject(limitConfig);
						if (info.containsKey("lockTime")) {
							lockTime = info.getIntValue("lockTime");
						}
						if (info.containsKey("limitNum")) {
							limitNum = info.getIntValue("limitNum");
						}
						if (info.containsKey("frequency")) {
							frequency = info.getIntValue("frequency");
						}
					}
				}
				// A zero or negative limit or window turns limiting off, and both default to -1 in
				// the annotation.
				if (limitNum <= 0 || frequency <= 0) {
					return true;
				}
				// 获取请求的ip地址
				String reqIp = RequestTools.getIp(request);
				// Hashing URL plus IP gives one counter key per client per endpoint, plus a
				// matching key with a "_lock" suffix.
				String limitKey = MD5Utils.MD5(url + reqIp);
				Jedis jedis = null;
				try {
					jedis = RedisCoreFactory.getInstance().getJedis(10);
					if (!jedis.exists(limitKey + "_lock")) {
						long count = jedis.incrBy(limitKey,1);
						// With limitNum 3 and lockTime 60, the fourth request in a window sets the
						// lock for 60 seconds; with lockTime 0, no lock is set and the request
						// passes.
						if (count > limitNum && lockTime > 0) {
							jedis.set(limitKey + "_lock", "T");
							jedis.expire(limitKey + "_lock", lockTime);
							this.toErrorPage(response, "频率过快，请稍后重试");
							return false;
						}
						// The expiry is set only on the first increment, so the window runs from
						// the first request and does not slide.
						if (count <= 1) {
							jedis.expire(limitKey, frequency);
						}
					}else{
						this.toErrorPage(response, "频率过快，请稍后重试");
						return false;
					}
				} catch (Exception e) {
					// 缓存不可用时不拦截请求
				} finally {
					if (jedis != null) {
						try {
							jedis.close();
						} catch (JedisException e) {
						}
					}
				}
			}
			return true;
		} else {
			// Handlers that are not controller methods get the adapter's default behaviour.
			return super.preHandle(request, response, handler);
		}
	}

	private void toErrorPage(HttpServletResponse response, String errorMessage)
			throws ServletException, IOException {
		// The message is written as UTF-8 HTML without changing the status, so the client sees the
		// text with whatever status the response already has.
		response.setContentType("text/html;charset=utf-8");
		try {
			PrintWriter writer = response.getWriter();
			writer.write(errorMessage);
			writer.flush();
			writer.close();
		} catch (IOException e) {
		}
	}
}
