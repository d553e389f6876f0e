/*
 * Common serializable base class for entities and value objects; it adds no state of its own.
 */
package com.norvevo.api.entity;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
