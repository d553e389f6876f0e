/*
 * Holds one shared thread pool that runs the logging tasks passed to saveLogger. The pool is
 * created with poolNum threads on the first submission, so setPoolNum takes effect only before
 * then. destroy closes the pool and clears the instance, after which newInstance builds a fresh
 * one.
 */
package com.norvevo.client.common;

import com.norvevo.method.SystemRunnable;
import com.norvevo.method.ThreadPool;

/*********************************************************************************
 * 日志线程收集容器，系统操作，登录日志
 ********************************************************************************/
public class ScheduledExecutor {
	private static ScheduledExecutor instance;
	private int poolNum = 3;
	private ThreadPool taskPool;

	private ScheduledExecutor() {
	}

	public static ScheduledExecutor newInstance() {
		if (null == instance) {
			instance = new ScheduledExecutor();
		}
		return instance;
	}

	/**
	 * 保存日志线程池，放入线程池服务
	 * 
	 * @param runnable
	 */
	public synchronized void saveLogger(SystemRunnable runnable) {
		if (null != runnable) {
			if(taskPool == null){
				taskPool = new ThreadPool(poolNum,"Logger执行线程池");
			}
			this.taskPool.execute(runnable);
		}
	}

	/**
	 * Makes this object the shared instance, so a container-built bean replaces the one
	 * newInstance would create.
	 */
	public void init() {
		instance = this;
	}

	public synchronized void destroy() {
		if(taskPool != null){
			this.taskPool.closePool();
			this.taskPool = null;
		}
		instance = null;
	}

	public void setPoolNum(int poolNum) {
		this.poolNum = poolNum;
	}

	private void initTaskPool() {
		this.taskPool = new ThreadPool(this.poolNum,"Logger执行线程池");
	}
}
