/*
 * Switches the SSO token check to socket mode through Config and seeds the config cache with a
 * white list before the web app starts. It then checks that cache-only white-list entries pass
 * without a token, and that the admin's token check reaches the stub log only as a socket call. It
 * also checks that an unknown or logged-out token is sent to login with its cookie removed.
 */
package com.norvevo.uct.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.support.Browser;
import com.norvevo.support.Config;
import com.norvevo.support.WebApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * SsoClientFilter with req_type=socket (token check on the stand-in's port 2819) and the white list of its sysCode
 * (security_white.xml) taken from the config cache instead of config/white.xml.
 */
public class SsoClientFilterSocketTest {

	@Test
	public void tokenIsCheckedOverSocketAndSysCodeWhiteListComesFromCache() throws Exception {
		Config.set("req_type", "socket");
		// The XML and its _flag entry "T" are both put in the cache before WebApp.start.
		LoadCacheFactory.CacheManager cache = LoadCacheFactory.getInstance().getCacheManager("");
		cache.createCacheObject("security_white.xml", "<white><whiteList><whiteUrl><url>/cacheOnly</url></whiteUrl>"
				+ "<whiteParadigm><url>/open/*</url></whiteParadigm></whiteList></white>");
		cache.createCacheObject("security_white.xml_flag", "T");
		String app = WebApp.start();

		Browser nobody = new Browser();
		assertEquals(404, nobody.get(app + "/cacheOnly").status);
		assertEquals(404, nobody.get(app + "/open/x").status);
		assertEquals(302, nobody.get(app + "/tag/uct.jsp").status);

		Browser admin = new Browser();
		String token = admin.ssoLogin(app, "admin", "admin123");
		assertEquals(404, admin.get(app + "/page").status);
		String log = new String(Files.readAllBytes(Paths.get("target/user-centre-stub.log")), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("sso-socket ssoService.checkToken sysAccreditip=127.0.0.1 sysEname=security tokenId="
				+ token + " userEname= -> true"));
		// No http check may appear, so the token went over the socket only.
		assertFalse(log, log.contains("http ssoService.checkToken"));

		Browser invalid = SsoClientFilterTest.withToken("made-up").get(app + "/page");
		assertEquals(302, invalid.status);
		assertNull(invalid.cookie("_uc.token"));

		admin.get(app + "/logout");
		assertEquals(302, admin.status);
		assertNull(admin.cookie("_uc.token"));
		// After logout, the old token sent again as a cookie must be refused.
		assertEquals(302, SsoClientFilterTest.withToken(token).get(app + "/page").status);
	}
}
