/*
 * Resolves the current login user and that user's roles for web requests. A token is taken from
 * the argument or from PassportHelper; with a token, the user comes from the OsCache login cache
 * or, on a miss, from a loader class named in configuration, and is written back to the cache;
 * without one, the session attribute "loginUser" is used. Roles are cached per user id and, on a
 * miss, fetched through UctCoreClient by user ename. A separate check decides whether the request
 * comes from a mobile client.
 */
package com.norvevo.uct.common;

import com.norvevo.api.api.IBaseLoginUser;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.client.UctCoreClient;
import com.norvevo.oscache.OsCacheManager;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Role;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class PBOSSOTools {
	
	private static final Logger log = LoggerFactory.getLogger(PBOSSOTools.class);
	
	/**
	 * 
	 * @Description(描述)：获取登录用户信息
	 * @param request
	 * @return LoginUser
	 * @throws
	 */ 
	public static LoginUser getLoginUser(HttpServletRequest request) {
		return getLoginUser(request,"","");
	}

	/** 
	* @Description(描述)：获取登录用户信息
	* @param request
	* @param tokenId 用户令牌
	* @param userAgent
	* @return LoginUser
	* @throws
	*/ 
	public static LoginUser getLoginUser(HttpServletRequest request,String tokenId, String userAgent) {
		LoginUser loginUser = null;
		// 用户令牌
		String tokenid = StrUtil.doNull(tokenId,
				PassportHelper.getInstance().getTokenId(request));
		// Once a token is present the session attribute is never consulted, even when the token
		// lookup yields null.
		if (StrUtil.isNotNull(tokenid)) {
			loginUser = getLoginUserInfo("", tokenid, request);
		} else {
			loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
		}

		return loginUser;
	}
	
	/**
	* @Description(描述)：根据令牌获取登录用户信息
	* @param tokenId
	* @return LoginUser
	* @throws
	*/ 
	
	public static LoginUser getLoginUser( String tokenId) {
		return getLoginUserInfo("", tokenId, null);
	}
	
	/**
	* @Description(描述)：根据用户名和令牌获取登录用户信息
	* @param userEname
	* @param token
	* @return LoginUser
	* @throws
	*/ 
	public static LoginUser getLoginUserFromUserCenter(String userEname,
			String token) {
		
		LoginUser loginUser = null;
		// Without a userEname this returns null even for a valid token; with one, getLoginUserInfo
		// also rejects a cached user whose ename differs.
		if (ToolsUtil.isNotNull(userEname)) {
			loginUser = getLoginUserInfo(userEname, token, null);
		}
		return loginUser;
	}


	// 先从缓存取，取不到时用 reflect_beplace_card 配置的实现类加载
	private static LoginUser getLoginUserInfo(String userEname, String token,HttpServletRequest request) {
		Object objInfo = null;
		LoginUser loginUser = null;

		// A null or empty token skips both cache and loader, so the result is null.
		if (StrUtil.isNotNull(token)) {
			objInfo = OsCacheManager.getInstance().getLoginUser(token); // 从缓存中获取用户信息
			if (ToolsUtil.isEmpty(objInfo)) {
				// On a cache miss, the class named by reflect_beplace_card is created through its
				// no-arg constructor on every call. Any exception while loading or looking up is
				// logged, leaving loginUser null.
				String className = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("reflect_beplace_card"), 
						"com.norvevo.client.common.DefLoginUserImpl");
				try {
					@SuppressWarnings("rawtypes")
					Class clazz = Class.forName(className);
					IBaseLoginUser loginService=(IBaseLoginUser) clazz.newInstance();
					loginUser = (LoginUser) loginService.findLoginUser(token,
							request, null);
				} catch (Exception e) {
					log.error("获取loginUser信息失败", e);
				}
			} else {
				loginUser = (LoginUser) objInfo;
			}
		}
		if (loginUser != null) {
			// A name mismatch returns null without touching the cache, so the cached entry for
			// that token is left as it was.
			if (StrUtil.isNotNull(userEname)
					&& !userEname.equals(loginUser.getUserEname())) {
				return null;
			}
			// Runs on cache hits too, writing the same user back under the token each time it is
			// resolved.
			OsCacheManager.getInstance().putLoginUser(token, loginUser);
		}

		return loginUser;
	}
	
	public static List<Role> getRolesForLoginUser(HttpServletRequest request){
	 LoginUser user=getLoginUser(request);
	 if(!ToolsUtil.isEmpty(user)){
		 @SuppressWarnings("unchecked")
		List<Role> roles=(List<Role>) getRoles(user.getUserId(),user.getUserEname());
		 return roles;
	 }
	return null;
	}
	
	public static Object getRoles(String usreId,String userEname){
		// Roles are cached under the user id but looked up remotely by userEname.
		Object objRoles = OsCacheManager.getInstance().getCustomerUser(usreId);
		if (null == objRoles) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userEname", userEname);
			ResultEntity entity=UctCoreClient.searchRoleByReflect(map);
			// Only a "true" result with a non-empty entity is cached; any other outcome returns
			// null and leaves nothing cached, so the next call queries again.
			if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity())){
				objRoles=entity.getEntity();
				OsCacheManager.getInstance().putCustomerUser(usreId,(List<Role>) objRoles);
			}else{
				return null;
			}
		}
		return objRoles;
	}

	public static LoginUser getLoginUserFromUserCenterSso(String token) {
		LoginUser loginUser=	null;
		if (ToolsUtil.isNotNull(token)) {
			loginUser = getLoginUserInfo("",  token, null);
		}
		return loginUser;
	}
	
	public static boolean JudgeIsMoblie(HttpServletRequest request){
		boolean isMoblie = false;
		String mobileType=request.getParameter("userAgent");
		String randCode=request.getParameter("userKeys");
		// Either request parameter being present marks the client as mobile without checking the
		// User-Agent header.
		if(StrUtil.isNotNull(mobileType) || StrUtil.isNotNull(randCode)){
			return true;
		}
		// No User-Agent header leaves the answer false; otherwise IsModel.check decides from its
		// value.
		if (request.getHeader("User-Agent") != null) {
		    String userAgent=request.getHeader("User-Agent");
		    isMoblie	=IsModel.check(userAgent);	
		}
		return isMoblie;
	}
	
	
	
}
