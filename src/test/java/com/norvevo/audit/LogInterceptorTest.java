/*
 * Checks what LogInterceptor logs around a method call. Each test attaches a fresh ListAppender to
 * the "service logs" logger, wraps a Service in a Spring AOP proxy advised by LogInterceptor, and
 * then calls the proxy. A normal call has to produce a single timing line naming the ParamsVo
 * method key. A failing call has to log an error that lists the arguments, keep the exception,
 * rethrow it, and still write the timing line.
 */
package com.norvevo.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.norvevo.api.vo.ParamsVo;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;

/**
 * LogInterceptor around a small bean through Spring AOP; its log is read from logger "service logs".
 */
public class LogInterceptorTest {

	/**
	 * Public and static with no interface, so Spring builds a subclass proxy that can be cast to
	 * Service.
	 */
	public static class Service {
		public String run(Object first, Object second) {
			// Any Map passed first triggers the failure path.
			if (first instanceof Map) {
				throw new IllegalStateException("boom");
			}
			return "done";
		}
	}

	private final ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
	private Service service;

	@Before
	public void proxy() {
		((Logger) LoggerFactory.getLogger("service logs")).addAppender(logged);
		// The appender records nothing until it is started.
		logged.start();
		ProxyFactory factory = new ProxyFactory(new Service());
		factory.addAdvice(new LogInterceptor());
		service = (Service) factory.getProxy();
	}

	@Test
	public void logsTheTimeTakenWithTheParamsVoMethodKey() {
		ParamsVo<Object> params = new ParamsVo<Object>();
		params.setMethodKey("save");
		assertEquals("done", service.run(params, 3));
		assertEquals(1, logged.list.size());
		String message = logged.list.get(0).getFormattedMessage();
		// The part in brackets is Service.run followed by "->save", the methodKey taken from the
		// ParamsVo argument.
		assertTrue(message, message.matches("执行时间:\\d+ ms \\[Service\\.run->save\\];请求参数: .*"));
	}

	@Test
	public void logsTheArgumentsOfAFailedCallAndRethrows() {
		try {
			service.run(Collections.singletonMap("k", "v"), 7);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("boom", e.getMessage());
		}
		ILoggingEvent error = logged.list.get(0);
		assertEquals(Level.ERROR, error.getLevel());
		// Each argument is written after a type label; the map appears as k=v and the Integer as
		// 7.
		assertEquals("执行异常：Service.run,参数:Map类型k=v整数类型：7", error.getFormattedMessage());
		assertEquals("boom", error.getThrowableProxy().getMessage());
		// The timing line still follows the error, as the second event.
		assertTrue(logged.list.get(1).getFormattedMessage().startsWith("执行时间:"));
	}
}
