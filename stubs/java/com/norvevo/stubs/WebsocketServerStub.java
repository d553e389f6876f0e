/*
 * Stand-in for the flow websocket server that com.norvevo.websocket.WebsocketClient pushes to
 * (ws://localhost:11003/flowSocket?sysPass=...). 收到的消息存在内存中，并回 "received:" + 消息。
 */
package com.norvevo.stubs;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WebsocketServerStub extends WebSocketServer {
	private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	/** 仅绑定 127.0.0.1；调用 start() 启动，stop() 停止 */
	public WebsocketServerStub(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
	}

	/** Messages received so far, in order. */
	public List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	@Override
	public void onStart() {
		System.out.println("[flow-socket] listening on ws://127.0.0.1:" + getPort());
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		System.out.println("[flow-socket] open " + handshake.getResourceDescriptor());
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		messages.add(message);
		conn.send("received:" + message);
		System.out.println("[flow-socket] " + conn.getResourceDescriptor() + " -> " + message);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.err.println("[flow-socket] error: " + ex);
	}

	public static void main(String[] args) {
		new WebsocketServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 11003).start();
	}
}
