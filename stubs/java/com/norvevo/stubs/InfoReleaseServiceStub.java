package com.norvevo.stubs;

import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.model.Page;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 替身：用户中心的信息发布服务 infoReleaseService（栏目元数据、信息增删改查及计数、主从表信息）。
 * 信息按栏目（sorts）存放，主从表信息为 masterSlave 中的记录，都是 HashMap
 */
@SuppressWarnings("unchecked")
public class InfoReleaseServiceStub extends UserCentreService {

	/** 不存入信息的参数 */
	private static final List<String> CONTROL = Arrays.asList("sysPass", "MethodCode", "BeanId", "requestSources",
			"requestIp", "pageSize", "pageIndex", "rows", "page");

	public InfoReleaseServiceStub() {
		super(PASS_REQUIRED);
	}

	@Override
	protected ResultEntity call(String key, Map<String, Object> p) {
		String infoId = s(p, "infoId");
		String createUser = s(p, "createUser");
		Map<String, Object> sort = data.sorts().get(StrUtil.doNull(s(p, "sortCode"), ""));
		Map<String, Object> item = UserCentreData.find(allItems(), "infoId", infoId);
		List<Map<String, Object>> records = data.list("masterSlave");
		Map<String, Object> record = UserCentreData.find(records, "infoId", infoId);
		switch (key) {
		case "getMetadatas":
			ArrayList<PubMetadata> metadatas = new ArrayList<PubMetadata>();
			for (Map<String, Object> row : rows(sort, "metadata")) {
				PubMetadata pm = new JSONObject(row).toJavaObject(PubMetadata.class);
				pm.setSortCode(s(p, "sortCode"));
				metadatas.add(pm);
			}
			return ok(metadatas, "");
		case "saveInfo":
			if (sort == null) {
				return fail("栏目不存在");
			}
			Map<String, Object> added = fields(p);
			added.put("infoId", UserCentreData.newId());
			rows(sort, "items").add(added);
			return ok(added.get("infoId"), "保存成功");
		case "editInfo":
			if (item == null) {
				return fail("信息不存在");
			}
			Map<String, Object> changes = fields(p);
			changes.remove("sortCode");
			item.putAll(changes);
			return ok(infoId, "修改成功");
		case "deleteInfo":
			// 主从表删除时还带有mainSortCode、subSortCode、subId
			boolean removed = records.remove(record);
			for (Map<String, Object> one : data.sorts().values()) {
				removed |= rows(one, "items").remove(item);
			}
			return removed ? ok(infoId, "删除成功") : fail("信息不存在");
		case "selectSingle":
			if (infoId == null && !rows(sort, "items").isEmpty()) {
				item = rows(sort, "items").get(0);
			}
			return item == null ? fail("信息不存在") : ok(new HashMap<String, Object>(item), "");
		case "selectInfo":
			return ok(page(filter(rows(sort, "items"), createUser), p), "");
		case "countInfo":
			return ok(String.valueOf(filter(rows(sort, "items"), createUser).size()), "");
		case "countStatistics":
			List<Map<String, Object>> all = allItems();
			all.addAll(records);
			return ok(String.valueOf(filter(all, createUser).size()), "");
		case "saveMasterSlaveInfo":
			if (record != null) {
				return fail("信息已存在");
			}
			Map<String, Object> saved = fields(p);
			saved.put("infoId", StrUtil.doNull(infoId, UserCentreData.newId()));
			records.add(saved);
			return ok(saved.get("infoId"), "保存成功");
		case "updateMasterSlaveInfo":
			if (record == null) {
				return fail("信息不存在");
			}
			record.putAll(fields(p));
			return ok(infoId, "修改成功");
		case "selectMasterSlaveSingle":
			return record == null ? fail("信息不存在") : ok(new HashMap<String, Object>(record), "");
		case "selectMasterSlaveInfo":
			return ok(page(masterSlave(p, records, createUser), p), "");
		case "countMasterSlaveInfo":
			return ok(String.valueOf(masterSlave(p, records, createUser).size()), "");
		default:
			return null;
		}
	}

	private static List<Map<String, Object>> rows(Map<String, Object> sort, String name) {
		if (sort == null) {
			return new ArrayList<Map<String, Object>>();
		}
		if (!(sort.get(name) instanceof List)) {
			sort.put(name, new ArrayList<Map<String, Object>>());
		}
		return (List<Map<String, Object>>) sort.get(name);
	}

	/** 所有栏目的信息（原对象） */
	private List<Map<String, Object>> allItems() {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sort : data.sorts().values()) {
			all.addAll(rows(sort, "items"));
		}
		return all;
	}

	/** 信息的字段：去掉接口参数，值转为文本 */
	private static Map<String, Object> fields(Map<String, Object> p) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : p.entrySet()) {
			if (!CONTROL.contains(e.getKey()) && e.getValue() != null) {
				map.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return map;
	}

	/** 按创建人过滤（为空时全部），返回副本 */
	private static ArrayList<Map<String, Object>> filter(List<Map<String, Object>> rows, String createUser) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (createUser == null || createUser.equals(row.get("createUser"))) {
				list.add(new HashMap<String, Object>(row));
			}
		}
		return list;
	}

	/** 主从表记录：tabName为"主,从"，或mainSortCode、subSortCode */
	private static ArrayList<Map<String, Object>> masterSlave(Map<String, Object> p, List<Map<String, Object>> records,
			String createUser) {
		String[] tab = StrUtil.doNull(s(p, "tabName"), "").split(",");
		String main = StrUtil.doNull(s(p, "mainSortCode"), tab[0]);
		String sub = StrUtil.doNull(s(p, "subSortCode"), tab.length > 1 ? tab[1] : "");
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : filter(records, createUser)) {
			if ((main.isEmpty() || main.equals(row.get("mainSortCode"))) && (sub.isEmpty() || sub.equals(row.get("subSortCode")))) {
				list.add(row);
			}
		}
		return list;
	}

	/** 有pageSize（或rows）时返回Page，否则返回列表 */
	private static Object page(ArrayList<Map<String, Object>> list, Map<String, Object> p) {
		String size = StrUtil.doNull(s(p, "pageSize"), s(p, "rows"));
		if (size == null) {
			return list;
		}
		int pageSize = Math.max(1, Integer.parseInt(size));
		int pageIndex = Math.max(1, Integer.parseInt(StrUtil.doNull(StrUtil.doNull(s(p, "pageIndex"), s(p, "page")), "1")));
		int from = Math.min(list.size(), (pageIndex - 1) * pageSize);
		Page page = new Page();
		page.setPageSize(pageSize);
		page.setPageNeeded(pageIndex);
		page.setCount(list.size());
		page.setPageObjects(new ArrayList<Map<String, Object>>(list.subList(from, Math.min(list.size(), from + pageSize))));
		return page;
	}
}
