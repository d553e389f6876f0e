/*
 * Guards every request behind a single sign-on server: static files pass straight through, and all
 * other requests are checked against a token cookie, a whitelist or a callback path. doFilter
 * builds a login URL signed with a digest, then sends the request down one branch: relay a
 * passed-in tokenId, log out, handle the cset callback, validate the cookie, or fall back to the
 * whitelist or a redirect. Logout and validation call the sign-on service through socketSend,
 * httpSend or httpsSend, chosen by reqType; each one sends the XML from toRequestXml. The service
 * answers in JSON with result, entity and message fields. Configuration fields are set by
 * initValue in init and again whenever the config file has changed, and whiteMap is refilled on
 * each non-static request.
 */
package com.norvevo.uct.common.filter;

import com.norvevo.jwt.PostHttps;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.common.XmlWhiteUtils;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统一登录客户端过滤器
 */
public class SsoClientFilter implements Filter {
	
	private static final Logger log = LoggerFactory.getLogger(SsoClientFilter.class);
	// 后缀匹配
	private static final String SUFFIX="js,css,png,jpg,gif,bmp,swf,fla,ico";
	// 登录地址
	private String login_url = "";
	// cookie 名称
	private String cookieName = "";
	// 系统编码
	private String sysEname = "";
	// 是否校验登录
	private String login_pass = "";
	// 统一登录地址
	private String reqUrl = "";
	// 统一登录请求方式
	private String reqType = "";
	//掉统一登录IP
	private String checkIp = "";
	//掉统一登录Port
	private String checkPort = "";
	//白名单路径
	private String whiteUrl = "";
	// 清除session
	private String isClearSession  = "";
	// 网站编号
	private String sysCode = "";
	// 白名单
	private Map<String, ArrayList<String>> whiteMap = new HashMap<String,ArrayList<String>>();
	
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
				// The casts assume an HTTP container; a plain ServletRequest would throw
				// ClassCastException here.
				HttpServletRequest req = (HttpServletRequest) request;
				HttpServletResponse resp = (HttpServletResponse) response;
				// Encoding and no-cache headers are set before any branch, so passthroughs,
				// redirects and forwards all carry them.
				resp.setCharacterEncoding("UTF-8");
				// 强制服务器不使用缓存
				resp.setDateHeader("expires", 0);
				// 浏览器不使用缓存
				resp.setHeader("Cache-Control", "no-cache");
				// 浏览器不使用缓存
				resp.setHeader("pragma", "no-cache");
				// 转码
				req.setCharacterEncoding("UTF-8");
				// 项目路径
				String path_ = req.getContextPath();
				// 基本路径
				String basePath_ = req.getScheme() + "://"
						+ req.getServerName() + ":" + req.getServerPort() + path_ + "/";
				req.getSession().setAttribute("outUrl", basePath_);
				// 请求路径
				String uri = req.getRequestURI();
				//请求后缀
				String suffix = PassportHelper.getInstance().parseUrlSuffix(uri);
				// Lowercasing lets "LOGO.PNG" match the "png" entry.
				suffix = suffix.toLowerCase();
				// Wrapping both the list and the suffix in commas matches whole entries only:
				// "css" becomes ",css," and is found, while "ss" becomes ",ss," and is not.
				// Matching files skip every token check.
				if(StrUtil.isNotNull(suffix) && (","+SUFFIX+",").contains(","+suffix+",")){
					chain.doFilter(req, resp);
				}else{
					// 解析白名单
					XmlWhiteUtils.getInstance().deWhiteXml(whiteMap,sysCode);
					// 是否有tokenId
					String tokenCookie = PassportHelper.getInstance().getTokenId(req);
					// 获取项目路径
					String path = req.getContextPath();
					// 回跳路径
					String gotoURL = request.getParameter("go");
			    	String csetUrl = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+path;
					// 第一次请求地址
					if (gotoURL == null) gotoURL = req.getRequestURL().toString();
					//不带回跳url集合
					ArrayList<String> lst = new ArrayList<String>();
					// 回跳url是否带参数
			    	String reqParams = "";
					// reqParams stays empty unless is_url_params is "T". In that case it comes
					// from getReqParams with "go" passed in, then goes through isNov, and it is
					// appended to gotoURL wherever go is built below.
					if("T".equals(ConfigUtil.getInstance().findValueByKey("is_url_params"))){
						reqParams = PassportHelper.getInstance().getReqParams(req,"go");
						reqParams = PassportHelper.getInstance().isNov(reqParams, reqParams, "?"+reqParams);
					}
					//校验是否重新加载配置文件
					if(ConfigUtil.getInstance().checkFileUpdate("")){
						// Reloading here, before login_url, sysEname and login_pass are read
						// below, makes an edited config apply to this same request. The whitelist
						// was already parsed above.
						initValue();
					}
					// 带过来的tokenId
					String pkt = req.getParameter("tokenId");
					// 本地是否有tokenId cookie、且带过来的有tokenId
					if(StrUtil.isNull(tokenCookie) && !StrUtil.isNull(pkt)){
						// A tokenId parameter arrived but there is no local token cookie, so the
						// request is relayed to the login server.
						StringBuffer tokenUrl = new StringBuffer();
						lst.add(login_url);
						lst.add(pkt);
						lst.add(gotoURL+reqParams);
						lst.add("apache");
						lst.add(csetUrl);
						// Sorting makes the digest depend only on the five values, not on the
						// order they were added.
						Collections.sort(lst);
						String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
						// When login_pass is not "T", the redirect goes to the bare login_url with
						// no parameters.
						if("T".equals(login_pass)){
							tokenUrl.append(login_url);
							tokenUrl.append("?");
							tokenUrl.append("ptlang="+sha1Rtn);
							tokenUrl.append("&");
							tokenUrl.append("tokenId="+pkt);
							tokenUrl.append("&");
							// go is URL-encoded because it can carry its own query string; cset is
							// appended as it is.
							tokenUrl.append("go="+URLEncoder.encode(gotoURL+reqParams,"UTF-8"));
							tokenUrl.append("&");
							tokenUrl.append("cset="+csetUrl);
						}else{
							tokenUrl.append(login_url);
							// 登录地址拼接
						}
						req.removeAttribute("tokenId");
						// This branch ends with the redirect; the chain is never called.
						resp.sendRedirect(tokenUrl.toString());
					}else{
						String cset = csetUrl+"/cset";
						lst.add(login_url);
						lst.add(sysEname);
						lst.add(cset);
						// For /logout, the digest covers gotoURL without reqParams.
						if (req.getRequestURI().equals(path+"/logout")) {
							lst.add(gotoURL);
						}else{
							lst.add(gotoURL+reqParams);
						}
						lst.add("apache");
						Collections.sort(lst);
						// The digest covers the sorted login_url, sysEname, cset, go value and
						// "apache", and is sent as _client.
						String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
						StringBuffer loginUrl = new StringBuffer();
						// 是否需要检测
						if("T".equals(login_pass)){
							loginUrl.append(login_url);
							loginUrl.append("?");
							loginUrl.append("_client="+sha1Rtn);
							loginUrl.append("&");
							loginUrl.append("sys="+sysEname);
							loginUrl.append("&");
							// cset is a full URL nested in a query value, so it is encoded.
							loginUrl.append("cset="+URLEncoder.encode(cset,"UTF-8"));
							loginUrl.append("&");
							loginUrl.append("go="+URLEncoder.encode(gotoURL+reqParams,"UTF-8"));
						}else{
							loginUrl.append(login_url);
							// 登录地址拼接
						}
						//注销
						if (req.getRequestURI().equals(path+"/logout")) {
							doLogout(req,resp,chain,tokenCookie,loginUrl.toString());
						}else if(req.getRequestURI().equals(path+ "/cset")){
							// cset回调
							setCookie(req,resp);
						}else if(!StrUtil.isNull(tokenCookie)){
							// 存在tokenId
							authCookie(req,resp,chain, tokenCookie,loginUrl.toString());
						}else{
							// 不存在
							boolean mark = whitePathFiter(uri,req);//白名单移除
							if(mark){
								// 白名单放行
								chain.doFilter(req, resp);
							}else{
								resp.sendRedirect(loginUrl.toString());
							}
						}
					}
				}
	}
	
	/**
	 * 过滤页面请求路径白名单
	 * @param uri
	 * @param req
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean whitePathFiter(String uri,HttpServletRequest req){
		  //放开访问的地址设置（只对目录进行操作，begin）
		  String path=req.getServletPath();//当前请求除去host:port和项目名的路径(如/test3/2051/2051.0001.page);
		  // mark is never set to true; every match returns at once, so reaching the end means
		  // nothing matched.
		  boolean mark=false;
		  //放开访问的文件路径（不带访问权限）
		  String whiteUrl = this.whiteUrl;
		  //开始根据文件系统移除白名单中的文件
		  if(StrUtil.isNotNull(whiteUrl)){
			   // Comma-separated prefixes are tested against the servlet path, and blank entries
			   // are skipped. For example, "/static" admits "/static/a.js".
			   String[] wus=whiteUrl.split(",");
			   for(int i=0;i<wus.length;i++){
			    String wurl=wus[i];
			   if(StrUtil.isNotNull(wurl)){
			    if(path.startsWith(wurl)){//如果前台当前请求的文件路径中包含了配置的放开访问的文件路径，那么会放开拦截的权限；否则会拦截。
			     return true;
			    }
			   }
			  }
		  }
		// deWhiteXml in doFilter fills whiteMap: "whiteUrl" holds exact paths and "whiteParadigm"
		// holds prefix patterns.
		ArrayList<String> whiteUrl2 = whiteMap.get("whiteUrl");
		ArrayList<String> whiteParadigm = whiteMap.get("whiteParadigm");
		String ctx = req.getContextPath();//用ServletPath:会返回如/action/*，但用getContextPath()没有写/action/*的方法
		// Strips the context path so "/app/login.do" with ctx "/app" becomes "/login.do", the form
		// the entries are compared in.
		uri = uri.substring(ctx.length());
		if(whiteUrl2.contains(uri)){
			return true;
		}else{
			int wp = whiteParadigm.size();
			// A uri of "/" or "" never matches a pattern.
			if(uri.length()>1){
				for(int i=0;i<wp;i++){
					if((whiteParadigm.get(i)).contains("*")){
						String wdir = whiteParadigm.get(i).replace("*", "");
						int s = uri.indexOf(wdir);
						if(s==0){
							return true;
						}
					}else if(!"".equals(whiteParadigm.get(i))){
						int s = uri.indexOf(whiteParadigm.get(i));
						if(s==0){
							return true;
						}
					}
				 }
			}
		}
		return mark;
	}
	
	/**
	 * 注销
	 * @param req
	 * @param resp
	 * @param chain
	 * @param tokenCookie
	 * @param loginUrl
	 */
	private void doLogout(HttpServletRequest req, HttpServletResponse resp, FilterChain chain, String tokenCookie,String loginUrl) throws IOException, ServletException {
		try{
			// The user name comes from the "_uc.sso" cookie written by setCookie, or else from the
			// session "message" that authCookie stores.
			String userEname = PassportHelper.getInstance().getCurrCookie(req, "_uc.sso");
			if(StrUtil.isNull(userEname)){
				userEname = (String)req.getSession().getAttribute("message");
			}
			String str = "";
			// Any reqType other than socket, http or https leaves str empty, which leads to the
			// ServletException below.
			if("socket".equals(reqType)){
				//访问掉统一登录服务socket
				str = socketSend(tokenCookie, req.getLocalAddr(), "logout",userEname);
			}else if("http".equals(reqType)){
				str = httpSend(tokenCookie, req.getLocalAddr(), "logout",userEname);
			}else if("https".equals(reqType)){
				str = httpsSend(tokenCookie, req.getLocalAddr(), "logout",userEname);
			}
			if(!StrUtil.isNull(str)){
				JSONObject result = new JSONObject(str);
				if (result.getBoolean("result")) {
					String entity = result.getString("entity");
					// "T" and "N" are handled the same way. Any other entity with result true gets
					// no response from this method.
					if("T".equals(entity)){
						clearCookie(req,resp,"/");
						resp.sendRedirect(loginUrl);
					}
					if("N".equals(entity)){
						clearCookie(req,resp,"/");
						resp.sendRedirect(loginUrl);
					}
				}else{
					resp.sendRedirect(loginUrl);
					log.info("passport msg:[{}]","与统一登录系统通讯失败,操作[证书认证]失败");
				}
			}else{
				log.info("passport msg:[{}]","与统一登录系统通讯失败");
				// An empty reply, such as a failed socket or a non-200 HTTP status, becomes an
				// exception rather than a redirect.
				throw new ServletException("与统一登录系统通讯失败");
			}
		}catch(JSONException e) {
			// Malformed JSON or a missing field surfaces as a ServletException.
			throw new ServletException(e);
		}
	}
	
	/**
	 * cookie 认证
	 * @param req
	 * @param resp
	 * @param chain
	 * @param tokenCookie
	 * @param loginUrl
	 */
	private void authCookie(HttpServletRequest req, HttpServletResponse resp, FilterChain chain, String tokenCookie, String loginUrl) throws IOException, ServletException {
		try {
			String jsonStr = "";
			//访问掉统一登录服务socket
			if("socket".equals(reqType)){
				// checkToken is sent with an empty user name.
				jsonStr = socketSend(tokenCookie,req.getLocalAddr(),"checkToken","");
 			}else if("http".equals(reqType)){
 				jsonStr = httpSend(tokenCookie,req.getLocalAddr(),"checkToken","");
			}else if("https".equals(reqType)){
				jsonStr = httpsSend(tokenCookie,req.getLocalAddr(),"checkToken","");
			}
			if(!StrUtil.isNull(jsonStr)){
				JSONObject result = new JSONObject(jsonStr);
				if(result.getBoolean("result")){
					String entity = result.getString("entity");
					String message = result.getString("message");
					// Stored so that doLogout can fall back to it as the user name.
					req.getSession().setAttribute("message", message);
					// The token counts as valid when the service echoes it back as entity,
					// ignoring case. "O" clears cookies and forwards to the 403 page, and any
					// other value clears cookies and redirects to login.
					if(tokenCookie.equalsIgnoreCase(entity)){//check_token
						chain.doFilter(req, resp);
					}else if("O".equalsIgnoreCase(entity)){
						clearCookie(req,resp,"/");
						log.info("passport msg:[{}]","/common/403.jsp跳转,请检查是否存在此页面");
						req.getRequestDispatcher("/common/403.jsp").forward(req, resp);
					}else{
						clearCookie(req,resp,"/");
						resp.sendRedirect(loginUrl);
					}
				}else{
					resp.sendRedirect(loginUrl);
					log.info("passport msg:[{}]","与统一登录系统通讯失败,操作[证书认证]失败");
				}
			}else{
				log.info("passport msg:[{}]","与统一登录系统通讯失败");
				throw new ServletException("与统一登录系统通讯失败");
			}
		} catch (JSONException e) {
			throw new ServletException(e);
		}
	}
	
	/**
	 * 回调cset
	 * @param req
	 * @param resp
	 */
	private void setCookie(HttpServletRequest req, HttpServletResponse resp) {
		// The sign-on server calls back with ticket, ucsso and go. ticket goes into the cookie
		// named cookieName and ucsso into "_uc.sso".
		String token =req.getParameter("ticket");
		String ucsso =req.getParameter("ucsso");
		String gotoURL = req.getParameter("go");
		// cookie 认证
		Cookie ticket = new Cookie(cookieName, token);
		ticket.setPath("/");
		// maxAge -1 makes both cookies last for the browser session; path "/" is the same path
		// clearCookie expires them with.
		ticket.setMaxAge(-1);
		Cookie ucsso_cKey = new Cookie("_uc.sso", ucsso);
		ucsso_cKey.setPath("/");
		ucsso_cKey.setMaxAge(-1);
		try {
			resp.addCookie(ticket);
			resp.addCookie(ucsso_cKey);
			// Without go, the cookies are set but no redirect is sent.
			if(StrUtil.isNotNull(gotoURL)){
				// "|" stands in for "&" in go. For token abc, "/app/x?tokenId=abc|a=1" becomes
				// "/app/x?tokenId=abc&a=1" and then "/app/x?a=1". "/app/x?a=1|tokenId=abc" loses
				// "&tokenId=abc" instead.
				gotoURL = gotoURL.replaceAll("\\|", "&");
				if(gotoURL.indexOf("?tokenId=")!=-1){
					gotoURL = gotoURL.replace("tokenId="+token+"&", "");
				}else{
					gotoURL = gotoURL.replace("&tokenId="+token, "");
				}
				// 只回跳站内地址
				resp.sendRedirect(PassportHelper.getInstance().getSafeGoUrl(req, gotoURL, req.getContextPath()+"/"));
			}
		} catch (IOException e) {
			// A failed redirect is only printed; the filter returns normally.
			e.printStackTrace();
		}
	}
	
	/**
	 * HTTP协议回调
	 * @param tokenCookie
	 * @param ip
	 * @param type
	 * @param userEname
	 */
	private String httpSend(String tokenCookie,String ip,String type,String userEname){
		String rtn="";
		// The http transport is a GET that goes through checkTokenGet.
		rtn = checkTokenGet(tokenCookie,ip,type,userEname);
		return rtn;
	}
	
    /**
     *  HTTPS方式请求
     * @param tokenCookie
     * @param ip
     * @param type
     * @param userEname
     */
    private String httpsSend(String tokenCookie,String ip,String type,String userEname){
    	String rtn = "";
    	// Posts two form values, ParamType=json and params holding the XML, to reqUrl.
    	NameValuePair[] nameValuePairs = new NameValuePair[2];
	 	nameValuePairs[0] = new BasicNameValuePair("ParamType","json");
	 	nameValuePairs[1] = new BasicNameValuePair("params", toRequestXml(tokenCookie,type,ip,userEname));
	 	rtn = PostHttps.newInstance().getHttpsForStl(reqUrl, nameValuePairs, "POST");
    	return rtn;
	}
    /**
     * socket 通讯
     * @param tokenCookie
     */
	private String socketSend(String tokenCookie,String localIp,String type,String userEname){
		Socket sock = null;
		String rtnMsg = "";
		try{
	    	// A non-numeric check_port throws NumberFormatException, which the IOException handler
	    	// does not catch.
	    	int port =Integer.parseInt(checkPort); 
			// 连接服务器
			sock = new Socket(checkIp,port);
			// receiveMsg reads until the peer closes, so this 60-second read timeout bounds the
			// wait.
			sock.setSoTimeout(60000);  
			// 发送统一认证xml
			String strMsg = toRequestXml(tokenCookie,type,localIp,userEname);
			log.info("send msg type:[{}]",type);
			// The request is sent as GBK bytes; receiveMsg decodes the reply as UTF-8.
			byte[] sndMsg = strMsg.getBytes("GBK");
			sock.getOutputStream().write(sndMsg);
			sock.getOutputStream().flush();
			// 接收返回值
			rtnMsg = receiveMsg(sock);
			log.info("receive msg length:[{}]",rtnMsg.length());
 			//去除4位头文件(2位文件编号+2位文件长度)
			rtnMsg = rtnMsg.length() < 4 ? "" : rtnMsg.substring(4, rtnMsg.length());
  			log.info("use receive msg length:[{}]",rtnMsg.length());
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
			// Closes the socket on success and on failure alike.
			IOUtils.closeQuietly(sock);// 关闭socket
		}
		return rtnMsg;
	}
    
    /**
	 * 清除cookie
	 * @param request
	 * @param response
	 */
	private void clearCookie(HttpServletRequest request,HttpServletResponse response, String path) {
		Cookie[] cookies = request.getCookies();
		log.info("msg:[{}]","开始执行清空cookie操作!");
		try{
			 // Every cookie the request carries, not only the sign-on ones, is re-added with a
			 // null value, maxAge 0 and the given path. The path has to match the one the cookie
			 // was set with to expire it.
			 for (int i = 0; i < cookies.length; i++) {
				log.info("key:[{}]",cookies[i].getName());
			   	Cookie cookie = new Cookie(cookies[i].getName(), null);     
			   	cookie.setMaxAge(0);     
			  	cookie.setPath(path);//根据你创建cookie的路径进行填写         
			  	response.addCookie(cookie);     
			 }     
		}catch(Exception ex){
			log.info("msg:[{}]","清空Cookies发生异常!");
			ex.printStackTrace();    
		}
		// Attribute names are copied first, so removing attributes does not disturb the
		// enumeration being walked. The session itself stays alive.
		if("1".equals(isClearSession)){//清除session
			@SuppressWarnings("rawtypes")
			ArrayList lst = new ArrayList();
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Enumeration enumer = request.getSession().getAttributeNames();
			while(enumer.hasMoreElements()) {
				lst.add(enumer.nextElement());
			}
			for(int i=0;i<lst.size();i++){
				request.getSession().removeAttribute(lst.get(i).toString());
			}
			log.info("passport msg:[{}]","clear session is over!");
		}
	}
	
	/**
	 * 拼接xml，校验TokenId规格
	 * @param strTokenId
	 * @param type
	 * @param localIp
	 * @param userEname
	 * @return
	 */
	private String toRequestXml(String strTokenId,String type,String localIp,String userEname){
		// Builds xml-body with a Head (Version 1.0, MethodCode set to type, BeanId ssoService,
		// ParamType json) and a Body (sysEname, userEname, sysAccreditip set to the local IP,
		// tokenId). All three transports send this text.
		String xml = "";
		Document doc = new Document();
	   	Element root = new Element("xml-body");

	   	Element head = new Element("Head"); 
	   	Element body = new Element("Body");
		Element version = new Element("Version");  
		version.setText("1.0");
	   	Element methodCode = new Element("MethodCode");  
	   	methodCode.setText(type);
	   	Element beanId = new Element("BeanId");  
	   	beanId.setText("ssoService");
	   	Element paramType = new Element("ParamType");  
	   	paramType.setText("json");
	   	
	   	head.addContent(version);
	   	head.addContent(methodCode);
	   	head.addContent(beanId);
	   	head.addContent(paramType);
	    
	   	Element sysName = new Element("sysEname");
	   	sysName.setText(sysEname);
	   	Element sysAccreditip = new Element("sysAccreditip");
	   	sysAccreditip.setText(localIp);
	   	Element tokenId = new Element("tokenId");
	   	tokenId.setText(strTokenId);
	   	Element uEname = new Element("userEname");
	   	uEname.setText(userEname);

	   	body.addContent(sysName);
	   	body.addContent(uEname);
	   	body.addContent(sysAccreditip);
	   	body.addContent(tokenId);
	   	
	   	root.addContent(head);
	   	root.addContent(body);

	   	doc.addContent(root);
		// 创建输出流
	   	XMLOutputter outputter = null;
       	// Raw format with a four-space indent; the output string declares UTF-8.
       	Format format = Format.getRawFormat();
		format.setEncoding("UTF-8");
		format.setIndent("    ");
		outputter = new XMLOutputter(format);
		xml = outputter.outputString(doc);
		return xml;
	}
	
	/**
	 * 接受返回的字符串
	 * @param sock
	 * @return
	 */
	private String receiveMsg(Socket sock) {
		StringBuffer rtnMsgc = new  StringBuffer();
	    BufferedReader rd = null;
		String rtnMsg = "";
		try {
		    rd = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
			String str;
			// Lines are joined with no separator until end of stream.
			while ((str = rd.readLine()) != null) {
				rtnMsgc.append(str);
				}
			rtnMsg = rtnMsgc.toString();
		} catch (IOException e1) {
		    e1.printStackTrace();
		} finally {
			IOUtils.closeQuietly(rd);// 关闭输入流
		}
		return rtnMsg;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		//初始化
		sysCode = filterConfig.getInitParameter("sysCode");
		// sysCode is set only here, not in initValue, so a config reload leaves it unchanged;
		// doFilter uses it when parsing the whitelist.
		initValue();
	}
	
	/**
	 * 初始化属性
	 */
	private void initValue(){
		// 登录地址
		login_url = ConfigUtil.getInstance().getValueByKey("uct_server");
		// cookie name
		cookieName = ConfigUtil.getInstance().findValueByKey("cookieName");
		sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
		// 是否检测
		login_pass = ConfigUtil.getInstance().findValueByKey("login.pass");
		// 统一登录地址
		reqUrl = ConfigUtil.getInstance().findValueByKey("req_url");
		// 统一登录方式
		reqType = ConfigUtil.getInstance().findValueByKey("req_type");
		//访问掉统一登录地址
		checkIp = ConfigUtil.getInstance().findValueByKey("check_url");
		// check_url supplies the socket host and check_port its port, both kept as strings.
		checkPort = ConfigUtil.getInstance().findValueByKey("check_port");
		isClearSession = ConfigUtil.getInstance().findValueByKey("is_clear_session");
	}
	
	/**
	 * [功能描述]：GET方式
	 */
	public String checkTokenGet(String tokenCookie,String ip,String type,String userEname){
		GetMethod getMethod = null;
		String rtn = "";
		try {
 			getMethod = new GetMethod(reqUrl);
			// commons-httpclient encodes these values into the query string, so the XML travels as
			// one params value.
			getMethod.setQueryString(new org.apache.commons.httpclient.NameValuePair[] {
					new org.apache.commons.httpclient.NameValuePair("ParamType", "json"),
					new org.apache.commons.httpclient.NameValuePair("params", toRequestXml(tokenCookie,type,ip,userEname)) });
			HttpClient httpClient = new HttpClient();
			int status = httpClient.executeMethod(getMethod);
			// Only a 200 returns a body; other statuses are logged and return "".
			if (HttpStatus.SC_OK == status) {
				rtn = InputStreamToString(getMethod.getResponseBodyAsStream());
			} else {
				log.info("msg:[{}],[{}]","请求失败!",status);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the connection whether or not the call succeeded.
			if (null != getMethod)
				getMethod.releaseConnection();
		}
		return rtn;
	}
	
	/**
	 * 流文件转成字符串
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private static String InputStreamToString(InputStream is)
			throws IOException {
		BufferedReader reader = null;
		StringBuffer responseText = new StringBuffer();
		String readerText = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			readerText = reader.readLine();
			while (readerText != null) {
				responseText.append(readerText);
				// Each line is followed by the platform separator, so the text ends with one; the
				// JSON parser skips the trailing whitespace.
				responseText.append(System.getProperty("line.separator"));
				readerText = reader.readLine();
			}
		} catch (IOException e) {
			// Read errors are printed and whatever text was read so far is returned.
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(reader);
		}
		return responseText.toString();
	}
}
