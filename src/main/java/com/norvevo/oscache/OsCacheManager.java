/*
 * Holds two named caches, both with a 30-minute expiry, obtained from OsCacheOtherManager so any
 * other code asking for the same names shares them.
 */
package com.norvevo.oscache;

import com.norvevo.uct.common.LoginUser;

/**
 * 登录用户及用户角色缓存
 */
public class OsCacheManager {

	private static OsCacheManager instance = new OsCacheManager();

	/**
	 * If "login_user" already exists in OsCacheOtherManager, its earlier expiry wins and 1800 is
	 * ignored.
	 */
	private BaseOsCache loginUserCache = OsCacheOtherManager.getInstance().getBaseOsCache("login_user", 1800);
	private BaseOsCache customerUserCache = OsCacheOtherManager.getInstance().getBaseOsCache("customer_user", 1800);

	private OsCacheManager() {
	}

	public static OsCacheManager getInstance() {
		return instance;
	}

	public LoginUser getLoginUser(String tokenId) {
		return (LoginUser) loginUserCache.get(tokenId);
	}

	/**
	 * A null loginUser removes the token's entry instead of storing null.
	 */
	public void putLoginUser(String tokenId, LoginUser loginUser) {
		loginUserCache.put(tokenId, loginUser);
	}

	/**
	 * 用户角色，按用户ID缓存
	 */
	public Object getCustomerUser(String userId) {
		return customerUserCache.get(userId);
	}

	public void putCustomerUser(String userId, Object roles) {
		customerUserCache.put(userId, roles);
	}
}
