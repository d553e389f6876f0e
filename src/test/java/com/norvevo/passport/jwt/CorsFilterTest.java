/*
 * Starts Jetty with three contexts, each with HostSsoFilter and PageServlet, differing only in the
 * defaultSso init parameter. Tests use Browser, which keeps cookies and exposes status and
 * location, to follow the SSO flows against the user centre on 8081: the code and id_token login
 * at /eid, the signed login URL at /, the custom login page at /custom, cookie setting through
 * /cset, and direct checkToken calls.
 */
package com.norvevo.passport.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvevo.passport.common.PassportHelper;
import com.norvevo.support.Browser;
import com.norvevo.support.Config;
import com.norvevo.support.Stubs;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.methods.HttpGet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CorsFilter as a host's SSO filter extends it (HostSsoFilter, the README example), in Jetty against the user-centre
 * stand-in: defaultSso sso at /, eid at /eid, custom at /custom; behind it a page that shows the login user and lets a
 * white-listed (white_jk) request put an id_token into the session.
 */
public class CorsFilterTest {

	private static final String LOGIN = "http://127.0.0.1:8081/";
	private static Server server;
	private static String app;

	/**
	 * /cset sets cookies from the ticket, white-listed paths pass straight through, and every
	 * other request needs a valid token or is redirected to the login URL.
	 */
	public static class HostSsoFilter extends CorsFilter {
		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			HttpServletRequest req = (HttpServletRequest) request;
			HttpServletResponse resp = (HttpServletResponse) response;
			String servletPath = req.getServletPath();
			if ("/cset".equals(servletPath)) {
				setCookie(req, resp);
			} else if (jkWhite(servletPath)) {
				chain.doFilter(req, resp);
			} else {
				String code = req.getParameter("code");
				// A code parameter is exchanged for an access token; otherwise the token comes
				// from the session through PassportHelper or from the tokenId parameter.
				String token = code != null ? getAccessToken(code, req, resp)
						: StrUtil.doNull(PassportHelper.getInstance().getTokenId(req), req.getParameter("tokenId"));
				if (auditTokenAndSso(token, req, resp)) {
					chain.doFilter(req, resp);
				} else {
					resp.sendRedirect(getLonginUrl(req, resp, token));
				}
			}
		}
	}

	public static class PageServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// A white-listed request may put an id_token into the session; the body shows the
			// login user's name, or nothing when the session holds no loginUser.
			if (req.getParameter("idToken") != null) {
				req.getSession().setAttribute("id_token", req.getParameter("idToken"));
			}
			LoginUser user = (LoginUser) req.getSession().getAttribute("loginUser");
			resp.getWriter().print("page " + (user == null ? "" : user.getUserEname()));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Stubs.userCentre();
		// Port 0 lets Jetty pick a free port, read back after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		for (String sso : new String[] { "sso", "eid", "custom" }) {
			// The "sso" context serves the root, the others their own names.
			ServletContextHandler context = new ServletContextHandler(contexts, "sso".equals(sso) ? "/" : "/" + sso,
					ServletContextHandler.SESSIONS);
			context.addFilter(HostSsoFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST)).setInitParameter("defaultSso", sso);
			context.addServlet(PageServlet.class, "/");
		}
		server.setHandler(contexts);
		server.start();
		app = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void codeFromTheStandInLogsInAndTheSessionsIdTokenKeepsTheUserIn() throws Exception {
		Browser browser = new Browser();
		String page = app + "/eid/page";
		String login = browser.get(page).location;
		// The eid login URL signs "apache", the login URL and "security" with SHA-1 and sends back
		// to the page by go.
		assertEquals(LOGIN + "?_client=" + DigestUtils.sha1Hex("apache" + LOGIN + "security")
				+ "&clientid=security&response_type=code&scope=openid&go=" + encode(page), login);
		// Appending the credentials makes the user centre log in and redirect back with a code.
		browser.get(login + "&userEname=zhangsan&userPass=123456");
		assertTrue(browser.location, browser.location.startsWith(page + "?code="));
		// Adding 6 skips "?code=".
		String code = browser.location.substring(page.length() + 6);
		assertEquals("page zhangsan", browser.get(browser.location).body);
		assertEquals("uni_" + code, browser.cookie("_uc.token"));
		assertEquals("u2", browser.cookie("_uc.sso"));
		assertEquals("page zhangsan", browser.get(page).body);

		// One token names another client and the other expires at once; each is refused.
		String[] refusedIdTokens = { JwtUtil.newInstance().uniCreateJwt("id1", "zhangsan", "other", 60000, "{}"),
				JwtUtil.newInstance().uniCreateJwt("id1", "zhangsan", "security", 0, "{}") };
		for (String idToken : refusedIdTokens) {
			// The white-listed path shows the user still logged in, but afterwards the page
			// redirects to login, so a refused id_token ends the login.
			assertEquals("page zhangsan", browser.get(app + "/eid/api/open/?idToken=" + idToken).body);
			assertEquals(login, browser.get(page).location);
		}
		// A valid id_token for "security" keeps the user in.
		browser.get(app + "/eid/api/open/?idToken=" + JwtUtil.newInstance().uniCreateJwt("id1", "zhangsan", "security", 60000, "{}"));
		assertEquals(200, browser.get(page).status);

		// A fresh browser cannot reuse the token derived from the code and is sent to the login
		// URL.
		String usedCode = new Browser().get(app + "/page?tokenId=uni_" + code).location;
		assertTrue(usedCode, usedCode.contains("&clientid=security&response_type=code&scope=openid&go="));
	}

	@Test
	public void loginUrlsOfSsoAndCustomLogin() throws Exception {
		// The signature is the SHA-1 of these five values sorted and then joined.
		List<String> signed = Arrays.asList(LOGIN, "security", app + "/cset", app + "/page?x=1&y=2", "apache");
		Collections.sort(signed);
		assertEquals(LOGIN + "?_client=" + DigestUtils.sha1Hex(String.join("", signed)) + "&sys=security&cset="
				+ encode(app + "/cset") + "&go=" + encode(app + "/page?x=1&y=2"), new Browser().get(app + "/page?x=1&y=2").location);
		assertEquals(app + "/custom/login.jsp", new Browser().get(app + "/custom/page").location);
		HttpGet behindProxy = new HttpGet(app + "/custom/page");
		// The real-server-name header replaces the host of the custom login URL.
		behindProxy.setHeader("real-server-name", "http://front.example");
		assertEquals("http://front.example/custom/login.jsp", new Browser().send(behindProxy).location);
	}

	@Test
	public void ticketFromTheStandInIsSetByCsetAndCheckedThroughGetToken() throws Exception {
		Browser browser = new Browser();
		String ticket = browser.ssoLogin(app, "zhangsan", "123456");
		// The root context passes the request but shows no login user.
		assertEquals(app + "/tag/uct.jsp", browser.location);
		assertEquals("page ", browser.get(app + "/page").body);
		Browser byParameter = new Browser();
		// A tokenId parameter is accepted and stored in the _uc.token cookie.
		assertEquals(200, byParameter.get(app + "/page?tokenId=" + ticket).status);
		assertEquals(ticket, byParameter.cookie("_uc.token"));
		assertEquals(302, new Browser().get(app + "/page?tokenId=unknown").status);
		assertEquals("page ", new Browser().get(app + "/api/open/x").body);

		// /cset drops the tokenId=T1| part from go and sets the cookie; a go with token_code is
		// kept as given with no cookie, and a go to another host falls back to the app root.
		Browser cset = new Browser().get(app + "/cset?ticket=T1&ucsso=u2&go=" + encode(app + "/page?tokenId=T1|x=1"));
		assertEquals(app + "/page?x=1", cset.location);
		assertEquals("T1", cset.cookie("_uc.token"));
		cset = new Browser().get(app + "/cset?ticket=T1&ucsso=u2&go=" + encode(app + "/page?token_code=c"));
		assertEquals(app + "/page?token_code=c", cset.location);
		assertNull(cset.cookie("_uc.token"));
		assertEquals(app + "/", new Browser().get(app + "/cset?ticket=T1&ucsso=u2&go=http://example.org/").location);
	}

	@Test
	public void checkTokenOverRpcAndHttps() throws Exception {
		HostSsoFilter filter = new HostSsoFilter();
		filter.initValue();
		String zhangsan = new Browser().ssoLogin(app, "zhangsan", "123456");
		// checkToken returns the token for the first user, "O" for the second and "F" for an
		// unknown one; switching req_type to https gives the same answer, and the setting is
		// switched back to http before the assertion.
		assertEquals(zhangsan, filter.checkToken(zhangsan, "127.0.0.1", "checkToken", "").getEntity());
		assertEquals("O", filter.checkToken(new Browser().ssoLogin(app, "lisi", "123456"), "127.0.0.1", "checkToken", "").getEntity());
		assertEquals("F", filter.checkToken("unknown", "127.0.0.1", "checkToken", "").getEntity());
		Config.set("req_type", "https");
		Object overHttps = filter.checkToken(zhangsan, "127.0.0.1", "checkToken", "").getEntity();
		Config.set("req_type", "http");
		assertEquals(zhangsan, overHttps);
	}

	private static String encode(String text) throws IOException {
		return URLEncoder.encode(text, "UTF-8");
	}
}
