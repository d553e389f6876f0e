package com.norvevo.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.jwt.JwtUtil;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.rpc.common.XMLMapParse;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

/**
 * 替身：用户中心的http服务（8081）。/service 服务调用（令牌校验、http协议）、/ 统一登录页、
 * /passport/outside/access_token 授权码换令牌、/audit/service/writeBatch/ 收审计日志、/audit/logs 查看日志
 */
public class UserCentreHttp implements HttpHandler {

	private final UserCentreData data = UserCentreData.get();

	public static HttpServer start(String host, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", new UserCentreHttp());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			String body = IOUtils.toString(ex.getRequestBody(), "UTF-8");
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				q.putAll(form(body));
			}
			if ("/service".equals(path)) {
				service(ex, q);
			} else if ("/passport/outside/access_token".equals(path)) {
				accessToken(ex, q);
			} else if (path.startsWith("/audit/service/writeBatch/")) {
				String indexName = path.substring("/audit/service/writeBatch/".length()).replace("/", "");
				JSONObject json = JSON.parseObject(StrUtil.doNull(body, "{}"));
				List<Object> logs = json.getJSONArray("logs") == null ? new ArrayList<Object>() : json.getJSONArray("logs");
				send(ex, 200, "application/json", "{\"result\":\"true\"}", data.addLogs(indexName, logs) + " logs, indexName=" + indexName);
			} else if ("/audit/logs".equals(path)) {
				List<Map<String, Object>> logs = data.logs(q.get("indexName"));
				send(ex, 200, "application/json", JSON.toJSONString(logs), logs.size() + " logs");
			} else if ("/".equals(path)) {
				login(ex, q);
			} else {
				send(ex, 404, "text/plain", "not found", "not found");
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString(), e.toString());
		}
	}

	/**
	 * 报文 params=&lt;xml-body&gt;…，按BeanId、MethodCode调用服务bean；ParamType为json时答json，否则答xml。
	 * 没有params时为CorsFilter（req_type=https）的令牌校验：参数直接是tokenId等，答xml
	 */
	private void service(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, Object> head = new HashMap<String, Object>();
		Map<String, Object> body = new HashMap<String, Object>();
		if (q.containsKey("params")) {
			XMLMapParse.instance().xmlGetData(q.get("params").trim(), head, body);
		} else {
			head.put("BeanId", "ssoService");
			head.put("MethodCode", "checkToken");
			body.putAll(q);
		}
		ResultEntity r = UserCentreService.call(UserCentreData.str(head, "BeanId"), UserCentreData.str(head, "MethodCode"), body, "http");
		if ("json".equalsIgnoreCase(StrUtil.doNull(q.get("ParamType"), UserCentreData.str(head, "ParamType")))) {
			send(ex, 200, "application/json", JsonEntityParese.instance().beanToJson(r), null);
		} else {
			send(ex, 200, "text/xml", JsonEntityParese.instance().toXml(r), null);
		}
	}

	/** 登录页：表单登录或带有效tokenId时跳回（cset回调或授权码），否则显示表单 */
	private void login(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, Object> user = null;
		String tokenId = null;
		String message = "";
		synchronized (data) {
			if (q.containsKey("userEname") || q.containsKey("userPass")) {
				user = data.login(q.get("userEname"), q.get("userPass"));
				tokenId = user == null ? null : data.newToken(user);
				message = user == null ? "用户名或密码错误" : "";
			} else if (data.tokenUser(q.get("tokenId")) != null) {
				user = data.tokenUser(q.get("tokenId"));
				tokenId = q.get("tokenId");
			}
		}
		if (user == null) {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>统一登录</title></head><body>");
			html.append("<p style=\"color:red\">").append(message).append("</p><form method=\"get\" action=\"/\">");
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (!"userEname".equals(e.getKey()) && !"userPass".equals(e.getKey())) {
					html.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\">");
				}
			}
			html.append("用户名 <input name=\"userEname\"> 密码 <input type=\"password\" name=\"userPass\"> <button>登录</button></form></body></html>");
			send(ex, 200, "text/html", html.toString(), (StrUtil.doNull(message, "登录页") + " " + StrUtil.doNull(q.get("userEname"), "")).trim());
			return;
		}
		String go = q.get("go");
		String cset = q.get("cset");
		String location;
		if ("code".equals(q.get("response_type"))) {
			String code = data.newCode(user);
			location = go == null ? null : go + (go.contains("?") ? "&" : "?") + "code=" + code;
		} else if (cset != null) {
			location = (cset.endsWith("/cset") ? cset : cset + "/cset") + "?ticket=" + tokenId + "&ucsso=" + user.get("userId")
					+ (go == null ? "" : "&go=" + URLEncoder.encode(go, "UTF-8"));
		} else {
			location = go;
		}
		if (location == null) {
			send(ex, 200, "text/html", "<html><body>已登录：" + esc(UserCentreData.str(user, "userEname")) + "</body></html>", "已登录 " + user.get("userEname"));
			return;
		}
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "text/plain", "", user.get("userEname") + " -> " + location);
	}

	/** 授权码换令牌：id_token为JWT（aud=clientid，u_info为用户信息json），access_token为uni_code */
	private void accessToken(HttpExchange ex, Map<String, String> q) throws IOException {
		String code = q.get("code");
		Map<String, Object> user = data.useCode(code);
		JSONObject json = new JSONObject(true);
		if (user == null) {
			json.put("state", "400");
			json.put("msg", "code无效");
		} else {
			UctUser uctUser = new JSONObject(user).toJavaObject(UctUser.class);
			String aud = StrUtil.doNull(q.get("clientid"), ConfigUtil.getInstance().findValueByKey("sysEname"));
			json.put("state", "200");
			json.put("id_token", JwtUtil.newInstance().uniCreateJwt(UserCentreData.newId(), uctUser.getUserEname(), aud, 3600000L,
					JwtUtil.newInstance().generalSubject(uctUser)));
			json.put("access_token", "uni_" + code);
		}
		send(ex, 200, "application/json", json.toJSONString(), "state=" + json.get("state") + " code=" + code);
	}

	/** 应答并打印一行；note为null时不打印（/service由服务bean打印） */
	private static void send(HttpExchange ex, int status, String type, String text, String note) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
		if (note != null) {
			UserCentreService.line("http " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status + " " + note);
		}
	}

	/** 查询串或表单（UTF-8），同名参数取第一个 */
	private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : StrUtil.doNull(raw, "").split("&")) {
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			if (!key.isEmpty() && !map.containsKey(key)) {
				map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String esc(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
