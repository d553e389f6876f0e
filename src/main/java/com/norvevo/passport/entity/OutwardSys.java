/*
 * Bean describing one registered system as strings: identifiers and names, registration and update
 * times, status, remark, authorized IP and name, interface and type. Accessors store and return
 * values unchanged, and toString lists every field for logging.
 */
package com.norvevo.passport.entity;

import com.norvevo.api.entity.BaseEntity;

public class OutwardSys extends BaseEntity {

    /**
     * 唯一标识符
     */
    private String sysId;
    /**
     * LoginInfo and SynInfo expose the same sysEname property, through the same getSysEname and
     * setSysEname accessors.
     */
    private String sysEname;
    private String sysCname;
    private String sysRegtime;
    private String sysUpdatetime;
    /**
     * Status is a free string; this class defines no allowed values.
     */
    private String sysStatus;
    private String sysRemark;
    /**
     * Held as a single string; nothing here parses or checks it as an IP address.
     */
    private String sysAccreditip;
    private String sysAccreditename;
    private String sysInterface;
    /**
     * 系统类型
     */
    private String sysOwtype;

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getSysEname() {
        return sysEname;
    }

    public void setSysEname(String sysEname) {
        this.sysEname = sysEname;
    }

    public String getSysCname() {
        return sysCname;
    }

    public void setSysCname(String sysCname) {
        this.sysCname = sysCname;
    }

    public String getSysRegtime() {
        return sysRegtime;
    }

    public void setSysRegtime(String sysRegtime) {
        this.sysRegtime = sysRegtime;
    }

    public String getSysUpdatetime() {
        return sysUpdatetime;
    }

    public void setSysUpdatetime(String sysUpdatetime) {
        this.sysUpdatetime = sysUpdatetime;
    }

    public String getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    public String getSysRemark() {
        return sysRemark;
    }

    public void setSysRemark(String sysRemark) {
        this.sysRemark = sysRemark;
    }

    public String getSysAccreditip() {
        return sysAccreditip;
    }

    public void setSysAccreditip(String sysAccreditip) {
        this.sysAccreditip = sysAccreditip;
    }

    public String getSysAccreditename() {
        return sysAccreditename;
    }

    public void setSysAccreditename(String sysAccreditename) {
        this.sysAccreditename = sysAccreditename;
    }

    public String getSysInterface() {
        return sysInterface;
    }

    public void setSysInterface(String sysInterface) {
        this.sysInterface = sysInterface;
    }

    public String getSysOwtype() {
        return sysOwtype;
    }

    public void setSysOwtype(String sysOwtype) {
        this.sysOwtype = sysOwtype;
    }

    @Override
    public String toString() {
        // Each field is written as "name=value;" in declaration order, ending with sysOwtype. An
        // unset field prints as "null".
        StringBuffer sb = new StringBuffer();
        sb.append("sysId=").append(sysId).append(";");
        sb.append("sysEname=").append(sysEname).append(";");
        sb.append("sysCname=").append(sysCname).append(";");
        sb.append("sysRegtime=").append(sysRegtime).append(";");
        sb.append("sysUpdatetime=").append(sysUpdatetime).append(";");
        sb.append("sysStatus=").append(sysStatus).append(";");
        sb.append("sysRemark=").append(sysRemark).append(";");
        sb.append("sysAccreditip=").append(sysAccreditip).append(";");
        sb.append("sysAccreditename=").append(sysAccreditename).append(";");
        sb.append("sysInterface=").append(sysInterface).append(";");
        sb.append("sysOwtype=").append(sysOwtype).append(";");
        return sb.toString();
    }
}
