/*
 * Starts a StartSocketPortListener inside a Spring context built by hand on a free port. Next to
 * it sits an ApiService bean that echoes its method key as the message and its params as the
 * entity. The tests talk to the listener both through SocketProtocolService and over a raw socket.
 * startContext runs once for the class and waits until the port accepts connections, so both tests
 * share the same listener.
 */
package com.norvevo.rpc;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.rpc.client.SocketProtocolService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.support.Stubs;

import java.io.DataInputStream;
import java.net.*;
import java.nio.*;
import java.util.*;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * StartSocketPortListener in an in-test Spring context serves its ApiService beans (one per JVM: static isStart).
 */
public class StartSocketPortListenerTest {

	private static int port;

	@BeforeClass
	public static void startContext() throws Exception {
		// Binding port 0 lets the OS pick a free port; the socket is closed so that the listener
		// can bind the same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		GenericApplicationContext context = new GenericApplicationContext();
		// Registered as a bean so that Spring hands it this context, the same context localBeans
		// in LoadRpcServiceTest passes through setApplicationContext.
		context.registerBean("springContextLoader", SpringContextLoader.class);
		context.registerBean("socketPortListener", StartSocketPortListener.class, String.valueOf(port));
		// The supplier answers a lambda, so ApiService is implemented here by a single function of
		// the request.
		context.registerBean("echoService", ApiService.class, () -> vo -> {
			ResultEntity reply = new ResultEntity();
			reply.setResult("true");
			reply.setMessage(vo.getMethodKey());
			reply.setEntity(vo.getParams());
			return reply;
		});
		// refresh creates the beans and so starts the listener; the loop below polls because the
		// listener may not accept connections yet.
		context.refresh();
		long deadline = System.currentTimeMillis() + 10000;
		while (!Stubs.listening(port)) {
			// Waits up to 10 s, polling every 20 ms, and fails the class setup if the port never
			// opens.
			assertTrue(System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	@Test
	public void beanNamedByBeanIdAnswersMethodCodeInXmlAndAnUnknownBeanFalse() {
		InterfaceRegister register = new InterfaceRegister();
		register.setAddress("127.0.0.1");
		register.setPort(String.valueOf(port));
		SocketProtocolService client = new SocketProtocolService();
		client.setRegister(register);
		// The reply echoes the params as the server saw them, so the check on requestIp shows that
		// the listener adds the caller's IP before the bean runs.
		ResultEntity reply = client.doService("echoService", "hello", Collections.<String, Object>singletonMap("name", "张三"));
		assertEquals("hello", reply.getMessage());
		Map<?, ?> params = (Map<?, ?>) reply.getEntity();
		assertEquals("张三", params.get("name"));
		assertEquals("127.0.0.1", params.get("requestIp"));
		// An unknown bean answers result "false" with a message that quotes the bean id.
		ResultEntity unknown = client.doService("missingService", "hello", null);
		assertEquals("false", unknown.getResult());
		assertTrue(unknown.getMessage(), unknown.getMessage().contains("'missingService'"));
	}

	@Test
	public void paramTypeJsonAnswersJsonAfterTheLittleEndianLength() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// A raw request is a JSON array holding one object with Head (MethodCode, BeanId,
			// ParamType) and Body; with ParamType json the reply is JSON.
			socket.getOutputStream().write(("[{\"Head\":{\"MethodCode\":\"hello\",\"BeanId\":\"echoService\",\"ParamType\":\"json\"},"
					+ "\"Body\":{\"name\":\"李四\"}}]").getBytes("UTF-8"));
			// Shutting down output marks the end of the request for the server while keeping the
			// socket open for the reply.
			socket.shutdownOutput();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The reply is a 4-byte little-endian length and then the body; for example, a
			// 300-byte body is preceded by the bytes 2C 01 00 00.
			byte[] length = new byte[4];
			in.readFully(length);
			// Reads until the server closes the stream, so the length is checked against
			// everything that follows it.
			byte[] body = IOUtils.toByteArray(in);
			assertEquals(body.length, ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt());
			JSONObject reply = JSON.parseObject(new String(body, "UTF-8"));
			assertEquals("李四", reply.getJSONObject("entity").getString("name"));
		}
	}
}
