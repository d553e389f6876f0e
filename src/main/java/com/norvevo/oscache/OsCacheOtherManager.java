/*
 * Registry that creates each named BaseOsCache on its first request and returns the same object
 * afterwards.
 */
package com.norvevo.oscache;

import java.util.HashMap;
import java.util.Map;

/**
 * 其它缓存，每个名称一个BaseOsCache
 */
public class OsCacheOtherManager {

	private static OsCacheOtherManager instance = new OsCacheOtherManager();

	private Map<String, BaseOsCache> caches = new HashMap<String, BaseOsCache>();

	private OsCacheOtherManager() {
	}

	public static OsCacheOtherManager getInstance() {
		return instance;
	}

	/**
	 * synchronized so two first requests for one name create one cache; seconds only matters on
	 * that first call.
	 */
	public synchronized BaseOsCache getBaseOsCache(String name, int seconds) {
		BaseOsCache cache = caches.get(name);
		if (cache == null) {
			cache = new BaseOsCache(name, seconds);
			caches.put(name, cache);
		}
		return cache;
	}
}
