/*
 * Stand-in for the search/index server (esUrl) that com.norvevo.logger.LoggerQueue writes to
 * through com.norvevo.client.HttpService: HEAD/PUT/GET /<index>, POST /_bulk, GET /<index>/_search.
 * 索引服务桩：数据只在内存中。
 */
package com.norvevo.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IndexServerStub {
	// index -> {"settings":..,"mappings":..}
	private final Map<String, JSONObject> indexes = new LinkedHashMap<String, JSONObject>();
	// index -> documents, each {"_index","_type","_id","_source"}
	private final Map<String, List<JSONObject>> docs = new LinkedHashMap<String, List<JSONObject>>();
	private long nextId = 1;
	private HttpServer server;

	/** 在 127.0.0.1:port 启动，port 为 0 时随机 */
	public static IndexServerStub start(int port) throws IOException {
		IndexServerStub stub = new IndexServerStub();
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The _source of each document in the index (empty when missing). */
	public synchronized List<JSONObject> getDocuments(String index) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject d : docs.getOrDefault(index, new ArrayList<JSONObject>())) {
			out.add(d.getJSONObject("_source"));
		}
		return out;
	}

	/** {"settings":..,"mappings":..} of the index, or null when missing. */
	public synchronized JSONObject getIndex(String index) {
		return indexes.get(index);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String[] seg = path.replaceAll("^/+|/+$", "").split("/");
		String index = seg[0];
		int code;
		Object body;
		try {
			String text = readBody(ex.getRequestBody());
			if (index.isEmpty()) {
				code = 404;
				body = error(404, "no_handler", "no index in path");
			} else if (seg.length == 1 && "_bulk".equals(index) && "POST".equals(method)) {
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (!ct.startsWith("application/x-ndjson") && !ct.startsWith("application/json")) {
					code = 406;
					body = error(406, "content_type", "Content-Type [" + ct + "] is not supported");
				} else {
					code = 200;
					body = bulk(text);
				}
			} else if (seg.length == 1 && "HEAD".equals(method)) {
				code = indexes.containsKey(index) ? 200 : 404;
				body = null;
			} else if (seg.length == 1 && "PUT".equals(method)) {
				if (indexes.containsKey(index)) {
					code = 400;
					body = error(400, "resource_already_exists_exception", "index [" + index + "] already exists");
				} else {
					JSONObject req = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
					create(index, req.getJSONObject("settings"), req.getJSONObject("mappings"));
					code = 200;
					body = new JSONObject().fluentPut("acknowledged", true).fluentPut("index", index);
				}
			} else if (seg.length == 1 && "GET".equals(method)) {
				code = indexes.containsKey(index) ? 200 : 404;
				body = code == 200 ? new JSONObject().fluentPut(index, indexes.get(index))
						: error(404, "index_not_found_exception", "no such index [" + index + "]");
			} else if (seg.length == 2 && "_search".equals(seg[1]) && ("GET".equals(method) || "POST".equals(method))) {
				if (indexes.containsKey(index)) {
					// Returns every document of the index and ignores the request body, unlike a
					// real _search, which applies the query and returns 10 hits by default.
					List<JSONObject> list = docs.get(index);
					JSONObject hits = new JSONObject().fluentPut("total", list.size()).fluentPut("hits", list);
					code = 200;
					body = new JSONObject().fluentPut("hits", hits);
				} else {
					code = 404;
					body = error(404, "index_not_found_exception", "no such index [" + index + "]");
				}
			} else {
				code = 405;
				body = error(405, "unsupported", method + " " + path);
			}
		} catch (RuntimeException e) { // bad JSON and the like
			code = 400;
			body = error(400, "parse_exception", String.valueOf(e.getMessage()));
		}
		byte[] out = body == null ? new byte[0] : JSON.toJSONString(body).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, "HEAD".equals(method) || out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!"HEAD".equals(method)) {
				os.write(out);
			}
		}
		System.out.println("[index] " + method + " " + path + " -> " + code);
	}

	// 每两行一组：action 行 + 文档行
	private JSONObject bulk(String text) {
		String[] lines = text.split("\n");
		JSONArray items = new JSONArray();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().isEmpty()) {
				continue;
			}
			// Only the index action is accepted; a create, update or delete line, which the real
			// bulk API takes, throws here and fails the whole request with 400.
			JSONObject meta = JSON.parseObject(lines[i]).getJSONObject("index");
			if (meta == null || meta.getString("_index") == null || i + 1 >= lines.length) {
				throw new IllegalArgumentException("expected {\"index\":{\"_index\":..}} then a document, line " + (i + 1));
			}
			JSONObject source = JSON.parseObject(lines[++i]);
			String index = meta.getString("_index");
			if (!indexes.containsKey(index)) {
				create(index, null, null);
			}
			// Ids come from one counter shared by all indexes, and any _id in the action line is
			// ignored, whereas the real server keeps a given _id and generates random ones
			// otherwise.
			JSONObject doc = new JSONObject(true).fluentPut("_index", index).fluentPut("_type", meta.getString("_type"))
					.fluentPut("_id", String.valueOf(nextId++)).fluentPut("_source", source);
			docs.get(index).add(doc);
			items.add(new JSONObject().fluentPut("index", new JSONObject(true).fluentPut("_index", index)
					.fluentPut("_type", doc.get("_type")).fluentPut("_id", doc.get("_id")).fluentPut("status", 201)));
		}
		return new JSONObject(true).fluentPut("errors", false).fluentPut("items", items);
	}

	private void create(String index, JSONObject settings, JSONObject mappings) {
		indexes.put(index, new JSONObject(true).fluentPut("settings", settings == null ? new JSONObject() : settings)
				.fluentPut("mappings", mappings == null ? new JSONObject() : mappings));
		docs.put(index, new ArrayList<JSONObject>());
	}

	private static JSONObject error(int status, String type, String reason) {
		JSONObject err = new JSONObject().fluentPut("type", type).fluentPut("reason", reason);
		return new JSONObject().fluentPut("error", err).fluentPut("status", status);
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), "UTF-8");
	}

	public static void main(String[] args) throws IOException {
		IndexServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
		System.out.println("[index] listening on http://127.0.0.1:" + stub.getPort());
	}
}
