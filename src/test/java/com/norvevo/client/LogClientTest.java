package com.norvevo.client;

import static org.junit.Assert.assertTrue;

import com.norvevo.client.common.ScheduledExecutor;
import com.norvevo.method.SystemRunnable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The ScheduledExecutor pool that LogClient hands its entries to (the path of a log to the stand-in's auditService is
 * checked in UctClientServletTest).
 */
public class LogClientTest {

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
