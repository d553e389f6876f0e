/*
 * Sends one GET or POST per call and returns the response body as a UTF-8 string. Both public
 * methods share send, which opens a fresh HttpClient for each request and closes it, together with
 * the response, before returning. Callers cannot tell a failed request from an empty body: a bad
 * URL, an unsupported method, a non-2xx status and any exception all end in an empty string and a
 * log warning.
 */
package com.norvevo.jwt;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简单 HTTP/HTTPS 请求工具; returns the response body, "" on any failure.
 * HTTPS uses the JVM's default trust store and host name check.
 */
public class PostHttps {

    /**
     * Single instance returned by newInstance; the class keeps no per-request state.
     */
    private static final PostHttps INSTANCE = new PostHttps();

    /** 超时 (毫秒) */
    private static final RequestConfig TIMEOUTS = RequestConfig.custom()
            .setConnectTimeout(10000).setConnectionRequestTimeout(10000).setSocketTimeout(30000).build();

    private Logger log = LoggerFactory.getLogger(getClass());

    private PostHttps() {
    }

    public static PostHttps newInstance() {
        return INSTANCE;
    }

    /**
     * HTTPS 请求
     * @param method "GET" (params in the query string) or "POST" (form-encoded body)
     */
    public String getHttpsForStl(String url, NameValuePair[] params, String method) {
        // Same path as getHttp; whether TLS is used follows only from the scheme in url.
        return send(url, params, method);
    }

    /**
     * HTTP 请求
     */
    public String getHttp(String url, NameValuePair[] params, String method) {
        return send(url, params, method);
    }

    private String send(String url, NameValuePair[] params, String method) {
        // try-with-resources closes the client on every exit, including the early returns below.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            URI uri = new URI(url);
            HttpRequestBase request;
            // Method names compare case-insensitively, so "post" and "Post" both send a form body.
            if ("POST".equalsIgnoreCase(method)) {
                HttpPost post = new HttpPost(uri);
                if (params != null) {
                    post.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), StandardCharsets.UTF_8));
                }
                request = post;
            } else if ("GET".equalsIgnoreCase(method)) {
                // For GET the parameters are added to any query the URL already carries, encoded
                // as UTF-8.
                URIBuilder builder = new URIBuilder(uri).setCharset(StandardCharsets.UTF_8);
                if (params != null) {
                    builder.addParameters(Arrays.asList(params));
                }
                request = new HttpGet(builder.build());
            } else {
                log.warn("unsupported method: {}", method);
                return "";
            }
            // Applies the 10 s connect and connection-pool waits and the 30 s socket read limit
            // from TIMEOUTS to this request.
            request.setConfig(TIMEOUTS);
            try (CloseableHttpResponse response = client.execute(request)) {
                int status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                if (status < 200 || status >= 300) {
                    // The entity is consumed before the early return so the connection is released
                    // even though the body is discarded.
                    EntityUtils.consumeQuietly(entity);
                    log.warn("request to {} failed, status {}", url, status);
                    return "";
                }
                // A 2xx reply with no entity, such as 204, yields an empty string.
                return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Covers URI syntax errors, I/O failures and body decoding; each leaves the caller
            // with an empty string.
            log.warn("request to " + url + " failed", e);
            return "";
        }
    }
}
