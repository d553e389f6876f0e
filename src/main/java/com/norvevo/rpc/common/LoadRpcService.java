/*
 * Routes remote calls to backend services and turns every outcome into a ResultEntity, returning
 * result "false" with a message instead of throwing for blank ids, empty replies and the caught
 * service exceptions. doService goes through the protocol adapter and parses the reply text as
 * JSON or XML. doServiceClient sends straight to a registered socket or HTTP endpoint after an
 * optional registration check. dubboService uses the Spring bean "rpcService" when present and
 * otherwise falls back to doService. dubboServiceClient picks a configured address round-robin,
 * counts it as busy in RpcUtil during the call and tags the request with the caller chain from
 * getSources.
 */
package com.norvevo.rpc.common;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.exception.BusinessException;
import com.norvevo.exception.ServiceException;
import com.norvevo.rpc.ProtocolService;
import com.norvevo.rpc.client.AbstractProtocolService;
import com.norvevo.rpc.client.HttpProtocolService;
import com.norvevo.rpc.client.ProtocolAdapter;
import com.norvevo.rpc.client.SocketProtocolService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.entity.Protocol;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadRpcService {
	/**
	 * Created eagerly at class load, so service() needs no locking and all callers share one
	 * counter and one set of transports.
	 */
	private static LoadRpcService instance = new LoadRpcService();
	private Logger log = LoggerFactory.getLogger(LoadRpcService.class);
	//请求数累计，用于负载均衡
	private AtomicInteger nextCounter = new AtomicInteger(0);


	/**
	 * Both transports are shared by all callers; each call sets a register on one just before
	 * calling doService on it, which is how that call reaches the register's address.
	 */
	private AbstractProtocolService socketService = new SocketProtocolService();
	private AbstractProtocolService httpService = new HttpProtocolService();
	private ProtocolService pService = ProtocolAdapter.getAdapter();

	private LoadRpcService() {

	}

	public static LoadRpcService service() {
		return instance;
	}

	/**
	 * 根据参数，调用方法
	 * @param beanId
	 * @param methodName
	 * @param respType
	 * @param params
	 * @param attrClass
	 * @return 返回的都是ResultEntity对象
	 */
	public ResultEntity doService(String beanId, String methodName, String respType, Map<String, Object> params, Class attrClass){

		ResultEntity resultEntity =null;

		// Checked before any Protocol is built, so a blank id or method returns a failure without
		// reaching the adapter.
		if(StrUtil.isNull(beanId) || StrUtil.isNull(methodName)){
			resultEntity=this.getResultEntity("BeanId及方法代号为空");
			return resultEntity;
		}
		// A missing response type becomes "xml", which also decides which parser reads the reply
		// below.
		respType = StrUtil.doNull(respType, "xml");

		Protocol protocol = new Protocol();
		protocol.setBeanId(beanId);
		protocol.setRespType(respType);
		protocol.setReqFlag(methodName);

		// A null or empty map is not passed on, so the Protocol keeps its own params.
		if(params != null && params.size() >0){
			protocol.setParams(params);
		}

		try {
			String result = "";
			log.info("-");
			log.info("beanId["+beanId+"],请求参数:"+protocol.toString());
			// A null reply is reported as a timeout, a ResultEntity from the adapter is returned
			// as is, and anything else is turned into text and parsed.
			Object obj = this.doService(protocol);

			//判断如果返回内容为空的时候
			if(RpcUtil.isEmpty(obj)){
				resultEntity=this.getResultEntity("接口调用超时");
				return resultEntity;
			}
			//如果返回的是ResultEntity对象
			if(obj instanceof ResultEntity ){
				resultEntity = (ResultEntity) obj;
				return resultEntity;
			}

			result = String.valueOf(obj);

			if(StrUtil.isNull(result)){
				resultEntity=this.getResultEntity("接口调用超时");
				return resultEntity;
			}
			// Only "json" (any case) uses the JSON parser, with attrClass as the type inside
			// summary or entity; every other type, including the default, is parsed as XML.
			if("json".equalsIgnoreCase(respType)){
				resultEntity = jsonToBean(result, ResultEntity.class, attrClass);
			}else{
				resultEntity = xmlToBean(result, ResultEntity.class);
			}
			params = protocol.getParams();

		} catch (ServiceException e) {
			// Both exception kinds end in a failed entity rather than propagating;
			// ServiceException messages get a prefix, BusinessException messages pass through
			// unchanged.
			log.error("执行远程调用接口出错", e);
			resultEntity = this.getResultEntity("执行远程调用接口出错:"+e.getMessage());
			log.error("请求参数:"+protocol.toString());
		}catch(BusinessException bs){
			resultEntity = this.getResultEntity(bs.getMessage());
			log.error("请求参数:"+protocol.toString());
		}
		return resultEntity;
	}


	/**
	 * 客户端调用
	 * @param beanId
	 * @param methodName
	 * @param params
	 * @param register
	 * @return 返回的都是ResultEntity对象
	 */
	public ResultEntity doServiceClient(String beanId, String methodName,
                                        Map<String, Object> params,InterfaceRegister register){

		DateUtils.Now.fmt_yyyyMMdd_HHmmssSSS();
		ResultEntity resultEntity =null;
		if(StrUtil.isNull(beanId) || StrUtil.isNull(methodName)){
			resultEntity=this.getResultEntity("BeanId及方法代号为空");
			return resultEntity;
		}

		//缓存服务调用或者reserve1有值时，不校验接口是否已注册
		if("wbdCacheService".equalsIgnoreCase(beanId) || Validator.isNotNull(register.getReserve1())){
			// register is read on this path, so it must not be null; a "socket" call type (any
			// case) picks the socket transport and any other value picks HTTP.
			if("socket".equalsIgnoreCase(register.getCallType())){
				socketService.setRegister(register);
				resultEntity = socketService.doService(beanId, methodName, params);
			}else{
				httpService.setRegister(register);
				resultEntity = httpService.doService(beanId, methodName, params);
			}
			return resultEntity;
		}
		// The caller's register gets this beanId before the registration check; an unregistered
		// endpoint returns a failure and no call is made.
		register.setBeanId(beanId);
		boolean ifExites = pService.isExites(register);
		if(!ifExites){
			resultEntity=this.getResultEntity("请求接口址地不合法或已下线");
			return resultEntity;
		}
		if("socket".equalsIgnoreCase(register.getCallType())){
			socketService.setRegister(register);
			resultEntity =socketService.doService(beanId, methodName, params);
		}else{
			httpService.setRegister(register);
			resultEntity = httpService.doService(beanId, methodName, params);
		}
		return resultEntity;
	}

	/**
	 * 调用DUBBO下的接口
	 * @param beanId
	 * @param methodKey
	 * @param params
	 * @return 返回的为ResultEntity
	 */
	public ResultEntity dubboService(String beanId, String methodKey, Map<String, Object> params){

		// Without an "rpcService" bean the call falls back to the adapter path with XML replies
		// and no attribute class; otherwise MethodCode, BeanId and requestSources are written into
		// the caller's map, so it must be non-null and modifiable.
		ApiService service=(ApiService) SpringContextLoader.getBean("rpcService");
		if(null == service){
			return this.doService(beanId, methodKey, "xml", params, null);
		}
		params.put("MethodCode", methodKey);
		params.put("BeanId", beanId);
		String resources = getSources();
		params.put("requestSources", resources);
		ParamsVo vo = new ParamsVo();
		vo.setParams(params);
		vo.setMethodKey("dubboService");
		return service.doService(vo);
	}

	/**
	 * 按轮询方式在已配置的服务地址间负载均衡调用接口
	 * @param beanId
	 * @param methodKey
	 * @param params
	 * @return 返回的为ResultEntity
	 */
	public ResultEntity dubboServiceClient(String beanId, String methodKey, Map<String, Object> params){

		// Holds a comma-separated list of addresses, each either an "http:" URL or host:port.
		String serviceIp = ConfigUtil.getInstance().findValueByKey("registry_protocol");
		if(StrUtil.isNull(serviceIp)){
			ResultEntity entity = new ResultEntity();
			entity.setResult("false");
			entity.setMessage("请注册接口服务地址");
			return entity;
		}
		String resources = getSources();

		String[] addresses = serviceIp.split(",");
		int nextServerIndex = 0;
		int dszie= addresses.length;
		int current;
		// The loop swaps the counter for (counter + 1) mod size and retries if another thread
		// changed it first. With three addresses and the counter at 0, calls go to index 1, 2, 0,
		// 1, so the first call uses the second address.
		do {
			current= nextCounter.get();
			nextServerIndex= (current + 1) % dszie;
		} while (!nextCounter.compareAndSet(current, nextServerIndex));
		String address = addresses[nextServerIndex];
		InterfaceRegister register = new InterfaceRegister();
		ResultEntity entity = null;
		// For beanId "rpcService" the methodKey is sent as the method with no MethodCode or BeanId
		// added; any other bean is wrapped in a "dubboService" call that carries them in params.
		if(!"rpcService".equalsIgnoreCase(beanId)){
			params.put("MethodCode", methodKey);
			params.put("BeanId", beanId);
		}
		String method =  "rpcService".equalsIgnoreCase(beanId) ? methodKey : "dubboService";
		params.put("requestSources", resources+address);
		// Marks the address busy until delCountMap below; requestSources is the caller chain
		// followed by the chosen address.
		RpcUtil.getInstance().setCountMap(address);
		if(address.startsWith("http:")){
			register.setCallType("http");
			register.setAddress(address);
			httpService.setRegister(register);
			entity = httpService.doService("rpcService", method, params);
		}else{
			// A non-http address is read as host and port, the first two colon-separated parts.
			String[] regparam= address.split(":");
			register.setAddress(regparam[0]);
			register.setPort(regparam[1]);
			register.setCallType("socket");
			socketService.setRegister(register);
			entity = socketService.doService("rpcService", method, params);
		}

		// The transport reply is unwrapped: no entity means failure, a nested ResultEntity is
		// returned, and other content is parsed as XML whatever response type was asked for.
		if(null == entity.getEntity()){
			entity=this.getResultEntity("执行远程调用接口失败");
		}else if(entity.getEntity() instanceof ResultEntity ){
			entity = (ResultEntity) entity.getEntity();
		}else{
			String result = String.valueOf(entity.getEntity());
			if(StrUtil.isNull(result)){
				entity=this.getResultEntity("接口调用超时");
			}else{
				entity = xmlToBean(result, ResultEntity.class);
			}
		}
		RpcUtil.getInstance().delCountMap(address);
		return entity;
	}

	/**
	 * xml转化为bean
	 * @param xmlStr
	 * @param cls
	 */
	public <T> T xmlToBean(String xmlStr, Class<T> cls){
		return JsonEntityParese.instance().toBean(xmlStr, cls);
	}

	/**
	 * json转化为bean
	 * @param jsonStr
	 * @param cls  返回的是ResultEntity对象
	 * @param attrCls  summary或是entity里面对象的类型
	 */
	public <T> T jsonToBean(String jsonStr, Class<T> cls, Class attrCls){
		return JsonEntityParese.instance().jsonToBean(jsonStr, cls, attrCls);
	}

	/**
	 * 判断是否存在
	 */
	public boolean isExites(String beanId){
		// Checks by beanId alone, whereas doServiceClient checks a whole register.
		return pService.isExites(beanId);
	}
	/**
	 * 格式化方法参数
	 * @param protocol
	 * @param params
	 */
	private void doMethodParams(Protocol protocol, Map<String, Object> params){
		if(!RpcUtil.isEmpty(params) && params != null && params.size() > 0){
			Set<Map.Entry<String, Object>> set = params.entrySet();
			set.forEach((entry)->{
				if(entry.getValue() instanceof List){
					protocol.setParams(entry.getKey(), entry.getValue());
				}else if(entry.getValue() instanceof String){
					protocol.setParams(entry.getKey(), String.valueOf(entry.getValue()));
				}

			});
		}
	}

	/**
	 * The failure shape used by every early return and caught exception: result "false" plus the
	 * given message.
	 */
	private ResultEntity getResultEntity(String message){
		ResultEntity resultEntity = new ResultEntity();
		resultEntity.setResult("false");
		resultEntity.setMessage(message);
		return resultEntity;
	}


	private Object doService(Protocol protocol){
		return pService.doService(protocol);
	}
	/**
	 * 根据调用栈生成请求来源，只记录com.apache下面的方法
	 */
	private String getSources(){
		// Builds the com.norvevo call chain from the outermost frame inward, leaving out this
		// method's own frame. Each entry ends in "->", for example
		// "com.norvevo.X:run->com.norvevo.rpc.common.LoadRpcService:dubboService->".
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		if(Validator.isNull(stack)){
			return "";
		}
		StringBuilder sb = new StringBuilder("");
		//从后到前
		for(int i =stack.length-1;i>=0;i--){
			StackTraceElement ste = stack[i];
			// Frames of java.lang.Thread and other packages fail the com.norvevo test, so only
			// application frames are kept.
			if(ste.getClassName().indexOf("com.norvevo") != -1
					&& (ste.getClassName()+":"+ste.getMethodName()).indexOf("LoadRpcService:getSources") == -1
					)
				sb.append(ste.getClassName()+":"+ste.getMethodName()+"->");
		}
		return sb.toString();

	}
}
