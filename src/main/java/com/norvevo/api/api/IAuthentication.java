/*
 * Contract that decides whether a user object may pass. It is given the request, the response and
 * the allowed role and user-type strings.
 */
package com.norvevo.api.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限认证接口
 */
public interface IAuthentication {

	boolean aouthSecurity(Object user, HttpServletRequest request, HttpServletResponse response, String userRoles,
			String userTypes);
}
