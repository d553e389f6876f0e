/*
 * Calls the workflow operation "flowCore" of "uctService" and wraps the reply in a small XML
 * document. Both public methods add sysPass and a methodType naming the operation to the caller's
 * map. When the reply entity is empty, the document carries result "false" and an empty payload.
 * Otherwise it carries the reply's own result and message, and the entity as text. The XML
 * builders escape every value through escape before inserting it.
 */
package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.util.Map;

/**
 * 工作流接口
 */
public class FlowCoreClient {

  /**
   * Read once from configuration when the class is initialized, and shared by both public methods.
   */
  private static String sysPass = ConfigUtil.getInstance().interfacePass();

  /**
   * 获取用户串
   * 
   * @param map
   * @return
   */
  public static String getUsersStr(Map<String, Object> map) {
    map.put("sysPass", sysPass);
    map.put("methodType", "getUsersStr");
    String result = "";
    ResultEntity root = UctProtoclClient.getInstance().doService("uctService", "flowCore", map);
    // Whether the entity is empty decides the branch. For example, a reply whose result is "true"
    // but whose entity is empty still produces result "false" in the XML.
    if (!ToolsUtil.isEmpty(root.getEntity())) {
      result = getXmlForUsers(root.getResult(), root.getMessage(), String.valueOf(root.getEntity()));
    } else {
      result = getXmlForUsers("false", root.getMessage(), "");
    }
    return result;
  }

  /**
   * 获取流程树
   * 
   * @param map
   * @return
   */
  public static String getActTree(Map<String, Object> map) {
    map.put("sysPass", sysPass);
    map.put("methodType", "getActTree");
    String result = "";
    ResultEntity root = UctProtoclClient.getInstance().doService("uctService", "flowCore", map);
    if (!ToolsUtil.isEmpty(root.getEntity())) {
      result =
          getXmlForActTree(root.getResult(), root.getMessage(), String.valueOf(root.getEntity()));
    } else {
      result = getXmlForActTree("false", root.getMessage(), "");
    }
    return result;
  }


  /**
   * Values are inserted with &, < and > escaped. For example, result "true", errmsg "ok" and users
   * "a,b" give <result>true</result><errmsg>ok</errmsg><users>a,b</users> inside root.
   */
  private static String getXmlForUsers(String result, String errmsg, String users) {
    StringBuffer XmlStr = new StringBuffer(
        "<?xml version='1.0' encoding='UTF-8'?><root>");
    XmlStr.append("<result>" + escape(result) + "</result><errmsg>" + escape(errmsg) + "</errmsg><users>"
        + escape(users) + "</users>");
    XmlStr.append("</root>");
    return XmlStr.toString();
  }

  /**
   * Same layout as getXmlForUsers, with the payload in a jsonInfo element instead of users.
   */
  private static String getXmlForActTree(String result, String errmsg, String jsonInfo) {
    StringBuffer XmlStr = new StringBuffer(
        "<?xml version='1.0' encoding='UTF-8'?><root>");
    XmlStr.append("<result>" + escape(result) + "</result><errmsg>" + escape(errmsg) + "</errmsg><jsonInfo>"
        + escape(jsonInfo) + "</jsonInfo>");
    XmlStr.append("</root>");
    return XmlStr.toString();
  }

  /**
   * xml文本转义：&、<、>
   */
  private static String escape(String text) {
    // "&" is replaced first, so the entities added for "<" and ">" are not escaped again. For
    // example, "a<b&c" becomes "a&lt;b&amp;c". A null text becomes "null".
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

}
