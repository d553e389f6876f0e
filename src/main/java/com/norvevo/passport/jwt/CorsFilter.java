/*
 * Abstract servlet-filter base that reads single sign-on settings from configuration and gives
 * subclasses the steps of a login round trip. getLonginUrl picks an "sso" or "eid" style redirect
 * to the login server, or a local login page. The sso and eid URLs carry a SHA1 signature over a
 * sorted list of values. After login, getAccessToken trades an authorization code for an id token,
 * auditTokenAndSso checks a token, checkToken asks the token service over https or RPC, and
 * setCookie writes the ticket cookies and redirects back. init must run first, because it fills
 * the configuration fields these methods read.
 */
package com.norvevo.passport.jwt;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.jwt.Claims;
import com.norvevo.jwt.PostHttps;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses use these protected helpers and share the session attributes (loginUser, id_token)
 * and the two cookies (cookieName and "_uc.sso") that the helpers write.
 */
public abstract class CorsFilter implements Filter {

	/**
	 * Created from the runtime class, so each subclass logs under its own name.
	 */
	protected Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Set in init.
	 */
	protected JwtUtil jwt;
	/**
	 * Login server base URL from "uct_server"; getAccessToken appends
	 * "passport/outside/access_token" to it with no separator.
	 */
	protected String login_url = "";
	protected String customLogin = "";
	protected String cookieName = "";
	/**
	 * Only the value "T" makes the redirect URLs carry their query parameters; any other value
	 * yields the bare login_url.
	 */
	protected String login_pass="";
	protected String reqUrl = "";
    protected String reqType = "";
    protected String checkIp = "";
	protected String checkPort = "";
	protected String isClearSession = "";
    protected String registryProtocol = "";
    
    protected String sessionKey = "loginUser";
    
    /**默认异常页*/
    protected String errorPage = "";

    /**指定默认单点对象 eid sso*/
    protected String defaultSso="sso";
    
    
    /**
     * Client name sent as sys or clientid, and looked for inside the JWT audience.
     */
    protected String sysEname;
    
    /**
     * Sent as the "refresh" parameter by checkToken; "F" unless the filter's init parameter
     * overrides it.
     */
    protected String  refreshFalg = "F";
    
	@Override
	public void init(FilterConfig filterConfig) {
    	errorPage = StrUtil.doNull(filterConfig.getInitParameter("errorPage"),"/error.action");

    	// Lowercased so that a setting such as "EID" still matches the "eid" and "sso" comparisons
    	// in getLonginUrl.
    	defaultSso = StrUtil.doNull(filterConfig.getInitParameter("defaultSso"),"sso").toLowerCase();
    	// Runs before the JWT helper is created; subclasses may override it to read more keys.
    	initValue();
    	
		jwt = JwtUtil.newInstance();
		
		// An empty init parameter keeps the default "F".
		if(StrUtil.isNotNull(filterConfig.getInitParameter("refreshFalg"))) {
			this.refreshFalg = filterConfig.getInitParameter("refreshFalg");
		}
	}
	
	protected void initValue() {
		customLogin = ConfigUtil.getInstance().getValueByKey("custom_login");
		login_url = ConfigUtil.getInstance().findValueByKey("uct_server");
		cookieName = ConfigUtil.getInstance().findValueByKey("cookieName");
		login_pass = ConfigUtil.getInstance().findValueByKey("login.pass");
		reqUrl = ConfigUtil.getInstance().findValueByKey("req_url");
		reqType = ConfigUtil.getInstance().findValueByKey("req_type");
		checkIp = ConfigUtil.getInstance().findValueByKey("check_url");
		checkPort = ConfigUtil.getInstance().findValueByKey("check_port");
		isClearSession =ConfigUtil.getInstance().findValueByKey("is_clear_session");
		registryProtocol =ConfigUtil.getInstance().findValueByKey("registry_protocol");
		sysEname=ConfigUtil.getInstance().findValueByKey("sysEname");
	}
	
	/**
	 * 检测jk无认证
	 */
	protected boolean jkWhite(String servletPath) {
		// Prefix match against the shared whitelist: an entry "/api/open" matches both
		// "/api/open/list" and "/api/openX".
		List<String> whiteJK = PassportHelper.whiteJK;
		for(int i=0; i<whiteJK.size(); i++) {
			String wurl = whiteJK.get(i);
			if (servletPath.startsWith(wurl)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void destroy() {
	}
	
	/**
	 * 获取单点登录
	 * @param request
	 * @param response
	 * @param tokenId 
	 * @throws UnsupportedEncodingException 
	 */
	protected String getLonginUrl(HttpServletRequest request,HttpServletResponse response,String tokenId) throws UnsupportedEncodingException {
    	String loginUrl = "";
    	// A token containing "uni_" anywhere forces the eid flow whatever defaultSso says.
    	// Otherwise "sso" builds the sso URL, and any other value falls back to the local login
    	// page.
    	if((StrUtil.isNotNull(tokenId) && tokenId.indexOf("uni_") > -1) || "eid".equals(defaultSso)) {
    		// pkt is passed as "", so only the no-pkt branch of either builder runs from here.
    		loginUrl = doSsoFiltersForEid(request, response, tokenId, "");
    	} else if("sso".equals(defaultSso)) {
			loginUrl = doSsoFilters(request, response, tokenId, "");
		} else {
			// Without a real-server-name header this is only contextPath plus "/login.jsp", for
			// example "/app/login.jsp".
			loginUrl=StrUtil.doNull(request.getHeader("real-server-name"),"")+request.getContextPath()+StrUtil.doNull(customLogin,"/login.jsp");
		}
    	
    	return loginUrl;
	}
	
	/**
	 * 单点登录模块相关sso
	 * @param request
	 * @param response
	 * @param tokenId
	 * @param pkt
	 * @throws UnsupportedEncodingException 
	 */
	protected String doSsoFilters(HttpServletRequest request,HttpServletResponse response,String tokenId,String pkt) throws UnsupportedEncodingException {
		String path = request.getServletPath();
		String gotoURL = request.getParameter("go");
		//当域名为nginx地址时切换
		String csetUrl=StrUtil.doNull(request.getHeader("real-server-name"),request.getScheme() +"://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath());
		// An explicit "go" parameter wins; otherwise the user returns to the URL now being
		// requested.
		if (gotoURL == null){
			gotoURL = request.getRequestURL().toString();
		}
		
		String reqParams = "";
		// reqParams 支持传递参数
		if("T".equals(ConfigUtil.getInstance().findValueByKey("is_url_params"))) {
			reqParams = PassportHelper.getInstance().getReqParams(request, "go");
			reqParams = PassportHelper.getInstance().isNov(reqParams, reqParams, "?"+reqParams);
		}
		
		ArrayList<String> lst = new ArrayList<String>();
		String sha1Rtn = "";
		// This branch is for a known pkt with no tokenId: pkt is sent as tokenId and the signature
		// also covers pkt and the return address.
		if (StrUtil.isNull(tokenId) && StrUtil.isNotNull(pkt)) {
			StringBuffer tokenUrl = new StringBuffer();
			lst.add(login_url);
			lst.add(pkt);
			lst.add(gotoURL + reqParams );
			lst.add("apache");
			lst.add(csetUrl);
			// Sorting makes the SHA1 input depend only on the set of values, not on the order they
			// were added.
			Collections.sort(lst);
			sha1Rtn = PassportHelper.getInstance().SHA1(lst);
			
			log.info("login_url=" + login_url);
			
			if("T".equals(login_pass)) {
				tokenUrl.append(login_url);
				tokenUrl.append("?");
				tokenUrl.append("tokenId=" + pkt);
				tokenUrl.append("&go=" + URLEncoder.encode(gotoURL + reqParams, "UTF-8"));
				tokenUrl.append("&ptlang=" + sha1Rtn);
				tokenUrl.append("&cset=" + csetUrl);
			} else {
				tokenUrl.append(login_url);
			}
			// Clears the request's tokenId attribute before the redirect URL is handed back.
			request.removeAttribute("tokenId");
			return tokenUrl.toString();
		} else {
			String cset=csetUrl + "/cset";
			lst.add(login_url);
			lst.add(sysEname);
			lst.add(cset);
			// For a URI equal to servletPath + "/logout" (for example "/user/logout" when the
			// servlet path is "/user"), the signed value leaves out reqParams, though the go
			// parameter below still includes them.
			if(request.getRequestURI().equals(path + "/logout")) {
				lst.add(gotoURL);
			} else {
				lst.add(gotoURL + reqParams );
			}
			lst.add("apache");
			Collections.sort(lst);
			sha1Rtn = PassportHelper.getInstance().SHA1(lst);
			
			StringBuffer loginUrl=new StringBuffer();
			if("T".equals(login_pass)){
				loginUrl.append(login_url);
				loginUrl.append("?");
				loginUrl.append("_client="+sha1Rtn);
				loginUrl.append("&");
				loginUrl.append("sys="+sysEname);
				loginUrl.append("&");
				// cset and go are URL-encoded because they are full URLs; _client and sys go in as
				// they are.
				loginUrl.append("cset="+URLEncoder.encode(cset, "UTF-8"));
				loginUrl.append("&");
				loginUrl.append("go="+URLEncoder.encode(gotoURL+reqParams, "UTF-8"));
			}else{
				loginUrl.append(login_url);
			}
			return loginUrl.toString();
		}
	}
	
	/**
	 * 单点登录模块 获取Eid 配置逻辑
	 * @param request
	 * @param response
	 * @param tokenId
	 * @param pkt
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	protected String doSsoFiltersForEid(HttpServletRequest request,HttpServletResponse response,String tokenId,String pkt) throws UnsupportedEncodingException {
		String gotoURL = request.getParameter("go");
		if (gotoURL == null){
			gotoURL = request.getRequestURL().toString();
		}
		
		String reqParams = "";
		// reqParams 支持传递参数
		if("T".equals(ConfigUtil.getInstance().findValueByKey("is_url_params"))) {
			reqParams = PassportHelper.getInstance().getReqParams(request, "go,code");
			reqParams = PassportHelper.getInstance().isNov(reqParams, reqParams, "?"+reqParams);
		}
		
	    ArrayList<String> lst = new ArrayList<String>();
	    String  sha1Rtn = "";
		// The eid signature with a pkt covers only login_url and "apache"; the go value is not
		// signed.
		if (StrUtil.isNull(tokenId) && StrUtil.isNotNull(pkt)){
			StringBuffer tokenUrl = new StringBuffer();
			lst.add(login_url);
			lst.add("apache");
			Collections.sort(lst);
			sha1Rtn = PassportHelper.getInstance().SHA1(lst);
			
			log.info("login_url=" + login_url);
			
			if("T".equals(login_pass)){
	
				tokenUrl.append(login_url);
				tokenUrl.append("?_client=" + sha1Rtn);
				tokenUrl.append("&tokenId=" + pkt);
				tokenUrl.append("&clientid=" + sysEname);
				// Asks for an authorization code with the openid scope; the code later comes back
				// to getAccessToken.
				tokenUrl.append("&response_type=code");
				tokenUrl.append("&scope=openid");
				tokenUrl.append("&go=" + URLEncoder.encode(gotoURL + reqParams, "UTF-8"));
				
			}else {
				tokenUrl.append(login_url);
			}
			request.removeAttribute("tokenId");
			return tokenUrl.toString();
		}else{
			// Without a pkt, the signature covers login_url, sysEname and "apache".
			lst.add(login_url);
			lst.add(sysEname);
			lst.add("apache");
			Collections.sort(lst);
			sha1Rtn = PassportHelper.getInstance().SHA1(lst);
			
			StringBuffer loginUrl=new StringBuffer();
			if("T".equals(login_pass)){
			loginUrl.append(login_url);
			loginUrl.append("?_client="+sha1Rtn);
			loginUrl.append("&clientid="+sysEname);
			loginUrl.append("&response_type=code");
			loginUrl.append("&scope=openid");
			loginUrl.append("&go="+URLEncoder.encode(gotoURL+reqParams, "UTF-8"));
			}else{
				loginUrl.append(login_url);
			}
			return loginUrl.toString();
		}
	}
	
	/**
	 * 获取token 信息
	 * @param code
	 * @param req
	 * @param resp
	 * @return tokenId
	 */
	protected String getAccessToken(String code,HttpServletRequest req,HttpServletResponse resp) {
		String tokenId = "";
		try {
			// Reloads the server address if init has not filled it.
			if (StrUtil.isNull(login_url)) {
				login_url = ConfigUtil.getInstance().findValueByKey("uct_server");
			}
			
			String clientEname = ConfigUtil.getInstance().findValueByKey("sysEname"); 
			String url = login_url + "passport/outside/access_token";
			NameValuePair[] parasInput = {
					new BasicNameValuePair("code", code),
					new BasicNameValuePair("clientid", clientEname),
					new BasicNameValuePair("grant_type","authorization_code")};
			String jsonStr = "";
			log.info("url=" + url);
			
			// The URL's scheme picks the https or plain http client; both send a GET with the
			// three parameters.
			if(url.startsWith("https:")) {
	    		jsonStr = PostHttps.newInstance().getHttpsForStl(url, parasInput, "GET");
			} else {
				jsonStr = PostHttps.newInstance().getHttp(url, parasInput, "GET");
			}
			
			log.info("getAccessToken response received");
			// An empty reply means failure, reported as "".
			if(StrUtil.isNull(jsonStr)) {
				return "";
			}
			
			JSONObject json = JSONObject.fromObject(jsonStr);
			// Only a state equal to the string "200" counts as success; any other state just logs
			// msg.
			if("200".equals(json.get("state"))) {
				String idToken = json.getString("id_token");
				Claims claims = JwtUtil.newInstance().uniParseJWT(idToken);
				if(null == claims) {
					return "";
				}
				String aud = claims.getAudience();
				// Substring test: the token is rejected unless its audience text contains this
				// client's name.
				if(!aud.contains(clientEname)){
					return "";
				}
				JSONObject ujson = JSONObject.fromObject(claims.get("u_info"));
				String userEname = ujson.getString("userEname");
				
				// The "uni_" prefix marks the ticket as eid-issued, which getLonginUrl and
				// auditTokenAndSso both check for.
				LoginUser loginUser = PBOSSOTools.getLoginUserFromUserCenter(userEname, "uni_"+code);
				
				HttpSession session = req.getSession();
				session.setAttribute("loginUser", loginUser);
				session.setAttribute("id_token", idToken);
				session.setAttribute("access_token", claims.get("u_info"));
				session.setAttribute("token_code", code);
				
				Cookie ticket = new Cookie(cookieName, "uni_"+code);
				ticket.setPath("/");
				// A max age of -1 makes a browser-session cookie that is not stored on disk.
				ticket.setMaxAge(-1);
				resp.addCookie(ticket);
				
				Cookie ucssoCKey = new Cookie("_uc.sso", loginUser.getUserId());
				ucssoCKey.setPath("/");
				ucssoCKey.setMaxAge(-1);
				resp.addCookie(ucssoCKey);
				
				// Assigned only after the session and cookies are set, so any exception before
				// this point leaves the result "".
				tokenId = "uni_"+code;
			} else {
				log.info(String.valueOf(json.get("msg")));
			}
			
		} catch (Exception e) {
			// Every failure, from HTTP, JSON or JWT, is logged and ends in "".
			log.error(e.getMessage());
		}
		
		return tokenId;
	}
	
	/**
	 * Returns true when the ticket is usable. Eid tickets are checked from the JWT in the session
	 * (audience and expiry); other tickets are looked up by PassportHelper, and a hit also
	 * rewrites both cookies.
	 */
	protected boolean auditTokenAndSso(String tokenId,HttpServletRequest req,HttpServletResponse resp) {
		if(StrUtil.isNull(tokenId)) {
			return false;
		}
		// Only the text before the first "|" is used: "abc|xyz" becomes "abc".
		String[] ss = tokenId.split("\\|");
		tokenId = ss[0];
		
		if(tokenId.indexOf("uni_") > -1) {
			String accessToken = String.valueOf(req.getSession().getAttribute("id_token"));
			if(StrUtil.isNull(accessToken)) {
				// The code is the ticket without its prefix ("uni_ab12" gives "ab12"); on success
				// the exchange stores id_token in the session for the next read.
				getAccessToken(tokenId.replace("uni_", ""), req, resp);
				accessToken = String.valueOf(req.getSession().getAttribute("id_token"));
			}
			if(StrUtil.isNull(accessToken)) {
				return false;
			}
			log.info("auditTokenAndSso");
			Claims claims = JwtUtil.newInstance().uniParseJWT(accessToken);
			if(null == claims) {
				return false;
			}
			String aud = claims.getAudience();
			if(!aud.contains(sysEname)){
				return false;
			}
			
			// exp is in epoch seconds, so the clock is divided down to seconds. With exp 1000 and
			// now 1001 the token is refused; with now equal to 1000 it still passes.
			long expiresOut = Long.valueOf(String.valueOf(claims.get("exp")));
			long nowTime = System.currentTimeMillis() / 1000;
			if(nowTime > expiresOut) {
				return false;
			}
			
			return true;
		}
		
		// Non-eid tickets go through PassportHelper; a null result means the ticket is not
		// recognised.
		Token token = PassportHelper.getToken(tokenId);
		if (token != null) {
			Cookie ticket = new Cookie(cookieName, tokenId);
			ticket.setPath("/");
			ticket.setMaxAge(-1);
			resp.addCookie(ticket);
			
			Cookie ucssoCKey = new Cookie("_uc.sso", token.getUserId());
			ucssoCKey.setPath("/");
			ucssoCKey.setMaxAge(-1);
			resp.addCookie(ucssoCKey);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 统一调用TOKEN 验证 接口
	 * @param tokenId TOKEN 编码
	 * @param ip ip地址
	 * @param methodKey rpc 绑定KEY
	 * @return
	 */
	protected ResultEntity checkToken(String tokenId,String ip,String methodKey,String userEname) {
		ResultEntity entity = null;
		// With req_type "https", a GET goes to req_url and the reply is parsed as XML into
		// ResultEntity. Otherwise the same parameters go to the "ssoService" RPC under methodKey,
		// also in XML.
		if("https".equalsIgnoreCase(ConfigUtil.getInstance().findValueByKey("req_type"))){
			String httpsUrl= ConfigUtil.getInstance().findValueByKey("req_url");
			String jsonStr = "";
			NameValuePair[] parasInput = {new BasicNameValuePair("sysAccreditip", ip),
					new BasicNameValuePair("tokenId", tokenId),
					new BasicNameValuePair("sysEname", sysEname),
					new BasicNameValuePair("userEname", userEname),
					new BasicNameValuePair("refresh", refreshFalg)
					};
			jsonStr= PostHttps.newInstance().getHttpsForStl(httpsUrl, parasInput, "GET");
			entity = LoadRpcService.service().xmlToBean(jsonStr, ResultEntity.class);
		}else{
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("sysAccreditip",ip);
			param.put("tokenId",tokenId);
			param.put("sysEname",sysEname);
			param.put("userEname", userEname);
			param.put("refresh", refreshFalg);
			entity = LoadRpcService.service().doService("ssoService", methodKey, "xml",param,null);
		}
		return entity;
	}
	
	/**
	 * setCookie
	 * @param req
	 * @param resp
	 */
	protected void setCookie(HttpServletRequest req,HttpServletResponse resp) {
		// Handles the return from the login server, which brings ticket, ucsso and go as request
		// parameters.
		String token = req.getParameter("ticket");
		String ucsso = req.getParameter("ucsso");
		String gotoURL = req.getParameter("go");
		
	    // With no go parameter nothing is written and no redirect is sent.
	    if(StrUtil.isNotNull(gotoURL)) {
	    	// "|" stands in for "&" inside go: "a?x=1|y=2" becomes "a?x=1&y=2".
	    	gotoURL = gotoURL.replaceAll("\\|", "&");
		    try {
		    	// Cookies are written only when both values are present and go does not contain
		    	// token_code.
		    	if(gotoURL.indexOf("token_code") == -1 && StrUtil.isNotNull(token) && StrUtil.isNotNull(ucsso)) {
	    			Cookie ticket = new Cookie(cookieName, token);
	    			ticket.setPath("/");
	    			ticket.setMaxAge(-1);
	    			Cookie ucssoCKey = new Cookie("_uc.sso", ucsso);
	    			ucssoCKey.setPath("/");
	    			ucssoCKey.setMaxAge(-1);
	    			resp.addCookie(ticket);
	    			resp.addCookie(ucssoCKey);
	    			
	    			// Removes the tokenId pair from the return URL: "p?tokenId=T1&a=1" becomes
	    			// "p?a=1", and "p?a=1&tokenId=T1" also becomes "p?a=1".
	    			if(gotoURL.indexOf("?tokenId=") != -1){
	    				gotoURL = gotoURL.replace("tokenId="+token+"&","");
	    			} else {
	    				gotoURL = gotoURL.replace("&tokenId="+token,"");
	    			}
		    	}
		    	// 只回跳站内地址
		    	resp.sendRedirect(PassportHelper.getInstance().getSafeGoUrl(req, gotoURL, req.getContextPath() + "/"));
			} catch (IOException e) {
				// A failed redirect is only printed; the response is left as it is.
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * 获取服务类型注册信息
	 * @return
	 */
	private InterfaceRegister getInterfaceRegister() {
		InterfaceRegister register = new InterfaceRegister();
		// The call type comes from configuration alone: req_type and check_url choose the branch.
		String type = ConfigUtil.getInstance().findValueByKey("req_type");
		String ip= ConfigUtil.getInstance().findValueByKey("check_url");
		
		if ( "https".equalsIgnoreCase(type)) {
			String ssoPath = ConfigUtil.getInstance().findValueByKey("req_url");
			register.setAddress(ssoPath);
			register.setCallType("https");
		} else if("socket".equals(type) || StrUtil.isNotNull(ip)){
			String port= ConfigUtil.getInstance().findValueByKey("check_port");
			register.setAddress(ip);
			register.setPort(port);
			register.setCallType("socket");
		} else {
			// Plain http uses req_url, the same address as the https case.
			String ssoPath = ConfigUtil.getInstance().findValueByKey("req_url");
			register.setAddress(ssoPath);
			register.setCallType("http");
		}
		
		return register;
	}
	
}
