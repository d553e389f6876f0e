/*
 * Routes a call either to a service bean in this process or to a remote endpoint. doService looks
 * the beanId up in the Spring context and runs it directly when the bean implements ApiService.
 * Otherwise it takes the first address in the registry_protocol setting and sends the call through
 * the shared HTTP or socket service, chosen by the address scheme. doServiceStr wraps doService
 * and turns the result into JSON or XML. The single adapter instance holds both protocol services,
 * and each remote call replaces their register.
 */
package com.norvevo.rpc.client;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.entity.BaseEntity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.rpc.ProtocolService;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.rpc.common.RpcUtil;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.entity.Protocol;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本进程的调用入口：Spring上下文中的服务bean在本进程执行，其它调用发往配置中注册的用户中心（registry_protocol的第一个地址）
 */
public class ProtocolAdapter implements ProtocolService {

	/**
	 * Eager singleton; the constructor is private, so getAdapter is the only way to reach it.
	 */
	private static ProtocolAdapter adapter = new ProtocolAdapter();

	/**
	 * Both services are single instances that every remote call reuses; doService overwrites their
	 * register before each use.
	 */
	private AbstractProtocolService socketService = new SocketProtocolService();
	private AbstractProtocolService httpService = new HttpProtocolService();

	private ProtocolAdapter() {
	}

	public static ProtocolService getAdapter() {
		return adapter;
	}

	@Override
	public boolean isExites(String beanId) {
		return SpringContextLoader.getBean(beanId) instanceof ApiService;
	}

	/**
	 * 注册地址是否有应答
	 */
	@Override
	public boolean isExites(InterfaceRegister iReg) {
		// Only a callType equal to "socket" in any case does a TCP check. Every other value,
		// including null, http and https, is treated as a URL.
		if ("socket".equalsIgnoreCase(iReg.getCallType())) {
			return RpcUtil.getInstance().isHostConnectable(iReg.getAddress(), iReg.getPort());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(iReg.getAddress()).openConnection();
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(3000);
			// Any response code counts as reachable, even 404 or 500. Only an exception gives
			// false, for example a malformed URL, a connect timeout of 1 second, a read timeout of
			// 3 seconds, or a non-HTTP URL failing the cast.
			conn.getResponseCode();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Object doService(String ioc, ParamsVo<BaseEntity> paramsVo) {
		// ioc becomes beanId and methodKey becomes reqFlag; respType stays null, so doServiceStr
		// would answer XML for such a Protocol.
		Protocol protocol = new Protocol();
		protocol.setBeanId(ioc);
		protocol.setReqFlag(paramsVo.getMethodKey());
		protocol.setParams(paramsVo.getParams());
		return doService(protocol);
	}

	@Override
	public Object doService(Protocol param) {
		// A bean in this process always wins, even when registry_protocol is configured.
		Object bean = SpringContextLoader.getBean(param.getBeanId());
		if (bean instanceof ApiService) {
			ParamsVo<BaseEntity> vo = new ParamsVo<BaseEntity>();
			vo.setMethodKey(param.getReqFlag());
			vo.setParams(param.getParams());
			return ((ApiService) bean).doService(vo);
		}
		String registry = ConfigUtil.getInstance().findValueByKey("registry_protocol");
		// With no registry configured, the caller gets a ResultEntity with result "false" and a
		// message instead of an exception.
		if (StrUtil.isNull(registry)) {
			ResultEntity entity = new ResultEntity();
			entity.setResult("false");
			entity.setMessage("请注册接口服务地址");
			return entity;
		}
		// Only the first comma-separated entry is used; "hostA:8001, hostB:8002" gives
		// "hostA:8001".
		String address = registry.split(",")[0].trim();
		InterfaceRegister register = new InterfaceRegister();
		AbstractProtocolService service;
		// The scheme check is case-sensitive, so an address starting with "HTTP:" goes to the
		// socket branch.
		if (address.startsWith("http:") || address.startsWith("https:")) {
			register.setAddress(address);
			service = httpService;
		} else {
			// "hostA:8001" gives address hostA and port "8001". An address without a colon makes
			// hostPort[1] throw ArrayIndexOutOfBoundsException.
			String[] hostPort = address.split(":");
			register.setAddress(hostPort[0]);
			register.setPort(hostPort[1]);
			service = socketService;
		}
		// The register has to be set before doService because send reads its target from
		// getRegister().
		service.setRegister(register);
		return service.doService(param.getBeanId(), param.getReqFlag(), param.getParams());
	}

	@Override
	public String doServiceStr(Protocol param) {
		Object result = doService(param);
		// "json" in any case gives JSON; every other value, null included, gives XML.
		if ("json".equalsIgnoreCase(param.getRespType())) {
			return JsonEntityParese.instance().beanToJson(result);
		}
		return JsonEntityParese.instance().toXml(result);
	}
}
