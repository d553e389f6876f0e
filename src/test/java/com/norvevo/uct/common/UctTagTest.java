/*
 * Starts the web app and fetches tag/uct.jsp with an act parameter. The page always echoes the
 * act, but the tag body ("granted") must appear only when the browser is logged in and that user's
 * rights include the act, so both an anonymous browser and a disallowed act omit it.
 */
package com.norvevo.uct.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvevo.support.Browser;
import com.norvevo.support.WebApp;

import org.junit.Test;

/**
 * UctTag in tag/uct.jsp, registered by WEB-INF/uct.tld through web.xml; the login user comes from LicenseFilter.
 */
public class UctTagTest {

	@Test
	public void bodyShowsOnlyForALoggedInUserHoldingTheAct() throws Exception {
		String app = WebApp.start();
		Browser nobody = new Browser().get(app + "/tag/uct.jsp?act=info_edit");
		assertTrue(nobody.body, nobody.body.contains("act: info_edit"));
		assertFalse(nobody.body.contains("granted"));

		Browser zhangsan = new Browser();
		zhangsan.ssoLogin(app, "zhangsan", "123456");
		assertTrue(zhangsan.get(app + "/tag/uct.jsp?act=info_edit").body.contains("granted: info_edit"));
		assertFalse(zhangsan.get(app + "/tag/uct.jsp?act=uct_log_all").body.contains("granted"));
	}
}
