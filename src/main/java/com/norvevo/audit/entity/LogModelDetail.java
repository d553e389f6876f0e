/*
 * A plain entity for one field to be recorded under a module, linked to its module by modelId. It
 * holds the Chinese and database column names and a primary key column name.
 */
package com.norvevo.audit.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 日志模块明细类<br>
 * 描述:用于描述模块下需要记录的字段
 */
public class LogModelDetail extends BaseEntity {

  /** 详细编码 */
  private String detailId;
  /** 模块编码 */
  private String modelId;
  /** 字段中文名称 */
  private String columnCname;
  /** 数据库字段名称 */
  private String columnEname;

  // 主键列
  private String primaryKey;

  public String getDetailId() {
    return detailId;
  }

  public void setDetailId(String detailId) {
    this.detailId = detailId;
  }

  public String getModelId() {
    return modelId;
  }

  public void setModelId(String modelId) {
    this.modelId = modelId;
  }

  public String getColumnCname() {
    return columnCname;
  }

  public void setColumnCname(String columnCname) {
    this.columnCname = columnCname;
  }

  public String getColumnEname() {
    return columnEname;
  }

  public void setColumnEname(String columnEname) {
    this.columnEname = columnEname;
  }

  public void setPrimaryKey(String primaryKey) {
    this.primaryKey = primaryKey;
  }

  public String getPrimaryKey() {
    return primaryKey;
  }

  /**
   * Writes detailId, modelId, columnCname and columnEname as name=value pairs, each ending with
   * ";". primaryKey is not part of the output.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("detailId=" + this.detailId + ";");
    sb.append("modelId=" + this.modelId + ";");
    sb.append("columnCname=" + this.columnCname + ";");
    sb.append("columnEname=" + this.columnEname + ";");
    return sb.toString();
  }
}
