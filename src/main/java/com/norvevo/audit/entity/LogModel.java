/*
 * A plain entity that describes one logged module: its code, Chinese and English names, business
 * system, owning system and remark. It adds only getters, setters and a toString to BaseEntity.
 */
package com.norvevo.audit.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 日志模块类<br>
 * 描述:用于描述记录日志的功能模块
 */
public class LogModel extends BaseEntity {

  /** 模块编码 */
  private String modelId;
  /** 模块名称(中文) */
  private String modelCname;
  /** 模块名称(英文) */
  private String modelEname;
  /** 业务系统名称 */
  private String modelBussiness;
  /** 所属系统 */
  private String modelSysname;
  /** 模块说明 */
  private String modelRemark;

  public String getModelId() {
    return modelId;
  }

  public void setModelId(String modelId) {
    this.modelId = modelId;
  }

  public String getModelCname() {
    return modelCname;
  }

  public void setModelCname(String modelCname) {
    this.modelCname = modelCname;
  }

  public String getModelEname() {
    return modelEname;
  }

  public void setModelEname(String modelEname) {
    this.modelEname = modelEname;
  }

  public String getModelBussiness() {
    return modelBussiness;
  }

  public void setModelBussiness(String modelBussiness) {
    this.modelBussiness = modelBussiness;
  }

  public String getModelSysname() {
    return modelSysname;
  }

  public void setModelSysname(String modelSysname) {
    this.modelSysname = modelSysname;
  }

  public String getModelRemark() {
    return modelRemark;
  }

  public void setModelRemark(String modelRemark) {
    this.modelRemark = modelRemark;
  }

  /**
   * Writes all six fields in declaration order as name=value pairs, each ending with ";". An unset
   * field prints as "null". For example, if only modelId is "M1", the output starts
   * "modelId=M1;modelCname=null;" and ends "modelRemark=null;".
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("modelId=" + this.modelId + ";");
    sb.append("modelCname=" + this.modelCname + ";");
    sb.append("modelEname=" + this.modelEname + ";");
    sb.append("modelBussiness=" + this.modelBussiness + ";");
    sb.append("modelSysname=" + this.modelSysname + ";");
    sb.append("modelRemark=" + this.modelRemark + ";");
    return sb.toString();
  }
}
