/*
 * Runs a TCP request server once the Spring context refreshes: one acceptor thread listens and
 * starts a thread per connection. Each connection's text is read to end of stream, parsed as XML
 * (JSON arrays are converted first) into head and body maps, and dispatched to the ApiService bean
 * named by BeanId. The reply is a 4-byte little-endian length followed by the UTF-8 JSON or XML
 * result. The static isStart flag stops repeated refresh events from starting another server.
 */
package com.norvevo.rpc;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.entity.BaseEntity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.method.SystemRunnable;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.rpc.common.RpcUtil;
import com.norvevo.rpc.common.XMLMapParse;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class StartSocketPortListener implements ApplicationListener<ContextRefreshedEvent>{

	private Logger log = LoggerFactory.getLogger("clientSocket");
	
	private String port;
	
	/**
	 * Static, so it is shared by every instance; it is set after the first refresh event whether
	 * or not a server was started.
	 */
	private static boolean isStart = false;
	
	private StartSocketPortListener() {}
	
	public StartSocketPortListener(String port) {
		this.port = port;
	}
	
	public void init() {}
	
	public void registry() {
		new Thread(new ProtocolServer(port), "socket 服务线程").start();
	}
	
	public void setPort(String port) {
		this.port = port;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		if (isStart) {
			return;
		}
		// A refresh event with a non-positive timestamp marks the listener started without opening
		// a port.
		if (event.getTimestamp() > 0) {
			registry();
		}
		isStart = true;
	}
	
	class ProtocolServer extends SystemRunnable {
		private ServerSocket server = null;
		
		private String portStr;
		
		public ProtocolServer(String portStr) {
			this.portStr = portStr;
		}
		
		@Override
		public void run() {
			// Only the value "1" opens a port, and "1" is also the fallback when the key is unset;
			// the port falls back to 2818 when none was given.
			String openServer = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("openSocketServer"), "1");
			if ("1".equals(openServer)) {
				portStr = StrUtil.doNull(portStr, "2818");
				try {
					// A second run on the same object returns here instead of binding the port
					// again.
					if (null != server) {
						return;
					}
					server = new ServerSocket(Integer.parseInt(portStr));
					isStart = true;
				} catch (Exception e1) {
					e1.printStackTrace();
					closeSocket(portStr);
				}
				// openServer never changes inside the loop, so accepting continues for the life of
				// the process; an accept error is logged and the loop goes on.
				while ("1".equals(openServer)) {
					try {
						Socket socket = server.accept();
						if (null != socket) {
							new Thread(new SocketServiceTimer(socket), "socket 服务线程").start();
						}
					} catch (IOException e) {
						log.error("获取可能socke连接出错：" + e.getMessage());
					}
				}
			}
		}
		
		private void closeSocket(String port) {
			try {
				if (!server.isClosed()) {
					server.close();
					server = null;
					if (!StrUtil.isNull(port)) {
						server = new ServerSocket(Integer.parseInt(port));
					}
				}
			} catch (Exception e) {
				log.error("创建socket server 出错：" + e.getMessage());
			}
		}
		
		private class SocketServiceTimer implements Runnable {
			
			private Socket socket = null;
			
			public SocketServiceTimer(Socket socket) {
				this.socket = socket;
			}
			
			@Override
			public void run() {
				String result = "";
				String key = "";
				if (null != socket) {
					key = socket.getInetAddress().getHostAddress();
				}
				try {
					String strMsg = "";
					
					if (null == socket || !socket.isConnected() || !Thread.currentThread().isAlive() || Thread.currentThread().isInterrupted() || socket.isClosed()) {
						return;
					}
					
					BufferedReader bufferedReader = null;
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						String mg = null;
						StringBuilder sb = new StringBuilder("");
						// readLine returns null only at end of stream, so the client must shut
						// down its output before any reply is sent; line breaks are dropped when
						// joining.
						while ((mg = bufferedReader.readLine()) != null) {
							sb.append(mg);
						}
						strMsg = sb.toString();
					} catch (IOException e) {
						return;
					} 
					
					if (StrUtil.isNull(strMsg)) {
						return;
					}
					
					ResultEntity entity = null;
					strMsg = strMsg.trim();
					Map<String, Object> headMap = new HashMap<String, Object>();
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					
					xmlGetDataToHead(headMap, bodyMap, strMsg);
					
					// The bean id falls back to rpcService. MethodCode must be in the head,
					// because a missing value throws in toString and the outer catch closes the
					// connection with no reply.
					String beanId = StrUtil.doNull(null == headMap.get("BeanId") ? null : String.valueOf(headMap.get("BeanId")), "rpcService");
					ApiService service = (ApiService) SpringContextLoader.getBean(beanId);
					if (null != service) {
						ParamsVo<BaseEntity> vo = new ParamsVo<BaseEntity>();
						vo.setMethodKey(headMap.get("MethodCode").toString());
						vo.setParams(bodyMap);
						// Adds the client's IP address to the body params under requestIp.
						vo.setParams("requestIp", key);
						entity = service.doService(vo);
					} else {
						String message = "从" + key + "请求过来的，当前工程：bean named '" + beanId + "'没有找到";
						entity = new ResultEntity();
						entity.setResult("false");
						entity.setMessage(message);
						log.info("执行socket调用出错：" + message);
					}
					
					// If the entity is empty, result stays "", so the reply is just four zero
					// length bytes.
					if (!RpcUtil.isEmpty(entity)) {
						// Only a ParamType of json gives a JSON reply; any other value, including
						// a missing one, gives XML.
						if ("json".equalsIgnoreCase(String.valueOf(headMap.get("ParamType")))) {
							result = JsonEntityParese.instance().beanToJson(entity);
						} else {
							result = JsonEntityParese.instance().toXml(entity);
						}
					}
					
					byte[] dataByteArr = result.getBytes("UTF-8");
					int dataLen = dataByteArr.length;
					// For example, a 300-byte body gives the prefix 44, 1, 0, 0.
					byte[] dataByteLen = int2BytesLH(dataLen);
					
					OutputStream os = socket.getOutputStream();
					os.write(dataByteLen, 0, dataByteLen.length);
					os.write(dataByteArr, 0, dataByteArr.length);
					log.debug("dataByteArr=" + result);
					os.flush();
					
					// Half-closing the output marks the end of the reply for the client.
					socket.shutdownOutput();
					if (null != bufferedReader) {
						bufferedReader.close();
					}
				} catch (Exception e) {
					// A peer resetting the connection is expected and is not logged.
					if (!"Connection reset".equals(e.getMessage())) {
						log.error("未能正确执行：" + e.getMessage(), e);
					}
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
			
			/**
			 * Text starting with [{ is converted to XML first; anything not starting with <? after
			 * that leaves both maps empty.
			 */
			private void xmlGetDataToHead(Map<String, Object> headMap, Map<String, Object> bodyMap, String strMsg) {
				if (strMsg.startsWith("[{")) {
					strMsg = XMLMapParse.instance().jsonToXMl(strMsg);
				}
				if (strMsg.startsWith("<?")) {
					XMLMapParse.instance().xmlGetData(strMsg, headMap, bodyMap);
				}
			}
			
			// 长度按低字节在前的顺序写成4字节
			private byte[] int2BytesLH(int n) {
				// Each shift is masked to 8 bits, so negative values also split into four bytes.
				byte[] b = new byte[4];
				b[0] = (byte) (n & 0xff);
				b[1] = (byte) (n >> 8 & 0xff);
				b[2] = (byte) (n >> 16 & 0xff);
				b[3] = (byte) (n >> 24 & 0xff);
				return b;
			}
		}
	}
}
