/*
 * Builds WebSocket client connections that use the RFC 6455 draft, with or without extra HTTP
 * headers in the handshake. Each static factory starts connecting before it returns the endpoint,
 * so a caller must wait until isOpen is true before sending.
 */
package com.norvevo.websocket;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * @description: websocket 工具类
 **/
public class WebsocketEndpoint extends WebSocketClient {
    /**
     * 创建websocket服务
     *
     * @param url 访问地址
     */
    public static WebsocketEndpoint getWebsocketClient(String url) throws URISyntaxException {
        // A malformed URL makes new URI throw URISyntaxException before any connection is
        // attempted.
        WebsocketEndpoint rfc6455ClientExample = new WebsocketEndpoint(new URI(url),new Draft_6455());
        // connect starts the handshake on a background thread and returns at once, so the endpoint
        // may not be open yet.
        rfc6455ClientExample.connect();
        return rfc6455ClientExample;
    }

    /**
     * 创建websocket服务
     *
     * @param url         访问地址
     * @param httpHeaders 头信息
     */
    public static WebsocketEndpoint getWebsocketClient(String url, Map<String, String> httpHeaders) throws URISyntaxException {
        WebsocketEndpoint rfc6455ClientExample = new WebsocketEndpoint(new URI(url), new Draft_6455(), httpHeaders);
        rfc6455ClientExample.connect();
        return rfc6455ClientExample;
    }

    public WebsocketEndpoint(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    public WebsocketEndpoint(URI serverUri,Draft draft,Map<String, String> httpHeaders){
        // The trailing 0 is the base class's connect timeout, and zero sets no time limit.
        super(serverUri, draft,httpHeaders,0);
    }

    public WebsocketEndpoint(URI serverURI) {
        super(serverURI);
    }

    public void onOpen(ServerHandshake serverHandshake) {

    }

    public void onMessage(String s) {

    }

    public void onClose(int i, String s, boolean b) {

    }

    /**
     * All callbacks are empty, so incoming messages and errors are dropped, and a failed
     * connection shows only as an endpoint that never opens.
     */
    public void onError(Exception e) {

    }
}
