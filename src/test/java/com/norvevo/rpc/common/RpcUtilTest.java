/*
 * Tests RpcUtil against the rpc_config.properties file on the class path. Values reload when the
 * file's modification time changes, and concurrent readers all see the new value.
 * isHostConnectable follows a live listener, getInterfaceRegister chooses from the cache by
 * address and version, and main prints the length and body of a reply. Config.rewrite moves the
 * modification time forward so each rewrite is noticed, and each test that rewrites the file
 * writes the original bytes back in a finally block.
 */
package com.norvevo.rpc.common;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.support.Config;
import com.norvevo.support.Stubs;
import com.norvevo.tools.ConfigUtil;

import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * RpcUtil: rpc_config.properties, reachability, the register of the rpc version, and main.
 */
public class RpcUtilTest {

	private final RpcUtil util = RpcUtil.getInstance();

	@Test
	public void rpcConfigIsReloadedWhenTheFileChanges() throws Exception {
		File file = new File(ConfigUtil.getClassLoaderPath() + "config/rpc_config.properties");
		byte[] original = Files.readAllBytes(file.toPath());
		assertEquals("2818", util.getValueByKey("rpc_port"));
		try {
			Config.rewrite(file, "rpc_port=2999".getBytes());
			assertEquals("2999", util.getValueByKey("rpc_port"));
			// rpc_host is missing from the rewritten file yet still answers, and an unknown key
			// answers an empty string rather than null.
			assertEquals("127.0.0.1", util.getValueByKey("rpc_host"));
			assertEquals("", util.getValueByKey("no_such_key"));
		} finally {
			Config.rewrite(file, original);
		}
		assertEquals("2818", util.getValueByKey("rpc_port"));
	}

	@Test
	public void callsDuringAReloadAllSeeTheChangedFile() throws Exception {
		File file = new File(ConfigUtil.getClassLoaderPath() + "config/rpc_config.properties");
		byte[] original = Files.readAllBytes(file.toPath());
		// This first read loads the file, so every read in the rounds below goes through the
		// reload check.
		util.getValueByKey("rpc_port");
		ExecutorService pool = Executors.newFixedThreadPool(8);
		AtomicInteger ready = new AtomicInteger();
		// the eight calls of a round start together
		Callable<String> call = () -> {
			// Each thread counts itself in and then spins until the count is a multiple of 8; in
			// round 0 the counts run 1 to 8 and all eight leave together. This works only because
			// the pool has exactly 8 threads and each round submits 8 calls.
			for (ready.incrementAndGet(); ready.get() % 8 != 0;) {
			}
			return util.getValueByKey("rpc_port");
		};
		try {
			for (int round = 0; round < 50; round++) {
				// Each round writes a different value, so a reader still holding the previous
				// round's value fails the assertion.
				Config.rewrite(file, ("rpc_port=" + round).getBytes());
				for (Future<String> port : pool.invokeAll(Collections.nCopies(8, call))) {
					assertEquals(String.valueOf(round), port.get());
				}
			}
		} finally {
			pool.shutdown();
			Config.rewrite(file, original);
		}
	}

	@Test
	public void hostIsConnectableWhileSomethingListens() throws Exception {
		ServerSocket server = new ServerSocket(0);
		String port = String.valueOf(server.getLocalPort());
		assertTrue(util.isHostConnectable("127.0.0.1", port));
		server.close();
		// Once the server socket is closed, the same port must report as not connectable.
		assertFalse(util.isHostConnectable("127.0.0.1", port));
	}

	@Test
	public void interfaceRegisterOfTheCurrentVersionElseTheOneWithoutVersion() {
		ArrayList<InterfaceRegister> registers = new ArrayList<>();
		// Each row is address, call type and version (stored in reserve2); the port is set to the
		// row index so the answer shows which row was chosen.
		String[][] rows = { { "10.0.0.1", "http", "v2" }, { "10.0.0.1", "socket", null }, { "10.0.0.2", "socket", "v2" },
				{ "10.0.0.1", "socket", "v2" } };
		for (String[] row : rows) {
			InterfaceRegister register = new InterfaceRegister();
			register.setAddress(row[0]);
			register.setCallType(row[1]);
			register.setReserve2(row[2]);
			register.setPort(String.valueOf(registers.size()));
			registers.add(register);
		}
		LoadCacheFactory.getInstance().getCacheManager("").createCacheObject("interfaceRegister_demoService", registers);
		util.setVersion("v2");
		// A blank version leaves v2 in place. Row 3, the socket register of the address at v2, is
		// chosen; row 0 matches the address and the version but is http, and row 2 is another
		// address.
		util.setVersion(" ");
		assertEquals("3", util.getInterfaceRegister("demoService", "10.0.0.1").getPort());
		util.setVersion("v3");
		// No row has v3, so the register of the address without a version, row 1, is answered.
		assertEquals("1", util.getInterfaceRegister("demoService", "10.0.0.1").getPort());
		// An address with no row answers null.
		assertNull(util.getInterfaceRegister("demoService", "10.0.0.9"));
	}

	@Test
	public void mainPrintsTheLengthAndBodyOfTheReplyAtRpcHostAndPort() throws Exception {
		// main sends a request to rpc_host and rpc_port, so the user-centre process must be
		// listening.
		Stubs.userCentre();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured as UTF-8 so that the reply's byte length can be checked.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			RpcUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString("UTF-8").split("\n");
		// The first printed line must equal the UTF-8 byte length of the second.
		assertEquals(lines[1].getBytes("UTF-8").length, Integer.parseInt(lines[0]));
		JSONObject reply = JSON.parseObject(lines[1]);
		assertTrue(lines[1], reply.getJSONArray("entity").contains("dictService"));
	}
}
