/*
 * Holds one lock record tied to a function, with getters and setters on top of BaseEntity and
 * toString as its only logic. Besides actId and actFullEname it carries system id, Chinese name
 * and ename fields.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 功能:  锁类
 */
public class Lock extends BaseEntity{

	/**
	 * Setters store values exactly as given; no field is checked, trimmed or defaulted anywhere in
	 * this class.
	 */
	private String lockId; 	//锁ID
	
	private String lockEname; 	//锁名

	private String lockCname; 	//锁中文名

	private String lockPath; 	//锁路径

	private String lockType; 	//锁类型

	private String actId; 	//功能ID

	private String actFullEname; 	//功能ename路径

	/**
	 * lockStatus is a String here, whereas Act and ActGive keep their status as an Integer.
	 */
	private String lockStatus; 	//锁状态

	private String lockRemark; 	//备注

	private Long orderNum; 	//系统排序号

	private String createUser; 	//创建用户

	private Long createTime; 	//创建时间

	private String updateUser; 	//修改用户

	private Long updateTime; 	//修改时间

	private Integer updateCount; 	//修改次数

	private String delStatus; 	//删除状态

	/**
	 * The three system fields are plain values with no link to any other object kept here.
	 */
	private String sysId;

	private String sysCname;

	private String sysEname;

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public String getLockEname() {
		return lockEname;
	}

	public void setLockEname(String lockEname) {
		this.lockEname = lockEname;
	}

	public String getLockCname() {
		return lockCname;
	}

	public void setLockCname(String lockCname) {
		this.lockCname = lockCname;
	}

	public String getLockPath() {
		return lockPath;
	}

	public void setLockPath(String lockPath) {
		this.lockPath = lockPath;
	}

	public String getLockType() {
		return lockType;
	}

	public void setLockType(String lockType) {
		this.lockType = lockType;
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

	public String getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}

	public String getLockRemark() {
		return lockRemark;
	}

	public void setLockRemark(String lockRemark) {
		this.lockRemark = lockRemark;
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

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getSysCname() {
		return sysCname;
	}

	public void setSysCname(String sysCname) {
		this.sysCname = sysCname;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	/**
	 * Builds "name=value;" for every field in declaration order, system fields last, for example
	 * "lockId=L1;lockEname=null;...", ending with a semicolon; null fields print as "null".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("lockId="+lockId+";");
		sb.append("lockEname="+lockEname+";");
		sb.append("lockCname="+lockCname+";");
		sb.append("lockPath="+lockPath+";");
		sb.append("lockType="+lockType+";");
		sb.append("actId="+actId+";");
		sb.append("actFullEname="+actFullEname+";");
		sb.append("lockStatus="+lockStatus+";");
		sb.append("lockRemark="+lockRemark+";");
		sb.append("orderNum="+orderNum+";");
		sb.append("createUser="+createUser+";");
		sb.append("createTime="+createTime+";");
		sb.append("updateUser="+updateUser+";");
		sb.append("updateTime="+updateTime+";");
		sb.append("updateCount="+updateCount+";");
		sb.append("delStatus="+delStatus+";");
		sb.append("sysId="+sysId+";");
		sb.append("sysCname="+sysCname+";");
		sb.append("sysEname="+sysEname+";");
		return sb.toString();
	}
}
