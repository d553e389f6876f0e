/*
 * Static entry points for the attachment service: listing attachments by business object, and
 * deleting them by id or by business object. Each method checks its arguments with
 * ToolsUtil.isNull. On failure it builds a ResultEntity locally with result "false" and no remote
 * call. Otherwise it packs the arguments into a map and passes it to UctProtoclClient.doService
 * under service "attachmentService".
 */
package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 附件接口
 */
public class AttaCoreClient {

  /**
   * 私有构造
   */
  private AttaCoreClient() {

  }


  /**
   * 获取附件列表
   * 
   * @param objId
   * @param objType
   * @return
   */
  public static ResultEntity getAttachmentList(String objId, String objType) {
    ResultEntity root = null;
    // When either argument fails the check, the caller gets result "false" and a message, instead
    // of an exception.
    if (ToolsUtil.isNull(objId) || ToolsUtil.isNull(objType)) {
      root = new ResultEntity();
      root.setResult("false");
      root.setMessage("参数不能为空");
    } else {
      Map<String, Object> dataMap = new HashMap<>();
      dataMap.put("objId", objId);
      dataMap.put("objType", objType);
      // The map keys "objId" and "objType" are the parameter names that the remote "attalist"
      // operation receives.
      root = UctProtoclClient.getInstance().doService("attachmentService", "attalist", dataMap);
    }

    return root;
  }


  /**
   * 根据编号删除附件
   * 
   * @param id
   * @return
   */
  public static ResultEntity delAttaById(String id) {
    ResultEntity root = null;
    // Both delete methods use the same guard, so an invalid argument never reaches the remote
    // delete.
    if (ToolsUtil.isNull(id)) {
      root = new ResultEntity();
      root.setResult("false");
      root.setMessage("参数不能为空");
    } else {
      Map<String, Object> params = new HashMap<>();
      params.put("id", id);
      root = UctProtoclClient.getInstance().doService("attachmentService", "delAttaById",
          params);
    }

    return root;
  }

  /**
   * 根据业务对象删除附件
   * 
   * @param objType
   * @param objId
   * @return
   */
  public static ResultEntity delAttaByObjId(String objType, String objId) {
    ResultEntity root = null;
    if (ToolsUtil.isNull(objType) || ToolsUtil.isNull(objId)) {
      root = new ResultEntity();
      root.setResult("false");
      root.setMessage("参数不能为空");
    } else {
      Map<String, Object> params = new HashMap<>();
      params.put("objType", objType);
      params.put("objId", objId);
      root = UctProtoclClient.getInstance().doService("attachmentService", "delAttaByObjId",
          params);
    }

    return root;
  }
}
