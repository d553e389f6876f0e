/*
 * Shared helpers for the RPC layer behind a lazily created singleton. A static per-address
 * counter, locked on the map itself, tracks calls in flight: LoadRpcService raises it before a
 * remote call and lowers it after. initConfig reads rpc_config.properties from the classloader's
 * config directory into a map that getValueByKey and getAllProperty expose. Other methods test
 * whether a host accepts connections and pick a socket registration for a bean from the cache by
 * address and version. main sends one hand-built XML request over a socket and prints the reply.
 */
package com.norvevo.rpc.common;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class RpcUtil {

	/**
	 * Readers and writers synchronize on the map itself, so increments and decrements of one key
	 * never interleave and a read never meets a put half done.
	 */
	private static transient Map<String,Long> countMap = new HashMap<String,Long>(1);

	private static RpcUtil instance;
	/**
	 * Static although set through the instance; getInterfaceRegister compares registrations
	 * against it.
	 */
	private static transient String version="";

	private RpcUtil(){
		filePath =ConfigUtil.getClassLoaderPath() + "config/";
	}

	public static RpcUtil getInstance(){
		if(null == instance){
			instance = new RpcUtil();
		}
		return instance;
	}
	public static String getVersion() {
		return version;
	}
	/**
	 * Null or empty input is ignored, so the previous version stays.
	 */
	public void setVersion(String rpcVersion) {
		if(StrUtil.isNotNull(rpcVersion))
			version = rpcVersion;
	}

	public static boolean isEmpty(Object obj){
		return obj == null ? true : false;
	}

	public static boolean isEmpty(List list){
		return list == null || list.size() == 0 ? true : false;
	}

	public static boolean isEmpty(Collection collection){
		return collection == null || collection.isEmpty() ? true : false;
	}

	/**
	 * A key never incremented reads as 0.
	 */
	public long getCountMap(String key){
		synchronized (countMap) {
			if(null == countMap.get(key))
				return 0;
			return countMap.get(key);
		}
	}

	public void setCountMap(String key){
		synchronized (countMap) {
			Long count = countMap.get(key);
			countMap.put(key, (count == null ? 0L : count)+1);
		}
	}

	/**
	 * An unknown key stays absent rather than being set to -1.
	 */
	public void delCountMap(String key){
		synchronized (countMap) {
			if(null != countMap.get(key))
				countMap.put(key, countMap.get(key)-1);
		}
	}

	private Long lastUpateTime = 0L;
	private Map<String, String> constant = new HashMap<String, String>(1);
	private String filePath="";
	/**
	 * Outside a jar, the file is reloaded whenever its modification time is newer than the last
	 * load. Loaded entries are merged over old ones, so keys removed from the file keep their last
	 * value. One thread at a time reloads and reads, so no caller sees a half-loaded map.
	 */
	private synchronized String initConfig(String key){
		Properties prop = null;
		String fileName ="rpc_config.properties";
		// Inside a jar, the file is read only while the map holds no value keyed by the file name
		// itself.
		if(filePath.indexOf(".jar") != -1){
			if(isEmpty(constant.get(fileName))){
				prop =ConfigUtil.getInstance().getProperties(filePath, fileName);
			}
		}else{
			File oldfile = new File(filePath+fileName);
			if(oldfile.exists()){
				long lastModletime = oldfile.lastModified();
				if(lastModletime > lastUpateTime){
					lastUpateTime = lastModletime;
					prop = ConfigUtil.getInstance().getProperties(filePath+fileName);
				}
			}
		}
		if(null != prop){
			Map<String, String> map = new HashMap<String, String>((Map)prop);
			Set propertySet=map.entrySet();
			for (Object o : propertySet) {
				Map.Entry  entry= (Map.Entry) o;
				constant.put(entry.getKey().toString(), entry.getValue().toString());
			}
		}
		// An empty key returns "" after any reload has already run.
		if(ConfigUtil.isNull(key)){
			return "";
		}
		return ConfigUtil.isNull(constant.get(key),"");
	}
	public String getValueByKey(String key){
		return initConfig(key);
	}
	/**
	 * Returns the live map without loading anything, so it holds only entries read during earlier
	 * key lookups.
	 */
	public Map<String, String> getAllProperty(){
		return constant;
	}
	/**
	 * 判断接口服务是否可用
	 * @param host
	 * @param port
	 */

	public boolean isHostConnectable(String host,String port){
		Socket socket = null;
		try {
			socket = new Socket();
			// The connect timeout is 100 ms; a non-numeric port throws NumberFormatException,
			// which is not caught here.
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 100);
		} catch (IOException e) {
			return false;
		}finally{
			IOUtils.closeQuietly(socket);
		}
		return true;
	}
	public InterfaceRegister getInterfaceRegister(String beanId, String ip){

		// Reads the registration list cached under "interfaceRegister_" plus the beanId.
		List<InterfaceRegister> list =(List<InterfaceRegister>)LoadCacheFactory.getInstance().getCacheManager("").getCacheCloneByKey(
				"interfaceRegister_"+beanId);
		InterfaceRegister register = null;
		InterfaceRegister defaultObj = null;
		if(!Validator.isEmpty(list)){
			for(InterfaceRegister item : list){
				// Only socket registrations at the given address count. The first whose reserve2
				// equals version wins; otherwise the last one with an empty reserve2 is returned,
				// or null. With entries A (reserve2 empty) and B (reserve2 "2"), version "2" gives
				// B and version "3" gives A.
				if(ip.equals(item.getAddress()) && "socket".equals(item.getCallType())){
					if(StrUtil.isNull(item.getReserve2())){
						defaultObj = item;
						continue;
					}
					if(item.getReserve2().equals(version)){
						register = item;
						break;
					}
				}
			}
		}
		return register == null ? defaultObj : register;
	}


	public static void main(String[] args) {
		Socket socket = null;
		try {
			String xmlParams = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<xml-body>\n" +
					"    <Head>\n" +
					"        <Version>1.0</Version>\n" +
					"        <MethodCode>protocolAction</MethodCode>\n" +
					"        <BeanId>rpcService</BeanId>\n" +
					"        <ParamType>json</ParamType>\n" +
					"        <SocketClose>false</SocketClose>\n" +
					"        <ProtocolType>socket</ProtocolType>\n" +
					"    </Head>\n" +
					"    <Body>\n" +
					"        <id>0</id>\n" +
					"        <Client-IP>127.0.0.1</Client-IP>\n" +
					"        <nowSysUser>1</nowSysUser>\n" +
					"        <ifIus>true</ifIus>\n" +
					"        <method>list</method>\n" +
					"        <iusId>YOUR_IUS_ID</iusId>\n" +
					"        <nowOrgId>YOUR_ORG_ID</nowOrgId>\n" +
					"        <sysPass>YOUR_SYS_PASS</sysPass>\n" +
					"    </Body>\n" +
					"</xml-body>";
			socket = new Socket();
			socket.setReceiveBufferSize(32768);
			// Host and port come from rpc_config.properties; the connect waits up to 30 s and each
			// read up to 200 s.
			SocketAddress remoteAddr = new InetSocketAddress(getInstance().getValueByKey("rpc_host"), Integer.parseInt(getInstance().getValueByKey("rpc_port")));
			socket.connect(remoteAddr, 30*1000);
			socket.setSoTimeout(200*1000);
			String temp = "";
			PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			printWriter.write(xmlParams);
			printWriter.flush();
			// Shutting down output ends the request stream while the socket stays open to read the
			// reply.
			socket.shutdownOutput();
			StringBuilder rtnMsgc = new StringBuilder();
			String line;
			byte[] bs_Length = new byte[4];
			socket.getInputStream().read(bs_Length, 0, 4);
			// The first four bytes are joined as a little-endian length, so bytes 0x10, 0, 0, 0
			// give 16. The length is only printed, and the rest of the stream is read line by line
			// until the server closes it.
			int dataLength = bs_Length[0]&0xff;
			dataLength|=((bs_Length[1]<<8)&0xff00);
			dataLength|=((bs_Length[2]<<16)&0xff0000);
			dataLength|=((bs_Length[3]<<24)&0xff000000);
			System.out.println(dataLength);
			BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			while ((line = rd.readLine()) != null) {
				rtnMsgc.append(line + "\n");
			}
			temp = rtnMsgc.toString();
			printWriter.close();

			System.out.println(temp);
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				// The reply text is parsed as JSON into ResultEntity; a parse failure is printed,
				// and the byte count is still reported after it.
				ResultEntity resultEntity = objectMapper.readValue(temp, ResultEntity.class);

				System.out.println(resultEntity);
			} catch (Exception e) {
				e.printStackTrace();
			} //把JSON转换为实体类

			byte[] dataByteArr = temp.getBytes("UTF-8");
			int dataLen = dataByteArr.length;
			System.out.println(dataLen);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}

		}

	}
}
