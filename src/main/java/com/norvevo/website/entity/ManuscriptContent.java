/*
 * Pairs a manuscript ID with its content text as two string fields with plain accessors, on top of
 * BaseEntity.
 */
package com.norvevo.website.entity;

import com.norvevo.api.entity.BaseEntity;

public class ManuscriptContent extends BaseEntity {
   /**
    * 文档ID
    */
   private String manuscriptId;
   /**
    * 文档内容
    */
   private String manuscriptContent;
   public String getManuscriptId() {
      return manuscriptId;
   }

   public void setManuscriptId(String manuscriptId) {
      this.manuscriptId = manuscriptId;
   }

   /**
    * Returns the text exactly as it was set, with no trimming or length check.
    */
   public String getManuscriptContent() {
      return manuscriptContent;
   }

   public void setManuscriptContent(String manuscriptContent) {
      this.manuscriptContent = manuscriptContent;
   }
}
