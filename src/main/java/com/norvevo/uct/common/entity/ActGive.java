/*
 * Holds one grant of a function to a user group or a user as plain fields with getters and setters
 * on top of BaseEntity; toString is its only logic. Both the role and the user fields exist side
 * by side, and nothing here requires either one to be set.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 功能:  功能授权类
 */
public class ActGive extends BaseEntity{

	/**
	 * Setters store values exactly as given; no field is checked, trimmed or defaulted anywhere in
	 * this class.
	 */
	private String giveId; 	//功能授权ID
	
	private String sysEname; 	//所属系统

	private String giveType; 	//授权类型

	private String actId; 	//功能ID

	/**
	 * Holds the same kind of path as Act.fullEname alongside actId; nothing here keeps the two in
	 * agreement.
	 */
	private String actFullEname; 	//功能ename路径

	private String roleId; 	//用户组ID

	private String roleEname; 	//用户组实体名

	private String userId; 	//用户ID

	private String userEname; 	//用户实体名

	/**
	 * giveStatus is an Integer while tmpFlag and delStatus are Strings, so these flags are
	 * compared in different ways.
	 */
	private Integer giveStatus; 	//授权状态

	private String tmpFlag; 	//临时授权标记

	/**
	 * A Long that may be null; nothing here compares it with the current time or reads it together
	 * with tmpFlag.
	 */
	private Long invalidTime; 	//失效时间

	private String giveRemark; 	//备注

	private Long orderNum; 	//系统排序号

	private String createUser; 	//创建用户

	private Long createTime; 	//创建时间

	private String updateUser; 	//修改用户

	private Long updateTime; 	//修改时间

	private Integer updateCount; 	//修改次数

	private String delStatus; 	//删除状态


	public String getGiveId() {
		return giveId;
	}

	public void setGiveId(String giveId) {
		this.giveId = giveId;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getGiveType() {
		return giveType;
	}

	public void setGiveType(String giveType) {
		this.giveType = giveType;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActFullEname() {
		return actFullEname;
	}

	public void setActFullEname(String actFullEname) {
		this.actFullEname = actFullEname;
	}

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

	public Integer getGiveStatus() {
		return giveStatus;
	}

	public void setGiveStatus(Integer giveStatus) {
		this.giveStatus = giveStatus;
	}

	public String getTmpFlag() {
		return tmpFlag;
	}

	public void setTmpFlag(String tmpFlag) {
		this.tmpFlag = tmpFlag;
	}

	public Long getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(Long invalidTime) {
		this.invalidTime = invalidTime;
	}

	public String getGiveRemark() {
		return giveRemark;
	}

	public void setGiveRemark(String giveRemark) {
		this.giveRemark = giveRemark;
	}

	public Long getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(Integer updateCount) {
		this.updateCount = updateCount;
	}

	public String getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
	}

	/**
	 * Builds "name=value;" for every field in declaration order, for example
	 * "giveId=G1;roleId=null;...", ending with a semicolon; null fields print as the text "null".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("giveId="+giveId+";");
		sb.append("sysEname="+sysEname+";");
		sb.append("giveType="+giveType+";");
		sb.append("actId="+actId+";");
		sb.append("actFullEname="+actFullEname+";");
		sb.append("roleId="+roleId+";");
		sb.append("roleEname="+roleEname+";");
		sb.append("userId="+userId+";");
		sb.append("userEname="+userEname+";");
		sb.append("giveStatus="+giveStatus+";");
		sb.append("tmpFlag="+tmpFlag+";");
		sb.append("invalidTime="+invalidTime+";");
		sb.append("giveRemark="+giveRemark+";");
		sb.append("orderNum="+orderNum+";");
		sb.append("createUser="+createUser+";");
		sb.append("createTime="+createTime+";");
		sb.append("updateUser="+updateUser+";");
		sb.append("updateTime="+updateTime+";");
		sb.append("updateCount="+updateCount+";");
		sb.append("delStatus="+delStatus+";");
		return sb.toString();
	}
}
