/*
 * Drives the /infoRelease action over HTTP as an SSO-logged-in user; the doCode parameter picks
 * the operation, and a request without doCode views one item. Single-sort items use Add, List,
 * Count, CountAll, Edit and Del with a sortCode. Master-slave items use Ssave, Slist, Scount,
 * Sview, Sedit and Sdel with tabName "main,sub". Each test creates rows with a nanoTime-based
 * title, finds them in the listing, then views, edits and deletes them, and checks that the counts
 * return to their starting values so the shared data is left as found. Refusals answer JSON with
 * flag "F" and a message.
 */
package com.norvevo.client.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.support.Browser;
import com.norvevo.support.WebApp;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.junit.Test;

/**
 * InfoReleaseClientAction at /infoRelease for zhangsan logged in by SSO, against the stand-in's infoReleaseService.
 */
public class InfoReleaseClientActionTest {

	/**
	 * The pairs alternate between name and value, so an odd count fails at pairs[i + 1]. For
	 * example, call(b, "doCode", "Count", "sortCode", "news") requests
	 * /infoRelease?doCode=Count&sortCode=news on the base URL WebApp.start() returns.
	 */
	private static String call(Browser browser, String... pairs) throws Exception {
		URIBuilder uri = new URIBuilder(WebApp.start() + "/infoRelease");
		for (int i = 0; i < pairs.length; i += 2) {
			uri.addParameter(pairs[i], pairs[i + 1]);
		}
		return browser.send(new HttpGet(uri.build())).body;
	}

	/**
	 * The SSO session supplies the user that Add and Edit record as createUser and modifyUser.
	 */
	private static Browser zhangsan() throws Exception {
		Browser browser = new Browser();
		browser.ssoLogin(WebApp.start(), "zhangsan", "123456");
		return browser;
	}

	/**
	 * Passing the body as the assertion message shows the whole answer when flag or msg differ.
	 */
	private static void assertAnswer(String flag, String msg, String body) {
		JSONObject json = JSON.parseObject(body);
		assertEquals(body, flag, json.getString("flag"));
		assertEquals(body, msg, json.getString("msg"));
	}

	/**
	 * Returns null when no row matches, so the caller's next getString throws instead of
	 * asserting.
	 */
	private static JSONObject row(JSONObject list, String field, String value) {
		JSONArray rows = list.getJSONArray("rows");
		return rows.stream().map(JSONObject.class::cast).filter(r -> value.equals(r.getString(field))).findFirst().orElse(null);
	}

	@Test
	public void itemsOfASortAreAddedListedCountedViewedEditedAndDeleted() throws Exception {
		Browser browser = zhangsan();
		String title = "title" + System.nanoTime();
		// CountAll answers a bare number, compared as text after the add and again after the
		// delete.
		long allBefore = Long.parseLong(call(browser, "doCode", "CountAll"));
		assertAnswer("T", "保存成功", call(browser, "doCode", "Add", "sortCode", "news", "title", title, "summary", "摘要"));

		JSONObject list = JSON.parseObject(call(browser, "doCode", "List", "sortCode", "news"));
		JSONObject added = row(list, "title", title);
		assertEquals("zhangsan", added.getString("createUser"));
		// pubDate is formatted as yyyy-MM-dd HH:mm:ss.
		assertTrue(added.toString(), added.getString("pubDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The unpaged list holds every row, so its size must equal its total.
		int total = list.getJSONArray("rows").size();
		assertEquals(total, list.getIntValue("total"));
		// With pageSize 1 and pageIndex 2 the only row is the unpaged list's second row, so
		// pageIndex counts from 1 and total still counts every row.
		JSONObject page = JSON.parseObject(call(browser, "doCode", "List", "sortCode", "news", "pageSize", "1", "pageIndex", "2"));
		assertEquals(total, page.getIntValue("total"));
		assertEquals(1, page.getIntValue("pageSize"));
		assertEquals(2, page.getIntValue("pageIndex"));
		assertEquals(list.getJSONArray("rows").get(1), page.getJSONArray("rows").get(0));
		// Count counts only the logged-in user's rows of the sort, so it is derived from
		// createUser in the full list.
		long own = list.getJSONArray("rows").stream().filter(r -> "zhangsan".equals(((JSONObject) r).get("createUser"))).count();
		assertEquals(own + "", call(browser, "doCode", "Count", "sortCode", "news"));
		assertEquals(allBefore + 1 + "", call(browser, "doCode", "CountAll"));

		String infoId = added.getString("infoId");
		// Without doCode the request views the item given by sortCode and infoId.
		assertEquals(title, JSON.parseObject(call(browser, "sortCode", "news", "infoId", infoId)).getString("title"));
		assertAnswer("T", "修改成功", call(browser, "doCode", "Edit", "sortCode", "news", "infoId", infoId, "title", title + "b"));
		JSONObject edited = JSON.parseObject(call(browser, "sortCode", "news", "infoId", infoId));
		assertEquals(title + "b", edited.getString("title"));
		assertEquals("zhangsan", edited.getString("modifyUser"));
		assertAnswer("T", "删除成功", call(browser, "doCode", "Del", "sortCode", "news", "infoId", infoId));
		// After Del, the view of that infoId no longer contains the title.
		assertFalse(call(browser, "sortCode", "news", "infoId", infoId).contains(title));
		assertEquals(allBefore + "", call(browser, "doCode", "CountAll"));
	}

	@Test
	public void masterSlaveItemsAreSavedListedCountedViewedEditedAndDeleted() throws Exception {
		Browser browser = zhangsan();
		String mainTitle = "main" + System.nanoTime();
		long countBefore = Long.parseLong(call(browser, "doCode", "Scount", "tabName", "main,sub"));
		assertAnswer("T", "保存成功", call(browser, "doCode", "Ssave", "tabName", "main,sub", "mainTitle", mainTitle, "subName", "明细"));

		JSONObject list = JSON.parseObject(call(browser, "doCode", "Slist", "tabName", "main,sub"));
		JSONObject saved = row(list, "mainTitle", mainTitle);
		assertEquals("zhangsan", saved.getString("createUser"));
		assertEquals(list.getJSONArray("rows").size(), list.getIntValue("total"));
		// Without pageIndex the page defaults to index 1.
		JSONObject page = JSON.parseObject(call(browser, "doCode", "Slist", "tabName", "main,sub", "pageSize", "1"));
		assertEquals(list.getIntValue("total"), page.getIntValue("total"));
		assertEquals(1, page.getIntValue("pageIndex"));
		assertEquals(1, page.getJSONArray("rows").size());
		assertEquals(countBefore + 1 + "", call(browser, "doCode", "Scount", "tabName", "main,sub"));

		String infoId = saved.getString("infoId");
		assertEquals(mainTitle, JSON.parseObject(call(browser, "doCode", "Sview", "infoId", infoId)).getString("mainTitle"));
		assertAnswer("T", "修改成功", call(browser, "doCode", "Sedit", "tabName", "main,sub", "infoId", infoId, "subName", "新明细"));
		assertEquals("新明细", JSON.parseObject(call(browser, "doCode", "Sview", "infoId", infoId)).getString("subName"));
		assertAnswer("T", "删除成功", call(browser, "doCode", "Sdel", "tabName", "main,sub", "infoId", infoId));
		assertFalse(call(browser, "doCode", "Sview", "infoId", infoId).contains(mainTitle));
		assertEquals(countBefore + "", call(browser, "doCode", "Scount", "tabName", "main,sub"));
	}

	@Test
	public void theDispatcherItselfIsNoAction() throws Exception {
		// Naming the dispatching method itself as doCode is answered with the generic failure
		// rather than being run.
		assertAnswer("F", "系统执行异常,请稍后重试", call(zhangsan(), "doCode", "doPost"));
	}

	@Test
	public void blankRequiredMetadataFieldIsRefused() throws Exception {
		Browser browser = zhangsan();
		long allBefore = Long.parseLong(call(browser, "doCode", "CountAll"));
		// A missing title on Add, a missing subName on Ssave and a blank title on Edit are each
		// refused as an empty required field.
		assertAnswer("F", "表单的必填项不可为空", call(browser, "doCode", "Add", "sortCode", "news", "summary", "摘要"));
		assertAnswer("F", "表单的必填项不可为空", call(browser, "doCode", "Ssave", "tabName", "main,sub", "mainTitle", "主表"));
		assertAnswer("F", "表单的必填项不可为空", call(browser, "doCode", "Edit", "sortCode", "news", "infoId", "n1", "title", ""));
		// The unchanged CountAll and the untouched title of item n1 show that none of the refused
		// requests wrote anything.
		assertEquals(allBefore + "", call(browser, "doCode", "CountAll"));
		assertEquals("欢迎使用", JSON.parseObject(call(browser, "sortCode", "news", "infoId", "n1")).getString("title"));
	}
}
