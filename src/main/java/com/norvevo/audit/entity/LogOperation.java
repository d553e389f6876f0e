package com.norvevo.audit.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 操作日志
 */
public class LogOperation extends BaseEntity {
}
