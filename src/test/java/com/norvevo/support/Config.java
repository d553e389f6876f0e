package com.norvevo.support;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * Overrides a value of unity_config.properties in this JVM, through the config cache that ToolsUtil reads first
 * (the way a host fills it); the file itself stays as it is. Also rewrites a config file for the reload tests, and
 * answers a path worked out while the thread's class loader is another folder.
 */
public final class Config {

	private static final String FILE = "unity_config.properties";

	private Config() {
	}

	public static void set(String key, String value) {
		Object cached = LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey(FILE);
		Properties prop = new Properties();
		prop.putAll(cached != null ? (Properties) cached
				: ToolsUtil.getInstance().getProperties(ToolsUtil.getClassLoaderPath() + "config/" + FILE));
		prop.setProperty(key, value);
		LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(FILE, prop);
		ConfigUtil.getInstance().getValueByKey(key);
	}

	/** Writes the file, modified two seconds after its last change (so a reload by modification time sees it). */
	public static void rewrite(File file, byte[] content) throws Exception {
		long modified = file.lastModified();
		Files.write(file.toPath(), content);
		file.setLastModified(modified + 2000);
	}

	/** What path answers while the thread's class loader looks only at the folder dir (made if missing). */
	public static String seenFrom(File dir, Supplier<String> path) throws Exception {
		dir.mkdirs();
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
		try {
			return path.get();
		} finally {
			thread.setContextClassLoader(loader);
		}
	}
}
