/*
 * Plain bean holding one blacklist record as strings, with getters, setters and a toString for
 * logging. No accessor validates or converts a value, so times, addresses and remarks stay in
 * whatever string form the caller set.
 */
package com.norvevo.passport.entity;

import com.norvevo.api.entity.BaseEntity;

public class BlackRoster extends BaseEntity {
    /**
     * 唯一标识符
     */
    private String brId;
    private String brAccount;
    private String brIpaddress;
    /**
     * 拉黑原因
     */
    private String brRemark;
    private String brCreatetime;
    private String brRelievetime;
    /**
     * LoginInfo also exposes userEname, through identical accessor names.
     */
    private String userEname;
    /**
     * 解除原因
     */
    private String brRelieveremark;

    public String getBrId() {
        return brId;
    }

    public void setBrId(String brId) {
        this.brId = brId;
    }

    public String getBrAccount() {
        return brAccount;
    }

    public void setBrAccount(String brAccount) {
        this.brAccount = brAccount;
    }

    public String getBrIpaddress() {
        return brIpaddress;
    }

    public void setBrIpaddress(String brIpaddress) {
        this.brIpaddress = brIpaddress;
    }

    public String getBrRemark() {
        return brRemark;
    }

    public void setBrRemark(String brRemark) {
        this.brRemark = brRemark;
    }

    public String getBrCreatetime() {
        return brCreatetime;
    }

    public void setBrCreatetime(String brCreatetime) {
        this.brCreatetime = brCreatetime;
    }

    public String getBrRelievetime() {
        return brRelievetime;
    }

    public void setBrRelievetime(String brRelievetime) {
        this.brRelievetime = brRelievetime;
    }

    public String getUserEname() {
        return userEname;
    }

    public void setUserEname(String userEname) {
        this.userEname = userEname;
    }

    public String getBrRelieveremark() {
        return brRelieveremark;
    }

    public void setBrRelieveremark(String brRelieveremark) {
        this.brRelieveremark = brRelieveremark;
    }

    @Override
    public String toString() {
        // Writes every field as "name=value;" in declaration order, and a null field prints as
        // "null". A record with only brId "7" starts "brId=7;brAccount=null;".
        StringBuffer sb = new StringBuffer();
        sb.append("brId=").append(brId).append(";");
        sb.append("brAccount=").append(brAccount).append(";");
        sb.append("brIpaddress=").append(brIpaddress).append(";");
        sb.append("brRemark=").append(brRemark).append(";");
        sb.append("brCreatetime=").append(brCreatetime).append(";");
        sb.append("brRelievetime=").append(brRelievetime).append(";");
        sb.append("userEname=").append(userEname).append(";");
        sb.append("brRelieveremark=").append(brRelieveremark).append(";");
        return sb.toString();
    }
}
