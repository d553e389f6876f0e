/*
 * Extends LogOperationDetail with an oldValue field, so a modified property can carry its previous
 * value next to the new one.
 */
package com.norvevo.audit.entity;

/**
 * 描述:用于记录在当前操作中，如果是修改操作，用于记录旧的值
 */
public class LogOperationDetailVo extends LogOperationDetail {
  // 旧的值
  private String oldValue;

  public LogOperationDetailVo() {
  }

  /**
   * Copies five fields from the given detail. oldValue stays null until setOldValue is called, and
   * a null detail throws NullPointerException.
   */
  public LogOperationDetailVo(LogOperationDetail detail) {
    this.setDetailId(detail.getDetailId());
    this.setLogId(detail.getLogId());
    this.setPropertyName(detail.getPropertyName());
    this.setPropertyEname(detail.getPropertyEname());
    this.setPropertyValue(detail.getPropertyValue());
  }

  public String getOldValue() {
    return oldValue;
  }

  public void setOldValue(String oldValue) {
    this.oldValue = oldValue;
  }
}
