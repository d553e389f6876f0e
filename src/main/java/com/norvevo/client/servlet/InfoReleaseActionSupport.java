/*
 * Base servlet for information publishing. GET is handled as POST. Subclasses read request
 * parameters into a flat map, call saveInfo, editInfo or delInfo with a sortCode, and write JSON
 * back through outputJson. Save and edit first check the params against the sortCode's metadata
 * and may fill some empty fields before the remote call.
 */
package com.norvevo.client.servlet;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 信息发布Servlet基类
 */
public abstract class InfoReleaseActionSupport extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * 取所有参数（每个参数的第一个值）
	 */
	protected Map<String, String> getRequestMap(HttpServletRequest request) {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			// doCode is left out, and each parameter keeps only its first value; for example,
			// a=1&a=2 gives a=1.
			if (!"doCode".equals(entry.getKey()) && entry.getValue().length > 0) {
				map.put(entry.getKey(), entry.getValue()[0]);
			}
		}
		return map;
	}

	protected void outputJson(String json, HttpServletResponse response) throws IOException {
		// When StrUtil.isNotNull rejects json, nothing is written, not even the content type.
		if (StrUtil.isNotNull(json)) {
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(json);
			out.flush();
			// Closing the writer ends the response, so nothing more can be written after this
			// call.
			out.close();
		}
	}

	/**
	 * 新增信息
	 */
	protected ResultMsg saveInfo(HttpServletRequest request, Map<String, String> params, String sortCode) {
		ResultMsg msg = checkMetadata(params, sortCode);
		// A non-null message from the check stops the save and is returned as is.
		return msg != null ? msg : InfoReleaseCoreCleint.getInstance().saveInfo(params);
	}

	/**
	 * 修改信息
	 */
	protected ResultMsg editInfo(HttpServletRequest request, Map<String, String> params, String sortCode) {
		ResultMsg msg = checkMetadata(params, sortCode);
		return msg != null ? msg : InfoReleaseCoreCleint.getInstance().editInfo(params);
	}

	/**
	 * 删除信息
	 */
	protected ResultMsg delInfo(HttpServletRequest request, Map<String, String> params, String sortCode) {
		// Deletion goes straight to the remote call without the metadata check.
		return InfoReleaseCoreCleint.getInstance().deleteInfo(params);
	}

	/**
	 * 按栏目元数据校验必填项，必填的日期项为空时取当前时间；不通过时返回提示
	 */
	private ResultMsg checkMetadata(Map<String, String> params, String sortCode) {
		// sysName is taken from params. A null metadata list means nothing is checked.
		List<PubMetadata> list = InfoReleaseCoreCleint.getInstance().getMetadatas(sortCode, params.get("sysName"));
		if (list != null) {
			for (PubMetadata pm : list) {
				// A field with dataRestrict "2" and an empty value under its dataAttr key fails
				// unless its dataType is "6". The first failing field ends the check.
				if ("2".equals(pm.getDataRestrict()) && StrUtil.isNull(params.get(pm.getDataAttr()))) {
					if (!"6".equals(pm.getDataType())) {
						return new ResultMsg("F", "表单的必填项不可为空");
					}
					// The fill writes into the caller's params, so the current time in yyyy-MM-dd
					// HH:mm:ss is what gets sent to the remote call.
					params.put(pm.getDataAttr(), DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				}
			}
		}
		return null;
	}
}
