/*
 * Runs InterfaceApiInterceptor inside a Spring MVC DispatcherServlet on an embedded Jetty server
 * and checks its rate limiting end to end against Redis database 10. Each test calls an endpoint
 * through calls(), which joins the response bodies with '|'. It then inspects the Redis keys the
 * interceptor left behind: a counter key, which is the MD5 of the path followed by the client IP,
 * and a lock key with the suffix "_lock". The host starts once per class, while database 10 is
 * flushed before and after every test, so counts and TTLs always start from an empty database.
 */
package com.norvevo.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.support.Browser;
import com.norvevo.tools.MD5Utils;
import com.norvevo.uct.common.ToolsUtil;

import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import redis.clients.jedis.Jedis;

/**
 * InterfaceApiInterceptor in a Spring MVC host (embedded Jetty) against the real Redis (db 10).
 */
public class InterfaceApiInterceptorTest {

	/**
	 * Whole-body answer of a refused call; expected strings are built from it and "ok" bodies.
	 */
	static final String REFUSED = "频率过快，请稍后重试";

	/**
	 * Acts both as Spring MVC configuration, registering the interceptor for every handler, and as
	 * the controller whose annotated handlers carry the limits under test.
	 */
	@Controller
	@EnableWebMvc
	public static class LimitedController implements WebMvcConfigurer {
		@Override
		public void addInterceptors(InterceptorRegistry registry) {
			registry.addInterceptor(new InterfaceApiInterceptor());
		}

		/**
		 * Two calls are allowed per 10-second window, so the third is refused and a 30-second lock
		 * starts, as the first test expects.
		 */
		@InterfaceCurrentLimit(limitNum = 2, frequency = 10, lockTime = 30)
		@RequestMapping("/limited")
		@ResponseBody
		public String limited() {
			return "ok";
		}

		/**
		 * Limits come from the cached interceptor configuration rather than the annotation:
		 * /fromDefault gets a two-call default, and /byUrl gets its own entry once the second test
		 * caches one.
		 */
		@InterfaceCurrentLimit(readCache = true)
		@RequestMapping({ "/fromDefault", "/byUrl" })
		@ResponseBody
		public String fromConfig() {
			return "ok";
		}

		/**
		 * A zero limitNum turns limiting off, so every call passes and no Redis key is written.
		 */
		@InterfaceCurrentLimit(limitNum = 0, frequency = 10)
		@RequestMapping("/noLimitNum")
		@ResponseBody
		public String noLimitNum() {
			return "ok";
		}

		/**
		 * A zero frequency turns limiting off in the same way as a zero limitNum.
		 */
		@InterfaceCurrentLimit(limitNum = 1, frequency = 0)
		@RequestMapping("/noFrequency")
		@ResponseBody
		public String noFrequency() {
			return "ok";
		}
	}

	static String startHost() throws Exception {
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(LimitedController.class);
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new DispatcherServlet(context)), "/");
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.setHandler(handler);
		server.start();
		return "http://127.0.0.1:" + connector.getLocalPort();
	}

	/**
	 * A fresh Browser per call carries no cookies between calls. For example, three calls answered
	 * ok, ok and refused return "ok|ok|" + REFUSED + "|".
	 */
	static String calls(String url, int times) throws Exception {
		StringBuilder answers = new StringBuilder();
		for (int i = 0; i < times; i++) {
			answers.append(new Browser().get(url).body).append('|');
		}
		return answers.toString();
	}

	private static String host;
	/**
	 * JUnit makes a new instance per test, so each test gets its own connection, which clean()
	 * closes.
	 */
	private final Jedis redis = new Jedis("127.0.0.1", 6379);

	@BeforeClass
	public static void startOnce() throws Exception {
		host = startHost();
	}

	@Before
	public void flush() {
		// Selecting database 10 first means only that database is emptied.
		redis.select(10);
		redis.flushDB();
	}

	@After
	public void clean() {
		redis.flushDB();
		redis.close();
	}

	@Test
	public void thirdCallWithinFrequencyIsRefusedAndStaysLocked() throws Exception {
		assertEquals("ok|ok|" + REFUSED + "|", calls(host + "/limited", 3));
		// The interceptor keys a client by the MD5 of the request path concatenated with the
		// client IP.
		String key = MD5Utils.MD5("/limited127.0.0.1");
		long window = redis.ttl(key), lock = redis.ttl(key + "_lock");
		// The counter lives at most the 10-second frequency, while the lock lives longer than 10
		// and at most 30 seconds, which tells the two keys apart.
		assertTrue(window + " " + lock, window > 0 && window <= 10 && lock > 10 && lock <= 30);
		// With the counter gone only the lock remains, so the refused call below proves the lock
		// alone keeps refusing.
		redis.del(key);
		assertEquals(REFUSED + "|", calls(host + "/limited", 1));
	}

	@Test
	public void readCacheTakesTheUrlKeyElseDefault() throws Exception {
		assertEquals("ok|ok|" + REFUSED + "|", calls(host + "/fromDefault", 3));
		String file = "interfaceCurrentLimit.properties";
		// Loads the properties file from config/ on the class path, adds a one-call entry for
		// /byUrl and caches it under the file name, so the running interceptor picks it up without
		// a restart.
		Properties limits = ToolsUtil.getInstance().getProperties(ToolsUtil.getClassLoaderPath() + "config/" + file);
		limits.setProperty("/byUrl", "{\"limitNum\":1,\"frequency\":10}");
		LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(file, limits);
		assertEquals("ok|" + REFUSED + "|", calls(host + "/byUrl", 2));
		// The cached entry sets no lockTime, yet the test requires the resulting lock to last more
		// than 30 seconds.
		assertTrue(redis.ttl(MD5Utils.MD5("/byUrl127.0.0.1") + "_lock") > 30);
	}

	@Test
	public void limitingIsOffUnlessBothValuesAboveZero() throws Exception {
		assertEquals("ok|ok|ok|", calls(host + "/noLimitNum", 3));
		assertEquals("ok|ok|ok|", calls(host + "/noFrequency", 3));
		// An empty database shows that disabled endpoints write neither a counter nor a lock.
		assertEquals(0L, (long) redis.dbSize());
	}
}
