package com.norvevo.stubs;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.entity.Token;

import java.util.Map;

/**
 * 替身：用户中心的统一登录服务 ssoService（登录发令牌、校验令牌、注销、取令牌）
 */
public class SsoServiceStub extends UserCentreService {

	public SsoServiceStub() {
		super(PASS_NONE);
	}

	@Override
	protected ResultEntity call(String key, Map<String, Object> p) {
		String tokenId = s(p, "tokenId");
		Map<String, Object> user = data.tokenUser(tokenId);
		switch (key) {
		case "outSideSocketLoginService":
			user = data.login(s(p, "userEname"), s(p, "userPass"));
			if (user == null) {
				// 失败时entity为文本，UctClientServlet据此显示message
				return ok("F", "用户名或密码错误");
			}
			return ok(token(data.newToken(user), user), "登录成功");
		case "checkToken":
			if (user == null) {
				return ok("F", "");
			}
			String sysEname = s(p, "sysEname");
			if (sysEname != null && !UserCentreData.strs(user, "systems").contains(sysEname)) {
				return ok("O", UserCentreData.str(user, "userEname"));
			}
			return ok(tokenId, UserCentreData.str(user, "userEname"));
		case "logout":
			return data.removeToken(tokenId) ? ok("T", "注销成功") : ok("N", "令牌不存在");
		case "getToken":
			return user == null ? fail("令牌无效") : ok(token(tokenId, user), "");
		default:
			return null;
		}
	}

	/** 令牌对象，userEname为DES密文 */
	static Token token(String tokenId, Map<String, Object> user) {
		Token token = new Token();
		token.setTokenId(tokenId);
		token.setUserId(UserCentreData.str(user, "userId"));
		token.setUserEname(DesUtils.getInstance().encrypt(UserCentreData.str(user, "userEname")));
		return token;
	}
}
