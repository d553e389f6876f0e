package com.norvevo.website.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 稿件
 */
public class Manuscript extends BaseEntity {
}
