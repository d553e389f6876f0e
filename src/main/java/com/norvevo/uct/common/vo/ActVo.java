/*
 * Mutable holder for six string fields, each with a plain getter and setter, on top of BaseEntity.
 * No accessor checks or changes its input, so null or empty values are stored and read back
 * unchanged.
 */
package com.norvevo.uct.common.vo;

import com.norvevo.api.entity.BaseEntity;

/**
 * Every field starts as null, and each getter returns null until its setter has been called.
 */
public class ActVo extends BaseEntity {

   private String actId;

   private String fullEname;
   /**
    *角色ID
    */
   private String roleId;
   /**
    * 发放权限类型
    */
   private String giveType;

   private String actCname;

   private String actUrl;

   public String getActId() {
      return actId;
   }

   public void setActId(String actId) {
      this.actId = actId;
   }

   public String getFullEname() {
      return fullEname;
   }

   public void setFullEname(String fullEname) {
      this.fullEname = fullEname;
   }

   public String getRoleId() {
      return roleId;
   }

   public void setRoleId(String roleId) {
      this.roleId = roleId;
   }

   public String getGiveType() {
      return giveType;
   }

   public void setGiveType(String giveType) {
      this.giveType = giveType;
   }

   public String getActCname() {
      return actCname;
   }

   public void setActCname(String actCname) {
      this.actCname = actCname;
   }

   public String getActUrl() {
      return actUrl;
   }

   public void setActUrl(String actUrl) {
      this.actUrl = actUrl;
   }
}
