/*
 * Bean recording one login attempt: device, system, time, address, area, user, result, and the
 * session and token ids, all as strings. It can be filled through the ten-argument constructor or
 * through setters. toString renders every field for logs.
 */
package com.norvevo.passport.entity;

import com.norvevo.api.entity.BaseEntity;

public class LoginInfo extends BaseEntity {

    /**
     * 最新登录设备
     */
    private String lgnLastdevice;

    /**
     * 最新登录的系统标识
     */
    private String sysEname;
    /**
     * 最新登录的时间
     */
    private String lgnLasttime;
    /**
     * 最新登录系统的名称
     */
    private String lgnLastsys;
    /**
     * 最新登录的ip地址
     */
    private String lgnLastipaddress;
    /**
     * 最新登录的地理位置
     */
    private String lgnLastarea;
    /**
     * 登录的用户名
     */
    private String userEname;
    /**
     * 登录结果
     */
    private String lgnJudge;

    /**
     * 当前登录的sessionId
     */
    private String sessionId;
    /**
     * 当前登录的token
     */
    private String tokenId;

    /**
     * Leaves every field null, for code that fills the record through setters.
     */
    public LoginInfo() {
    }

    /**
     * Parameters follow the field declaration order except the last two. tokenId comes before
     * sessionId, so positional callers must pass the token first. Each argument is stored as
     * given, with no null or format checks.
     */
    public LoginInfo(String lgnLastdevice, String sysEname, String lgnLasttime, String lgnLastsys,
                     String lgnLastipaddress, String lgnLastarea, String userEname, String lgnJudge, String tokenId, String sessionId) {
        this.lgnLastdevice = lgnLastdevice;
        this.sysEname = sysEname;
        this.lgnLasttime = lgnLasttime;
        this.lgnLastsys = lgnLastsys;
        this.lgnLastipaddress = lgnLastipaddress;
        this.lgnLastarea = lgnLastarea;
        this.userEname = userEname;
        this.lgnJudge = lgnJudge;
        // Assignment is by name, so the parameter order does not swap the stored values.
        this.sessionId = sessionId;
        this.tokenId = tokenId;

    }

    public String getLgnLastdevice() {
        return lgnLastdevice;
    }

    public void setLgnLastdevice(String lgnLastdevice) {
        this.lgnLastdevice = lgnLastdevice;
    }

    public String getSysEname() {
        return sysEname;
    }

    public void setSysEname(String sysEname) {
        this.sysEname = sysEname;
    }

    public String getLgnLasttime() {
        return lgnLasttime;
    }

    public void setLgnLasttime(String lgnLasttime) {
        this.lgnLasttime = lgnLasttime;
    }

    public String getLgnLastsys() {
        return lgnLastsys;
    }

    public void setLgnLastsys(String lgnLastsys) {
        this.lgnLastsys = lgnLastsys;
    }

    public String getLgnLastipaddress() {
        return lgnLastipaddress;
    }

    public void setLgnLastipaddress(String lgnLastipaddress) {
        this.lgnLastipaddress = lgnLastipaddress;
    }

    public String getLgnLastarea() {
        return lgnLastarea;
    }

    public void setLgnLastarea(String lgnLastarea) {
        this.lgnLastarea = lgnLastarea;
    }

    public String getUserEname() {
        return userEname;
    }

    public void setUserEname(String userEname) {
        this.userEname = userEname;
    }

    public String getLgnJudge() {
        return lgnJudge;
    }

    public void setLgnJudge(String lgnJudge) {
        this.lgnJudge = lgnJudge;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    @Override
    public String toString() {
        // Output follows field declaration order, so sessionId prints before tokenId even though
        // the constructor takes them the other way round. Null fields print as "null".
        StringBuffer sb = new StringBuffer();
        sb.append("lgnLastdevice=").append(lgnLastdevice).append(";");
        sb.append("sysEname=").append(sysEname).append(";");
        sb.append("lgnLasttime=").append(lgnLasttime).append(";");
        sb.append("lgnLastsys=").append(lgnLastsys).append(";");
        sb.append("lgnLastipaddress=").append(lgnLastipaddress).append(";");
        sb.append("lgnLastarea=").append(lgnLastarea).append(";");
        sb.append("userEname=").append(userEname).append(";");
        sb.append("lgnJudge=").append(lgnJudge).append(";");
        sb.append("sessionId=").append(sessionId).append(";");
        sb.append("tokenId=").append(tokenId).append(";");
        return sb.toString();
    }
}
