/*
 * Static client for the uctService remote service. Each method adds sysPass to the parameter map
 * and calls a remote method by key through UctProtoclClient. getLoginUserFromUserCenterSso also
 * checks the reply before it returns a user.
 */
package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心接口（uctService）
 */
public class UctCoreClient {

	private static final String serviceName = "uctService";

	private UctCoreClient() {
	}

	/**
	 * 修改用户信息
	 */
	public static ResultEntity editUserInfo(Map<String, Object> map) {
		return doService("editUser", map);
	}

	/**
	 * 新增用户，成功时entity为新的userId
	 */
	public static ResultEntity saveUserInfo(Map<String, Object> map) {
		return doService("saveUser", map);
	}

	/**
	 * 查询用户的角色
	 */
	public static ResultEntity searchRoleByReflect(Map<String, Object> map) {
		return doService("roleList", map);
	}

	/**
	 * 按令牌取登录用户，userEname不为空时须与用户一致
	 */
	public static LoginUser getLoginUserFromUserCenterSso(String userEname, String token) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		ResultEntity entity = doService("loginUserInfoSso", map);
		// The reply must have result "true" and a LoginUser entity; any other reply gives null.
		if ("true".equals(entity.getResult()) && entity.getEntity() instanceof LoginUser) {
			LoginUser loginUser = (LoginUser) entity.getEntity();
			// When userEname is given, it must equal the returned user's ename. For example,
			// asking for "a" with a token belonging to "b" gives null.
			if (ConfigUtil.isNull(userEname) || userEname.equals(loginUser.getUserEname())) {
				return loginUser;
			}
		}
		return null;
	}

	private static ResultEntity doService(String methodKey, Map<String, Object> map) {
		// sysPass is written into the caller's own map, so that map must be mutable and keeps the
		// key afterwards.
		map.put("sysPass", ConfigUtil.getInstance().interfacePass());
		return UctProtoclClient.getInstance().doService(serviceName, methodKey, map);
	}
}
