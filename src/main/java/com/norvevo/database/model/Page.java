/*
 * One page of query results: page size, page number, total count and the untyped list of that
 * page's rows. It holds no logic, and the fields are not checked against one another.
 */
package com.norvevo.database.model;

import com.norvevo.api.entity.BaseEntity;

import java.util.List;

/**
 * 分页对象
 */
public class Page extends BaseEntity {

	/** 每页条数 */
	private int pageSize;
	/** 当前页 */
	private int pageNeeded;
	/** 总条数 */
	private long count;
	/** 当前页数据 */
	private List pageObjects;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNeeded() {
		return pageNeeded;
	}

	public void setPageNeeded(int pageNeeded) {
		this.pageNeeded = pageNeeded;
	}

	/**
	 * count is a long, so totals beyond the int range fit.
	 */
	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public List getPageObjects() {
		return pageObjects;
	}

	public void setPageObjects(List pageObjects) {
		this.pageObjects = pageObjects;
	}
}
