/*
 * Wraps an Apache HttpClient that has a shared cookie store and no redirect handling, and keeps
 * the status, Location header and body of the last response in public fields for tests to read
 * after each call. ssoLogin chains two GETs: the login request, whose 302 is checked, and then the
 * Location it points to. After that it reads the token cookie from the store.
 */
package com.norvevo.support;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * A browser for the tests: keeps cookies, does not follow redirects by itself.
 */
public class Browser {

	/**
	 * Public so that tests can inspect or add cookies directly.
	 */
	public final BasicCookieStore cookies = new BasicCookieStore();
	private final CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookies)
			.disableRedirectHandling().build();

	public int status;
	public String location;
	public String body;

	public Browser get(String url) throws IOException {
		return send(new HttpGet(url));
	}

	public Browser send(HttpUriRequest request) throws IOException {
		try (CloseableHttpResponse response = client.execute(request)) {
			// These fields are overwritten on every send and describe only the latest response.
			status = response.getStatusLine().getStatusCode();
			Header header = response.getFirstHeader("Location");
			location = header == null ? null : header.getValue();
			// The body is read inside the try block because the response is closed on leaving it;
			// with no entity the body is an empty string.
			body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return this;
	}

	/**
	 * Logs in at the stand-in's login URL and follows its redirect to the app's /cset callback,
	 * which sets the token cookie. Answers the token.
	 */
	public String ssoLogin(String app, String user, String pass) throws IOException {
		get("http://127.0.0.1:8081/?userEname=" + user + "&userPass=" + pass + "&cset="
				+ URLEncoder.encode(app + "/cset", "UTF-8") + "&go=" + URLEncoder.encode(app + "/tag/uct.jsp", "UTF-8"));
		// Only a 302 counts as a successful login, since its Location leads to the callback.
		if (status != 302) {
			throw new IllegalStateException("login failed: " + status + " " + body);
		}
		get(location);
		// Answers null when the callback set no such cookie.
		return cookie("_uc.token");
	}

	public String cookie(String name) {
		// Answers the first cookie with that name, whatever its domain or path.
		return cookies.getCookies().stream().filter(c -> c.getName().equals(name)).map(c -> c.getValue())
				.findFirst().orElse(null);
	}
}
