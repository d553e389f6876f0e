/*
 * Sends a request message over HTTP and returns the response body as the reply message. send reads
 * its URL from getRegister(), so the register has to be set first, as ProtocolAdapter does with
 * setRegister before calling doService.
 */
package com.norvevo.rpc.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * http调用：请求报文以参数params（ParamType=xml）POST到注册地址，应答体为报文
 */
public class HttpProtocolService extends AbstractProtocolService {

	@Override
	protected String send(String xml) throws IOException {
		HttpPost post = new HttpPost(getRegister().getAddress());
		// Connecting may take at most 30 seconds, and each read on the open connection at most 60
		// seconds.
		post.setConfig(RequestConfig.custom().setConnectTimeout(30 * 1000).setSocketTimeout(60 * 1000).build());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ParamType", "xml"));
		params.add(new BasicNameValuePair("params", xml));
		// The message travels as a UTF-8 URL-encoded form with two fields: ParamType=xml and
		// params, which holds the whole message text.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post)) {
			// Any status other than 200, including other 2xx codes, fails the call with an
			// IOException whose message is like "HTTP 500".
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
	}
}
