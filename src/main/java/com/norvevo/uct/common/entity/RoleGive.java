/*
 * Holds one role-transfer record as a plain bean: the system, the source user and role, a transfer
 * status, a temporary flag, an expiry value, a remark, an order number and audit fields for
 * creator, updater, update count and deletion state. Every field is boxed or a String and starts
 * as null, setters store whatever they receive without checks, and toString renders the fields
 * declared here as flat name=value text.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * @Description: 角色转赠
 */
public class RoleGive extends BaseEntity {

    /**
     * 转赠ID
     */
    private String giveId;

    /**
     * 当前系统
     */
    private String sysEname;

    /**
     * 原用户ID
     */
    private String userId;

    /**
     * 原用户登录名
     */
    private String userEname;

    /**
     * 原角色ID
     */
    private String roleId;

    /**
     * 原角色权限
     */
    private String roleEname;

    /**
     * 用户转赠状态
     */
    private Integer giveStatus;

    /**
     * 临时权限标志
     */
    private String tmpFlag;

    /**
     * 转赠失效时间
     */
    private Long invalidTime;

    /**
     * 角色转赠备注
     */
    private String giveRemark;

    /**
     * 排序号
     */
    private Long orderNum;

    /**
     * 创建人
     */
    private String createUser;

    /**
     * 创建时间
     */
    private Long createTime;

    /**
     * 更新人
     */
    private String updateUser;

    /**
     * 更新时间
     */
    private Long updateTime;

    /**
     * 更新次数
     */
    private Integer updateCount;

    /**
     * 是否删除
     */
    private String delStatus;

    /**
     * gets 转赠ID
     *
     * @return: the giveId 转赠ID
     */
    public String getGiveId() {
        return giveId;
    }

    /**
     * sets 转赠ID
     *
     * @param giveId 转赠ID
     */
    public void setGiveId(String giveId) {
        this.giveId = giveId;
    }

    public String getSysEname() {
        return sysEname;
    }

    public void setSysEname(String sysEname) {
        this.sysEname = sysEname;
    }

    /**
     * userId and userEname are independent fields; setting one neither fills nor checks the other,
     * so callers keep them consistent.
     */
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

    /**
     * giveStatus is an Integer, so callers must handle null before unboxing; the getter returns
     * the stored reference unchanged.
     */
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

    /**
     * invalidTime is returned exactly as set; nothing here compares it with the current time or
     * reacts once it has passed.
     */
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

    /**
     * updateCount is only stored here; no method increments it, so whoever saves a change must set
     * the new count explicitly.
     */
    public Integer getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(Integer updateCount) {
        this.updateCount = updateCount;
    }

    public String getDelStatus() {
        return delStatus;
    }

    /**
     * delStatus is a String with no fixed set of values enforced by this class; any text,
     * including null, is accepted.
     */
    public void setDelStatus(String delStatus) {
        this.delStatus = delStatus;
    }

    @Override
    public String toString() {
        // Appends each field declared in this class, in declaration order, as name=value followed
        // by a semicolon, and a null field prints as the word null. For example, a bean with only
        // giveId set to g1 gives text starting giveId=g1;sysEname=null;userId=null; and ending
        // delStatus=null;. No super.toString() output is added.
        StringBuffer sb = new StringBuffer();
        sb.append("giveId=" + giveId +";");
        sb.append("sysEname=" + sysEname +";");
        sb.append("userId=" + userId +";");
        sb.append("userEname=" + userEname +";");
        sb.append("roleId=" + roleId +";");
        sb.append("roleEname=" + roleEname +";");
        sb.append("giveStatus=" + giveStatus +";");
        sb.append("tmpFlag=" + tmpFlag +";");
        sb.append("invalidTime=" + invalidTime +";");
        sb.append("giveRemark=" + giveRemark +";");
        sb.append("orderNum=" + orderNum +";");
        sb.append("createUser=" + createUser +";");
        sb.append("createTime=" + createTime +";");
        sb.append("updateUser=" + updateUser +";");
        sb.append("updateTime=" + updateTime +";");
        sb.append("updateCount=" + updateCount +";");
        sb.append("delStatus=" + delStatus +";");
        return sb.toString();
    }


}
