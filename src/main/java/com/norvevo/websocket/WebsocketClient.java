package com.norvevo.websocket;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.java_websocket.framing.CloseFrame;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: websocket 双向通信类
 **/
public class WebsocketClient {
   private Logger log = LoggerFactory.getLogger("web socket");

   // 集合
   private static Map<String, WebsocketEndpoint> clients = new HashMap<>();

   // 静态内部类 保证在调用时才加载
   private WebsocketClient() {

   }

   /**
    * The holder class is initialised only on the first getInstance call, and the JVM runs that
    * initialisation once.
    */
   private static class WebsocketClientHolder {
      public static final WebsocketClient client = new WebsocketClient();
   }

   public static WebsocketClient getInstance() {
      return WebsocketClientHolder.client;
   }

   /**
    * 通过websocket 发送消息
    *
    * @param configKey 配置文件中的变量名
    * @param url       websocket连接地址
    * @param message   发送消息内容
    */
   public void sendMessage(String configKey, String url, String requestParams, String message) {
      String urlPath = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey(configKey), url);
      // The key is also the address used to connect, so requestParams must be a query string. In
      // main, the key is the flowSocket URL followed by its sysPass query.
      String cacheKey = urlPath+ StrUtil.doNull(requestParams, "");
      log.info("[websocket push message]->" + message);
      synchronized (this) {
         WebsocketEndpoint clientEndPoint = clients.get(cacheKey);
         try {
            // A cached endpoint that the server or the network has closed is replaced by a new one.
            if (null == clientEndPoint || !clientEndPoint.isOpen()) {
               clientEndPoint = WebsocketEndpoint.getWebsocketClient(cacheKey);
               // connect() returns before the handshake ends, so this polls every 300 ms until the
               // endpoint opens, closes or 10 s pass. wait releases this monitor during each pause.
               long deadline = System.currentTimeMillis() + 10 * 1000;
               do {
                  this.wait(300);
               } while (!clientEndPoint.isOpen() && !clientEndPoint.isClosed() && System.currentTimeMillis() < deadline);
               if (!clientEndPoint.isOpen()) {
                  clientEndPoint.closeConnection(CloseFrame.NEVER_CONNECTED, "not opened");
                  throw new IOException("web socket not opened: " + cacheKey);
               }
               // The endpoint is cached only after it opens. A failure before this point caches no
               // open endpoint, so the next call tries again.
               clients.put(cacheKey, clientEndPoint);
            }
            clientEndPoint.send(message);
         } catch (Exception ex) {
             log.error("web socket exception: " + ex.getMessage());
         }
      }
   }

   /**
    * 通过websocket 发送消息
    *
    * @param websocketUrl  websocket连接地址
    * @param websocketType WEBSOCKET类型
    * @param message       发送消息内容
    */
   public void sendMessageJson(String websocketUrl, String websocketType, String sysPass, String message) {
      // websocketType becomes part of the connection address and is also sent as the "type" field
      // of the JSON body.
      String cacheKey = websocketUrl + websocketType +StrUtil.doNull(sysPass, "");
      log.info("[websocket push url]->" + cacheKey);
      log.info("[websocket push type]->" + websocketType);
      log.info("[websocket push message]->" + message);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("type", websocketType);
      jsonObject.put("message", message);
      String messageAll = jsonObject.toString();
      synchronized (this) {
         WebsocketEndpoint clientEndPoint = clients.get(cacheKey);
         try {
            if (null == clientEndPoint || !clientEndPoint.isOpen()) {
               clientEndPoint = WebsocketEndpoint.getWebsocketClient(cacheKey);
               long deadline = System.currentTimeMillis() + 10 * 1000;
               do {
                  this.wait(300);
               } while (!clientEndPoint.isOpen() && !clientEndPoint.isClosed() && System.currentTimeMillis() < deadline);
               if (!clientEndPoint.isOpen()) {
                  clientEndPoint.closeConnection(CloseFrame.NEVER_CONNECTED, "not opened");
                  throw new IOException("web socket not opened: " + cacheKey);
               }
               clients.put(cacheKey, clientEndPoint);
            }
            clientEndPoint.send(messageAll);
         } catch (Exception ex) {
             log.error("[websocket push exception]->" + ex.getMessage());
             log.error("异常", ex);
         }
      }
   }

   /**
    * 通过websocket 发送消息
    *
    * @param url         websocket连接地址
    * @param httpHeaders 头信息
    * @param message     发送消息内容
    */
   public void sendMessage(String url, Map<String, String> httpHeaders, String message) {
      synchronized (this) {
         // The key is the URL alone. A later call with different headers reuses the open cached
         // connection and its headers.
         WebsocketEndpoint clientEndPoint = clients.get(url);
         try {
            if (null == clientEndPoint || !clientEndPoint.isOpen()) {
               clientEndPoint = WebsocketEndpoint.getWebsocketClient(url, httpHeaders);
               long deadline = System.currentTimeMillis() + 10 * 1000;
               do {
                  this.wait(300);
               } while (!clientEndPoint.isOpen() && !clientEndPoint.isClosed() && System.currentTimeMillis() < deadline);
               if (!clientEndPoint.isOpen()) {
                  clientEndPoint.closeConnection(CloseFrame.NEVER_CONNECTED, "not opened");
                  throw new IOException("web socket not opened: " + url);
               }
               clients.put(url, clientEndPoint);
            }
            clientEndPoint.send(message);
         } catch (Exception ex) {
             log.error("web socket exception: " + ex.getMessage());
         }
      }
   }

   public static void main(String[] args) {
      String sysPass = "?sysPass=YOUR_SYS_PASS";
      WebsocketClient.getInstance().sendMessage("", "ws://localhost:11003/flowSocket", sysPass, "processInsId");
   }
}
