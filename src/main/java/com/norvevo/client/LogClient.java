/*
 * Sends operation logs off the caller's path. execute wraps the log map in a task and passes it to
 * ScheduledExecutor's saveLogger. When the task runs, it calls auditService's logCollection
 * method.
 */
package com.norvevo.client;

import com.alibaba.fastjson.JSON;
import com.norvevo.client.common.ScheduledExecutor;
import com.norvevo.method.SystemRunnable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志客户端：日志放入日志线程池，由任务发送到用户中心的日志服务（auditService）
 */
public class LogClient {

	private static LogClient instance = new LogClient();

	private LogClient() {
	}

	public static LogClient getInstance() {
		return instance;
	}

	public void execute(Map<String, Object> logMap) {
		ScheduledExecutor.newInstance().saveLogger(new LogTask(logMap));
	}

	/**
	 * 日志发送任务
	 */
	private static class LogTask extends SystemRunnable {

		private Map<String, Object> logMap;

		LogTask(Map<String, Object> logMap) {
			// The map is kept by reference, so changes made before the task runs change what is
			// sent.
			this.logMap = logMap;
		}

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("indexName", "logoperation");
			// The single log is sent as a one-element JSON array under message, with indexName
			// logoperation. The returned ResultEntity is ignored.
			params.put("message", JSON.toJSONString(Collections.singletonList(logMap)));
			UctProtoclClient.getInstance().doService("auditService", "logCollection", params);
		}
	}
}
