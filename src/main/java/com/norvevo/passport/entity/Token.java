/*
 * Data holder filled from the login service reply in PassportHelper.getToken; the getters return
 * fields unchanged, so callers decrypt userEname themselves.
 */
package com.norvevo.passport.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 登录令牌，userEname为DES密文（见DesUtils）
 */
public class Token extends BaseEntity {

	private String tokenId;
	private String userId;
	private String userEname;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}
}
