/*
 * Checks that ConfigUtil reads values from unity_config.properties and from named files, and that
 * it notices a rewritten file through checkFileUpdate. It also checks that getClassLoaderPath
 * handles a folder name with a space, and that XmlUtil turns a ResultEntity holding a User into
 * XML and back.
 */
package com.norvevo.uct.common;

import static org.junit.Assert.*;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.support.Config;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.entity.User;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * ToolsUtil/ConfigUtil values of the config files (reloaded when a file changes) and the XmlUtil round trip.
 */
public class ConfigAndXmlUtilTest {

	private final ConfigUtil config = ConfigUtil.getInstance();

	@Test
	public void valuesComeFromTheConfigFilesAndReloadWhenAFileChanges() throws Exception {
		assertEquals("security", config.findValueByKey("sysEname"));
		// An unknown key answers an empty string, not null.
		assertEquals("", config.findValueByKey("no_such_key"));
		assertEquals("2818", config.findValueByKey("rpc_config.properties", "rpc_port"));
		assertFalse(config.checkFileUpdate(null));
		File file = new File(ConfigUtil.getClassLoaderPath() + "config/unity_config.properties");
		byte[] original = Files.readAllBytes(file.toPath());
		try {
			// ISO-8859-1 maps each byte to one char, so the original bytes survive unchanged. The
			// appended sysEname comes later in the file than the original one and so is the value
			// read.
			Config.rewrite(file, (new String(original, "ISO-8859-1") + "\nsysEname=changed\n").getBytes("ISO-8859-1"));
			// checkFileUpdate reports a change once; the next call answers false until the file
			// changes again.
			assertTrue(config.checkFileUpdate(null));
			assertFalse(config.checkFileUpdate(null));
			assertEquals("changed", config.getValueByKey("sysEname"));
			assertEquals("changed", config.findValueByKey("sysEname"));
		} finally {
			Config.rewrite(file, original);
		}
		assertEquals("security", config.getValueByKey("sysEname"));
	}

	@Test
	public void classLoaderPathOfAFolderWithASpaceIsThatFolder() throws Exception {
		File dir = new File("target/a b");
		// The answer keeps the space as it is rather than URL-escaped, and ends with a slash.
		assertEquals(dir.getAbsolutePath() + "/", Config.seenFrom(dir, ToolsUtil::getClassLoaderPath));
	}

	@Test
	public void xmlRoundTripsAnEntity() {
		User user = new User();
		user.setUserEname("zhangsan");
		ResultEntity entity = new ResultEntity();
		entity.setResult("true");
		entity.setMessage("消息");
		entity.setEntity(user);
		String xml = XmlUtil.toXml(entity);
		// The XML starts with a declaration in single quotes and a ResultEntity root element.
		assertTrue(xml, xml.startsWith("<?xml version='1.0' encoding='UTF-8'?>\n<ResultEntity>"));
		ResultEntity back = XmlUtil.toBean(xml, ResultEntity.class);
		assertEquals("消息", back.getMessage());
		assertEquals("zhangsan", ((User) back.getEntity()).getUserEname());
	}
}
