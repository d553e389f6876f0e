/*
 * Checks the second filter end to end through Browser requests. A first request writes an
 * encrypted trial record that later requests reuse unchanged. Parameters with a script tag or
 * "forbid" are refused with a fixed JSON error, wrapped as JSONP only for an acceptable callback
 * name. /doService answers a disabled-function message even for admin. A token's login user is
 * fetched from the user centre once, then served from a cache.
 */
package com.norvevo.uct.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.client.AesClientUtil;
import com.norvevo.support.Browser;
import com.norvevo.support.WebApp;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LicenseFilter (second in web.xml, authFlag=T) behind SsoClientFilter: trial record, parameter security check,
 * licence check of /doService and the login user.
 */
public class LicenseFilterTest {

	/**
	 * Must not exist when a run starts, so the first request of the class has to create it.
	 */
	private static final File RECORD = new File("target/test-classes/cache-conf.properties");

	private static final String ILLEGAL = "{\"flag\":\"F\",\"msg\":\"请求参数非法\"}";

	/**
	 * Carrying both annotations, the method runs before the first test and after the last, leaving
	 * no record behind.
	 */
	@BeforeClass
	@AfterClass
	public static void deleteTrialRecord() {
		RECORD.delete();
	}

	private static String trialRecord() throws Exception {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(RECORD)) {
			prop.load(in);
		}
		return prop.getProperty("cache_authorization_code");
	}

	@Test
	public void trialAuthorizationIsRecordedAndRequestsPassWithinIt() throws Exception {
		String app = WebApp.start();
		// The 404 shows the request passed both filters; this first request is also what writes
		// the trial record.
		assertEquals(404, new Browser().get(app + "/a.js").status);
		String record = trialRecord();
		JSONObject trial = JSON.parseObject(AesClientUtil.getInstance().decryptEcbMode(record));
		assertEquals("0", trial.getString("infoType"));
		assertEquals("0", trial.getString("license-formal"));
		// startTime must be a millisecond timestamp from the last hour, i.e. written during this
		// run.
		long age = System.currentTimeMillis() - trial.getLongValue("startTime");
		assertTrue(String.valueOf(age), age >= 0 && age < 3600000);
		assertEquals(404, new Browser().get(app + "/b.js").status);
		// The second request must leave the record unchanged, so an existing trial is reused, not
		// restarted.
		assertEquals(record, trialRecord());
	}

	@Test
	public void scriptOrForbidInParametersIsRefusedAndApiPathsPassAfterTheCheck() throws Exception {
		String app = WebApp.start();
		Browser browser = new Browser().get(app + "/api/x?q=%3Cscript%3Ealert(1)");
		assertEquals(500, browser.status);
		assertEquals(ILLEGAL, browser.body);
		// The callback jQuery_1.done wraps the error as JSONP, while x-y is not used as a wrapper
		// and the bare JSON comes back.
		browser.get(app + "/api/x?q=forbid&callback=jQuery_1.done");
		assertEquals(500, browser.status);
		assertEquals("jQuery_1.done(" + ILLEGAL + ")", browser.body);
		browser.get(app + "/api/x?q=forbid&callback=x-y");
		assertEquals(ILLEGAL, browser.body);
		// Plain text passes through to a 404, but any tag in a parameter, even bold, is refused.
		assertEquals(404, browser.get(app + "/api/x?q=safe").status);
		assertEquals(ILLEGAL, browser.get(app + "/api/x?q=%3Cb%3Esafe%3C/b%3E").body);
	}

	@Test
	public void doServiceIsRefusedByTheLicenceCheck() throws Exception {
		String app = WebApp.start();
		Browser admin = new Browser();
		admin.ssoLogin(app, "admin", "admin123");
		admin.get(app + "/doService");
		assertEquals(200, admin.status);
		assertTrue(admin.body, admin.body.contains("功能已停用或已删除！"));
		admin.get(app + "/x/doService?callback=cb");
		// Under another prefix, with callback=cb, the same message comes wrapped as cb({...}).
		assertTrue(admin.body, admin.body.startsWith("cb({") && admin.body.contains("功能已停用或已删除！"));
	}

	@Test
	public void tokenLoadsTheLoginUserFromTheUserCentreOnceThenFromTheCache() throws Exception {
		String app = WebApp.start();
		String token = new Browser().ssoLogin(app, "admin", "admin123");
		// Each pass uses a fresh browser and so a fresh session, so the second hit can only be
		// served from a cache beyond the session.
		for (int session = 0; session < 2; session++) {
			Browser browser = SsoClientFilterTest.withToken(token).get(app + "/tag/uct.jsp?act=uct_log_all");
			assertTrue(browser.body, browser.body.contains("granted: uct_log_all"));
		}
		String log = new String(Files.readAllBytes(Paths.get("target/user-centre-stub.log")), StandardCharsets.UTF_8);
		// Splitting the stub log on the loginUserInfoSso entry counts its occurrences; it must be
		// exactly 1 across both sessions, and the -1 limit keeps a trailing empty piece so an
		// entry at the very end still counts.
		assertEquals(log, 1, log.split("uctService.loginUserInfoSso token=" + token, -1).length - 1);
		assertTrue(log, log.contains("uctService.roleList token=" + token));
	}
}
