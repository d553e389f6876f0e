package com.norvevo.stubs;

import com.alibaba.fastjson.JSON;
import com.norvevo.tools.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * 替身：用户中心的数据库。启动时从 stubs/data/user-centre.json 读入内存，调用直接修改内存（不写回文件）。
 * 所有读写都在本对象上同步；集合都是 HashMap/ArrayList，值都是文本。
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class UserCentreData {

	public static final String FILE = "stubs/data/user-centre.json";

	private static UserCentreData instance;

	/** 种子数据：users、roles、acts、dicts、cities、attachments、sorts、masterSlave */
	private final Map<String, Object> root;
	/** 令牌 tokenId -> userId */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** 一次性授权码 code -> userId */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** 收到的审计日志 */
	private final List<Map<String, Object>> audit = new ArrayList<Map<String, Object>>();

	private UserCentreData(Map<String, Object> root) {
		this.root = root;
	}

	public static synchronized UserCentreData load(String file) throws IOException {
		instance = new UserCentreData((Map<String, Object>) plain(JSON.parse(FileUtils.readFileToString(new File(file), "UTF-8"))));
		return instance;
	}

	/** 没有load过时读默认文件（工作目录为工程根目录） */
	public static synchronized UserCentreData get() {
		if (instance == null) {
			try {
				load(FILE);
			} catch (IOException e) {
				throw new IllegalStateException("读取" + FILE + "出错", e);
			}
		}
		return instance;
	}

	public synchronized List<Map<String, Object>> list(String name) {
		if (!(root.get(name) instanceof List)) {
			root.put(name, new ArrayList());
		}
		return (List<Map<String, Object>>) root.get(name);
	}

	public synchronized Map<String, Map<String, Object>> sorts() {
		if (!(root.get("sorts") instanceof Map)) {
			root.put("sorts", new HashMap());
		}
		return (Map<String, Map<String, Object>>) root.get("sorts");
	}

	/** 按字段值找用户，没有时为null */
	public synchronized Map<String, Object> user(String key, String value) {
		return find(list("users"), key, value);
	}

	/** 用户名及明文密码正确时返回用户 */
	public synchronized Map<String, Object> login(String userEname, String userPass) {
		Map<String, Object> u = user("userEname", userEname);
		return u != null && userPass != null && MD5Utils.crypt(userPass).equals(u.get("userPass")) ? u : null;
	}

	public synchronized String newToken(Map<String, Object> user) {
		String tokenId = newId();
		tokens.put(tokenId, str(user, "userId"));
		return tokenId;
	}

	/** 令牌的用户，未知令牌为null */
	public synchronized Map<String, Object> tokenUser(String tokenId) {
		String userId = tokenId == null ? null : tokens.get(tokenId);
		return userId == null ? null : user("userId", userId);
	}

	public synchronized boolean removeToken(String tokenId) {
		return tokenId != null && tokens.remove(tokenId) != null;
	}

	public synchronized String newCode(Map<String, Object> user) {
		String code = newId();
		codes.put(code, str(user, "userId"));
		return code;
	}

	/** 用掉授权码，登记令牌 uni_code，返回用户；未知或已用过时为null */
	public synchronized Map<String, Object> useCode(String code) {
		String userId = code == null ? null : codes.remove(code);
		if (userId == null) {
			return null;
		}
		tokens.put("uni_" + code, userId);
		return user("userId", userId);
	}

	/** 用户的角色或功能（table为roles/acts，用户的同名列表存名称key）；user为null时全部，返回副本 */
	public synchronized ArrayList<Map<String, Object>> userRows(Map<String, Object> user, String table, String key) {
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : list(table)) {
			if (user == null || strs(user, table).contains(row.get(key))) {
				rows.add(new HashMap<String, Object>(row));
			}
		}
		return rows;
	}

	/** 日志逐条存入，每条加上indexName */
	public synchronized int addLogs(String indexName, List<?> logs) {
		for (Object log : logs) {
			Map<String, Object> entry = log instanceof Map ? (Map<String, Object>) plain(log) : new HashMap<String, Object>();
			entry.put("indexName", indexName);
			audit.add(entry);
		}
		return logs.size();
	}

	public synchronized ArrayList<Map<String, Object>> logs(String indexName) {
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> entry : audit) {
			if (indexName == null || indexName.equals(entry.get("indexName"))) {
				result.add(new HashMap<String, Object>(entry));
			}
		}
		return result;
	}

	public static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
		if (value != null) {
			for (Map<String, Object> row : rows) {
				if (value.equals(row.get(key))) {
					return row;
				}
			}
		}
		return null;
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String str(Map<String, ?> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static List<String> strs(Map<String, ?> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value instanceof List ? (List<String>) value : Collections.<String>emptyList();
	}

	/** fastjson的JSONObject/JSONArray转为HashMap/ArrayList，数字、布尔转为文本（客户端XStream只认普通集合） */
	public static Object plain(Object obj) {
		if (obj instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				map.put(String.valueOf(e.getKey()), plain(e.getValue()));
			}
			return map;
		}
		if (obj instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) obj) {
				list.add(plain(item));
			}
			return list;
		}
		return obj instanceof Number || obj instanceof Boolean ? String.valueOf(obj) : obj;
	}
}
