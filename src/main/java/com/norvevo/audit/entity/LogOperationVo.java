/*
 * Extends LogOperation with the module's Chinese name, business system and owning system. This
 * lets an operation record carry module descriptions alongside its own fields, using plain getters
 * and setters.
 */
package com.norvevo.audit.entity;

public class LogOperationVo extends LogOperation{
	  /** 模块名称(中文) */
	  private String modelCname;
	  /** 业务系统名称 */
	  private String modelBussiness;
	  /** 所属系统 */
	  private String modelSysname;
	public String getModelCname() {
		return modelCname;
	}
	public void setModelCname(String modelCname) {
		this.modelCname = modelCname;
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
	  
}
