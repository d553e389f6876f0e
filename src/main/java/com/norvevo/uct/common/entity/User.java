/*
 * Holds one user account as plain fields with getters and setters and no checks.
 * UserCentreClientsTest reads getUserId from the object that
 * UctCoreClient.getLoginUserFromUserCenterSso returns, so this is the shape a logged-in user takes
 * on the client side. Every field stays null until it is set.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 用户
 */
public class User extends BaseEntity {

	private String userId;
	private String userEname;
	private String userCname;
	/**
	 * Stored as given; nothing here hashes or checks the value.
	 */
	private String userPass;
	private String userType;
	/**
	 * The only boxed number here, so an unset status is null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer userStatus;
	/**
	 * Kept as text, unlike userStatus, so comparisons on it are string comparisons.
	 */
	private String delStatus;
	private String sysEname;
	private String orgId;
	private String orgEname;
	private String deptId;
	private String email;
	private String phone;
	private String mobile;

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

	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public String getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
