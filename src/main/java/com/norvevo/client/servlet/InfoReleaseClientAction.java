/*
 * Serves a servlet whose handlers read request parameters into a string map, add the session user
 * and a timestamp where needed, call the InfoReleaseCoreCleint singleton, and write the result
 * back as JSON or as bare text. doPost selects the handler by reflection from the doCode
 * parameter. Without doCode, it falls back to the single-record lookup. The helpers near the end
 * handle master/slave records. They read a comma-separated tabName whose first code names the main
 * table and whose second names the sub table, and they fill in the related keys before calling the
 * client.
 */
package com.norvevo.client.servlet;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.database.model.Page;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoReleaseClientAction extends InfoReleaseActionSupport {
	/**
	 * 日志
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass()
			.getName());

	/**
	 * Picks the handler by name from the doCode parameter, so the doCode value must match a method
	 * name exactly. For example, doCode=List runs List and doCode=Sdel runs Sdel.
	 */
	@Override
	public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException, IOException {
		String doCode = request.getParameter("doCode");
		// A blank doCode skips reflection and runs defaultMethod directly.
		if (StrUtil.isNull(doCode)) {
			defaultMethod(request, response);
			return;
		}
		try {
			// doPost是入口方法，不可由doCode调用（否则无限递归）
			if ("doPost".equals(doCode)) {
				throw new NoSuchMethodException(doCode);
			}
			// getDeclaredMethod only finds methods declared on this class with exactly the
			// (request, response) signature. The private helpers take a Map, so they cannot be
			// reached this way, and inherited methods are not found either.
			Method method = InfoReleaseClientAction.class.getDeclaredMethod(
					doCode, new Class[] { HttpServletRequest.class,
							HttpServletResponse.class });
			// If a handler throws, the exception arrives wrapped by reflection and is caught
			// below, just like a lookup failure.
			method.invoke(this, request, response);
		} catch (Exception e) {
			logger.error("异常", e);
			JSONObject json = new JSONObject();
			json.put("flag", "F");
			json.put("msg", "系统执行异常,请稍后重试");
			outputJson(json.toString(), response);
		}
	}

	/**
	 * 查询单条
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void defaultMethod(HttpServletRequest request,
                              HttpServletResponse response) throws ServletException,
			IOException {
		// Writes nothing to the response when sortCode is blank, so the caller then gets an empty
		// body.
		Map<String, String> params = getRequestMap(request);
		// 当前栏目标识
		if (ToolsUtil.isNotNull(params.get("sortCode"))) {
			Object favorite = InfoReleaseCoreCleint.getInstance().selectSingle(
					params);
			JSONObject array = JSONObject.fromObject(favorite);
			outputJson(array.toString(), response);
		}
	}

	/**
	 * 查询主从单条记录
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Sview(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);

		// Passes all request parameters to the client unchanged; no sortCode check or user
		// stamping happens here.
		Object subobj = InfoReleaseCoreCleint.getInstance()
				.selectMasterSlaveSingle(params);
		JSONObject array = JSONObject.fromObject(subobj);
		outputJson(array.toString(), response);
	}

	/**
	 * 新增
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Add(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		// A missing sortCode ends the request with no response body. The same guard is used in
		// Edit and Del.
		if (ToolsUtil.isNull(params.get("sortCode"))) {
			return;
		}
		// Expects a LoginUser stored under the session key loginUser; its English name becomes the
		// record's creator.
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute(
				"loginUser");
		params.put("createUser", loginUser.getUserEname());
		params.put("createdTime",
				DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// sortCode is passed both inside params and separately to the inherited saveInfo, which
		// builds the ResultMsg that is serialized below.
		ResultMsg result = saveInfo(request, params, params.get("sortCode"));
		JSONObject array = JSONObject.fromObject(result);
		outputJson(array.toString(), response);
	}

	/**
	 * 更新
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Edit(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		if (ToolsUtil.isNull(params.get("sortCode"))) {
			return;
		}
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute(
				"loginUser");
		// Stamps the modifier and the modification time in place of the creator fields that Add
		// sets.
		params.put("modifyUser", loginUser.getUserEname());
		params.put("modifyTime",
				DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		ResultMsg result = editInfo(request, params, params.get("sortCode"));
		JSONObject array = JSONObject.fromObject(result);
		outputJson(array.toString(), response);
	}

	/**
	 * 删除
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Del(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		if (ToolsUtil.isNull(params.get("sortCode"))) {
			return;
		}
		// Unlike Add and Edit, delete does not read the session user.
		ResultMsg result = delInfo(request, params, params.get("sortCode"));
		JSONObject array = JSONObject.fromObject(result);
		outputJson(array.toString(), response);
	}

	/**
	 * 新增子表单信息
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Ssave(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		// The JSON reply is whatever saveSubInfo returns, including its F message when a required
		// field is empty.
		ResultMsg result = saveSubInfo(request, params);
		JSONObject array = JSONObject.fromObject(result);
		outputJson(array.toString(), response);
	}

	/**
	 * 更新表单子表信息
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Sedit(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		ResultMsg result = editsubInfo(request, params);
		JSONObject array = JSONObject.fromObject(result);
		outputJson(array.toString(), response);
	}

	/**
	 * 删除主从信息
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Sdel(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);

		ResultMsg result = delSubInfo(request, params);
		JSONObject array = JSONObject.fromObject(result);
		outputJson(array.toString(), response);
	}

	/**
	 * 查询信息列表
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void List(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		Map<String, Object> map = new HashMap<String, Object>();
		// The page size comes from pageSize, or from rows when pageSize is empty. This selects
		// paged mode; without either key the full list is returned.
		String pageSize = StrUtil.doNull(params.get("pageSize"),
				params.get("rows"));
		if (ToolsUtil.isNotNull(pageSize)) {
			String pageIndex = StrUtil.doNull(params.get("pageIndex"),
					params.get("page"));
			// The page number falls back from pageIndex to page and then to 1. For example,
			// rows=20 with page=3 gives pageSize 20 and pageIndex 3, and rows=20 alone gives
			// pageIndex 1.
			params.put("pageIndex", StrUtil.doNull(pageIndex, "1"));
			params.put("pageSize", pageSize);
			// In paged mode the client result is cast to Page. Its size, requested page, total
			// count and current-page rows fill the reply.
			Page page = (Page) InfoReleaseCoreCleint.getInstance().selectInfo(
					params);
			map.put("pageSize", page.getPageSize());
			map.put("pageIndex", page.getPageNeeded());
			map.put("total", page.getCount());
			map.put("rows", page.getPageObjects());
		} else {
			Object favoritePage = InfoReleaseCoreCleint.getInstance()
					.selectInfo(params);
			if (null == favoritePage) {
				// With no result, total is the string "0" and rows is null. Otherwise total is the
				// list size as a number.
				map.put("total", "0");
			} else {
				map.put("total", ((List) favoritePage).size());
			}
			map.put("rows", favoritePage);
		}
		JSONObject array = JSONObject.fromObject(map);
		outputJson(array.toString(), response);
	}

	/**
	 * 查询主从表单信息列表
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Slist(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		Map<String, Object> map = new HashMap<String, Object>();
		String pageSize = StrUtil.doNull(params.get("pageSize"),
				params.get("rows"));
		// Follows the same paging rules as List, but queries master/slave data through
		// selectMasterSlaveInfo.
		if (ToolsUtil.isNotNull(pageSize)) {
			String pageIndex = StrUtil.doNull(params.get("pageIndex"),
					params.get("page"));
			params.put("pageIndex", StrUtil.doNull(pageIndex, "1"));
			Page page = (Page) InfoReleaseCoreCleint.getInstance()
					.selectMasterSlaveInfo(params);
			map.put("pageSize", page.getPageSize());
			map.put("pageIndex", page.getPageNeeded());
			map.put("total", page.getCount());
			map.put("rows", page.getPageObjects());
		} else {
			Object favoritePage = InfoReleaseCoreCleint.getInstance()
					.selectMasterSlaveInfo(params);
			if (null == favoritePage) {
				map.put("total", "0");
			} else {
				map.put("total", ((List) favoritePage).size());
			}
			map.put("rows", favoritePage);
		}
		JSONObject array = JSONObject.fromObject(map);
		outputJson(array.toString(), response);
	}

	/**
	 * 所有信息的统计信息
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void CountAll(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute(
				"loginUser");
		// Adds the session user's name as createUser before counting. The reply is the bare number
		// as text, not a JSON object.
		params.put("createUser", loginUser.getUserEname());
		long count = InfoReleaseCoreCleint.getInstance().countStatistics(
				params);
		outputJson(count + "", response);
	}

	/**
	 * 查询主从表结构中的子表单信息的总数(含搜索)
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Scount(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute(
				"loginUser");
		params.put("createUser", loginUser.getUserEname());
		// Same pattern as CountAll, but counts master/slave sub-records.
		long scount = InfoReleaseCoreCleint.getInstance().countMasterSlaveInfo(
				params);
		outputJson(scount + "", response);
	}

	/**
	 * 查询当前栏目下的信息总数(含搜索)
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void Count(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String> params = getRequestMap(request);
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute(
				"loginUser");
		params.put("createUser", loginUser.getUserEname());
		// Same pattern again, using countInfo for the current column's records.
		long count = InfoReleaseCoreCleint.getInstance()
				.countInfo(params);
		outputJson(count + "", response);
	}

	/**
	 * 添加主从表之间的关系数据
	 *
	 * @param request
	 * @param params
	 * @return
	 */
	private ResultMsg saveSubInfo(HttpServletRequest request,
                                  Map<String, String> params) {
		ResultMsg json = null;
		// tabName must hold at least two comma-separated codes, since the second one is read
		// below. For example, "A,B" makes A the main code and B the sub code.
		String tabName = params.get("tabName");
		String[] sortCodes = tabName.split(",");
		List<PubMetadata> list = new ArrayList<PubMetadata>();
		// Collects field metadata for every code in tabName under the given sysName. Codes for
		// which the client returns null contribute nothing.
		for (int i = 0; i < sortCodes.length; i++) {
			List<PubMetadata> pms = InfoReleaseCoreCleint.getInstance()
					.getMetadatas(sortCodes[i], params.get("sysName"));
			if (null != pms) {
				list.addAll(pms);
			}
		}
		if (null == list) {
			return null;
		}
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute(
				"loginUser");
		// Takes the organisation and user names from the session LoginUser, so a logged-in session
		// is required.
		params.put("userOrg", loginUser.getOrgEname());
		params.put("createUser", loginUser.getUserEname());
		params.put("createdTime",
				DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// Generates a new 32-character hex id, a UUID with its dashes removed. It serves as both
		// infoId and subId of the new record.
		params.put("infoId", UUID.randomUUID().toString().replaceAll("-", ""));
		params.put("subId", params.get("infoId"));
		params.put("mainSortCode", sortCodes[0]);
		// The second code is stored as both subSortCode and subSortId.
		params.put("subSortCode", sortCodes[1]);
		params.put("subSortId", sortCodes[1]);
		for (PubMetadata pm : list) {
			// A field with data type 6 and restriction 2 is filled with the current time when the
			// request leaves it empty, so it never blocks the save.
			if ("6".equals(pm.getDataType()) && "2".equals(pm.getDataRestrict())) {
				if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
					params.put(pm.getDataAttr(), DateUtils.format(new Date(),
							"yyyy-MM-dd HH:mm:ss"));
				}
			} else {
				// Any other field with restriction 2 is mandatory. The first empty one returns an
				// F result and nothing is saved.
				if ("2".equals(pm.getDataRestrict())) {
					if (StrUtil.isNull(params.get(pm.getDataAttr()))) {
						json = new ResultMsg("F", "表单的必填项不可为空");
						return json;
					}
				}
			}
		}
		// Runs only after every required field has passed, with the enriched params including the
		// generated ids.
		json = InfoReleaseCoreCleint.getInstance()
				.saveMasterSlaveInfo(params);
		return json;
	}

	/**
	 * 更新主从表关系
	 *
	 * @param request
	 * @param params
	 * @return
	 */
	private ResultMsg editsubInfo(HttpServletRequest request,
                                  Map<String, String> params) {
		ResultMsg json = null;
		String tabName = params.get("tabName");
		String[] sortCodes = tabName.split(",");
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute(
				"loginUser");
		// Main and sub codes are split from tabName as in saveSubInfo, and the modifier stamps are
		// added before infoId is checked.
		params.put("mainSortCode", sortCodes[0]);
		params.put("subSortCode", sortCodes[1]);
		params.put("modifyUser", loginUser.getUserEname());
		params.put("modifyTime",
				DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// infoId identifies the record to update. Without it, an F result is returned and the
		// client is not called.
		if (StrUtil.isNull(params.get("infoId"))) {
			json = new ResultMsg("F", "非空参数不可为空");
			return json;
		}
		// subId mirrors infoId, matching how saveSubInfo stores new records.
		params.put("subId", params.get("infoId"));
		json = InfoReleaseCoreCleint.getInstance()
				.updateMasterSlaveInfo(params);
		return json;
	}

	/**
	 * 删除主从信息
	 *
	 * @param request
	 * @param params
	 * @return
	 */
	private ResultMsg delSubInfo(HttpServletRequest request,
                                 Map<String, String> params) {
		ResultMsg json = null;
		String tabName = params.get("tabName");
		String[] sortCodes = tabName.split(",");
		// Sets the same main/sub keys as the other helpers before the delete.
		params.put("mainSortCode", sortCodes[0]);
		params.put("subSortCode", sortCodes[1]);
		// A blank infoId stops the delete with an F result before the client is called.
		if (StrUtil.isNull(params.get("infoId"))) {
			json = new ResultMsg("F", "非空参数不可为空");
			return json;
		}
		params.put("subId", params.get("infoId"));
		// Uses the general deleteInfo client call, with the main/sub codes and subId in params.
		json = InfoReleaseCoreCleint.getInstance().deleteInfo(params);
		return json;
	}
}
