/*
 * Runs as a servlet filter that screens every request and loads the logged-in user. Paths
 * containing certain static-style segments pass straight through. Other requests may have an
 * encrypted authorization record checked when authFlag is T, then have parameters, query string
 * and Referer screened against a deny list and an HTML-tag pattern when the security switch is on.
 * /api/ paths then continue, /doService paths need LicenseValidate to report effective, and all
 * others get a user resolved from the passport token and put in the session. init must run first:
 * it fills otherCache, prop and propertiesPath, which the later steps read and setProperty writes
 * back to cache-conf.properties.
 */
package com.norvevo.uct.common.filter;

import com.alibaba.fastjson.JSON;
import com.norvevo.api.api.IBaseLoginUser;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.AesClientUtil;
import com.norvevo.license.filter.AbstractFilter;
import com.norvevo.license.validator.LicenseValidate;
import com.norvevo.oscache.BaseOsCache;
import com.norvevo.oscache.OsCacheManager;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.PropertiesConfig;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 授权校验、安全过滤及登录用户加载
 */
public class LicenseFilter extends AbstractFilter {

    /**
     * 日志
     */
    private Logger log = LoggerFactory.getLogger(getClass());
    /**
     * 获取用户实现类
     */
    private String loginUserService = "com.norvevo.client.common.DefLoginUserImpl";

    /**
     * Class-loader path set in init; setProperty joins it directly with "cache-conf.properties"
     * without adding a separator.
     */
    private String propertiesPath;
    /**
     * In-memory copy of cache-conf.properties loaded in init; AuthRequestSecurity reads
     * cache_authorization_code from it and setProperty updates it. While it is null, getProperty
     * returns "" and setProperty does nothing.
     */
    private Properties prop;
    /**
     * Only "T", compared case-insensitively, turns on the authorization check in doFilter; the
     * default "F" or any other value skips it.
     */
    private String authFlag="F";
    /**
     * Holds the isOpenSecurity switch so doFilter does not query ConfigUtil on every request;
     * doFilter refills it when the read value is empty.
     */
    private BaseOsCache otherCache;
    @Override
    public void destroy() {
    }

    /**
     * Init parameters override the defaults only when they are non-empty. The cache is built
     * before anything is stored in it, and prop is loaded before the stored code is inspected.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        otherCache =new BaseOsCache("other_config",300);
        if(StrUtil.isNotNull(filterConfig.getInitParameter("loginUserService"))){
            this.loginUserService=filterConfig.getInitParameter("loginUserService");
        }
        if(StrUtil.isNotNull(filterConfig.getInitParameter("authFlag"))){
            this.authFlag=filterConfig.getInitParameter("authFlag");
        }
        initLincense();
        propertiesPath= Validator.getClassLoaderPath();
        prop = Validator.getProperties(propertiesPath,"cache-conf.properties");
        // At startup a stored code is cleared when it decrypts to infoType "0" or fails to decrypt
        // or parse. Only the in-memory value changes here, so the next AuthRequestSecurity call
        // treats the filter as never authorized and writes a fresh record.
        String authCode = prop.getProperty("cache_authorization_code");
        if(StrUtil.isNotNull(authCode)){
            try {
                //开发授权码或无法解析的授权码在启动时清空
                JSONObject acjson =JSONObject.fromObject(AesClientUtil.getInstance().decryptEcbMode(authCode));
                if("0".equals(acjson.getString("infoType"))){
                    prop.setProperty("cache_authorization_code","");
                }
            }catch (Exception e){
                prop.setProperty("cache_authorization_code","");
            }
        }
        // A missing is_open_security_filter key counts as "false", so screening is off unless
        // configured.
        String isOpenSecurity= StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("is_open_security_filter"),"false");
        otherCache.put("isOpenSecurity",isOpenSecurity);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws
            IOException,
            ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String path = request.getRequestURI();
        // Any path containing /images/, /atta/, /export/, /js/, /common/ or /template/ skips
        // authorization, screening and user loading, unless it also contains /trans/export/. For
        // example, /app/js/a.js passes at once, while /app/trans/export/list goes through all
        // checks.
        if(path.indexOf("/trans/export/")==-1&&(path.indexOf("/images/")!=-1||path.indexOf("/atta/")!=-1||path.indexOf("/export/")!=-1||path.indexOf
                ("/js/")!=-1||path.indexOf("/common/")!=-1||path.indexOf("/template/")!=-1)){
            chain.doFilter(servletRequest, servletResponse);
            return;
        }
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        /**
         * 授权码校验
         */
        if("T".equalsIgnoreCase(this.authFlag)){
            boolean authFlag  = AuthRequestSecurity();
            if(!authFlag){
                //返回授权无效信息
                response.setStatus(500);
                this.outputJson(JSONObject.fromObject(new ResultMsg("F", "Invalid trial version authorization code")).toString(), response,request.getParameter("callback"));
                return;
            }
        }
        /**
         * 是否开启 安全过滤使用
         */
        String isOpenSecurity=String.valueOf(otherCache.get("isOpenSecurity"));
        if(StrUtil.isNull(isOpenSecurity)){
            isOpenSecurity= StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("is_open_security_filter"),"false");
            otherCache.put("isOpenSecurity",isOpenSecurity);
        }
        // cleanXSS returns true to reject. /api/ paths continue only after passing this screening
        // and skip both the license check and user loading below.
        boolean mark =cleanXSS(request, isOpenSecurity);
        if (mark) {
            response.setStatus(500);
            this.outputJson(JSONObject.fromObject(new ResultMsg("F", "请求参数非法")).toString(), response,request.getParameter("callback"));
            return;
        } else {
            if (path.indexOf("/api/") > -1) {
                chain.doFilter(servletRequest, servletResponse);
                return;
            }
        }
        //校验 路径 /doService后的请求进行拦截
        int s = path.indexOf("/doService");

        // Matches /doService anywhere in the path, so those requests need an effective license but
        // get no login user loaded by this filter.
        if (s >= 0) {
            // 校验
            // 如果返回不成功，不执行后续请求
            if (!LicenseValidate.getInstance().isEffective()) {
                ResultEntity entity = new ResultEntity();
                entity.setResult("false");
                entity.setMessage("功能已停用或已删除！");
                String callback = request.getParameter("callback");
                // Without a valid callback name the body is the entity serialized by
                // JsonEntityParese.toXml, sent as text/html; with one it is callback(json).
                if (Validator.isNull(callback) || !isCallbackName(callback)) {
                    response.setContentType("text/html; charset=UTF-8");
                    PrintWriter out = response.getWriter();
                    out.print(JsonEntityParese.instance().toXml(entity));
                    out.flush();
                } else {
                    PrintWriter out = response.getWriter();
                    response.setContentType("application/javascript");
                    JSONObject json = JSONObject.fromObject(entity);
                    out.print(callback + "(" + json.toString() + ")");
                    out.flush();
                }
                return;
            }
            // 执行后续请求
        } else {
            // 获取实际服务器名称
            if (StrUtil.isNotNull(request.getHeader("real-server-name"))) {
                // Calling getSession creates a session if none exists yet.
                request.getSession().setAttribute("realServerName", request.getHeader("real-server-name"));
            }
            // With no token the request still continues, just without a loginUser session
            // attribute.
            String cookieValue = PassportHelper.getInstance().getTokenId(request);
            if (StrUtil.isNotNull(cookieValue)) {
                //从缓存获取用户信息
                Object loginUser = OsCacheManager.getInstance().getLoginUser(cookieValue);
                // On a cache miss the configured class is loaded and instantiated through its
                // no-arg constructor each time. Any failure, including the cast to LoginUser when
                // caching, is logged and swallowed; if the lookup itself succeeded, loginUser is
                // already set and still reaches the session.
                if (loginUser == null) {
                    //缓存中没有时重新获取用户信息
                    try {
                        Class<?> clazz = Class.forName(loginUserService);
                        IBaseLoginUser loginService = (IBaseLoginUser) clazz.newInstance();
                        loginUser = loginService.findLoginUser(cookieValue, request, response);
                        OsCacheManager.getInstance().putLoginUser(cookieValue, (LoginUser) loginUser);
                    } catch (Exception e) {
                        log.error("获取loginUser信息失败", e);
                    }
                }
                if (loginUser != null) {
                    request.getSession().setAttribute("loginUser", loginUser);
                }
            }
        }
        chain.doFilter(request, response);
    }

    /**
     * 授权处理
     *
     * @return 授权是否有效
     */
    private boolean AuthRequestSecurity() {
        // Returns true when the request may proceed. With no stored record the result is always
        // true unless decryption or parsing throws, because a record is always written: either the
        // configured code, via isAuthCode, or a generated record with infoType "0". With a stored
        // record, license-formal "9" passes, a non-"0" record whose flag equals the local IP
        // passes, and otherwise the configured code is retried before the 48-hour limit for "0"
        // records applies. Any exception gives false.
        boolean checkFlag = true;
        String checkStr = getProperty("cache_authorization_code");
        // The current time formatted to the hour and parsed back, so minutes and seconds are
        // dropped before any difference is taken.
        long ntime = DateUtils.strToLong(DateUtils.Now.fmt_yyyyMMdd_HH(), DateUtils.FmtStr.yyyyMMdd_HH);
        JSONObject authJson = null;
        try {
            if (StrUtil.isNull(checkStr)) {
                //1.初次授权(没存过授权文件),再确认是否给过spring.authorization.code
                String authorizationCode = PropertiesConfig.getApplicatinConfig("spring.authorization.code");
                if (StrUtil.isNull(authorizationCode)) {
                    //非正式授权处理
                    authJson = new JSONObject();
                    authJson.put("infoType", "0");
                    authJson.put("startTime", ntime);
                    authJson.put("license-formal", "0");
                    authJson.put("flag", "");
                    String devStr = AesClientUtil.getInstance().encryptEcbMode(authJson.toString());
                    System.out.println("spring boot version dev");
                    setProperty(devStr);
                    return checkFlag;
                } else {
                    //授权处理
                    if (StrUtil.isNotNull(authorizationCode)) {
                        //可能是生产授权,也可能是开发授权
                        boolean ifAuthFlag= isAuthCode(ntime, OsUtils.getLocalIp(), authorizationCode);
                        if(ifAuthFlag){
                            //非正式授权处理
                            authJson = new JSONObject();
                            authJson.put("infoType", "0");
                            authJson.put("startTime", ntime);
                            authJson.put("license-formal", "0");
                            authJson.put("flag", "");
                            System.out.println("spring boot version dev");
                            String devStr = AesClientUtil.getInstance().encryptEcbMode(authJson.toString());
                            setProperty(devStr);
                            return checkFlag;
                        }
                    }
                }
                // Reached after isAuthCode returned false, meaning it already stored the
                // configured code itself.
                return checkFlag;
            } else {
                //2.已经有授权的情况
                //本地授权
                String ip = OsUtils.getLocalIp();
                String strJson = AesClientUtil.getInstance().decryptEcbMode(checkStr);//解密
                authJson = JSONObject.fromObject(strJson);
                String ipflag = authJson.getString("flag");
                boolean ifDev = false;
                if ("0".equals(authJson.getString("infoType"))){
                    ifDev = true;
                }
                if (authJson.containsKey("license-formal") && "9".equals(authJson.getString("license-formal"))) {
                    return true;
                } else {
                    // The branch for a non-"0" record on the same IP is empty and falls through to
                    // return true.
                    if (!ifDev && ip.equals(ipflag)) {
                        //生产直接验证ip
                    } else {
                        //1.验证客户服务器授权码
                        String authorizationCode =PropertiesConfig.getApplicatinConfig("spring.authorization.code");
                        boolean testFlag = true;
                        if(StrUtil.isNotNull(authorizationCode)){
                            //可能是生产授权,也可能是开发授权
                            testFlag= isAuthCode(ntime, ip, authorizationCode);
                        }
                        //2.验证现有授权码
                        if (testFlag) {
                            long ptime = authJson.getLong("startTime");
                            // Passes only for infoType "0" records within 48 whole units of
                            // 3,600,000; with millisecond times, a record started 49 hours earlier
                            // gives 49 > 48 and is rejected. A record with any other infoType
                            // always fails here.
                            if ((ntime - ptime) / (1000 * 60 * 60) <= 48 && ifDev) {
                                //没过内部测试时间之内
                            } else {
                                checkFlag = false;
                            }
                        }
                    }
                }
                return checkFlag;
            }
        } catch (Exception e) {
            checkFlag = false;
        }
        return checkFlag;
    }

    /**
     * Returns false when the code is accepted and true when it is not, the opposite of a validity
     * flag. The code is accepted when hours since its startTime are within effectiveTime or its
     * license-formal is "9"; for example, a start 10 hours ago with effectiveTime 24 gives 10 <=
     * 24. An accepted code is stored with infoType "1" and flag set to the given IP. Decryption,
     * parsing and missing-key errors propagate to the caller.
     */
    private boolean isAuthCode(long ntime,String ip,String authorizationCode){
        boolean testFlag = true;
        String acJsonStr = AesClientUtil.getInstance().decryptEcbMode(authorizationCode);
        JSONObject acjson = JSONObject.fromObject(acJsonStr);
        long stime = DateUtils.strToLong(acjson.getString("startTime"),DateUtils.FmtStr.yyyyMMdd_HH);
        int effectiveTime = acjson.getInt("effectiveTime");
        if ((ntime - stime) / (1000 * 60 * 60) <= effectiveTime||"9".equals(acjson.getString("license-formal"))) {
            //生产授权处理 效期内或正式授权
            acjson.put("infoType", "1");
            acjson.put("flag", ip);
            String devStr = AesClientUtil.getInstance().encryptEcbMode(acjson.toString());
            setProperty(devStr);
            //授权执行完成
            testFlag=false;
            System.out.println("spring boot version prod");
        }
        return testFlag;
    }

    /**
     * xss安全策略处理
     */
    private String[] badStrs = new String[]{"<script", "confirm(", "prompt(", "eval(", "function(", "alert(",
            ":alert", "ltrim(", "[window[", "<iframe", "<a href", "<input ", "<img", "<audio", "onerror\\=", "ltrim(", "{tostring:",
            "</script", "</style", "href=", "vbscript"};


    /**
     * Returns true to block a request. With the switch off nothing is checked, and a non-empty
     * formToken parameter skips every check after the URI blacklist.
     */
    private boolean cleanXSS(HttpServletRequest request, String isOpenSecurity) {
        //开关没有开启,直接返回false
        if(!"true".equalsIgnoreCase(isOpenSecurity)){
            return false;
        }
        //1.黑名单url
        String pui = request.getRequestURI();
        if (pui.toLowerCase().contains("/owa_util.signature") || (pui.toLowerCase().contains("/sqlnet.trc"))) {
            return true;
        }
        // 带formToken参数的请求不进行校验
        if (StrUtil.isNotNull(request.getParameter("formToken"))) {
            return false;
        }
        Map<String, String[]> parameterMap = new HashMap<>(request.getParameterMap());
        StringBuilder sb = new StringBuilder();
        if (!parameterMap.isEmpty()) {
            // Only values shorter than 200 characters add their JavaScript-escaped form to the
            // scanned text; longer values are checked only by the forbid test below.
            parameterMap.forEach((key, value) -> {
                //根据key 替换value
                if (value != null) {
                    List<String> strings = Arrays.asList(value);
                    for (int i = 0; i < strings.size(); i++) {
                        String vstr = strings.get(i);
                        //HTML元素转义
                        strings.set(i, StringEscapeUtils.escapeHtml(vstr));
                        //Java元素转义
                        strings.set(i, StringEscapeUtils.escapeJavaScript(vstr));
                        if (vstr.length() < 200) {
                            sb.append(strings.get(i));
                        }
                    }
                }
            });
            // Serializes the whole parameter map, so the text forbid in any key or value blocks
            // the request.
            String newBody = JSON.toJSONString(parameterMap);
            if (newBody.contains("forbid")) {//参数中含forbid时拦截
                return true;
            }
        }
        // A null query string or Referer is appended as the text null.
        sb.append(request.getQueryString());
        String referer = request.getHeader("Referer");
        sb.append(referer);
        String str = sb.toString();
        if(StrUtil.isNull(str)){
            return false;
        }
        String sql = str.toLowerCase();
        // Decodes only these percent escapes after lowercasing; for example, %3Cscript becomes
        // %3cscript and then <script, which matches the deny list.
        sql = sql.replace("%28","(").replace("%2b","+").replace("%3c","<").replace("%27","'")
                .replace("%5b","[").replace("%5d","]").replace("%3d","=")
                .replace("%7c","|").replace("%7b","{").replace("%3a",":")
                .replace("%2f","/");

        String security_filter_strs=ConfigUtil.getInstance().findValueByKey("security_filter_strs");
        if(StrUtil.isNotNull(security_filter_strs)){
            // A configured list replaces the field itself, so it applies to this and all later
            // requests. Entries are matched against lowercased text, so entries containing
            // uppercase letters never match.
            badStrs = security_filter_strs.split(",");
        }
        for (int i = 0; i < badStrs.length; i++) {
            if (sql.indexOf(badStrs[i]) >= 0) {
                return true;
            }
        }
        // The tag pattern runs on the original text, not the lowercased and decoded copy.
        return isEqualString(str);
    }

    /**
     * 正则匹配html标签
     *
     * @param str
     * @return
     */
    private boolean isEqualString(String str) {
        // Matches a < followed by a letter, or by a slash and a letter, then any characters up to
        // the next >. For example, x<b>y matches, but a < b does not because a space follows the
        // <.
        String regEx_style = "(<[a-zA-Z].*?>)|(<[\\/][a-zA-Z].*?>)";
        Pattern p = Pattern.compile(regEx_style);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 输出json，有callback时按jsonp方式输出
     *
     * @param json     json对象
     * @param response
     * @param callback 方法名
     * @throws IOException
     */
    private void outputJson(String json, HttpServletResponse response, String callback) throws IOException {
        // Nothing is written for empty json. Without a valid callback the body goes out as
        // text/html with CORS headers; otherwise it is wrapped as JSONP. The writer is closed
        // afterwards, so nothing more can be written to the response.
        if (StrUtil.isNotNull(json)) {
            PrintWriter out = response.getWriter();
            if (StrUtil.isNull(callback) || !isCallbackName(callback)) {
                response.setContentType("text/html;charset=UTF-8");
                response.setHeader("Access-Control-Allow-Origin", "*");
                response.setHeader("Access-Control-Allow-Methods", "POST,GET");
                response.setHeader("Access-Control-Allow-Credentials", "true");
                out.print(json);
            } else {
                response.setContentType("application/javascript");
                out.print(callback + "(" + json + ")");
            }
            out.flush();
            out.close();
        }
    }

    /**
     * Accepts a dotted chain of JavaScript-style identifiers: cb, jQuery1_2 and a.b match, while
     * 1cb and a(b) do not.
     */
    private static final Pattern CALLBACK_NAME = Pattern.compile("^[a-zA-Z_$][\\w$]*(\\.[a-zA-Z_$][\\w$]*)*$");

    /**
     * 判断callback是否为合法的js函数名
     *
     * @param callback 方法名
     * @return 是否合法
     */
    private boolean isCallbackName(String callback) {
        return callback != null && CALLBACK_NAME.matcher(callback).matches();
    }

    /**
     * 存储 校验文件里的值
     *
     * @param value
     */
    private void setProperty(String value) {
        // Updates the in-memory value, then rewrites the whole properties file. Any exception is
        // swallowed, so a failed write leaves only the in-memory value changed.
        try {
            if (prop != null) {
                prop.setProperty("cache_authorization_code", value);
                prop.store(new FileOutputStream(new File(propertiesPath + "cache-conf.properties")), "utf-8");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取校验文件里的值
     *
     * @return value
     */
    private String getProperty(String key) {
        // Returning "" when prop is null makes AuthRequestSecurity take its first-authorization
        // path.
        if (prop != null) {
            return prop.getProperty(key);
        }
        return "";
    }

}
