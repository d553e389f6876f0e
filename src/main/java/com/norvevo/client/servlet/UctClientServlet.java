/*
 * Serves a single servlet endpoint for user-center client actions: a login redirect, an ajax
 * login, editing the logged-in user and registering a user. Both GET and POST go to doPost, which
 * uses the doCode parameter to pick, by reflection, a method of this class that takes a request
 * and a response. Each action reads the request through getParameterMap, calls a remote service
 * (LoadRpcService or UctCoreClient) and writes a JSON ResultMsg with outputJson. The exception is
 * gotoIndex, which sends a redirect instead. The session carries state between calls: login stores
 * tokenId, gotoIndex reads it, and editUser needs a LoginUser under "loginUser".
 */
package com.norvevo.client.servlet;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.LogClient;
import com.norvevo.client.UctCoreClient;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UctClientServlet extends HttpServlet {

	/**
	 * Logger shared by all requests; used for reflection failures and for exception messages
	 * inside editUser and regUser.
	 */
	private Logger log = LoggerFactory.getLogger(UctClientServlet.class);
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET requests get exactly the same doCode dispatch as POST.
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Only a method declared here with the exact (HttpServletRequest, HttpServletResponse)
		// signature can be found. With doGet and doPost rejected, that leaves gotoIndex, login,
		// editUser and regUser.
		String doCode = request.getParameter("doCode");
		//doGet、doPost是入口方法，不可由doCode调用（否则无限递归）
		if (StrUtil.isNull(doCode) || "doGet".equals(doCode) || "doPost".equals(doCode)) {
			JSONObject json = new JSONObject();
			json.put("flag", "F");
			json.put("msg","请求非法,访问终止");
			outputJson(json.toString(), response);
			return;
		}
		// A doCode with no matching method throws NoSuchMethodException. An exception thrown
		// inside the chosen method arrives wrapped in InvocationTargetException. Both land in the
		// catch below and produce the generic failure JSON.
		try {
			Method method = UctClientServlet.class.getDeclaredMethod(doCode,new Class[] { HttpServletRequest.class,HttpServletResponse.class });
			method.invoke(this, new Object[] { request, response });
		} catch (Exception e) {
			log.error("异常",e);
			JSONObject json = new JSONObject();
			json.put("flag", "F");
			json.put("msg","系统执行异常,请稍后重试");
			outputJson(json.toString(), response);
		}
	}
	
	/**
	 * 跳转登录
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void gotoIndex(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
		String path = request.getContextPath();
		String csetUrl = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+path;
		String gotoURL = request.getParameter("go");
		if(StrUtil.isNull(gotoURL)){
			gotoURL = csetUrl;
		}else if(gotoURL.startsWith(path)){
			gotoURL = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+gotoURL;
		}
		String login_url = ConfigUtil.getInstance().findValueByKey("uct_server");
		// When no tokenId is in the session, String.valueOf turns the null into the text "null",
		// and that text is what gets signed and sent.
		String tokenId = String.valueOf(request.getSession().getAttribute("tokenId"));
		String reqParams = "";
		if("T".equals(ConfigUtil.getInstance().findValueByKey("is_url_params"))){
			//取get请求的参数
			reqParams = PassportHelper.getInstance().getReqParams(request, "doCode,go");
			// The query string is read with doCode and go excluded, so it holds only the caller's
			// own parameters. It is then appended to the target URL.
			reqParams = PassportHelper.getInstance().isNov(reqParams, reqParams, "?"+reqParams);
		}
		ArrayList<String> lst = new ArrayList<String>();
		StringBuffer tokenUrl = new StringBuffer();
		lst.add(login_url);
		lst.add(tokenId);
		lst.add(gotoURL+reqParams);
		lst.add("sign-salt-placeholder");
		lst.add(csetUrl);
		// Sorting fixes the order in which the five values are hashed. The signature therefore
		// depends only on the values, not on the order they were added.
		Collections.sort(lst);//排序
		String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
		String login_pass = ConfigUtil.getInstance().findValueByKey("login.pass");
		// Only with login.pass set to "T" does the redirect carry the signature, token and return
		// address. Otherwise the user goes to the bare login URL. Only go is URL-encoded here,
		// because it can hold its own query string.
		if("T".equals(login_pass)){
			tokenUrl.append(login_url);
			tokenUrl.append("?");
			tokenUrl.append("ptlang="+sha1Rtn);	
			tokenUrl.append("&");
			tokenUrl.append("tokenId="+tokenId);
			tokenUrl.append("&");
			tokenUrl.append("go="+URLEncoder.encode(gotoURL+reqParams,"UTF-8"));
			tokenUrl.append("&");
			tokenUrl.append("cset="+csetUrl);
		}else{
			tokenUrl.append(login_url);
		}
		response.sendRedirect(tokenUrl.toString());
	}
	
	public void login(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
		ResultMsg msg = new ResultMsg("F","登录失败");
		Map<String,String> params = this.getParameterMap(request);
		Map<String,Object> maps = new HashMap<String, Object>();
		// Both username and password must be non-empty before the remote login is attempted.
		// Otherwise the reply is the "cannot be empty" message.
		if(!StrUtil.isNull(params.get("username"))&&!StrUtil.isNull(params.get("password"))){
			String sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
			maps.put("userEname", params.get("username"));
			maps.put("userPass", params.get("password"));
			maps.put("sysEname", sysEname);
			maps.put("addressIP", request.getRemoteAddr());
			ResultEntity entity = LoadRpcService.service().dubboServiceClient("ssoService", "outSideSocketLoginService", maps);
			// A successful call carries either a String, which means a refusal whose text is taken
			// from getMessage, or a Token. A non-"true" result keeps the default failure message.
			if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity())){
				if (entity.getEntity() instanceof String) {
					msg.setMsg(String.valueOf(entity.getMessage()));
				}else{
					Token token = (Token)entity.getEntity();
					// Removing loginUser stops a LoginUser left over from an earlier login from
					// outliving the new token. The new tokenId replaces the old one.
					request.getSession().removeAttribute("loginUser");
					request.getSession().removeAttribute("tokenId");
					request.getSession().setAttribute("tokenId", token.getTokenId());
					msg = new ResultMsg("T","登录成功");
					/**
					 * ************************写入日志*****************************start
					 */
					Map<String,Object> logMap = new HashMap<String, Object>();
					logMap.put("logOperationType", "login");
					logMap.put("logClassName", User.class.getName());
					logMap.put("logIp", this.getLocalIp());
					// The token holds the user name DES-encrypted, so it is decrypted before
					// logging.
					logMap.put("log_userEname", DesUtils.getInstance().decrypt(token.getUserEname()));
					LogClient.getInstance().execute(logMap);
					/**
					 * ************************写入日志*****************************end
					 */
				}
			}
			outputJson(JSONObject.fromObject(msg).toString(), response);
		}else{
			msg = new ResultMsg("F","用户名或密码不能为空");
			outputJson(JSONObject.fromObject(msg).toString(), response);
		}
	}
	
	
	/**
	 * 修改用户信息
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void editUser(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
		ResultMsg msg = new ResultMsg("F","信息修改失败");
		Map<String,String> params = this.getParameterMap(request);
		String username = StrUtil.doNull(params.get("username"), "");
		String realname = StrUtil.doNull(params.get("realname"), "");
		String password = StrUtil.doNull(params.get("password"), "");
		String email = StrUtil.doNull(params.get("email"), "");
		String checkUserPass = StrUtil.doNull(params.get("checkUserPass"), "0");
		//只能修改当前登录用户自己的信息
		LoginUser loginUser = (LoginUser)request.getSession().getAttribute("loginUser");
		// The caller must be logged in. A userid parameter, if sent, must match the session user.
		// The update below always uses the session user's id, never the parameter.
		if(null == loginUser || (StrUtil.isNotNull(params.get("userid")) && !params.get("userid").equals(loginUser.getUserId()))){
			msg = new ResultMsg("F","未登录或无权修改该用户信息");
			outputJson(JSONObject.fromObject(msg).toString(), response);
			return;
		}
		try{
			// With checkUserPass "1" this becomes a password change. The new password must be
			// entered twice and the old one must be confirmed.
			if("1".equals(checkUserPass)){
				String password2 = StrUtil.doNull(params.get("password2"), "");
				String oldpassword = StrUtil.doNull(params.get("oldpassword"), "");
				if(!password.equals(password2)){
					msg = new ResultMsg("F","两次密码输入不一致");
					outputJson(JSONObject.fromObject(msg).toString(), response);
					return;
				}
				if(StrUtil.isNull(oldpassword)){
					msg = new ResultMsg("F","旧密码不能为空");
					outputJson(JSONObject.fromObject(msg).toString(), response);
					return;
				}
				oldpassword = MD5Utils.crypt(oldpassword);
				// The old password is compared as an MD5 hash against the hash held in the
				// session's LoginUser.
				if(!oldpassword.equals(loginUser.getUserPass())){
					msg = new ResultMsg("F","旧密码输入的不正确");
					outputJson(JSONObject.fromObject(msg).toString(), response);
					return;
				}
			}
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("userId",loginUser.getUserId());
			if(StrUtil.isNotNull(username)){
				map.put("userEname",username);
			}
			if(StrUtil.isNotNull(realname)){
				map.put("userCname",realname);
			}
			// Emptiness of the new password is checked only here. If both password and password2
			// are empty, they pass the equality check above and are rejected at this point.
			if("1".equals(checkUserPass)){
				if(StrUtil.isNull(password)){
					msg = new ResultMsg("F","密码不能为空");
					outputJson(JSONObject.fromObject(msg).toString(), response);
					return;
				}
				password = MD5Utils.crypt(password);
				map.put("userPass",password);
			}
			// Optional fields are sent only when non-empty, so an omitted field is left unchanged
			// rather than cleared.
			if(StrUtil.isNotNull(email)){
				map.put("email", email);
			}
			if(StrUtil.isNotNull(params.get("phone"))){
				map.put("phone",params.get("phone"));
			}
			if(StrUtil.isNotNull(params.get("mobile"))){
				map.put("mobile",params.get("mobile"));
			}
			ResultEntity entity = UctCoreClient.editUserInfo(map);
			if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity())){
				/**
				 * ************************写入日志*****************************start
				 */
				logInfo("edit",username,map);
				/**
				 * ************************写入日志*****************************end
				 */
				msg = new ResultMsg("T","信息修改成功");
			}
		}catch(Exception e){
			// Any exception leaves msg at its failure value, which is still written out below.
			log.error(e.getMessage());
		}
		outputJson(JSONObject.fromObject(msg).toString(), response);
	}
	
	/**
	 * 注册用户
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void regUser(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
		ResultMsg msg = new ResultMsg("F","注册失败");
		Map<String,String> params = this.getParameterMap(request);
		// Checks run in a fixed order and the first failure is returned: username, password,
		// password2, equality of the two passwords, realname.
		if (StrUtil.isNull(params.get("username"))) {
			msg = new ResultMsg("F","用户名不能为空");
			outputJson(JSONObject.fromObject(msg).toString(), response);
			return;
		}
		if (StrUtil.isNull(params.get("password"))) {
			msg = new ResultMsg("F","密码不能为空");
			outputJson(JSONObject.fromObject(msg).toString(), response);
			return;
		}
		if (StrUtil.isNull(params.get("password2"))) {
			msg = new ResultMsg("F","密码不能为空");
			outputJson(JSONObject.fromObject(msg).toString(), response);
			return;
		}
		if(!params.get("password").equals(params.get("password2"))){
			msg = new ResultMsg("F","两次密码不一致");
			outputJson(JSONObject.fromObject(msg).toString(), response);
			return;
		}
		if (StrUtil.isNull(params.get("realname"))) {
			msg = new ResultMsg("F","真实姓名不能为空");
			outputJson(JSONObject.fromObject(msg).toString(), response);
			return;
		}
		try {
			ResultEntity entity = null;
			Map<String,Object> map = new HashMap<String,Object>();
			// realname and orgcname arrive URL-encoded and are decoded as UTF-8. For example,
			// "a+b" becomes "a b".
			String realname = java.net.URLDecoder.decode(params.get("realname"), "UTF-8");
			map.put("userEname", params.get("username"));
			map.put("userPass", MD5Utils.crypt(params.get("password")));
			map.put("userCname", realname);
			if(ToolsUtil.isNotNull(params.get("email"))){
				map.put("email", params.get("email"));
			}
			if(ToolsUtil.isNotNull(params.get("mobile"))){
				map.put("mobile", params.get("mobile"));
			}
			String orgcname = params.get("orgcname");
			if(StrUtil.isNotEmpty(orgcname)){
				orgcname = URLDecoder.decode(orgcname,"UTF-8");
			}
			String sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
			map.put("sysEname", sysEname);
			if(ToolsUtil.isNotNull(params.get("usertype"))){
				map.put("userType", params.get("usertype"));
			}
			if(ToolsUtil.isNotNull(params.get("phone"))){
				map.put("phone", params.get("phone"));
			}
			// orgEname is always put in the map, even when the parameter is absent and the value
			// is null.
			map.put("orgEname", params.get("orgename"));
			if(ToolsUtil.isNotNull(params.get("orgcname"))){
				map.put("orgCname", orgcname);
			}
			if(ToolsUtil.isNotNull(params.get("company"))){
				map.put("company", params.get("company"));
			}
			if(ToolsUtil.isNotNull(params.get("usersex"))){
				map.put("userSex",params.get("usersex"));
			}
			if(ToolsUtil.isNotNull(params.get("actFullEname"))){
				map.put("actFullEname", params.get("actFullEname"));
			}
			// userStatus defaults to "1" when no userstatus parameter is sent.
			map.put("userStatus",StrUtil.doNull(params.get("userstatus"), "1"));
			if(!StrUtil.isNull(params.get("province"))){
				map.put("province", params.get("province"));
			}
			if(!StrUtil.isNull(params.get("city"))){
				map.put("city", params.get("city"));
			}
			entity = UctCoreClient.saveUserInfo(map);
			if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity())){
				// The id returned by saveUserInfo is added to the map so that the log entry
				// records the new user.
				map.put("userId",entity.getEntity());
				/**
				 * ************************写入日志*****************************start
				 */
				logInfo("save",params.get("username"),map);
				/**
				 * ************************写入日志*****************************end
				 */
				msg = new ResultMsg("T","注册成功");
			}else{
				// The service's own message is preferred; the generic text is used only when it is
				// empty.
				msg = new ResultMsg("F",StrUtil.doNull(entity.getMessage(), "注册失败"));
			}
		}catch (Exception ex) {
			log.error(ex.getMessage());
		}
		outputJson(JSONObject.fromObject(msg).toString(), response);
	}
	
	
	/**
	 * 输出json
	 * 
	 * @param json
	 * @param response
	 * @throws IOException
	 */
	protected void outputJson(String json, HttpServletResponse response) throws IOException {
		// Nothing is written for null or empty JSON. Closing the writer ends the response, so only
		// one outputJson call per request reaches the client.
		if (StrUtil.isNotNull(json)) {
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(json);
			out.flush();
			out.close();
		}
	}
	
	/**
	 * 取所有参数
	 * @param request
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	protected Map<String,String> getParameterMap(HttpServletRequest request){
		Map<String,String> map = new HashMap<String,String>();
		Set keSet=request.getParameterMap().entrySet();
		for (Iterator itr=keSet.iterator(); itr.hasNext();) {
			Map.Entry me = (Map.Entry) itr.next();
			Object ok = me.getKey();
			// doCode is routing data, not user data, so it is dropped in any letter case.
			if("doCode".equalsIgnoreCase(ok.toString())){
				continue;
			}
			Object ov = me.getValue(); 
			String[] value = new String[1];
			if(ov instanceof String[]) { 
				value=(String[]) ov;
			} else {  
				value[0]=ov.toString(); 
			}
			// Only the first value of a repeated parameter is kept: "?a=1&a=2" gives a="1". An
			// empty value array adds no entry.
			if(value.length>0){
				map.put(ok.toString(), value[0]);
			} 
		} 
		return map;
	}
	
	/**
	 * 写入日志
	 * @param logType
	 * @param userEname
	 * @param map
	 */
	private void logInfo(String logType,String userEname,Map<String,Object> map){
		Map<String,Object> logMap = new HashMap<String, Object>();
		logMap.put("logType", logType);
		logMap.put("logClassName", User.class.getName());
		logMap.put("logIp", getLocalIp());
		logMap.put("log_userEname", userEname);
		// Entries in map are copied after the fixed keys, so a map key with the same name
		// overrides them.
		logMap.putAll(map);
		//密码及接口密码不写入日志
		logMap.remove("userPass");
		logMap.remove("sysPass");
		LogClient.getInstance().execute(logMap);
	}
	
	
	/**
	 * 获取IP
	 * @return
	 */
	public String getLocalIp() {
		String localIp = "127.0.0.1";
		try {
			/*获取操作系统作为判断*/
			if ("linux".equals(OsUtils.getSystemType())) {
				Enumeration<?> netInterfaces=null;
				try {
					netInterfaces = NetworkInterface.getNetworkInterfaces();
					while (netInterfaces.hasMoreElements()) {
						NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
						String name = ni.getName();
						Enumeration<?> ips = ni.getInetAddresses();
						while (ips.hasMoreElements()) {
							String Ip = ((InetAddress) ips.nextElement()).getHostAddress();
							if (!"127.0.0.1".equals(Ip)
									&& ("eth0".equalsIgnoreCase(name) || "eth1".equalsIgnoreCase(name))) {
								if(Ip.indexOf(":")==-1){
									localIp = Ip;
									// break leaves only the address loop. The interface loop goes
									// on, so a match on a later interface overwrites an earlier
									// one.
									break;
								}
							}
						}
					}
				} catch (Exception e) {}
			}else{
				localIp = java.net.InetAddress.getLocalHost().getHostAddress();
			}
			return localIp;
		} catch (UnknownHostException e) {
			// Only getLocalHost can throw this; on that failure the loopback address is returned.
			return "127.0.0.1";
		}
	}
	
}
