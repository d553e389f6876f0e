/*
 * Exercises LoadRpcService routing. A bean present in the Spring context installed through
 * SpringContextLoader is called in process. Any other bean is sent to an address from the
 * registry_protocol value, which is either a host:port socket or an http URL. The user-centre
 * process started by Stubs serves dictService on both, and its dictList reply has two entries.
 * Tests change registry_protocol and the Spring context, and the @After method sets
 * registry_protocol back to the socket entry after each one.
 */
package com.norvevo.rpc.common;

import static org.junit.Assert.*;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.support.Config;
import com.norvevo.support.Stubs;
import com.norvevo.tools.ConfigUtil;

import java.net.ServerSocket;
import java.util.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * LoadRpcService: beans of this process answer in process, others the registered user centre (the stand-in).
 */
public class LoadRpcServiceTest {

	private final LoadRpcService service = LoadRpcService.service();
	/**
	 * The map is a mutable HashMap holding sysPass from interfacePass, because dubboService writes
	 * routing keys into the params it gets.
	 */
	private final Map<String, Object> pass = new HashMap<>(
			Collections.singletonMap("sysPass", ConfigUtil.getInstance().interfacePass()));

	@BeforeClass
	public static void startUserCentre() throws Exception {
		Stubs.userCentre();
	}

	@After
	public void registerTheStandIn() {
		Config.set("registry_protocol", "127.0.0.1:2818");
	}

	/** Beans of this process answering message "bean.method", entity the params. */
	private static void localBeans(String... names) {
		// Each call builds a fresh context and installs it through a new SpringContextLoader, and
		// the tests rely on this replacing the earlier context, so only the names given here count
		// as local.
		GenericApplicationContext context = new GenericApplicationContext();
		for (String name : names) {
			context.registerBean(name, ApiService.class, () -> vo -> {
				ResultEntity reply = new ResultEntity();
				reply.setMessage(name + "." + vo.getMethodKey());
				reply.setEntity(vo.getParams());
				return reply;
			});
		}
		context.refresh();
		new SpringContextLoader().setApplicationContext(context);
	}

	private static String deadPort() throws Exception {
		// The port is bound and then closed, so nothing listens on it when a test uses it.
		try (ServerSocket free = new ServerSocket(0)) {
			return String.valueOf(free.getLocalPort());
		}
	}

	private static InterfaceRegister register(String callType, String address, String port) {
		InterfaceRegister register = new InterfaceRegister();
		register.setCallType(callType);
		register.setAddress(address);
		register.setPort(port);
		return register;
	}

	/**
	 * Asserts success, with the reply message as the failure text, and answers the size of the
	 * entity list.
	 */
	private static int dicts(ResultEntity reply) {
		assertEquals(reply.getMessage(), "true", reply.getResult());
		return ((List<?>) reply.getEntity()).size();
	}

	@Test
	public void doServiceAnswersLocalBeansInProcessAndOthersAtTheRegistry() {
		localBeans("localService");
		ResultEntity local = service.doService("localService", "ping", "xml", pass, null);
		assertEquals("localService.ping", local.getMessage());
		// assertSame shows that a local call hands the bean the very same params map, not a copy.
		assertSame(pass, local.getEntity());
		// dictService is not a local bean, so this call goes to the registry_protocol address.
		assertEquals(2, dicts(service.doService("dictService", "dictList", "xml", pass, null)));
		Config.set("registry_protocol", "http://127.0.0.1:8081/service");
		// With an http registry address and no param type the call still succeeds.
		assertEquals(2, dicts(service.doService("dictService", "dictList", null, pass, null)));
		// A bean id of one space gets the empty-id message, so a blank id counts as empty.
		assertEquals("BeanId及方法代号为空", service.doService(" ", "dictList", "xml", pass, null).getMessage());
	}

	@Test
	public void doServiceClientCallsTheGivenRegisterWhenItAnswers() throws Exception {
		// A socket register needs an address and a port; an http register carries the whole URL as
		// its address and no port.
		assertEquals(2, dicts(service.doServiceClient("dictService", "dictList", pass, register("socket", "127.0.0.1", "2818"))));
		assertEquals(2, dicts(service.doServiceClient("dictService", "dictList", pass,
				register("http", "http://127.0.0.1:8081/service", null))));
		InterfaceRegister offline = register("socket", "127.0.0.1", deadPort());
		// An empty method code is refused before the address is probed, even though the port is
		// dead.
		assertEquals("BeanId及方法代号为空", service.doServiceClient("dictService", "", pass, offline).getMessage());
		// With reserve1 unset, the reachability check answers the offline message before any call
		// is made.
		assertEquals("请求接口址地不合法或已下线", service.doServiceClient("dictService", "dictList", pass, offline).getMessage());
		// With reserve1 set to "unchecked" the offline message no longer comes first; the call is
		// tried and fails with result false and the remote-call error message.
		offline.setReserve1("unchecked");
		ResultEntity failed = service.doServiceClient("dictService", "dictList", pass, offline);
		assertEquals("false", failed.getResult());
		assertTrue(failed.getMessage(), failed.getMessage().startsWith("执行远程调用接口出错"));
	}

	@Test
	public void dubboServiceCallsTheLocalRpcServiceElseDoService() {
		localBeans();
		// With no local rpcService bean, dubboService falls back to doService, which reaches the
		// registry.
		assertEquals(2, dicts(service.dubboService("dictService", "dictList", pass)));
		localBeans("rpcService");
		Map<String, Object> params = new HashMap<>();
		// With a local rpcService, its dubboService method is called, and MethodCode, BeanId and a
		// requestSources entry naming the calling class and method are added to the caller's
		// params map.
		assertEquals("rpcService.dubboService", service.dubboService("dictService", "dictList", params).getMessage());
		assertEquals("dictList", params.get("MethodCode"));
		assertEquals("dictService", params.get("BeanId"));
		assertTrue(String.valueOf(params.get("requestSources")).contains("LoadRpcServiceTest:dubboService"));
	}

	@Test
	public void dubboServiceClientTakesTheRegistryEntriesInTurn() throws Exception {
		Config.set("registry_protocol", "127.0.0.1:2818,http://127.0.0.1:8081/service,127.0.0.1:" + deadPort());
		// the turn starts at the second entry: http, then the dead socket, then the stand-in's socket
		assertEquals(2, dicts(service.dubboServiceClient("dictService", "dictList", pass)));
		// The next entry is the dead port, so this call answers result false.
		assertEquals("false", service.dubboServiceClient("dictService", "dictList", pass).getResult());
		// The turn wraps round to the first entry.
		assertEquals(2, dicts(service.dubboServiceClient("dictService", "dictList", pass)));
		Config.set("registry_protocol", "");
		// An empty registry_protocol answers the registration message without trying any address.
		assertEquals("请注册接口服务地址", service.dubboServiceClient("dictService", "dictList", pass).getMessage());
	}
}
