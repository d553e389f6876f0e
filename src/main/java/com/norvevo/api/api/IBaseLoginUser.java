/*
 * Contract that resolves the logged-in user object from a token id plus the current request and
 * response.
 */
package com.norvevo.api.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取登录用户接口
 */
public interface IBaseLoginUser {

	Object findLoginUser(String tokenId, HttpServletRequest request, HttpServletResponse response);
}
