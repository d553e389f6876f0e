/*
 * Calls the user-centre clients for attachments, dictionary, flow and users, and checks their
 * replies. Stubs.userCentre() is started once for the class, so the data is shared. Inside a test
 * the steps depend on each other, such as deleting f3 before the list is read again. The params
 * helper builds request maps from name/value pairs, and size counts the entries of a list reply.
 */
package com.norvevo.client;

import static org.junit.Assert.*;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.entity.Token;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.support.Stubs;
import com.norvevo.tools.ConfigUtil;

import java.io.StringReader;
import java.util.*;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user-centre clients (attachments, dictionary, flow, users) against the stand-in.
 */
public class UserCentreClientsTest {

	@BeforeClass
	public static void startUserCentre() throws Exception {
		Stubs.userCentre();
	}

	private static Map<String, Object> params(String... namesAndValues) {
		Map<String, Object> params = new HashMap<>();
		// Arguments are read in pairs: params("dictType", "sex") gives {dictType=sex}. An odd
		// count throws ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return params;
	}

	private static int size(ResultEntity reply) {
		// Throws ClassCastException when the entity is not a List.
		return ((List<?>) reply.getEntity()).size();
	}

	@Test
	public void attachmentsAreListedAndDeletedByIdOrByObject() {
		// A blank, empty or null argument is refused with a message instead of a call.
		assertEquals("参数不能为空", AttaCoreClient.getAttachmentList("doc2", " ").getMessage());
		assertEquals("参数不能为空", AttaCoreClient.delAttaById("").getMessage());
		assertEquals("参数不能为空", AttaCoreClient.delAttaByObjId(null, "doc2").getMessage());
		assertEquals(1, size(AttaCoreClient.getAttachmentList("doc2", "news")));
		// The reply entity is a string, "1" here. The follow-up listing returns 0 entries, so f3
		// was the only attachment of doc2.
		assertEquals("1", AttaCoreClient.delAttaById("f3").getEntity());
		assertEquals(0, size(AttaCoreClient.getAttachmentList("doc2", "news")));
		assertEquals("2", AttaCoreClient.delAttaByObjId("news", "doc1").getEntity());
	}

	@Test
	public void dictionaryCallsCarryTheInterfacePass() {
		DictCoreClient dict = DictCoreClient.getInstance();
		Map<String, Object> sex = params("dictType", "sex");
		assertEquals(2, size(dict.dictSelect(sex)));
		// dictSelect puts sysPass into the caller's own map, so the map can be checked after the
		// call.
		assertEquals(ConfigUtil.getInstance().interfacePass(), sex.get("sysPass"));
		assertEquals("深圳市", dict.dictCityInfo(params("provinceCode", "44")).get("4403"));
		assertEquals("女", ((Map<?, ?>) dict.dictItemInfo(params("dictType", "sex", "itemCode", "2"))).get("itemName"));
		// An unknown item code gives null, not an empty map.
		assertNull(dict.dictItemInfo(params("dictType", "sex", "itemCode", "9")));
		assertEquals(2, size(dict.dictList(params())));
	}

	@Test
	public void flowCallsAnswerXmlAndFalseWithoutEntity() throws Exception {
		// getUsersStr returns the whole XML document as a string, with an empty errmsg on success.
		assertEquals("<?xml version='1.0' encoding='UTF-8'?><root><result>true</result><errmsg></errmsg><users>zhangsan</users></root>",
				FlowCoreClient.getUsersStr(params("roleEname", "editor")));
		String tree = FlowCoreClient.getActTree(params("userEname", "zhangsan"));
		assertTrue(tree, tree.contains("<result>true</result>") && tree.contains("\"actUrl\":\"/infoRelease\""));
		// An unknown user still gets an XML reply, with result false, the error text and an empty
		// jsonInfo.
		assertTrue(FlowCoreClient.getActTree(params("userEname", "nobody"))
				.endsWith("<result>false</result><errmsg>用户不存在</errmsg><jsonInfo></jsonInfo></root>"));
		String adminTree = FlowCoreClient.getActTree(params("userEname", "admin"));
		// The admin tree is parsed rather than searched, because "&" in the name appears escaped
		// in the XML text and only getChildText gives the plain value back.
		assertTrue(adminTree, new SAXBuilder().build(new StringReader(adminTree)).getRootElement().getChildText("jsonInfo")
				.contains("\"actCname\":\"信息管理&发布\""));
	}

	@Test
	public void userCallsResolveTheTokenUserAndRoles() {
		// Logs in through the RPC client first, to get a token for the user lookups that follow.
		String token = ((Token) LoadRpcService.service().dubboServiceClient("ssoService", "outSideSocketLoginService",
				params("userEname", "zhangsan", "userPass", "123456")).getEntity()).getTokenId();
		assertEquals("u2", UctCoreClient.getLoginUserFromUserCenterSso("", token).getUserId());
		// The same token yields null when "admin" is passed as the first argument, and an unknown
		// token yields null as well.
		assertNull(UctCoreClient.getLoginUserFromUserCenterSso("admin", token));
		assertNull(UctCoreClient.getLoginUserFromUserCenterSso("", "no-such-token"));
		List<?> roles = (List<?>) UctCoreClient.searchRoleByReflect(params("userEname", "zhangsan")).getEntity();
		// Roles come back as maps keyed by field name, not as Role objects.
		assertEquals("editor", ((Map<?, ?>) roles.get(0)).get("roleEname"));
	}
}
