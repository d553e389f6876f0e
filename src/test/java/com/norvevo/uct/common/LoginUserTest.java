/*
 * Tests the login-user lookups against the user-centre stub, which is started once for the class.
 * FakeRequest logs in through the ssoService RPC to obtain a token, then builds a proxied
 * HttpServletRequest whose cookie, servlet path, session and key lookups the tests change between
 * calls. Each test drives one entry point: DefLoginUserImpl, PBOSSOTools, DefaultIAuthentication,
 * or a BaseAction subclass. It checks the user, roles, system flag and session attributes that
 * entry point exposes, and the objects shared through OsCacheManager.
 */
package com.norvevo.uct.common;

import static org.junit.Assert.*;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.common.DefLoginUserImpl;
import com.norvevo.client.common.DefaultIAuthentication;
import com.norvevo.oscache.OsCacheManager;
import com.norvevo.passport.entity.Token;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.support.Config;
import com.norvevo.support.Stubs;
import com.norvevo.uct.common.entity.User;

import java.lang.reflect.Proxy;
import java.util.*;

import javax.servlet.http.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login user of a (fake) request with the user-centre stand-in: DefLoginUserImpl, PBOSSOTools,
 * DefaultIAuthentication, and BaseAction through a host action.
 */
public class LoginUserTest {

	/**
	 * Empty subclass so the BaseAction helpers can be called on a concrete instance; its User type
	 * argument is what getParamsVo reports as the log class name.
	 */
	static class UserAction extends BaseAction<User> {
	}

	/** Fake HttpServletRequest: token cookie, servlet path, session; parameters, headers and attributes in one map. */
	static class FakeRequest {
		/**
		 * Sent as the _uc.token cookie; while null the request has no cookies at all, so
		 * getCookies answers null rather than an empty array.
		 */
		String token;
		/**
		 * Read by the proxy at call time, so a test can change it after get() and the same request
		 * object sees the new path.
		 */
		String path = "/elsewhere";
		/**
		 * Serves every other keyed getter (getParameter, getHeader, getAttribute alike), so a
		 * parameter and a header with the same name always give the same value.
		 */
		final Map<String, Object> values = new HashMap<>();
		/**
		 * Backs the proxied HttpSession; tests read it directly to see what the code under test
		 * stored.
		 */
		final Map<String, Object> session = new HashMap<>();

		/** Logs in at the stand-in when given user name and password. */
		FakeRequest(String... userEnameAndPass) {
			// Any other argument count, including none, leaves token null and so gives an
			// anonymous request.
			if (userEnameAndPass.length == 2) {
				Map<String, Object> params = new HashMap<>();
				params.put("userEname", userEnameAndPass[0]);
				params.put("userPass", userEnameAndPass[1]);
				// If the entity is not a Token, the cast throws; if it is null, the call throws,
				// so a failed login stops the test here rather than leaving token null.
				token = ((Token) LoadRpcService.service().dubboServiceClient("ssoService", "outSideSocketLoginService", params)
						.getEntity()).getTokenId();
			}
		}

		HttpServletRequest get() {
			// setAttribute stores into the session map, and every other method looks up its first
			// argument there, so only methods that take a key argument are usable on this session.
			Object httpSession = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
					(proxy, method, args) -> "setAttribute".equals(method.getName()) ? session.put((String) args[0], args[1])
							: session.get(args[0]));
			// Each get() builds fresh proxies over the same maps, so session contents and later
			// edits to token, path or values carry across every request built from this object.
			return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
						switch (method.getName()) {
						case "getSession":
							return httpSession;
						case "getCookies":
							return token == null ? null : new Cookie[] { new Cookie("_uc.token", token) };
						case "getServletPath":
							return path;
						default:
							// Keyed calls read the shared map; unlisted no-argument methods answer
							// null.
							return args == null ? null : values.get(args[0]);
						}
					});
		}
	}

	@BeforeClass
	public static void startUserCentre() throws Exception {
		// Every login in FakeRequest and every lookup below needs the stub running.
		Stubs.userCentre();
	}

	/**
	 * Roles are expected as a list of maps; this reads roleEname of the first entry and throws if
	 * the list is empty.
	 */
	private static Object firstRoleEname(Object roles) {
		return ((Map<?, ?>) ((List<?>) roles).get(0)).get("roleEname");
	}

	@Test
	public void defLoginUserImplCachesUserAndRolesAndSetsTheSession() {
		FakeRequest request = new FakeRequest("zhangsan", "123456");
		// The user is expected to be found from the token alone, with a null third argument.
		LoginUser user = (LoginUser) new DefLoginUserImpl().findLoginUser(request.token, request.get(), null);
		assertEquals("zhangsan", user.getUserEname());
		// The printed user must not contain the stored password.
		assertFalse(user.toString(), user.toString().contains(user.getUser().getUserPass()));
		// The lookup must cache this very instance under the token, and cache the roles under the
		// user's id u2.
		assertSame(user, OsCacheManager.getInstance().getLoginUser(request.token));
		Object roles = OsCacheManager.getInstance().getCustomerUser("u2");
		assertEquals("editor", firstRoleEname(roles));
		// An ordinary user's flag is stored in the session as "0"; the admin login below must give
		// "1" even with a null request.
		assertEquals("0", request.session.get("sysUser"));
		assertSame(roles, request.session.get("loginUserRoles"));
		assertNull(new DefLoginUserImpl().findLoginUser("", request.get(), null));
		String adminToken = new FakeRequest("admin", "admin123").token;
		assertEquals("1", ((LoginUser) new DefLoginUserImpl().findLoginUser(adminToken, null, null)).getSysFlag());
	}

	@Test
	public void pbossoToolsFindTheUserByTokenSessionOrUserCentreItsRolesAndMobile() {
		FakeRequest request = new FakeRequest("zhangsan", "123456");
		LoginUser user = PBOSSOTools.getLoginUser(request.get());
		assertEquals("zhangsan", user.getUserEname());
		// A lookup by the bare token string must return the instance cached by the request lookup.
		assertSame(user, PBOSSOTools.getLoginUser(request.token));
		FakeRequest sessionOnly = new FakeRequest();
		// A request without a cookie must still resolve through the loginUser session attribute.
		sessionOnly.session.put("loginUser", user);
		assertSame(user, PBOSSOTools.getLoginUser(sessionOnly.get()));
		// The user is returned only when the name matches the token's owner; another name or an
		// empty one gives null.
		assertSame(user, PBOSSOTools.getLoginUserFromUserCenter("zhangsan", request.token));
		assertNull(PBOSSOTools.getLoginUserFromUserCenter("admin", request.token));
		assertNull(PBOSSOTools.getLoginUserFromUserCenter("", request.token));
		assertNull(PBOSSOTools.getLoginUser("no-such-token"));
		assertEquals("editor", firstRoleEname(PBOSSOTools.getRolesForLoginUser(request.get())));
		assertNull(PBOSSOTools.getRolesForLoginUser(new FakeRequest().get()));
		Object adminRoles = PBOSSOTools.getRoles("u1", "admin");
		assertEquals("admin", firstRoleEname(adminRoles));
		// An unknown role name for u1 still returns the same cached list, while the uncached id u9
		// gives null.
		assertSame(adminRoles, PBOSSOTools.getRoles("u1", "nobody"));
		assertNull(PBOSSOTools.getRoles("u9", "nobody"));
		// Mobile detection is false by default, true once a userKeys value is present, and true
		// when the User-Agent names an iPhone; values serves both parameters and headers.
		assertFalse(PBOSSOTools.JudgeIsMoblie(request.get()));
		request.values.put("userKeys", "k1");
		assertTrue(PBOSSOTools.JudgeIsMoblie(request.get()));
		sessionOnly.values.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0)");
		assertTrue(PBOSSOTools.JudgeIsMoblie(sessionOnly.get()));
	}

	@Test
	public void authenticationByTokenSysFlagUserTypeSuperUserRoleAndActUrl() {
		DefaultIAuthentication authentication = new DefaultIAuthentication();
		// With no token, access is refused.
		assertFalse(authentication.aouthSecurity(null, new FakeRequest().get(), null, null, null));
		// The admin login passes even when asked for a role ("nobody") and a user type ("9") it
		// does not hold.
		assertTrue(authentication.aouthSecurity(null, new FakeRequest("admin", "admin123").get(), null, "nobody", "9"));
		FakeRequest zhangsan = new FakeRequest("zhangsan", "123456");
		// The fourth argument lists accepted roles and the fifth accepted user types: types 1,3
		// with role admin refuse this user, type list 1,2 admits it, and role list admin,editor
		// admits it.
		assertFalse(authentication.aouthSecurity(null, zhangsan.get(), null, "admin", "1,3"));
		assertTrue(authentication.aouthSecurity(null, zhangsan.get(), null, null, "1,2"));
		assertTrue(authentication.aouthSecurity(null, zhangsan.get(), null, "admin,editor", null));
		// With neither list given, the servlet path decides; /infoRelease/list is among this
		// user's act URLs.
		zhangsan.path = "/infoRelease/list";
		assertTrue(authentication.aouthSecurity(null, zhangsan.get(), null, null, null));
		FakeRequest lisi = new FakeRequest("lisi", "123456");
		// A user holding no rights is refused until uct_supper_user names that user.
		assertFalse(authentication.aouthSecurity(null, lisi.get(), null, null, null));
		Config.set("uct_supper_user", "admin,lisi");
		assertTrue(authentication.aouthSecurity(null, lisi.get(), null, null, null));
	}

	@Test
	public void hostActionGetsSessionUserSysFlagResultMsgAndParams() {
		UserAction action = new UserAction();
		FakeRequest anonymous = new FakeRequest();
		// logIp is expected to be the first address of the X-Forwarded-For list.
		anonymous.values.put("X-Forwarded-For", "10.1.2.3, 10.0.0.1");
		assertNull(action.getSessionUser(anonymous.get()));
		assertEquals("0", action.getSysFlag(anonymous.get()));
		ParamsVo<User> anonymousParams = action.getParamsVo(anonymous.get());
		assertEquals("10.1.2.3", anonymousParams.getParams("logIp"));
		assertEquals(User.class.getName(), anonymousParams.getLogClassName());
		FakeRequest admin = new FakeRequest("admin", "admin123");
		assertEquals("admin", action.getSessionUser(admin.get()).getUserEname());
		assertEquals("1", action.getSysFlag(admin.get()));
		assertEquals("u1", action.getParamsVo(admin.get()).getUserId());
		// getResultMsg with a failure text must give flag F and copy the formToken parameter into
		// the session.
		admin.values.put("formToken", "form-1");
		ResultMsg msg = action.getResultMsg(admin.get(), "保存失败");
		assertEquals("F", msg.getFlag());
		assertEquals("form-1", admin.session.get("formToken"));
	}
}
