package com.norvevo.stubs;

import com.norvevo.api.vo.ResultEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身：用户中心的数据字典服务 dictService（字典项、城市、单个字典项、字典列表）
 */
public class DictServiceStub extends UserCentreService {

	public DictServiceStub() {
		super(PASS_REQUIRED);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected ResultEntity call(String key, Map<String, Object> p) {
		Map<String, Object> dict = UserCentreData.find(data.list("dicts"), "dictType", s(p, "dictType"));
		List<Map<String, Object>> items = dict == null ? new ArrayList<Map<String, Object>>()
				: (List<Map<String, Object>>) dict.get("items");
		switch (key) {
		case "dictSelect":
			ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> item : items) {
				list.add(new HashMap<String, Object>(item));
			}
			return ok(list, "");
		case "cityList":
			HashMap<String, Object> cities = new HashMap<String, Object>();
			for (Map<String, Object> city : data.list("cities")) {
				if (s(p, "provinceCode") == null || s(p, "provinceCode").equals(city.get("provinceCode"))) {
					cities.put(UserCentreData.str(city, "cityCode"), city.get("cityName"));
				}
			}
			return ok(cities, "");
		case "viewDictItem":
			Map<String, Object> item = UserCentreData.find(items, "itemCode", s(p, "itemCode"));
			return item == null ? fail("字典项不存在") : ok(new HashMap<String, Object>(item), "");
		case "dictList":
			ArrayList<Map<String, Object>> dicts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : data.list("dicts")) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("dictType", d.get("dictType"));
				row.put("dictName", d.get("dictName"));
				dicts.add(row);
			}
			return ok(dicts, "");
		default:
			return null;
		}
	}
}
