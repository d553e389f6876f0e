/*
 * In-process cache. A single factory instance keeps one CacheManager per cache name, and each
 * manager holds entries in a ConcurrentHashMap. Callers get a manager, then store values, read
 * them directly, or read a copy made by Java serialization. Nothing expires.
 */
package com.norvevo.cache.service.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内缓存，每个名称一个缓存管理器
 */
public class LoadCacheFactory {

	private static LoadCacheFactory instance = new LoadCacheFactory();

	private Map<String, CacheManager> managers = new ConcurrentHashMap<String, CacheManager>();

	private LoadCacheFactory() {
	}

	public static LoadCacheFactory getInstance() {
		return instance;
	}

	public CacheManager getCacheManager(String cacheName) {
		// A null name is mapped to the empty-string name because ConcurrentHashMap rejects null
		// keys.
		String name = cacheName == null ? "" : cacheName;
		CacheManager manager = managers.get(name);
		if (manager == null) {
			// putIfAbsent followed by get means threads racing on a new name all receive the same
			// manager.
			managers.putIfAbsent(name, new CacheManager());
			manager = managers.get(name);
		}
		return manager;
	}

	/**
	 * 缓存管理器
	 */
	public static class CacheManager {

		private Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

		/**
		 * 写入缓存，值为null时移除
		 */
		public void createCacheObject(String key, Object value) {
			if (value == null) {
				// A null value must be turned into a removal because ConcurrentHashMap.put rejects
				// null values.
				cache.remove(key);
			} else {
				cache.put(key, value);
			}
		}

		public Object getCacheObjectByKey(String key) {
			return cache.get(key);
		}

		/**
		 * 取缓存对象的副本，调用方修改副本不影响缓存
		 */
		public Object getCacheCloneByKey(String key) {
			Object obj = cache.get(key);
			// Non-serializable objects come back as the cached reference itself, and a missing key
			// comes back as null.
			if (!(obj instanceof Serializable)) {
				return obj;
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(obj);
				out.close();
				return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
			} catch (Exception e) {
				throw new IllegalStateException("缓存对象复制失败:" + key, e);
			}
		}
	}
}
