/*
 * Checks the logging pipeline as a host sees it: Logback, configured from the web app's
 * logback.xml, prints each line, LogLevelFilter decides which events go on, and LoggerQueue ships
 * tagged "key = value;" messages to the IndexServerStub on port 9200. The stub records every index
 * it is asked to create and every document it receives. documents() polls until the last document
 * carries an expected traceId, so each test logs its marker last. Index names roll by date,
 * monthly for data-warn and yearly for logoperation, custom and data-log.
 */
package com.norvevo.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.spi.FilterReply;

import com.alibaba.fastjson.JSONObject;
import com.norvevo.stubs.IndexServerStub;
import com.norvevo.tools.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The web app's logback.xml (JsonLogConverter, LogLevelFilter) and LoggerQueue draining to the index stand-in on 9200.
 * Logback starts before LoggerQueue, as in a host (the other way round its esUrl is lost).
 */
public class LogbackToIndexTest {

	private static IndexServerStub index;

	@BeforeClass
	public static void startIndex() throws Exception {
		// Asking for a logger forces Logback to configure itself before the index server starts
		// listening.
		LoggerFactory.getLogger("x");
		index = IndexServerStub.start(9200);
	}

	@AfterClass
	public static void stopIndex() {
		index.stop();
	}

	/**
	 * Returns every document of the index once the newest one carries lastTraceId, and fails after
	 * 10 seconds listing what did arrive.
	 */
	static List<JSONObject> documents(String indexName, String lastTraceId) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			List<JSONObject> docs = index.getDocuments(indexName);
			if (!docs.isEmpty() && lastTraceId.equals(docs.get(docs.size() - 1).getString("traceId"))) {
				return docs;
			}
		}
		throw new AssertionError("no " + lastTraceId + " in " + indexName + ": " + index.getDocuments(indexName));
	}

	@Test
	public void taggedWarnIsPrintedAsJsonAndLandsInTheMonthlyIndex() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures the console so the printed form can be checked; finally restores it even if
		// logging throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			org.slf4j.Logger logger = LoggerFactory.getLogger("x");
			logger.warn("traceId = t1;exception = boom");
			logger.info("traceId = t2");
			logger.warn("plain text");
			logger.warn("dataDimension = d1;traceId = t3");
			logger.error("traceId = t4");
		} finally {
			System.setOut(console);
		}
		String text = printed.toString("UTF-8");
		// An untagged message is printed as a plain pattern line with the logger name.
		assertTrue(text, text.contains("x - plain text"));
		// Tagged messages are printed as JSON with level and ipAddress, including the INFO one;
		// the printed message shows the ';' as a full-width '；', while the indexed message below
		// keeps the ASCII ';'.
		assertTrue(text, text.contains("\"message\":\"traceId = t1；exception = boom\"") && text.contains("\"level\":\"WARN\"")
				&& text.contains("\"ipAddress\":") && text.contains("\"level\":\"INFO\""));

		String monthly = "data-warn-" + DateUtils.Now.fmt_yyyyMM();
		List<JSONObject> warnings = documents(monthly, "t4");
		// The monthly warning index gets t1 and the ERROR t4: t2 is INFO, the plain text carries
		// no tag, and t3's dataDimension sends it elsewhere.
		assertEquals(2, warnings.size());
		JSONObject first = warnings.get(0);
		assertEquals("boom", first.getString("exception"));
		assertEquals("WARN", first.getString("infoType"));
		assertEquals("traceId = t1;exception = boom", first.getString("message"));
		// The created index has one shard and a mapping under type "doc" that includes infoType.
		JSONObject created = index.getIndex(monthly);
		assertEquals("1", created.getJSONObject("settings").getString("number_of_shards"));
		assertTrue(created.toString(), created.getJSONObject("mappings").getJSONObject("doc").getJSONObject("properties")
				.containsKey("infoType"));

		String operations = "logoperation-" + DateUtils.Now.fmt_yyyy();
		// t3's dataDimension routes it to the yearly logoperation index, whose documents carry no
		// infoType and whose mapping includes modelId.
		assertFalse(documents(operations, "t3").get(0).containsKey("infoType"));
		assertTrue(index.getIndex(operations).toString().contains("modelId"));
	}

	/** A host program that logs an audit warning and ends */
	public static class Host {
		/**
		 * Runs in a separate JVM, logging one audit warning and returning from main at once.
		 */
		public static void main(String[] args) {
			LoggerFactory.getLogger("x").warn("dataDimension = d9;traceId = exit1");
		}
	}

	@Test
	public void aHostProgramEndsAndItsLastWarningIsWritten() throws Exception {
		// The child JVM uses this test's class path; the test passes only if the child exits
		// within 30 seconds and its last warning still reaches the index, so queued entries must
		// be written before the JVM ends.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process host = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Host.class.getName()).inheritIO().start();
		try {
			assertTrue("the host program did not end", host.waitFor(30, TimeUnit.SECONDS));
		} finally {
			// Destroying the child in finally keeps a hung child from outliving the test.
			host.destroyForcibly();
		}
		documents("logoperation-" + DateUtils.Now.fmt_yyyy(), "exit1");
	}

	@Test
	public void logWritRunableParsingRules() throws Exception {
		// The message covers the parsing rules: braces are stripped from a value, an empty value
		// is dropped, an explicit message is kept, and a given createdTime is replaced.
		String message = "traceId = r1;errorMessage = {bad};userEname = ;message = own;createdTime = 1";
		new LogWritRunable(message, "ERROR", "custom").run();
		// A data-log entry gets neither infoType nor message, and its index maps createdTime as
		// long.
		new LogWritRunable("objId = o1;traceId = r2", "WARN", "data-log").run();
		JSONObject custom = documents("custom-" + DateUtils.Now.fmt_yyyy(), "r1").get(0);
		assertEquals("bad", custom.getString("errorMessage"));
		assertFalse(custom.containsKey("userEname"));
		assertEquals("own", custom.getString("message"));
		assertEquals("ERROR", custom.getString("infoType"));
		assertNotEquals(1L, custom.getLongValue("createdTime"));
		String dataLog = "data-log-" + DateUtils.Now.fmt_yyyy();
		JSONObject plain = documents(dataLog, "r2").get(0);
		assertEquals("o1", plain.getString("objId"));
		assertFalse(plain.containsKey("infoType") || plain.containsKey("message"));
		assertTrue(index.getIndex(dataLog).toString().contains("\"createdTime\":{\"type\":\"long\"}"));
	}

	@Test
	public void levelFilterAppliesItsThresholdOnlyToTaggedMessagesOnceStarted() {
		// Before start() the filter stays NEUTRAL. Once started with a WARN threshold, a tagged
		// INFO event is denied, a tagged WARN event is NEUTRAL, and an untagged DEBUG event is
		// accepted whatever its level.
		LogLevelFilter filter = new LogLevelFilter();
		assertEquals(FilterReply.NEUTRAL, filter.decide(event(Level.DEBUG, "traceId = a")));
		filter.setLevel(Level.WARN);
		filter.start();
		assertEquals(FilterReply.DENY, filter.decide(event(Level.INFO, "exception = a")));
		assertEquals(FilterReply.NEUTRAL, filter.decide(event(Level.WARN, "processingStage = a")));
		assertEquals(FilterReply.ACCEPT, filter.decide(event(Level.DEBUG, "plain")));
	}

	private static LoggingEvent event(Level level, String message) {
		// Builds an event directly so decide() is tested without any appender.
		return new LoggingEvent("x", (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("x"), level, message, null, null);
	}
}
