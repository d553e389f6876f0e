package com.norvevo.client.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.client.UctCoreClient;
import com.norvevo.support.Browser;
import com.norvevo.support.WebApp;
import com.norvevo.tools.MD5Utils;
import com.norvevo.uct.common.entity.User;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.junit.Test;

/**
 * UctClientServlet at /uctClient (white-listed) against the user-centre stand-in: login, regUser, editUser, gotoIndex.
 */
public class UctClientServletTest {

	private static String call(Browser browser, String... pairs) throws Exception {
		URIBuilder uri = new URIBuilder(WebApp.start() + "/uctClient");
		for (int i = 0; i < pairs.length; i += 2) {
			uri.addParameter(pairs[i], pairs[i + 1]);
		}
		return browser.send(new HttpGet(uri.build())).body;
	}

	private static void assertAnswer(String flag, String msg, String body) {
		JSONObject json = JSON.parseObject(body);
		assertEquals(body, flag, json.getString("flag"));
		assertEquals(body, msg, json.getString("msg"));
	}

	/**
	 * Counts the "login" operation entries for one user that the audit endpoint lists from the
	 * logoperation index; comparing the count before and after a login detects the new entry.
	 */
	private static long loginLogs(String userEname) throws Exception {
		String logs = new Browser().get("http://127.0.0.1:8081/audit/logs?indexName=logoperation").body;
		return JSON.parseArray(logs, JSONObject.class).stream().filter(log -> "login".equals(log.get("logOperationType"))
				&& userEname.equals(log.get("log_userEname"))).count();
	}

	/**
	 * password2 repeats password, so only the username decides whether registration succeeds.
	 */
	private static String register(String username, String password) throws Exception {
		return call(new Browser(), "doCode", "regUser", "username", username, "password", password, "password2", password,
				"realname", "王五");
	}

	@Test
	public void loginPutsTheTokenIntoTheSessionAndSendsALoginLog() throws Exception {
		WebApp.start();
		long logsBefore = loginLogs("zhangsan");
		Browser browser = new Browser();
		assertAnswer("T", "登录成功", call(browser, "doCode", "login", "username", "zhangsan", "password", "123456"));
		// gotoIndex redirects with the tokenId that login stored in the session, which is how the
		// test reads the token back.
		call(browser, "doCode", "gotoIndex");
		// The regex keeps only the tokenId value; if the location has none, the whole location is
		// left and the SSO lookup below fails.
		String tokenId = browser.location.replaceAll(".*[?&]tokenId=([^&]*).*", "$1");
		assertNotNull(browser.location, UctCoreClient.getLoginUserFromUserCenterSso("zhangsan", tokenId));
		// Polls until the login log count rises, failing once 10 seconds have passed.
		long deadline = System.currentTimeMillis() + 10000;
		while (loginLogs("zhangsan") == logsBefore) {
			assertTrue("no login log reached the audit log", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}

		assertAnswer("F", "用户名或密码错误", call(browser, "doCode", "login", "username", "zhangsan", "password", "wrong"));
		// An empty password and a missing username are both answered as blank credentials, not as
		// wrong ones.
		assertAnswer("F", "用户名或密码不能为空", call(browser, "doCode", "login", "username", "zhangsan", "password", ""));
		assertAnswer("F", "用户名或密码不能为空", call(browser, "doCode", "login", "password", "123456"));
	}

	@Test
	public void registeredUserIsStoredAndCanLogIn() throws Exception {
		String username = "reg" + System.nanoTime();
		assertAnswer("T", "注册成功", register(username, "pw1"));
		assertAnswer("T", "登录成功", call(new Browser(), "doCode", "login", "username", username, "password", "pw1"));
		assertAnswer("F", "用户名已存在", register(username, "pw1"));
		JSONObject saved = null;
		// Polls the audit log for the user's "save" entry, stopping on the first match or after 10
		// seconds.
		for (long end = System.currentTimeMillis() + 10000; saved == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			saved = JSON.parseArray(new Browser().get("http://127.0.0.1:8081/audit/logs?indexName=logoperation").body, JSONObject.class)
					.stream().filter(log -> "save".equals(log.get("logType")) && username.equals(log.get("log_userEname"))).findFirst()
					.orElse(null);
		}
		// The saved user's audit entry must carry neither password field.
		assertFalse(String.valueOf(saved), saved.containsKey("userPass") || saved.containsKey("sysPass"));
	}

	@Test
	public void regUserAnswersEachMissingOrMismatchedField() throws Exception {
		Browser browser = new Browser();
		String username = "bad" + System.nanoTime();
		// Each request leaves out or breaks one field, and each gets that field's own message.
		assertAnswer("F", "用户名不能为空", call(browser, "doCode", "regUser", "password", "a", "password2", "a", "realname", "x"));
		assertAnswer("F", "密码不能为空", call(browser, "doCode", "regUser", "username", username, "password2", "a", "realname", "x"));
		assertAnswer("F", "两次密码不一致",
				call(browser, "doCode", "regUser", "username", username, "password", "a", "password2", "b", "realname", "x"));
		assertAnswer("F", "真实姓名不能为空", call(browser, "doCode", "regUser", "username", username, "password", "a", "password2", "a"));
		// None of the refused registrations created the user, so logging in with it fails.
		assertAnswer("F", "用户名或密码错误", call(browser, "doCode", "login", "username", username, "password", "a"));
	}

	@Test
	public void editUserStoresTheChangesAfterCheckingTheOldPassword() throws Exception {
		String username = "edit" + System.nanoTime();
		register(username, "old1");
		Browser browser = new Browser();
		// ssoLogin returns the token later used to read the stored user back from the user centre.
		String token = browser.ssoLogin(WebApp.start(), username, "old1");
		// checkUserPass=1 makes the old password get checked before anything is stored.
		assertAnswer("F", "旧密码输入的不正确", call(browser, "doCode", "editUser", "username", username, "checkUserPass", "1",
				"oldpassword", "wrong", "password", "new1", "password2", "new1"));
		assertAnswer("F", "两次密码输入不一致", call(browser, "doCode", "editUser", "username", username, "checkUserPass", "1",
				"oldpassword", "old1", "password", "new1", "password2", "new2"));
		assertAnswer("T", "信息修改成功", call(browser, "doCode", "editUser", "username", username, "checkUserPass", "1",
				"oldpassword", "old1", "password", "new1", "password2", "new1", "realname", "赵六", "email", "z@example.com"));
		User user = UctCoreClient.getLoginUserFromUserCenterSso(username, token).getUser();
		assertEquals("赵六", user.getUserCname());
		assertEquals("z@example.com", user.getEmail());
		// The stored password is MD5Utils.crypt of the new one.
		assertEquals(MD5Utils.crypt("new1"), user.getUserPass());
		// Editing is refused both without a login and, when logged in, for another user id; the
		// later lookup shows the name was left unchanged.
		assertAnswer("F", "未登录或无权修改该用户信息", call(new Browser(), "doCode", "editUser", "userid", user.getUserId(), "realname", "x"));
		assertAnswer("F", "未登录或无权修改该用户信息", call(browser, "doCode", "editUser", "userid", "u3", "realname", "x"));
		assertEquals("赵六", UctCoreClient.getLoginUserFromUserCenterSso(username, token).getUser().getUserCname());
	}

	@Test
	public void gotoIndexRedirectsToTheLoginUrlWithSignedParameters() throws Exception {
		String app = WebApp.start();
		Browser browser = new Browser();
		call(browser, "doCode", "gotoIndex", "go", "/tag/uct.jsp", "act", "info_edit", "b", "2");
		assertEquals(302, browser.status);
		// ptlang carries a 40-hex signature, replaced here by a fixed text so the URL compares
		// literally. tokenId is null because this browser never logged in. go is the app base plus
		// the go path with the remaining parameters except doCode, and cset is the app base.
		assertEquals("http://127.0.0.1:8081/?ptlang=SHA1&tokenId=null&go=" + URLEncoder.encode(app + "/tag/uct.jsp?act=info_edit&b=2", "UTF-8")
				+ "&cset=" + app, browser.location.replaceFirst("ptlang=[0-9a-f]{40}&", "ptlang=SHA1&"));

		call(browser, "doCode", "gotoIndex");
		// Without a go parameter the redirect target is the app base itself.
		assertTrue(browser.location, browser.location.endsWith("&go=" + URLEncoder.encode(app, "UTF-8") + "&cset=" + app));
	}

	@Test
	public void missingOrUnknownDoCodeIsRefused() throws Exception {
		// A missing doCode and doPost as doCode get the illegal-request answer, while an unknown
		// method name gets the generic failure.
		assertEquals("{\"flag\":\"F\",\"msg\":\"请求非法,访问终止\"}", call(new Browser()));
		assertAnswer("F", "系统执行异常,请稍后重试", call(new Browser(), "doCode", "noSuchMethod"));
		assertEquals("{\"flag\":\"F\",\"msg\":\"请求非法,访问终止\"}", call(new Browser(), "doCode", "doPost"));
	}
}
