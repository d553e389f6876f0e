/*
 * Checks that XmlWhiteUtils.deWhiteXml fills the caller's map with the whiteUrl and whiteParadigm
 * lists from config/white.xml, that a later read for the same system code succeeds from the cache
 * with the file gone, and that an uncached code without the file fails and empties both lists. It
 * also checks the class-loader path of a folder whose name contains a space.
 */
package com.norvevo.passport.common;

import static org.junit.Assert.*;

import com.norvevo.support.Config;
import com.norvevo.tools.ConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * XmlWhiteUtils reads config/white.xml into the whiteUrl and whiteParadigm lists, cached per system code.
 */
public class XmlWhiteUtilsTest {

	@Test
	public void whiteListComesFromTheFileThenFromTheCacheAndIsEmptyWithoutTheFile() {
		Map<String, ArrayList<String>> white = new HashMap<>();
		assertTrue(XmlWhiteUtils.getInstance().deWhiteXml(white, "crm"));
		assertEquals(Arrays.asList("/uctClient"), white.get("whiteUrl"));
		assertEquals(Arrays.asList("/tag/*", "/api/"), white.get("whiteParadigm"));
		File file = new File(ConfigUtil.getClassLoaderPath() + "config/white.xml");
		File moved = new File(file.getPath() + ".moved");
		// Renaming hides the file from later reads; finally renames it back so other tests still
		// find it.
		assertTrue(file.renameTo(moved));
		try {
			Map<String, ArrayList<String>> cached = new HashMap<>();
			// The second read for "crm" succeeds from the cache although the file is gone.
			assertTrue(XmlWhiteUtils.getInstance().deWhiteXml(cached, "crm"));
			assertEquals(white, cached);
			Map<String, ArrayList<String>> missing = new HashMap<>();
			missing.put("whiteUrl", new ArrayList<>(Arrays.asList("/old")));
			// For an uncached code without the file the call returns false, clears the list
			// already in the map and adds an empty whiteParadigm.
			assertFalse(XmlWhiteUtils.getInstance().deWhiteXml(missing, "erp"));
			assertTrue(missing.get("whiteUrl").isEmpty());
			assertTrue(missing.get("whiteParadigm").isEmpty());
		} finally {
			assertTrue(moved.renameTo(file));
		}
	}

	@Test
	public void classLoaderPathOfAFolderWithASpaceIsThatFolder() throws Exception {
		File dir = new File("target/white list");
		// The space must stay literal in the path, which ends with a slash.
		assertEquals(dir.getAbsolutePath() + "/", Config.seenFrom(dir, XmlWhiteUtils.getInstance()::getClassLoaderPath));
	}
}
