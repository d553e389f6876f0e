/*
 * Covers the first filter's decisions against the SSO stub. These include which paths pass without
 * a token, how the login redirect is built and signed, and how the cset callback sets cookies.
 * They also include how every request's token is checked, how logout clears the cookies, and what
 * happens when the page fails or the token comes as a parameter. withToken and query are shared
 * with the other filter tests.
 */
package com.norvevo.uct.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvevo.support.Browser;
import com.norvevo.support.WebApp;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * SsoClientFilter (first in web.xml, sysCode=security, req_type=http) against the SSO stand-in; a 404 from Jetty
 * means the request passed the filters.
 */
public class SsoClientFilterTest {

	/**
	 * Login address of the SSO stub; redirect locations are compared against it.
	 */
	private static final String LOGIN = "http://127.0.0.1:8081/";

	static Browser withToken(String token) {
		Browser browser = new Browser();
		BasicClientCookie cookie = new BasicClientCookie("_uc.token", token);
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		browser.cookies.addCookie(cookie);
		return browser;
	}

	static Map<String, String> query(String url) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return params;
	}

	@Test
	public void staticFilesAndWhiteListedPathsPassWithoutTokenOthersGoToLogin() throws Exception {
		String app = WebApp.start();
		Browser badToken = withToken("made-up");
		// Static suffixes pass whatever the token, and regardless of case (b.CSS).
		for (String file : new String[] { "/a.js", "/b.CSS", "/c.png", "/d.ico" }) {
			assertEquals(file, 404, badToken.get(app + file).status);
		}
		Browser nobody = new Browser();
		nobody.get(app + "/uctClient");
		// /uctClient itself answers 200 with the illegal-request message instead of a redirect.
		assertEquals(200, nobody.status);
		assertTrue(nobody.body, nobody.body.contains("请求非法,访问终止"));
		assertEquals(404, nobody.get(app + "/tag/none.jsp").status);
		assertEquals(404, nobody.get(app + "/api/none").status);
		// Near misses of the white-listed paths, and .jsp or .s pages, all go to login.
		for (String path : new String[] { "/uctClientX", "/uctClient/x", "/tagX", "/anything", "/page.jsp", "/page.s" }) {
			assertEquals(path, 302, nobody.get(app + path).status);
			assertTrue(nobody.location, nobody.location.startsWith(LOGIN + "?_client="));
		}
	}

	@Test
	public void loginRedirectThenCsetSetsCookiesAndTokenIsCheckedOnEachRequest() throws Exception {
		String app = WebApp.start();
		Browser admin = new Browser().get(app + "/page?a=1&b=2");
		assertEquals(302, admin.status);
		Map<String, String> login = query(admin.location);
		assertEquals("security", login.get("sys"));
		assertEquals(app + "/cset", login.get("cset"));
		assertEquals(app + "/page?a=1&b=2", login.get("go"));
		// _client must be the SHA-1 hex of these five strings, sorted lexicographically and joined
		// with no separator.
		String[] signed = { LOGIN, "security", app + "/cset", app + "/page?a=1&b=2", "apache" };
		Arrays.sort(signed);
		assertEquals(DigestUtils.sha1Hex(String.join("", signed)), login.get("_client"));

		// Appending the credentials makes the stub log in and redirect to cset with a ticket.
		admin.get(admin.location + "&userEname=admin&userPass=admin123");
		assertTrue(admin.location, admin.location.startsWith(app + "/cset?ticket="));
		admin.get(admin.location);
		assertEquals(302, admin.status);
		assertEquals(app + "/page?a=1&b=2", admin.location);
		// A go address on another host is replaced by the app root, so cset never redirects off
		// the app.
		assertEquals(app + "/", new Browser().get(app + "/cset?ticket=T1&ucsso=u1&go=http://example.org/").location);
		String token = admin.cookie("_uc.token");
		assertEquals("u1", admin.cookie("_uc.sso"));
		assertEquals(404, admin.get(app + "/page?a=1").status);
		// A fresh browser carrying only the token passes on another path, so the check works per
		// request, not per session.
		assertEquals(404, withToken(token).get(app + "/other").status);

		Browser invalid = withToken("made-up").get(app + "/page");
		assertEquals(302, invalid.status);
		assertTrue(invalid.location, invalid.location.startsWith(LOGIN + "?_client="));
		// An invalid token is sent to login and its cookie is cleared.
		assertNull(invalid.cookie("_uc.token"));

		Browser lisi = new Browser();
		lisi.ssoLogin(app, "lisi", "123456");
		// A user without rights in this system gets a no-permission page and loses the token
		// cookie.
		assertTrue(lisi.get(app + "/page").body.contains("您没有访问本系统的权限"));
		assertNull(lisi.cookie("_uc.token"));
	}

	@Test
	public void logoutEndsTheTokenAtTheServerClearsCookiesAndGoesToLogin() throws Exception {
		String app = WebApp.start();
		Browser admin = new Browser();
		String token = admin.ssoLogin(app, "admin", "admin123");
		admin.get(app + "/logout");
		assertEquals(302, admin.status);
		// The login redirect after logout must carry /logout as go.
		assertEquals(app + "/logout", query(admin.location).get("go"));
		assertNull(admin.cookie("_uc.token"));
		assertNull(admin.cookie("_uc.sso"));
		// The old token is no longer accepted.
		assertEquals(302, withToken(token).get(app + "/page").status);
	}

	@Test
	public void failureOfThePageBehindTheTokenCheckReachesTheContainer() throws Exception {
		// A bare Jetty server on a free port holds only SsoClientFilter and a throwing servlet, so
		// the 500 shows the failure passes through the filter to the container.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(server, "/", ServletContextHandler.SESSIONS);
		context.addFilter(SsoClientFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(FailingServlet.class, "/");
		server.start();
		try {
			String app = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			Browser admin = new Browser();
			admin.ssoLogin(app, "admin", "admin123");
			assertEquals(500, admin.get(app + "/page").status);
		} finally {
			// Runs even when the assertion fails, freeing the port.
			server.stop();
		}
	}

	/**
	 * Public, static and with a no-argument constructor, so Jetty can create it from the class.
	 */
	public static class FailingServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
			throw new ServletException("page failed");
		}
	}

	@Test
	public void tokenIdParameterWithoutCookieRedirectsWithPtlang() throws Exception {
		String app = WebApp.start();
		Browser browser = new Browser();
		String token = browser.ssoLogin(app, "admin", "admin123");
		// With cookies gone, the token reaches the filter only as the tokenId parameter.
		browser.cookies.clear();
		browser.get(app + "/page?tokenId=" + URLEncoder.encode(token, "UTF-8"));
		assertEquals(302, browser.status);
		// The filter must answer with a login redirect whose first parameter is ptlang, passing
		// back the same token and the app root as cset.
		assertTrue(browser.location, browser.location.startsWith(LOGIN + "?ptlang="));
		Map<String, String> login = query(browser.location);
		assertEquals(token, login.get("tokenId"));
		assertEquals(app, login.get("cset"));
	}
}
