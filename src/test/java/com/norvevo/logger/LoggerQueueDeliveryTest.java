/*
 * With esUrl cleared, LoggerQueue delivers batches to reqUrl. An http reqUrl sends them to the
 * user centre's audit endpoint under the date-rolled index name, and any other reqUrl is used as
 * an RPC service name whose logList keeps them under the bare key. Stubs.userCentre() serves both
 * routes. Delivery is asynchronous, so await polls for up to 10 seconds.
 */
package com.norvevo.logger;

import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.support.Browser;
import com.norvevo.support.Stubs;
import com.norvevo.tools.DateUtils;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * LoggerQueue without esUrl: batches go to reqUrl over HTTP (writeBatch) or, for a non-http reqUrl, to auditService over RPC.
 */
public class LoggerQueueDeliveryTest {

	@BeforeClass
	public static void withoutIndex() throws Exception {
		LoggerFactory.getLogger("x");
		Stubs.userCentre();
		LoggerQueue.getInstance().setEsUrl(null);
	}

	/**
	 * Returns once read yields text containing expected, and otherwise fails with the last text
	 * seen.
	 */
	static void await(Callable<String> read, String expected) throws Exception {
		String seen = "";
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if ((seen = read.call()).contains(expected)) {
				return;
			}
		}
		throw new AssertionError("no " + expected + " in " + seen);
	}

	@Test
	public void httpWriteBatchUsesTheRolledIndexName() throws Exception {
		LoggerQueue.getInstance().setReqUrl("http://127.0.0.1:8081");
		new LogWritRunable("traceId = h1", "WARN", "data-warn").run();
		new LogWritRunable("traceId = h2", "ERROR", "audit").run();
		String logs = "http://127.0.0.1:8081/audit/logs?indexName=";
		// A data-warn entry lands in data-warn-yyyyMM and an audit entry in audit-yyyy.
		await(() -> new Browser().get(logs + "data-warn-" + DateUtils.Now.fmt_yyyyMM()).body, "\"traceId\":\"h1\"");
		await(() -> new Browser().get(logs + "audit-" + DateUtils.Now.fmt_yyyy()).body, "\"traceId\":\"h2\"");
	}

	@Test
	public void rpcLogCollectionUsesTheBareKey() throws Exception {
		LoggerQueue.getInstance().setReqUrl("auditService");
		new LogWritRunable("traceId = r1", "WARN", "data-warn").run();
		// The RPC reply is read through its toString form, so the entry shows as traceId=r1.
		await(() -> String.valueOf(LoadRpcService.service().doService("auditService", "logList", "xml",
				Collections.<String, Object>singletonMap("indexName", "data-warn"), null).getEntity()), "traceId=r1");
	}
}
