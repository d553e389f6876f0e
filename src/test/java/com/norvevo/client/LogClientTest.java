package com.norvevo.client;

import static org.junit.Assert.assertTrue;

import com.norvevo.client.common.ScheduledExecutor;
import com.norvevo.method.SystemRunnable;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.support.Browser;
import com.norvevo.support.WebApp;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The edit log of /uctClient goes through LogClient and the ScheduledExecutor pool to the stand-in's auditService
 * (the login log, the same path, is checked in UctClientServletTest).
 */
public class LogClientTest {

	private static String auditLogs() {
		return String.valueOf(LoadRpcService.service().doService("auditService", "logList", "xml",
				Collections.<String, Object>singletonMap("indexName", "logoperation"), null).getEntity());
	}

	@Test
	public void editLogReachesTheAuditService() throws Exception {
		String answer = new Browser().get(WebApp.start() + "/uctClient?doCode=editUser&userid=u2&realname=Zhang").body;
		assertTrue(answer, answer.contains("\"flag\":\"T\""));
		long end = System.currentTimeMillis() + 10000;
		String logs;
		while (!(logs = auditLogs()).contains("logType=edit") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(logs, logs.contains("logType=edit") && logs.contains("userCname=Zhang") && logs.contains("logClassName="));
	}

	@Test
	public void aDestroyedExecutorBuildsANewPool() throws Exception {
		ScheduledExecutor.newInstance().destroy();
		CountDownLatch ran = new CountDownLatch(1);
		ScheduledExecutor.newInstance().saveLogger(new SystemRunnable() {
			@Override
			public void run() {
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}
}
