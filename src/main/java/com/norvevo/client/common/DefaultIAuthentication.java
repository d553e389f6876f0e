/*
 * Decides whether the current request may reach a method guarded by role and user-type strings.
 * aouthSecurity resolves the token to a LoginUser, first from OsCacheManager and otherwise from
 * the user center. It then grants access on the first of these that matches: system flag "1", a
 * listed user type, a configured super-user name, a listed cached role, or an action URL prefix.
 * Roles cached per user id here and in DefLoginUserImpl feed the role check, and unlockPath keeps
 * a whitelist map that it loads from XML.
 */
package com.norvevo.client.common;

import com.norvevo.api.api.IAuthentication;
import com.norvevo.client.UctCoreClient;
import com.norvevo.oscache.OsCacheManager;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.common.XmlWhiteUtils;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*******************************************************************************
 * 权限认证实现方式
 ******************************************************************************/
public class DefaultIAuthentication implements IAuthentication {
	// 白名单地址集合
	private Map<String, ArrayList<String>> whiteMap = new HashMap<String, ArrayList<String>>();

	/**
	 * userRoles and userTypes are comma-separated names with no trimming; for example, userTypes
	 * "A,B" admits a user whose type is exactly "A" or "B", but not " B".
	 */
	@Override
	public boolean aouthSecurity(Object user, HttpServletRequest request,
			HttpServletResponse response, String userRoles, String userTypes) {
		String tokenId = PassportHelper.getInstance().getTokenId(request);
		if (StrUtil.isNull(tokenId)) {
			return false;
		}
		LoginUser loginUser = OsCacheManager.getInstance().getLoginUser(tokenId);
		if (null == loginUser) {
			loginUser = setLoginUser(request, tokenId);
			// The looked-up result is stored under the token, so later requests with that token
			// read it from the cache.
			OsCacheManager.getInstance().putLoginUser(tokenId, loginUser);
		}
		if (null == loginUser) {
			return false;
		}
		//超级用户标识它能访问该系统的所有地址
		if("1".equals(loginUser.getSysFlag())){
			return true;
		}
		// 判断用户类型是否符合该方法的要求
		if (StrUtil.isNotNull(userTypes)) {
			List<String> list = Arrays.asList(userTypes.split(","));
			if (list.contains(loginUser.getUserType())) {
				return true;
			}
		}
		// getServletPath excludes the context path, so action URLs are compared with the path
		// inside the application.
		return canAccess(loginUser, request.getServletPath(), userRoles);
	}

	// 判断请求信息是否有权限
	private boolean canAccess(LoginUser loginUser, String path,
			String userRoles) {
		//判断是否为超级管理员用户
		String superUser = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("uct_supper_user"),"");
		if(StrUtil.isNotNull(superUser)){
			List<String> us = Arrays.asList(superUser.split(","));
			if (us.contains(loginUser.getUserEname())) {
				return true;
			}
		}
		// 判断方法级上配置的角色
		if (StrUtil.isNotNull(userRoles)) {
			List<String> list = Arrays.asList(userRoles.split(","));
			Object objRoles = OsCacheManager.getInstance().getCustomerUser(loginUser.getUser().getUserId());
			//如果用户的当前角色为空，直接返回无权
			if(null == objRoles ){
				return false;
			}
			List<Map> roles = (List<Map>)objRoles;
			for (int i = 0; i < roles.size(); i++) {
				// Each cached role is read as a map and matched on its roleEname entry.
				Map<String, String> role = roles.get(i);
				if (list.contains(role.get("roleEname"))) {
					return true;
				}
			}
		}
		// 判断用户权限中配置的地址
		Map<String, Act> acts = loginUser.getActMap();
		if (null != acts && !acts.isEmpty()) {
			for (String key : acts.keySet()) {
				Act act = acts.get(key);
				if (StrUtil.isNotNull(act.getActUrl())) {
					String[] str = act.getActUrl().split(",");
					for (int i = 0; i < str.length; i++) {
						// Each comma-separated actUrl entry and the act's full ename are tried as
						// path prefixes; for example, path "/user/list.do" matches actUrl "user".
						if (matchesPath(path, str[i]) || matchesPath(path, act.getFullEname())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	// 判断请求路径是否以权限地址开头
	private boolean matchesPath(String path, String url) {
		if (StrUtil.isNull(path) || StrUtil.isNull(url)) {
			return false;
		}
		// Both sides get a leading slash, so "user/list" and "/user/list" compare equal; this is a
		// plain prefix test, so "/user" also matches "/userAdmin".
		String p = path.startsWith("/") ? path : "/" + path;
		String u = url.startsWith("/") ? url : "/" + url;
		return p.startsWith(u);
	}

	private LoginUser setLoginUser(HttpServletRequest request, String tokenId) {
		LoginUser loginUser = UctCoreClient.getLoginUserFromUserCenterSso("",
				tokenId);
		// Only a non-empty user updates the session and the role cache; the user, possibly null,
		// is returned either way.
		if (!StrUtil.isEmpty(loginUser)) {
			request.getSession().setAttribute("sysUser", loginUser.getSysFlag());
			request.getSession().setAttribute("loginUser", loginUser);
			List<Role> roles = PBOSSOTools.getRolesForLoginUser(request);
			if (!ToolsUtil.isEmpty(roles)) {
				// 缓存用户角色
				OsCacheManager.getInstance().putCustomerUser(
						loginUser.getUser().getUserId(), roles);
			}
		}
		return loginUser;
	}

	private boolean unlockPath(String path, String sysCode) {
		// The whitelist loads on first use; while the map stays empty, every call loads it again.
		if (whiteMap.isEmpty()) {
			XmlWhiteUtils.getInstance().deWhiteXml(whiteMap, sysCode);
		}

		ArrayList<String> whiteUrl = whiteMap.get("whiteUrl");
		ArrayList<String> whiteParadigm = whiteMap.get("whiteParadigm");
		int wp = whiteParadigm.size();
		// Paths of length 0 or 1, such as "/", never match the whitelist.
		if (path.length() > 1) {
			// 判断是否存在于信任url中
			if (whiteUrl.contains(path)) {
				return true;
			}
			for (int i = 0; i < wp; i++) {
				// 当信任url是模糊信任的情况时(判断是否为文件夹，即以*号结束),如passport/**
				if (whiteParadigm.get(i).contains("*")) {
					String wdir = whiteParadigm.get(i).replace("*", "");
					int s = path.indexOf(wdir);
					if (s == 0) {
						return true;
					}
				} else {
					if (!"".equals(whiteParadigm.get(i))) {
						// 当信任地址为文件路径，判断当前访问文件夹是否包含在信任地址中如passport/summary
						// 匹配passport/summary对passport/summary.do进行匹配
						int s = path.indexOf(whiteParadigm.get(i));
						if (s == 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
