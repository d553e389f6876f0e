package com.norvevo.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身：用户中心的用户服务 uctService（登录用户信息、角色、流程用户/功能树、修改及新增用户）
 */
public class UctServiceStub extends UserCentreService {

	private static final List<String> EDIT = Arrays.asList("userEname", "userCname", "userPass", "email", "phone", "mobile");

	private static final List<String> SAVE = Arrays.asList("userEname", "userPass", "userCname", "email", "mobile", "phone",
			"orgEname", "orgCname", "userType", "userSex", "userStatus", "province", "city", "company");

	public UctServiceStub() {
		super(PASS_REQUIRED);
	}

	@Override
	protected ResultEntity call(String key, Map<String, Object> p) {
		Map<String, Object> user = data.user("userEname", s(p, "userEname"));
		switch (key) {
		case "loginUserInfoSso":
			user = data.tokenUser(s(p, "token"));
			return user == null ? fail("令牌无效") : ok(loginUser(user), "");
		case "roleList":
			if (user == null) {
				return fail("用户不存在");
			}
			return ok(data.userRows(user, "roles", "roleEname"), "");
		case "flowCore":
			return flowCore(s(p, "methodType"), user, p);
		case "editUser":
			String userId = s(p, "userId");
			Map<String, Object> target = userId != null ? data.user("userId", userId) : user;
			if (target == null) {
				return fail("用户不存在");
			}
			if (user != null && user != target) {
				return fail("用户名已存在");
			}
			for (String field : EDIT) {
				if (s(p, field) != null) {
					target.put(field, s(p, field));
				}
			}
			return ok(target.get("userId"), "修改成功");
		case "saveUser":
			if (s(p, "userEname") == null || s(p, "userPass") == null) {
				return fail("用户名或密码不能为空");
			}
			if (user != null) {
				return fail("用户名已存在");
			}
			Map<String, Object> added = new HashMap<String, Object>();
			for (String field : SAVE) {
				if (s(p, field) != null) {
					added.put(field, s(p, field));
				}
			}
			added.put("userId", UserCentreData.newId());
			added.put("sysFlag", "0");
			added.put("roles", new ArrayList<String>());
			added.put("acts", new ArrayList<String>());
			ArrayList<String> systems = new ArrayList<String>();
			if (s(p, "sysEname") != null) {
				systems.add(s(p, "sysEname"));
			}
			added.put("systems", systems);
			data.list("users").add(added);
			return ok(added.get("userId"), "保存成功");
		default:
			return null;
		}
	}

	private ResultEntity flowCore(String methodType, Map<String, Object> user, Map<String, Object> p) {
		if ("getUsersStr".equals(methodType)) {
			StringBuilder sb = new StringBuilder();
			for (Map<String, Object> u : data.list("users")) {
				if (UserCentreData.strs(u, "roles").contains(s(p, "roleEname"))) {
					sb.append(sb.length() > 0 ? "," : "").append(u.get("userEname"));
				}
			}
			return ok(sb.toString(), "");
		}
		if ("getActTree".equals(methodType)) {
			if (s(p, "userEname") != null && user == null) {
				return fail("用户不存在");
			}
			return ok(JSON.toJSONString(data.userRows(user, "acts", "fullEname")), "");
		}
		return fail("flowCore不支持的methodType：" + methodType);
	}

	/** 登录用户：用户信息、部门、超级用户标识及功能权限 */
	private LoginUser loginUser(Map<String, Object> u) {
		LoginUser loginUser = new LoginUser();
		loginUser.setUser(new JSONObject(u).toJavaObject(User.class));
		loginUser.setOrgEname(UserCentreData.str(u, "orgEname"));
		loginUser.setOrgCname(UserCentreData.str(u, "orgCname"));
		loginUser.setSysFlag(StrUtil.doNull(UserCentreData.str(u, "sysFlag"), "0"));
		HashMap<String, Act> acts = new HashMap<String, Act>();
		for (Map<String, Object> row : data.userRows(u, "acts", "fullEname")) {
			Act act = new JSONObject(row).toJavaObject(Act.class);
			acts.put(act.getFullEname(), act);
		}
		loginUser.setActMap(acts);
		loginUser.setUseSys(new ArrayList<String>(UserCentreData.strs(u, "systems")));
		return loginUser;
	}
}
