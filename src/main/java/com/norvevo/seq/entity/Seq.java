package com.norvevo.seq.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * seq_ename    VARCHAR2(32 CHAR)           zu005    序列英文名  AutoId:
 * seq_cname    VARCHAR2(64 CHAR)           zu005    序列中文名 AutoId:
 * start_value  NUMBER(16,0)                zu005    起始值  AutoId:
 * step_value   NUMBER(4,0)                 zu005    步长  AutoId:
 * next_value   NUMBER(16,0)                zu005    当前最大值  AutoId:
 * first_get_time            VARCHAR2(19)  zu005    第一次获取序列时间  AutoId:
 * last_get_time             VARCHAR2(19)            最后一次获取序列时间 AutoId:
 * update_count NUMBER(16,0)                zu005    更新序列 SQL 的次数  AutoId:
 * 
 */
public class Seq extends BaseEntity{
  
	/**
	 * @Fields seqEname : 序列英文名 
	 */
	private String seqEname;

	/**
	 * @Fields seqCname : 序列中文名 
	 */
	private String seqCname;

	/**
	 * @Fields startValue : 起始值
	 */
	private Long startValue;

	/**
	 * @Fields stepValue : 步长 
	 */
	private Integer stepValue;

	/**
	 * @Fields nextValue : 当前最大值
	 */
	private Long nextValue;

	/**
	 * @Fields firstGetTime : 第一次获取序列时间
	 */
	private String firstGetTime;

	/**
	 * @Fields lastGetTime : 最后一次获取序列时间
	 */
	private String lastGetTime;

	/**
	 * @Fields updateCount : 更新序列SQL的次数
	 */
	private Long updateCount;

	public String getSeqEname() {
		return seqEname;
	}

	public void setSeqEname(String seqEname) {
		this.seqEname = seqEname;
	}

	public String getSeqCname() {
		return seqCname;
	}

	public void setSeqCname(String seqCname) {
		this.seqCname = seqCname;
	}

	/**
	 * The numeric fields are wrapper types and may be null when never set. Unboxing them without a
	 * check throws NullPointerException.
	 */
	public Long getStartValue() {
		return startValue;
	}

	public void setStartValue(Long startValue) {
		this.startValue = startValue;
	}

	public Integer getStepValue() {
		return stepValue;
	}

	public void setStepValue(Integer stepValue) {
		this.stepValue = stepValue;
	}

	/**
	 * nextValue holds whatever the caller sets. This class never derives it from startValue and
	 * stepValue.
	 */
	public Long getNextValue() {
		return nextValue;
	}

	public void setNextValue(Long nextValue) {
		this.nextValue = nextValue;
	}

	/**
	 * Both get times are plain strings, and no format or length is checked here.
	 */
	public String getFirstGetTime() {
		return firstGetTime;
	}

	public void setFirstGetTime(String firstGetTime) {
		this.firstGetTime = firstGetTime;
	}

	public String getLastGetTime() {
		return lastGetTime;
	}

	public void setLastGetTime(String lastGetTime) {
		this.lastGetTime = lastGetTime;
	}

	public Long getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(Long updateCount) {
		this.updateCount = updateCount;
	}



	/**
	 * Unlike the other entities, this output has no class-name prefix or braces. Every pair ends
	 * with a semicolon, e.g. seqEname=a;seqCname=b;...;updateCount=3;
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("seqEname=" + seqEname + ";");
		sb.append("seqCname=" + seqCname + ";");
		sb.append("startValue=" + startValue + ";");
		sb.append("stepValue=" + stepValue + ";");
		sb.append("nextValue=" + nextValue + ";");
		sb.append("firstGetTime=" + firstGetTime + ";");
		sb.append("lastGetTime=" + lastGetTime + ";");
		sb.append("updateCount=" + updateCount + ";");
		return sb.toString();
	}

}
