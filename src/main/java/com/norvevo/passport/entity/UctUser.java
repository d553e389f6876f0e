/*
 * Data holder for a user record with six text fields and matching getters and setters, extending
 * BaseEntity. No accessor validates or converts anything, so null and empty strings pass through
 * unchanged and callers must check them.
 */
package com.norvevo.passport.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 统一用户
 */
public class UctUser extends BaseEntity {

	private String userId;
	private String userEname;
	private String email;
	private String mobile;
	private String orgEname;
	private String userType;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
