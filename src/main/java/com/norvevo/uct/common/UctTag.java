/*
 * Handles a JSP tag whose body is shown only to a logged-in user holding a permission. doStartTag
 * reads the "loginUser" session attribute and passes actFullEname with it to
 * AuthUtil.openStrictLock.
 */
package com.norvevo.uct.common;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 权限标签：当前登录用户拥有actFullEname对应的权限时输出标签体，否则跳过。
 * 注：需要在web.xml做标签的配置
 * 使用实例：
 * <apache:uct actFullEname="${uctType}_log_all">
 * 	auth_templets_index_21
 * </apache:uct>
 * */
public class UctTag extends TagSupport {
    /**
     * 该属性的值是从jsp里通过标签属性设置过来的。
     * */
	private String actFullEname;

    /**
     * 校验session中的登录用户是否拥有该权限，有则输出标签体
     * */
    public int doStartTag() throws JspException {
      LoginUser loginUser = (LoginUser) pageContext.getSession().getAttribute("loginUser");
      // Without a session user the check is never made and the body is skipped.
      boolean b = false;
      if(null != loginUser){
    	  b = AuthUtil.openStrictLock(actFullEname, loginUser);
      }
      if (b){
    	  return EVAL_BODY_INCLUDE;
      }else{
    	  return SKIP_BODY;
      }
    }
    
    /**
     * EVAL_PAGE = 6,继续处理jsp中其他的内容
     * */
    public int doEndTag() throws JspException {
    	return EVAL_PAGE;
    }

	public String getActFullEname() {
		return actFullEname;
	}

	public void setActFullEname(String actFullEname) {
		this.actFullEname = actFullEname;
	}
}
