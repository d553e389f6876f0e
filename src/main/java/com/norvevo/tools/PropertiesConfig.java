/*
 * Reads one key from application.properties on the classpath.
 */
package com.norvevo.tools;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * classpath下application.properties的读取
 */
public class PropertiesConfig {

	public static String getApplicatinConfig(String key) {
		// The file is loaded again on every call; nothing is cached.
		InputStream in = PropertiesConfig.class.getClassLoader().getResourceAsStream("application.properties");
		if (in == null) {
			// A missing file, a load error and an absent key all give null to the caller.
			return null;
		}
		try {
			Properties prop = new Properties();
			prop.load(in);
			return prop.getProperty(key);
		} catch (Exception e) {
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
}
