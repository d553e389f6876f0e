/*
 * Single sign-on helpers: read the token cookie, rebuild query strings, vet redirect targets and
 * ask the login service whether a token is valid. white_jk is read once when the class loads,
 * while the other configuration keys are looked up on each call. getToken goes through
 * LoadRpcService and accepts only a "true" result that carries a Token.
 */
package com.norvevo.passport.common;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.entity.Token;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 单点登录辅助工具
 */
public class PassportHelper {

	private static PassportHelper instance = new PassportHelper();

	/**
	 * 无需令牌即可访问的接口路径前缀（unity_config.properties的white_jk，逗号分隔）
	 */
	public static List<String> whiteJK = new ArrayList<String>();

	static {
		String jk = ConfigUtil.getInstance().findValueByKey("white_jk");
		if (StrUtil.isNotNull(jk)) {
			// Entries are kept as split, without trimming, so "a, b" yields " b" with a leading
			// space; an empty value leaves the list empty.
			whiteJK.addAll(Arrays.asList(jk.split(",")));
		}
	}

	private PassportHelper() {
	}

	public static PassportHelper getInstance() {
		return instance;
	}

	/**
	 * 令牌：cookieName对应的cookie
	 */
	public String getTokenId(HttpServletRequest request) {
		return getCurrCookie(request, ConfigUtil.getInstance().findValueByKey("cookieName"));
	}

	public String getCurrCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		// Returns the first cookie with a matching name; a request with no cookies, or a null
		// name, gives null.
		if (cookies != null && name != null) {
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * 请求的查询串，去掉names中列出的参数（逗号分隔）
	 */
	public String getReqParams(HttpServletRequest request, String names) {
		String query = request.getQueryString();
		if (StrUtil.isNull(query)) {
			return "";
		}
		// names must not be null; it is split on commas without trimming.
		List<String> excludes = Arrays.asList(names.split(","));
		StringBuilder sb = new StringBuilder();
		for (String pair : query.split("&")) {
			// Only the text before the first = is compared, so "a=1=2" counts as name a.
			String name = pair.split("=", 2)[0];
			// Empty pairs are dropped. Example: query "a=1&&b=2&c=3" with names "b" returns
			// "a=1&c=3".
			if (pair.length() > 0 && !excludes.contains(name)) {
				sb.append(sb.length() > 0 ? "&" : "").append(pair);
			}
		}
		return sb.toString();
	}

	/**
	 * test为空时返回ifBlank，否则返回ifNot
	 */
	public String isNov(String test, String ifBlank, String ifNot) {
		return StrUtil.isNull(test) ? ifBlank : ifNot;
	}

	public String SHA1(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String str : list) {
			sb.append(str);
		}
		// Strings are joined with no separator, so ["ab","c"] and ["a","bc"] give the same hash.
		return DigestUtils.sha1Hex(sb.toString());
	}

	/**
	 * 路径的后缀，没有时为""
	 */
	public String parseUrlSuffix(String uri) {
		// Example: "/a/b.min.js" gives "js"; "/a.b/c" gives "" because only the last segment is
		// searched.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		int index = name.lastIndexOf('.');
		return index == -1 ? "" : name.substring(index + 1);
	}

	/**
	 * 回跳地址：以/开头的站内路径，或主机为本站、统一登录地址（uct_server）的http(s)地址时原样返回，否则返回defaultUrl
	 */
	public String getSafeGoUrl(HttpServletRequest request, String url, String defaultUrl) {
		if (url.startsWith("/")) {
			// Paths starting with // or /\ fall back to defaultUrl because browsers can treat them
			// as a link to another host.
			return url.startsWith("//") || url.startsWith("/\\") ? defaultUrl : url;
		}
		String host = getUrlHost(url);
		// Host comparison ignores case; a url without an http(s) scheme, or with any other host,
		// falls back to defaultUrl.
		return host != null && (host.equalsIgnoreCase(request.getServerName())
				|| host.equalsIgnoreCase(getUrlHost(ConfigUtil.getInstance().findValueByKey("uct_server")))) ? url : defaultUrl;
	}

	/**
	 * http(s)地址的主机名，不是http(s)地址时为null
	 */
	private String getUrlHost(String url) {
		String lower = url.toLowerCase();
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return null;
		}
		String authority = url.substring(url.indexOf("//") + 2).split("[/\\\\?#]", 2)[0];
		String host = authority.substring(authority.lastIndexOf('@') + 1);
		// Bracketed IPv6 keeps its brackets, for example "[::1]:80" gives "[::1]".
		return host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1) : host.split(":")[0];
	}

	/**
	 * 统一登录服务确认的令牌，无效时为null
	 */
	public static Token getToken(String tokenId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tokenId", tokenId);
		params.put("sysEname", ConfigUtil.getInstance().findValueByKey("sysEname"));
		// entity is used without a null check, so doService must return a non-null ResultEntity.
		ResultEntity entity = LoadRpcService.service().doService("ssoService", "getToken", "xml", params, null);
		if ("true".equals(entity.getResult()) && entity.getEntity() instanceof Token) {
			return (Token) entity.getEntity();
		}
		return null;
	}
}
