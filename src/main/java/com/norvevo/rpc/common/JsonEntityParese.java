/*
 * Converts objects to and from XML and JSON through one shared instance. XML goes through XmlUtil,
 * JSON through fastjson. jsonToBean also retypes the entity field of a ResultEntity, which
 * fastjson leaves as a generic JSONArray or JSONObject.
 */
package com.norvevo.rpc.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.uct.common.XmlUtil;

/**
 * 对象与xml、json的转换；xml按XmlUtil的XStream格式
 */
public class JsonEntityParese {

	private static JsonEntityParese instance = new JsonEntityParese();

	private JsonEntityParese() {
	}

	public static JsonEntityParese instance() {
		return instance;
	}

	public String toXml(Object obj) {
		return XmlUtil.toXml(obj);
	}

	public <T> T toBean(String xml, Class<T> cls) {
		return XmlUtil.toBean(xml, cls);
	}

	public String beanToJson(Object obj) {
		return JSON.toJSONString(obj);
	}

	/**
	 * json转为对象；attrCls不为空时，ResultEntity的entity按attrCls转换（数组转为列表）
	 */
	public <T> T jsonToBean(String json, Class<T> cls, Class attrCls) {
		T obj = JSON.parseObject(json, cls);
		// When attrCls is null, or the result is not a ResultEntity, the object is returned as
		// fastjson parsed it. An entity that is neither an array nor an object, such as a string,
		// stays unchanged.
		if (attrCls != null && obj instanceof ResultEntity) {
			ResultEntity entity = (ResultEntity) obj;
			if (entity.getEntity() instanceof JSONArray) {
				// An array becomes a List of attrCls elements, so callers can cast the entity to
				// List.
				entity.setEntity(((JSONArray) entity.getEntity()).toJavaList(attrCls));
			} else if (entity.getEntity() instanceof JSONObject) {
				entity.setEntity(((JSONObject) entity.getEntity()).toJavaObject(attrCls));
			}
		}
		return obj;
	}
}
