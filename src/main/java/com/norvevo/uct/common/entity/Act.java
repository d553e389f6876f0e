/*
 * Holds one function-permission record as plain fields with getters and setters on top of
 * BaseEntity; it has no logic apart from toString. ActGive and Lock carry actId and actFullEname
 * fields that share names with this record's actId and fullEname.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 功能:  功能权限类
 */
public class Act extends BaseEntity{

	/**
	 * Setters store values exactly as given; no field is checked, trimmed or defaulted anywhere in
	 * this class.
	 */
	private String actId; 	//功能ID
	
	private String sysEname; 	//所属系统
	
	private String actEname; 	//实体字母名

	private String actCname; 	//实体中文名

	private String fullEname;  	//全路径名

	private String fullCname; 	//中文路径名

	private String actType; 	//功能类型

	/**
	 * Numeric fields use wrapper types, so any of them may be null and then prints as "null" in
	 * toString; unboxing a null one into a primitive would throw.
	 */
	private Integer treeLevel; 	//节点层级

	/**
	 * treeLevel, fatherId and subCount are set independently, and nothing here keeps them
	 * consistent with each other.
	 */
	private String fatherId; 	//父节点

	private Integer subCount; 	//子节点数

	private String actUrl; 	//功能URL

	/**
	 * actStatus is an Integer while delStatus is a String, so the two status fields are compared
	 * in different ways.
	 */
	private Integer actStatus; 	//功能状态

	private String actRemark; 	//实体影响范围说明

	private Long orderNum; 	//系统排序号

	private String createUser; 	//创建用户

	private Long createTime; 	//创建时间

	private String updateUser; 	//修改用户

	private Long updateTime; 	//修改时间

	private Integer updateCount; 	//修改次数

	private String delStatus; 	//删除状态


	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getActEname() {
		return actEname;
	}

	public void setActEname(String actEname) {
		this.actEname = actEname;
	}

	public String getActCname() {
		return actCname;
	}

	public void setActCname(String actCname) {
		this.actCname = actCname;
	}

	public String getFullEname() {
		return fullEname;
	}

	public void setFullEname(String fullEname) {
		this.fullEname = fullEname;
	}

	public String getFullCname() {
		return fullCname;
	}

	public void setFullCname(String fullCname) {
		this.fullCname = fullCname;
	}

	public String getActType() {
		return actType;
	}

	public void setActType(String actType) {
		this.actType = actType;
	}

	public Integer getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(Integer treeLevel) {
		this.treeLevel = treeLevel;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public Integer getSubCount() {
		return subCount;
	}

	public void setSubCount(Integer subCount) {
		this.subCount = subCount;
	}

	public String getActUrl() {
		return actUrl;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public Integer getActStatus() {
		return actStatus;
	}

	public void setActStatus(Integer actStatus) {
		this.actStatus = actStatus;
	}

	public String getActRemark() {
		return actRemark;
	}

	public void setActRemark(String actRemark) {
		this.actRemark = actRemark;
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

	@Override
	public String toString() {
		// Builds "name=value;" for every field in declaration order, for example
		// "actId=A1;sysEname=null;...", ending with a semicolon.
		StringBuffer sb = new StringBuffer();
		// String concatenation turns a null field into the text "null" rather than failing.
		sb.append("actId="+actId+";");
		sb.append("sysEname="+sysEname+";");
		sb.append("actEname="+actEname+";");
		sb.append("actCname="+actCname+";");
		sb.append("fullEname="+fullEname+";");
		sb.append("fullCname="+fullCname+";");
		sb.append("actType="+actType+";");
		sb.append("treeLevel="+treeLevel+";");
		sb.append("fatherId="+fatherId+";");
		sb.append("subCount="+subCount+";");
		sb.append("actUrl="+actUrl+";");
		sb.append("actStatus="+actStatus+";");
		sb.append("actRemark="+actRemark+";");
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
