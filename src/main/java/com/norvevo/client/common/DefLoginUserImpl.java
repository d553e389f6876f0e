/*
 * Resolves a login user from a token through the remote uctService and caches the user and its
 * roles. Both public overloads return null for a blank token and otherwise call setLoginUser. That
 * method makes two remote calls in order: loginUserInfoSso first, then roleList, which reuses the
 * user name from the first result. The caches and the session attributes sysUser and
 * loginUserRoles are filled along the way.
 */
package com.norvevo.client.common;

import com.norvevo.api.api.IBaseLoginUser;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.oscache.OsCacheManager;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefLoginUserImpl implements IBaseLoginUser {

	@Override
	public Object findLoginUser(String tokenId, HttpServletRequest request,
			HttpServletResponse response) {
		LoginUser loginUser = null;
		if (StrUtil.isNotNull(tokenId)) {
			loginUser = setLoginUser(request, "", tokenId);
			return loginUser;
		}
		return null;
	}
	
	@SuppressWarnings({ "unchecked"})
	public Object findLoginUser(String tokenId, String userEname,
			HttpServletRequest request, HttpServletResponse response) {
		LoginUser loginUser = null;
		if (StrUtil.isNotNull(tokenId)) {
			loginUser = setLoginUser(request, userEname, tokenId);
			return loginUser;
		}
		return null;
	}
	@SuppressWarnings("unchecked")
	private LoginUser setLoginUser(HttpServletRequest request,String userEname,String tokenId){
		 // The same map carries token and sysPass to both remote calls; userEname is added only
		 // after the first call succeeds.
		 Map param = new HashMap();
		 param.put("token",tokenId);
		 param.put("sysPass",ConfigUtil.getInstance().interfacePass());
		 ResultEntity entity = LoadRpcService.service().doService("uctService", "loginUserInfoSso", "xml", param,null);
		 // Only a result string of "true" with a non-null entity counts as success; anything else
		 // returns null and caches nothing.
		 if("true".equals(entity.getResult()) && null != entity.getEntity()){
			 LoginUser loginUser = (LoginUser) entity.getEntity();
			 OsCacheManager.getInstance().putLoginUser(tokenId, loginUser);
			 param.put("userEname", loginUser.getUserEname());
			 // The request may be null, in which case only the caches are filled.
			 if(request != null){
				 request.getSession().setAttribute("sysUser", loginUser.getSysFlag());
			 }
			 entity = LoadRpcService.service().doService("uctService", "roleList", "xml", param,null);
			 // A failed role lookup still returns the user; only the role cache and the session
			 // roles stay unset.
			 if("true".equals(entity.getResult()) && null != entity.getEntity()){
				 List<Map> roles = (List)entity.getEntity();
				 // Roles are keyed by user id, the same key DefaultIAuthentication.canAccess uses
				 // to read them back.
				 OsCacheManager.getInstance().putCustomerUser(loginUser.getUser().getUserId(), roles);
				 if(request != null){
					request.getSession().setAttribute("loginUserRoles", roles);
				 } 
			 }
			 return loginUser;
		 }
		 return null;
	}
}
