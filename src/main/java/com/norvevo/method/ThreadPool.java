/*
 * Wraps a fixed-size executor whose threads are daemons named name-1, name-2 and so on.
 */
package com.norvevo.method;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固定大小的线程池，线程按名称编号
 */
public class ThreadPool {

	private ExecutorService pool;

	public ThreadPool(int size, final String name) {
		// The counter belongs to one pool, so numbering restarts at 1 for each ThreadPool.
		final AtomicInteger num = new AtomicInteger(0);
		pool = Executors.newFixedThreadPool(size, r -> {
			Thread t = new Thread(r, name + "-" + num.incrementAndGet());
			// Daemon threads do not keep the JVM running on their own.
			t.setDaemon(true);
			return t;
		});
	}

	public void execute(SystemRunnable runnable) {
		pool.execute(runnable);
	}

	public void closePool() {
		// shutdown lets queued tasks finish and refuses new ones, but does not wait for them.
		pool.shutdown();
	}
}
