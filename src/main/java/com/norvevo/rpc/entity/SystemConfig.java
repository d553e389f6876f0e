package com.norvevo.rpc.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * file_name	   VARCHAR2(32 CHAR) 	zu005  	文件名  	AutoId:
 * confing_text	   VARCHAR2(1024 CHAR) 	zu005  	内容  	AutoId:
 * update_time	   NUMBER(12,0)  		更新时间  	AutoId:
 */
public class SystemConfig extends BaseEntity {
    /**
	 * @Fields fileName : 文件名
	 */
	private String fileName;

	/**
	 * @Fields confingText : 内容
	 */
	private String confingText;

	/**
	 * @Fields updateTime : 更新时间
	 */
	private long updateTime;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getConfingText() {
		return confingText;
	}

	public void setConfingText(String confingText) {
		this.confingText = confingText;
	}

	/**
	 * updateTime is a primitive long, so an unset value reads as 0, never null.
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Output looks like SystemConfig{fileName=a;confingText=b;updateTime=0;}, with the whole text
	 * included.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SystemConfig{");
		sb.append("fileName=" + this.fileName + ";");
		sb.append("confingText=" + this.confingText + ";");
		sb.append("updateTime=" + this.updateTime + ";}");
		return sb.toString();
	}
}
