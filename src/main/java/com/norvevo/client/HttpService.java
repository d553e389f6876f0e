/*
 * HttpURLConnection client for an index server and for other HTTP endpoints. Each public method
 * builds a URL and a body and goes through request, which returns the status code and the response
 * text. checkIndex, createIndex and createBatchDoc read the status; sendHttp reads the text.
 * Request failures are logged and reported as status -1 with empty text rather than thrown.
 */
package com.norvevo.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 索引服务（esUrl）及http接口的调用
 */
public class HttpService {

	private static Logger log = LoggerFactory.getLogger(HttpService.class);

	/**
	 * 索引不存在、需要创建时为true
	 */
	public static boolean checkIndex(String esUrl, String index) {
		// Only 404 gives true. Status 200, and also a failed connection (-1), give false.
		return (Integer) request(esUrl + "/" + index, "HEAD", null, null, "json")[0] == 404;
	}

	/**
	 * 创建索引：settings含numbershards、numberOfReplicas，mapping为该type的字段定义
	 */
	public static boolean createIndex(String esUrl, String index, String type, Map<String, String> settings,
			String mapping) {
		JSONObject setting = new JSONObject();
		// The keys numbershards and numberOfReplicas become number_of_shards and
		// number_of_replicas. A missing key is stored as null.
		setting.put("number_of_shards", settings.get("numbershards"));
		setting.put("number_of_replicas", settings.get("numberOfReplicas"));
		JSONObject body = new JSONObject();
		body.put("settings", setting);
		JSONObject mappings = new JSONObject();
		// mapping must be JSON object text. JSON.parseObject runs outside request's try block, so
		// invalid text throws from this method.
		mappings.put(type, JSON.parseObject(mapping));
		body.put("mappings", mappings);
		return (Integer) request(esUrl + "/" + index, "PUT", null, body.toJSONString(), "json")[0] == 200;
	}

	/**
	 * 批量写入文档
	 */
	public static boolean createBatchDoc(String esUrl, String index, String type, List<Map> docs) {
		StringBuilder sb = new StringBuilder();
		for (Map doc : docs) {
			// Each document takes two lines: an action line naming the index and type, then the
			// document JSON, each ending in a newline. For example, two docs give four lines.
			sb.append("{\"index\":{\"_index\":\"").append(index).append("\",\"_type\":\"").append(type).append("\"}}\n");
			sb.append(JSON.toJSONString(doc)).append("\n");
		}
		// Only status 200 counts as success; the response body is not read.
		return (Integer) request(esUrl + "/_bulk", "POST", null, sb.toString(), "ndjson")[0] == 200;
	}

	/**
	 * 发送http请求，返回应答体，失败时为""
	 */
	public static String sendHttp(String url, String method, Map<String, String> headers, String body, String type) {
		return (String) request(url, method, headers, body, type)[1];
	}

	/**
	 * 返回 [状态码, 应答体]，连接失败时为 [-1, ""]
	 */
	private static Object[] request(String url, String method, Map<String, String> headers, String body, String type) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.toUpperCase());
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			// The type value picks the Content-Type. "ndjson" gives application/x-ndjson, "json"
			// gives UTF-8 JSON, and anything else, including null, gives form-urlencoded.
			conn.setRequestProperty("Content-Type",
					"ndjson".equals(type) ? "application/x-ndjson" : "json".equals(type) ? "application/json;charset=UTF-8"
							: "application/x-www-form-urlencoded;charset=UTF-8");
			// Custom headers are set after Content-Type, so a Content-Type entry in headers
			// replaces the chosen one.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A null body sends no request body. Otherwise the body is written as UTF-8 and the
			// stream is closed before the status is read.
			if (body != null) {
				conn.setDoOutput(true);
				try (OutputStream os = conn.getOutputStream()) {
					os.write(body.getBytes("UTF-8"));
				}
			}
			int status = conn.getResponseCode();
			// For status 400 and up the text comes from the error stream, which can be null; that
			// case gives "".
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : IOUtils.toString(in, "UTF-8");
			return new Object[] { status, text };
		} catch (Exception e) {
			log.error("http请求失败:" + url + "," + e.getMessage());
			return new Object[] { -1, "" };
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
