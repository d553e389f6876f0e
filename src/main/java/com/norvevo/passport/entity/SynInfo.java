/*
 * Bean for one system's synchronization settings, all as strings: its id, the system id, whether
 * token sync is agreed, server address, socket port, path parameter and system name.
 */
package com.norvevo.passport.entity;

import com.norvevo.api.entity.BaseEntity;

public class SynInfo extends BaseEntity {

    /**
     * 唯一标识符
     */
    private String synId;
    /**
     * 系统id
     */
    private String sysId;
    /**
     * 是否同意token同步
     */
    private String synUseAgree;
    /**
     * 同步用户信息的服务器地址
     */
    private String synSeraddr;
    /**
     * 同步用户信息的socket服务端口
     */
    private String synSockport;
    /**
     * 访问路径的主要参数
     */
    private String synParamet;

    /**
     * The field is named SysEname with a capital S, but its accessors are getSysEname and
     * setSysEname, so bean tools see the property sysEname. toString prints the field name as it
     * stands.
     */
    private String SysEname;

    public String getSynId() {
        return synId;
    }

    public void setSynId(String synId) {
        this.synId = synId;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getSynUseAgree() {
        return synUseAgree;
    }

    public void setSynUseAgree(String synUseAgree) {
        this.synUseAgree = synUseAgree;
    }

    public String getSynSeraddr() {
        return synSeraddr;
    }

    public void setSynSeraddr(String synSeraddr) {
        this.synSeraddr = synSeraddr;
    }

    /**
     * The port is returned exactly as stored, so a caller that opens a socket must parse it
     * itself.
     */
    public String getSynSockport() {
        return synSockport;
    }

    public void setSynSockport(String synSockport) {
        this.synSockport = synSockport;
    }

    public String getSynParamet() {
        return synParamet;
    }

    public void setSynParamet(String synParamet) {
        this.synParamet = synParamet;
    }

    public String getSysEname() {
        return SysEname;
    }

    public void setSysEname(String sysEname) {
        SysEname = sysEname;
    }

    @Override
    public String toString() {
        // Uses the same "name=value;" format as the other entities, with the last entry labelled
        // "SysEname=".
        StringBuffer sb = new StringBuffer();
        sb.append("synId=").append(synId).append(";");
        sb.append("sysId=").append(sysId).append(";");
        sb.append("synUseAgree=").append(synUseAgree).append(";");
        sb.append("synSeraddr=").append(synSeraddr).append(";");
        sb.append("synSockport=").append(synSockport).append(";");
        sb.append("synParamet=").append(synParamet).append(";");
        sb.append("SysEname=").append(SysEname).append(";");
        return sb.toString();
    }
}
