/*
 * Starts a WebSocket server stub on port 11003 for the whole class, records each opened connection
 * as path plus X-Token header in opened, and polls the stub's received messages through received.
 * The tests drive the shared WebsocketClient singleton: main, sendMessage by config key or with
 * headers, sendMessageJson, sends to a dead or silent port, and a resend after the server drops a
 * connection. The client and the server live across tests, so earlier connections stay open; each
 * test removes its own entries from opened before exact comparisons.
 */
package com.norvevo.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvevo.stubs.WebsocketServerStub;
import com.norvevo.support.Config;
import com.norvevo.support.Stubs;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WebsocketClient pushing to the flow socket stand-in on 11003; each opened connection is noted as path and X-Token header.
 */
public class WebsocketClientTest {

	/**
	 * Synchronized because onOpen runs on the server's threads while tests read the list.
	 */
	static final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
	static WebsocketServerStub server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new WebsocketServerStub(11003) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				// An absent X-Token yields an empty field, so such entries end in a single space,
				// as "/given?a=1 " shows.
				opened.add(handshake.getResourceDescriptor() + " " + handshake.getFieldValue("X-Token"));
			}
		};
		server.start();
		// Waits up to 5 s for the port to accept; if it never does, the tests fail later rather
		// than here.
		for (long end = System.currentTimeMillis() + 5000; !Stubs.listening(11003) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Checks every 20 ms for up to 5 s whether all expected messages have arrived, in any order;
	 * on timeout the assertEquals shows expected against actual.
	 */
	static void received(String... messages) throws Exception {
		List<String> expected = new ArrayList<String>();
		Collections.addAll(expected, messages);
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (server.getMessages().containsAll(expected)) {
				return;
			}
		}
		assertEquals(expected, server.getMessages());
	}

	@Test(timeout = 20000)
	public void mainDeliversTheProcessInstanceId() throws Exception {
		WebsocketClient.main(new String[0]);
		received("processInsId");
		// main must open /flowSocket with the sysPass query and no X-Token.
		assertTrue(opened.toString(), opened.contains("/flowSocket?sysPass=YOUR_SYS_PASS "));
	}

	@Test(timeout = 20000)
	public void sendMessageConnectsOncePerKeyPreferringTheConfiguredUrl() throws Exception {
		// The configured flowSocketUrl must win over the URL passed in.
		Config.set("flowSocketUrl", "ws://127.0.0.1:11003/configured");
		WebsocketClient client = WebsocketClient.getInstance();
		// The same key twice must reuse one connection, and the unknown key falls back to the
		// given URL, so /configured?a=1 and /given?a=1 each open once.
		client.sendMessage("flowSocketUrl", "ws://127.0.0.1:11003/given", "?a=1", "m1");
		client.sendMessage("flowSocketUrl", "ws://127.0.0.1:11003/given", "?a=1", "m2");
		client.sendMessage("noSuchKey", "ws://127.0.0.1:11003/given", "?a=1", "m3");
		// The type is appended to the URL before the query (/typed/ + flow + ?p=1), and the
		// message is sent as {"type":..,"message":..}.
		client.sendMessageJson("ws://127.0.0.1:11003/typed/", "flow", "?p=1", "hi");
		client.sendMessage("ws://127.0.0.1:11003/headed", Collections.singletonMap("X-Token", "t1"), "m4");
		// This reuses the connection opened with t1, since only "/headed t1" appears below.
		client.sendMessage("ws://127.0.0.1:11003/headed", Collections.singletonMap("X-Token", "t2"), "m5");
		received("m1", "m2", "m3", "{\"type\":\"flow\",\"message\":\"hi\"}", "m4", "m5");
		List<String> connections = new ArrayList<String>(opened);
		// Removes main's entry if that test ran earlier, leaving this test's connections in open
		// order.
		connections.remove("/flowSocket?sysPass=YOUR_SYS_PASS ");
		assertEquals("[/configured?a=1 , /given?a=1 , /typed/flow?p=1 , /headed t1]", connections.toString());
	}

	@Test(timeout = 20000)
	public void sendsGiveUpWhenNothingListensOrTheHandshakeNeverEnds() throws Exception {
		WebsocketClient client = WebsocketClient.getInstance();
		int down;
		// The port is bound and then released, so nothing listens there when the sends run.
		try (ServerSocket free = new ServerSocket(0)) {
			down = free.getLocalPort();
		}
		// These sends must return without throwing and within the test timeout.
		client.sendMessage("noSuchKey", "ws://127.0.0.1:" + down + "/down", "", "lost");
		client.sendMessage("ws://127.0.0.1:" + down + "/down", Collections.singletonMap("X-Token", "t"), "lost");
		// accepts the connection, never answers the handshake
		try (ServerSocket silent = new ServerSocket(0)) {
			client.sendMessageJson("ws://127.0.0.1:" + silent.getLocalPort() + "/", "silent", "", "lost");
		}
	}

	@Test(timeout = 20000)
	public void sendReopensAConnectionTheServerClosed() throws Exception {
		WebsocketClient client = WebsocketClient.getInstance();
		client.sendMessage("noSuchKey", "ws://127.0.0.1:11003/dropped", "", "before");
		received("before");
		// Closes only the /dropped connection from the server side and waits until it is closed.
		for (WebSocket conn : server.getConnections()) {
			if ("/dropped".equals(conn.getResourceDescriptor())) {
				conn.close();
				while (!conn.isClosed()) {
					Thread.sleep(20);
				}
			}
		}
		// Gives the client time to see the close before the next send.
		Thread.sleep(100);
		client.sendMessage("noSuchKey", "ws://127.0.0.1:11003/dropped", "", "after");
		received("before", "after");
		// Removes the /dropped entries so the exact connection list in the other test is
		// unaffected.
		opened.removeAll(Collections.singleton("/dropped "));
	}
}
