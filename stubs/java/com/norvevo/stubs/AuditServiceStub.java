package com.norvevo.stubs;

import com.alibaba.fastjson.JSON;
import com.norvevo.api.vo.ResultEntity;

import java.util.Map;

/**
 * 替身：用户中心的审计日志服务 auditService（收日志 logCollection，查看收到的日志 logList）
 */
public class AuditServiceStub extends UserCentreService {

	public AuditServiceStub() {
		super(PASS_NONE);
	}

	@Override
	protected ResultEntity call(String key, Map<String, Object> p) {
		switch (key) {
		case "logCollection":
			String message = s(p, "message");
			int count = data.addLogs(s(p, "indexName"), JSON.parseArray(message == null ? "[]" : message));
			return ok(String.valueOf(count), "日志已接收");
		case "logList":
			return ok(data.logs(s(p, "indexName")), "");
		default:
			return null;
		}
	}
}
