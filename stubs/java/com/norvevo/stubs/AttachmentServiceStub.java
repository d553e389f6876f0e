package com.norvevo.stubs;

import com.norvevo.api.vo.ResultEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 替身：用户中心的附件服务 attachmentService（附件列表、按编号删除、按业务对象删除）。
 * AttaCoreClient不传sysPass，所以接口密码只在传了时校验
 */
public class AttachmentServiceStub extends UserCentreService {

	public AttachmentServiceStub() {
		super(PASS_IF_SENT);
	}

	@Override
	protected ResultEntity call(String key, Map<String, Object> p) {
		switch (key) {
		case "attalist":
			ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> atta : data.list("attachments")) {
				if (ofObj(atta, p)) {
					list.add(new HashMap<String, Object>(atta));
				}
			}
			return ok(list, "");
		case "delAttaById":
			int count = remove(p, true);
			return count == 0 ? fail("附件不存在") : ok(String.valueOf(count), "删除成功");
		case "delAttaByObjId":
			return ok(String.valueOf(remove(p, false)), "删除成功");
		default:
			return null;
		}
	}

	private boolean ofObj(Map<String, Object> atta, Map<String, Object> p) {
		return eq(s(p, "objId"), atta.get("objId")) && eq(s(p, "objType"), atta.get("objType"));
	}

	private static boolean eq(String param, Object value) {
		return param != null && param.equals(value);
	}

	private int remove(Map<String, Object> p, boolean byId) {
		int count = 0;
		for (Iterator<Map<String, Object>> it = data.list("attachments").iterator(); it.hasNext();) {
			Map<String, Object> atta = it.next();
			if (byId ? eq(s(p, "id"), atta.get("id")) : ofObj(atta, p)) {
				it.remove();
				count++;
			}
		}
		return count;
	}
}
