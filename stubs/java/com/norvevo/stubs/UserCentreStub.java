package com.norvevo.stubs;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.rpc.common.XMLMapParse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 替身：用户中心 / 统一登录服务器（进程入口）。依次启动：内存数据、Spring上下文（rpc socket 2818及服务bean）、
 * http 8081、令牌校验socket 2819（http与2819只监听127.0.0.1）。工作目录须为工程根目录。
 */
public class UserCentreStub {

	public static final String HOST = "127.0.0.1";

	public static void main(String[] args) throws Exception {
		// stdout只留每次调用一行，日志（logback、Spring）转到stderr
		UserCentreService.OUT = System.out;
		System.setOut(System.err);
		UserCentreData.load(UserCentreData.FILE);
		new FileSystemXmlApplicationContext("stubs/user-centre.xml").registerShutdownHook();
		UserCentreHttp.start(HOST, 8081);
		ssoSocket(2819);
		UserCentreService.line("ready: rpc 2818, http 8081, sso socket 2819");
	}

	/** SsoClientFilter（req_type=socket）的令牌校验：GBK报文不关闭输出，应答为4个字符的头加json，然后关闭 */
	static void ssoSocket(int port) throws Exception {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(HOST));
		final ExecutorService pool = Executors.newCachedThreadPool();
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						pool.execute(new Runnable() {
							@Override
							public void run() {
								answerSso(socket);
							}
						});
					} catch (Exception e) {
						UserCentreService.line("sso socket 出错：" + e);
					}
				}
			}
		}, "sso socket " + port).start();
	}

	static void answerSso(Socket socket) {
		try {
			socket.setSoTimeout(10000);
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			String xml = "";
			int n;
			while (!xml.contains("</xml-body>") && (n = in.read(bytes)) != -1) {
				buf.write(bytes, 0, n);
				xml = buf.toString("GBK");
			}
			Map<String, Object> head = new HashMap<String, Object>();
			Map<String, Object> body = new HashMap<String, Object>();
			XMLMapParse.instance().xmlGetData(xml.trim(), head, body);
			ResultEntity r = UserCentreService.call("ssoService", UserCentreData.str(head, "MethodCode"), body, "sso-socket");
			OutputStream os = socket.getOutputStream();
			os.write(("0000" + JsonEntityParese.instance().beanToJson(r)).getBytes("UTF-8"));
			os.flush();
		} catch (Exception e) {
			UserCentreService.line("sso socket 出错：" + e);
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
