/*
 * Single shared client for the dictionary service. Every call adds the configured "sysPass" entry
 * to the caller's map and forwards it through UctProtoclClient.doDictService under "dictService".
 * dictCityInfo and dictItemInfo unwrap the entity only when the result is "true" and return null
 * otherwise. The other two methods return the ResultEntity as is.
 */
package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.ConfigUtil;

import java.util.Map;

public class DictCoreClient {

  private static DictCoreClient instance;

  private static final String serviceName = "dictService";

  /**
   * 私有构造
   */
  private DictCoreClient() {
    // Field initializers run before the constructor body, so this configured value replaces the
    // initial value of sysPass.
    sysPass = ConfigUtil.getInstance().interfacePass();
  }

  private String sysPass = "SYS_PASS_PLACEHOLDER";

  /**
   * 获取实例
   */
  public static DictCoreClient getInstance() {
    // The instance is created on the first call and reused afterwards.
    if (null == instance) {
      instance = new DictCoreClient();
    }
    return instance;
  }


  public ResultEntity dictSelect(Map<String, Object> dataMap) {
    // The caller's map is changed in place, and it must be mutable.
    dataMap.put("sysPass", sysPass);
    return UctProtoclClient.getInstance().doDictService(serviceName, "dictSelect",
        dataMap);
  }


  /**
   * 获取城市信息
   * 
   * @param dataMap
   * @return
   */
  public Map dictCityInfo(Map<String, Object> dataMap) {
    dataMap.put("sysPass", sysPass);
    ResultEntity root =
        UctProtoclClient.getInstance().doDictService(serviceName, "cityList", dataMap);
    // A result of anything but "true" returns null, as does a null entity on success.
    if ("true".equals(root.getResult())) {
      return (Map) root.getEntity();
    } else {
      return null;
    }
  }

  public Object dictItemInfo(Map<String, Object> dataMap) {
    dataMap.put("sysPass", sysPass);
    ResultEntity root =
        UctProtoclClient.getInstance().doDictService(serviceName, "viewDictItem", dataMap);
    if ("true".equals(root.getResult())) {
      return root.getEntity();
    } else {
      return null;
    }
  }


  /**
   * 查询字典列表
   * 
   * @param dataMap
   * @return
   */
  public ResultEntity dictList(Map<String, Object> dataMap) {
    dataMap.put("sysPass", sysPass);
    return UctProtoclClient.getInstance().doDictService(serviceName, "dictList", dataMap);
  }

}
