/*
 * Looks up configuration through ToolsUtil and reads caches through LoadCacheFactory, all behind
 * one shared instance. The lookups hold no state of their own. checkFileUpdate keeps the last seen
 * modification time in lastCheckTime and is synchronized because every caller shares that field.
 */
package com.norvevo.tools;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.util.Properties;

/**
 * 配置文件读取，文件读取交给ToolsUtil（classpath下的config目录）
 */
public class ConfigUtil {

	private static final String UNITY_CONFIG = "unity_config.properties";

	private static ConfigUtil instance = new ConfigUtil();

	/**
	 * Zero means no time has been recorded yet. One value serves every file name passed to
	 * checkFileUpdate.
	 */
	private long lastCheckTime = 0L;

	private ConfigUtil() {
	}

	public static ConfigUtil getInstance() {
		return instance;
	}

	public String findValueByKey(String key) {
		return ToolsUtil.getInstance().findValueByKey(key);
	}

	public String findValueByKey(String fileName, String key) {
		return ToolsUtil.getInstance().getValueByKey(fileName, key);
	}

	public String getValueByKey(String key) {
		return ToolsUtil.getInstance().getValueByKey(key);
	}

	public String getValueByKey(String fileName, String key) {
		return ToolsUtil.getInstance().getValueByKey(fileName, key);
	}

	public Properties getProperties(String filePath, String fileName) {
		return ToolsUtil.getInstance().getProperties(filePath, fileName);
	}

	public Properties getProperties(String fullPath) {
		return ToolsUtil.getInstance().getProperties(fullPath);
	}

	public static String getClassLoaderPath() {
		return ToolsUtil.getClassLoaderPath();
	}

	public static boolean isNull(String str) {
		return ToolsUtil.isNull(str);
	}

	public static String isNull(String str, String defaultStr) {
		return ToolsUtil.isNull(str, defaultStr);
	}

	/**
	 * 接口密码，调用接口时作为sysPass发送
	 */
	public String interfacePass() {
		return findValueByKey("sysPass");
	}

	/**
	 * unity_config.properties自上次检查后是否被修改
	 */
	public synchronized boolean checkFileUpdate(String fileName) {
		// A fileName that ToolsUtil.isNull treats as empty falls back to unity_config.properties.
		String name = isNull(fileName, UNITY_CONFIG);
		// The file is read under the class loader path plus "config/". A missing file gives 0, so
		// lastCheckTime stays 0 and every call returns false.
		long modified = new File(getClassLoaderPath() + "config/" + name).lastModified();
		// The first call only records a time. Trace: the first call sees 1000, stores it and
		// returns false; after the file changes to 2000, the next call returns true and stores
		// 2000; another call at 2000 returns false.
		if (lastCheckTime == 0L) {
			lastCheckTime = modified;
			return false;
		}
		if (modified > lastCheckTime) {
			lastCheckTime = modified;
			return true;
		}
		return false;
	}

	public LoadCacheFactory.CacheManager getCache(String cacheName) {
		return LoadCacheFactory.getInstance().getCacheManager(cacheName);
	}

	/**
	 * 配置缓存中该文件的属性，没有时返回null
	 */
	public Properties getConfigForCache(String cacheName, String fileName, boolean mark) {
		Object obj = getCache(cacheName).getCacheObjectByKey(fileName);
		// A missing key or a cached value that is not a Properties object both give null.
		return obj instanceof Properties ? (Properties) obj : null;
	}
}
