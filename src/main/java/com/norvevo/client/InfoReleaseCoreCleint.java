/*
 * Client for the remote infoReleaseService. Every public method copies the caller's parameters
 * into a new map, adds sysPass from ConfigUtil's interfacePass, and calls the remote method of the
 * same name through UctProtoclClient. getEntity, getCount and getResultMsg then reduce the reply
 * to an object, a count or a ResultMsg.
 */
package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.tools.ConfigUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息发布接口（infoReleaseService）
 */
public class InfoReleaseCoreCleint {

	private static final String serviceName = "infoReleaseService";

	private static InfoReleaseCoreCleint instance = new InfoReleaseCoreCleint();

	private InfoReleaseCoreCleint() {
	}

	public static InfoReleaseCoreCleint getInstance() {
		return instance;
	}

	/** 查询单条信息 */
	public Object selectSingle(Map<String, String> params) {
		return getEntity("selectSingle", params);
	}

	/** 查询主从单条信息 */
	public Object selectMasterSlaveSingle(Map<String, String> params) {
		return getEntity("selectMasterSlaveSingle", params);
	}

	/** 查询信息列表，有pageSize时返回Page，否则返回List */
	public Object selectInfo(Map<String, String> params) {
		return getEntity("selectInfo", params);
	}

	/** 查询主从信息列表，有pageSize时返回Page，否则返回List */
	public Object selectMasterSlaveInfo(Map<String, String> params) {
		return getEntity("selectMasterSlaveInfo", params);
	}

	public long countInfo(Map<String, String> params) {
		return getCount("countInfo", params);
	}

	public long countStatistics(Map<String, String> params) {
		return getCount("countStatistics", params);
	}

	public long countMasterSlaveInfo(Map<String, String> params) {
		return getCount("countMasterSlaveInfo", params);
	}

	/** 栏目的元数据 */
	@SuppressWarnings("unchecked")
	public List<PubMetadata> getMetadatas(String sortCode, String sysName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sortCode", sortCode);
		// sysName is sent only when given, so a null sysName leaves the key absent instead of
		// sending null.
		if (sysName != null) {
			params.put("sysName", sysName);
		}
		// The cast is unchecked, so list elements are not checked here; a failed call returns
		// null, not an empty list.
		return (List<PubMetadata>) getEntity("getMetadatas", params);
	}

	public ResultMsg saveInfo(Map<String, String> params) {
		return getResultMsg("saveInfo", params);
	}

	public ResultMsg editInfo(Map<String, String> params) {
		return getResultMsg("editInfo", params);
	}

	public ResultMsg deleteInfo(Map<String, String> params) {
		return getResultMsg("deleteInfo", params);
	}

	public ResultMsg saveMasterSlaveInfo(Map<String, String> params) {
		return getResultMsg("saveMasterSlaveInfo", params);
	}

	public ResultMsg updateMasterSlaveInfo(Map<String, String> params) {
		return getResultMsg("updateMasterSlaveInfo", params);
	}

	private ResultEntity doService(String methodKey, Map<String, String> params) {
		// The copy keeps sysPass out of the caller's map and lets String values sit in an
		// Object-valued map.
		Map<String, Object> map = new HashMap<String, Object>(params);
		map.put("sysPass", ConfigUtil.getInstance().interfacePass());
		return UctProtoclClient.getInstance().doService(serviceName, methodKey, map);
	}

	private Object getEntity(String methodKey, Map<String, String> params) {
		ResultEntity entity = doService(methodKey, params);
		// Any result other than exactly "true", including null, counts as failure and gives null.
		return "true".equals(entity.getResult()) ? entity.getEntity() : null;
	}

	private long getCount(String methodKey, Map<String, String> params) {
		Object count = getEntity(methodKey, params);
		// Goes through String.valueOf, so Integer 12 and the text "12" both give 12L. Non-numeric
		// text throws NumberFormatException, and a failed call gives 0, the same as a real zero.
		return count == null ? 0L : Long.parseLong(String.valueOf(count));
	}

	private ResultMsg getResultMsg(String methodKey, Map<String, String> params) {
		ResultEntity entity = doService(methodKey, params);
		// The remote message is passed through on success and on failure alike.
		return new ResultMsg("true".equals(entity.getResult()) ? "T" : "F", entity.getMessage());
	}
}
