/*
 * Base for actions, built on the login lookup in PBOSSOTools. It reads the session user, the
 * front/back system flag from the session, and builds ParamsVo objects carrying the client IP, log
 * class name and, when a user is logged in, that user's id and ename.
 */
package com.norvevo.uct.common;

import com.norvevo.action.ActionSupport;
import com.norvevo.api.entity.BaseEntity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.uct.common.entity.User;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseAction<T extends BaseEntity> extends ActionSupport<T> {
	
	/**
	 * @Description(描述)：获取用户信息
	 * @param request
	 * @return User
	 * @throws
	 */ 
	protected User getSessionUser(HttpServletRequest request) {
		// Uses the token or session lookup of PBOSSOTools; returns null when no login user is
		// found.
		LoginUser loginUser = PBOSSOTools.getLoginUser(request);
		if(!Validator.isEmpty(loginUser)){
			return loginUser.getUser();
		}
		return null;
	}
	
	/**
	 * @Description(描述)：获取系统标识，是前台还是后台
	 * @param request
	 * @return String
	 * @throws
	 */ 
	protected String getSysFlag(HttpServletRequest request){
		// String.valueOf turns a missing attribute into the text "null", so getDefaultStr never
		// receives a Java null here.
		return Validator.getDefaultStr(String.valueOf(request.getSession().getAttribute("sysUser")), "0");
	}
	
	
	/**
	 * @Description(描述)：获取消息返回值
	 * @param request
	 * @param msg
	 * @return ResultMsg
	 * @throws
	 */ 
	protected ResultMsg getResultMsg(HttpServletRequest request,String msg){
		// Every failure result also copies the request's formToken into the session; the returned
		// message always has status "F".
		request.getSession().setAttribute("formToken", request.getAttribute("formToken"));
		return new ResultMsg("F", msg);
	}
	/**
	 * @Description(描述)：获取用户维度参数对象
	 * @param request
	 * @return ParamsVo<T>
	 * @throws
	 */ 
	protected ParamsVo<T> getParamsVo(HttpServletRequest request){
		ParamsVo<T> params=new ParamsVo<T>();
		params.setParams("logIp", getUserIp(request));
		params.setLogClassName(getGenType().trim());
		User user= getSessionUser(request);
		if(null==user){
			// Without a session user the params still carry logIp and the log class name, but no
			// user fields.
			return params;
		}
		params.setUserEname(user.getUserEname());
		params.setUserId(user.getUserId());
		return params;
	}
	
}
