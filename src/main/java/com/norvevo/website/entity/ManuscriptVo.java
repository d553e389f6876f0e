/*
 * Adds one content-text string field, with a plain getter and setter, to everything Manuscript
 * carries.
 */
package com.norvevo.website.entity;

public class ManuscriptVo extends Manuscript {

   private String manuscriptContent;

   public String getManuscriptContent() {
      return manuscriptContent;
   }

   public void setManuscriptContent(String manuscriptContent) {
      this.manuscriptContent = manuscriptContent;
   }
}
