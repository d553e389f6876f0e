/*
 * Each entry stores its value with the insert time; expiry is checked lazily on get, so stale
 * entries stay in memory until they are read.
 */
package com.norvevo.oscache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带过期时间的进程内缓存，取值时超过seconds秒的对象视为过期
 */
public class BaseOsCache {

	private final String name;
	private final long expireMillis;
	private final Map<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

	public BaseOsCache(String name, int seconds) {
		this.name = name;
		// Example: 1800 seconds gives 1,800,000 ms; the long literal keeps large values from int
		// overflow.
		this.expireMillis = seconds * 1000L;
	}

	public void put(String key, Object value) {
		if (value == null) {
			cache.remove(key);
		} else {
			// A repeated put replaces the entry and restarts its age.
			cache.put(key, new Object[] { value, System.currentTimeMillis() });
		}
	}

	public Object get(String key) {
		Object[] item = key == null ? null : cache.get(key);
		if (item == null) {
			return null;
		}
		// Strictly greater: an entry read exactly expireMillis after insertion is still returned.
		if (System.currentTimeMillis() - (Long) item[1] > expireMillis) {
			cache.remove(key);
			return null;
		}
		return item[0];
	}

	public String getName() {
		return name;
	}
}
