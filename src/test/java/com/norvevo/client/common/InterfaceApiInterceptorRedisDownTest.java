package com.norvevo.client.common;

import static org.junit.Assert.assertEquals;

import com.norvevo.support.Config;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * InterfaceApiInterceptor refuses nothing while Redis cannot be reached (own JVM: RedisCoreFactory reads its port once).
 */
public class InterfaceApiInterceptorRedisDownTest {

	@Test
	public void nothingIsRefusedWithRedisDown() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			Config.set("redis_port", String.valueOf(socket.getLocalPort()));
		}
		String host = InterfaceApiInterceptorTest.startHost();
		assertEquals("ok|ok|ok|ok|", InterfaceApiInterceptorTest.calls(host + "/limited", 4));
	}
}
