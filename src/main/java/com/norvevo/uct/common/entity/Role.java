/*
 * Holds one role as four text fields with getters and setters.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 角色
 */
public class Role extends BaseEntity {

	/**
	 * The setters keep whatever they receive, null included.
	 */
	private String roleId;
	private String roleEname;
	private String roleCname;
	private String sysEname;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleEname() {
		return roleEname;
	}

	public void setRoleEname(String roleEname) {
		this.roleEname = roleEname;
	}

	public String getRoleCname() {
		return roleCname;
	}

	public void setRoleCname(String roleCname) {
		this.roleCname = roleCname;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}
}
