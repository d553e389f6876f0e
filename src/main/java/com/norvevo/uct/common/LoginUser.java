/*
 * Carries one logged-in user between requests: the User entity, flat copies of its fields, the
 * user's granted actions, data-scope id lists, systems in use and customer details. setUser fills
 * the flat fields from the entity, while toString_base and toString read the entity itself, so
 * user must be set before either is called. Granted actions are held in actMap, which AuthUtil
 * reads by key; toString_keys joins their full names with the "|" separator.
 */
package com.norvevo.uct.common;

import com.norvevo.api.entity.BaseEntity;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: LoginUser 此类为登录用户信息 <br/>      
 */
public class LoginUser  extends BaseEntity  {
	/**
	 * setSplit joins fields; getSplit is the same bar escaped for String.split, where an unescaped
	 * "|" is regex alternation and would split between every character.
	 */
	private final String setSplit = "|";
	private final String getSplit = "\\|";
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User userObj) {
		// An empty argument is ignored, so a previously set user and its copied fields are kept.
		if (ToolsUtil.isEmpty(userObj)) {
			return;
		}
		this.user = userObj;
		this.email=userObj.getEmail();
		this.userType=userObj.getUserType();
		this.mobile=userObj.getMobile();
		this.phone =userObj.getPhone();
		this.userId = userObj.getUserId();
		this.userEname = userObj.getUserEname();
		this.userCname = userObj.getUserCname();
		this.userStatus = userObj.getUserStatus();
		this.delStatus = userObj.getDelStatus();
		// The flat fields are copies taken at this call; later changes to the User are not
		// reflected, and fields such as orgEname and the dept names are not copied at all.
		this.sysName = userObj.getSysEname();
		this.orgId =userObj.getOrgId();
		this.deptId =userObj.getDeptId();
		this.userPass = userObj.getUserPass();
	}

	
	
	/**
	 * 用户拥有的操作权限
	 */
	private Map<String,Act> actMap = new HashMap<String,Act>();
	/**
	 * Two setUseSys overloads differ: the List one replaces this list, the String one appends one
	 * system name to it.
	 */
	private List<String> useSys=new ArrayList<String>();
	/**
	 * dataOrgIds:机构id，用逗号分割
	 */
	private String dataOrgIds="";
	/**
	 * dataDeptIds:部门及其下级部门id，用逗号分割
	 */
	private String dataDeptIds="";

	/**
	 * 客户端IP地址
	 */
	private String ipAddress;
	/**
	 * Defaults to "0" until setSysFlag is called.
	 */
	private String sysFlag = "0";
	private String dataDomain;
	private String userPass;
	private String passwordWeak;
	private String userType;
	private String userId;
	private String userEname;
	private String userCname;
	private Integer userStatus;
	private String orgId;
	private String orgEname;
	private String orgCname; 
	private String deptId;
	private String deptEname;
	private String deptCname;
	private String vcode;
	private String actJsonStr;
	private String email;
	private String phone;
	private String mobile;
	private String delStatus;
	private String sysName;
	
	// 客户信息
	private String customerId;
	private String customerNo;
	private String customerName;
	
	
	
	public String getSysFlag() {
		return sysFlag;
	}

	public void setSysFlag(String sysFlag) {
		this.sysFlag = sysFlag;
	}
	public List<String> getUseSys() {
		return useSys;
	}

	public void setUseSys(List<String> useSys) {
		this.useSys = useSys;
	}
	
	/**
	 * Appends rather than replaces, so repeated calls can add the same name more than once.
	 */
	public void setUseSys(String sysEname) {
		this.useSys.add(sysEname);
	}
	
	public String getDataDeptIds() {
		return dataDeptIds;
	}

	public void setDataDeptIds(String dataDeptIds) {
		this.dataDeptIds = dataDeptIds;
	}

	public String getDataOrgIds() {
		return dataOrgIds;
	}

	public void setDataOrgIds(String dataOrgIds) {
		this.dataOrgIds = dataOrgIds;
	}
	
	public Map<String,Act> getActMap() {
		return actMap;
	}

	public void setActMap(Map<String,Act> actMap) {
		this.actMap = actMap;
	}
	
	public String getDataDeptIdAryStr(){
		// dataDeptIds must be non-null here; the "" default splits into one empty element rather
		// than none.
		return StrUtil.strArrayToStr(this.dataDeptIds.split(","), ",", "'");
	}
	
	public String getDataOrgIdAryStr(){
		return StrUtil.strArrayToStr(this.dataOrgIds.split(","), ",", "'");
	}
	
	/**
	 * Seven user fields joined by "|" in fixed order: userId, userEname, userPass, userCname,
	 * orgId, orgEname, userType. Reads from user, so it fails if setUser was never given a
	 * non-empty User.
	 */
	public String toString_base() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.user.getUserId());
		sb.append(setSplit).append(this.user.getUserEname());
		sb.append(setSplit).append(this.user.getUserPass());
		sb.append(setSplit).append(this.user.getUserCname());
		sb.append(setSplit).append(this.user.getOrgId());
		sb.append(setSplit).append(this.user.getOrgEname());
		sb.append(setSplit).append(this.user.getUserType());
		return sb.toString();
	}
	
	public String toString_keys() {
		StringBuffer sb = null;
		// Joins the fullEname of each Act value, not the map keys; order follows HashMap iteration
		// and is not fixed. No entries yields "".
		if (this.actMap != null && this.actMap.size() > 0) {
			for (Iterator<String> it = this.actMap.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				Act act = this.actMap.get(key);
				// The buffer is created lazily on the first act so the result has no leading
				// separator, e.g. two acts give "x|y".
				if (sb != null) {
					sb.append(setSplit).append(act.getFullEname());
				} else {
					sb = new StringBuffer(act.getFullEname());
				}
			}
		}
		return null == sb ? "" : sb.toString();
	}

	@Override
	public String toString() {
		if (this == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// Each field, including the first, is preceded by a comma; the password is always masked
		// and the granted action names are appended last. Like toString_base, it needs user to be
		// set.
		sb.append(",").append("userId=" + this.user.getUserId());
		sb.append(",").append("userEname=" + this.user.getUserEname());
		sb.append(",").append("userPass=******");
		sb.append(",").append("userCname=" + this.user.getUserCname());
		sb.append(",").append("orgId=" + this.user.getOrgId());
		sb.append(",").append("orgEname=" + this.user.getOrgEname());
		sb.append(",").append("userType=" + this.user.getUserType());
		sb.append(",").append("keys=" + this.toString_keys());

		return sb.toString();
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	/**
	 * The deprecated getters return the flat copies made by setUser or by their own setters, not
	 * values read live from user.
	 */
	@Deprecated
	public String getDataDomain() {
		return dataDomain;
	}

	public void setDataDomain(String dataDomain) {
		this.dataDomain = dataDomain;
	}

	@Deprecated
	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}
	
	@Deprecated
	public String getPasswordWeak() {
		return passwordWeak;
	}

	public void setPasswordWeak(String passwordWeak) {
		this.passwordWeak = passwordWeak;
	}
	@Deprecated
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
	
	@Deprecated
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	@Deprecated
	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}
	@Deprecated
	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	
	@Deprecated
	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}
	
	@Deprecated
	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	@Deprecated
	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getOrgCname() {
		return orgCname;
	}

	public void setOrgCname(String orgCname) {
		this.orgCname = orgCname;
	}
	
	@Deprecated
	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptEname() {
		return deptEname;
	}

	public void setDeptEname(String deptEname) {
		this.deptEname = deptEname;
	}

	public String getDeptCname() {
		return deptCname;
	}

	public void setDeptCname(String deptCname) {
		this.deptCname = deptCname;
	}
	@Deprecated
	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getActJsonStr() {
		return actJsonStr;
	}

	public void setActJsonStr(String actJsonStr) {
		this.actJsonStr = actJsonStr;
	}
	
	@Deprecated
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	@Deprecated
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	
	@Deprecated
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	@Deprecated
	public String getDelStatus() {
		return delStatus;
	}
	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
	}

	
	@Deprecated
	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	/**
	 * Exposes both separators so callers can split toString_base and toString_keys output the same
	 * way they were joined.
	 */
	public String getSetSplit() {
		return setSplit;
	}

	public String getGetSplit() {
		return getSplit;
	}
	
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

}
