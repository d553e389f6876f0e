/*
 * Loads key/value settings from properties files and caches each file's entries as a String map
 * keyed by file name, shared through one lazily created instance. Most lookups go through
 * initConfig, which first asks ConfigUtil for the file. If that gives nothing, it falls back to
 * the config directory under the classpath root. From a directory it reloads by modification time;
 * inside a jar it loads only once. getLocalByKey reads only the local file, using the same time
 * check. Static helpers treat null, blank and the text "null" alike as absent, and resolve the
 * classpath root per operating system.
 */
package com.norvevo.uct.common;

import com.norvevo.tools.ConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class ToolsUtil {
	// 多个请求线程同时读写，用同步的Map
	private Map<String,Long> lastUpateTime = Collections.synchronizedMap(new HashMap<String,Long>());
	/**
	 * File name to its cached entries; each successful load replaces the whole entry, it never
	 * merges into the old one.
	 */
	private Map<String,Map<String,String>> constant = Collections.synchronizedMap(new HashMap<String,Map<String, String>>());
	
	private static ToolsUtil instance;
	
	private String filePath = "";

	public static final String BLANK = "";

	public static final String NULL = "null";

	private ToolsUtil(){
		// Classpath root plus "config/", for example "/opt/app/classes/config/"; every local
		// lookup appends the file name to this.
		filePath = getClassLoaderPath()+"config/";
	}
	
	public static ToolsUtil getInstance(){
		// Check and creation happen under one lock, so concurrent first calls still end with a
		// single instance.
		synchronized(NULL){
			if(null == instance){
				instance = new ToolsUtil();
			}
		}
		return instance;
	}

	private String initConfig(String key,String fileName){
		synchronized(this){
			// True only before this file has ever been cached; the flag is passed on to
			// ConfigUtil.
			boolean mark = !constant.containsKey(fileName);
			Properties prop  = ConfigUtil.getInstance().getConfigForCache(BLANK,fileName,mark);
			// Local files are consulted only when ConfigUtil returns null or an empty set.
			if(null == prop || prop.isEmpty()){
				//在jar包中运行时从classpath的config目录读取
				if(filePath.indexOf(".jar")!=-1){
					// From a jar the file is read only while no cache entry exists.
					if(isEmpty(constant.get(fileName))){
						prop = getProperties(filePath,fileName);
					}
				}else{//用文件最后一次的修改时间判断是否有修改
					File oldfile = new File(filePath+fileName);
					long lastModletime = oldfile.lastModified();
					Long lastTime = lastUpateTime.get(fileName);
					// Example: recorded 1000, file now 2000, so it reloads; equal times keep the
					// cache. A first call on a missing file records 0, and later calls skip it.
					if(null == lastTime || lastTime < lastModletime){
						lastUpateTime.put(fileName, lastModletime);
						prop = getProperties(filePath+fileName);
					}
				}
			}
			
			// isEmpty here is only a null check; values from any source are copied as Strings into
			// a fresh map that replaces the cached one.
			if(!isEmpty(prop) && !prop.isEmpty()){
				Map<String, String> map = new HashMap<String, String>((Map) prop);
				Set propertySet = map.entrySet();
				Map<String,String> param = new HashMap<String, String>(); 
				for (Iterator it1 = propertySet.iterator(); it1.hasNext();) {
					Map.Entry entry = (Map.Entry) it1.next();
					param.put(entry.getKey().toString(), entry.getValue().toString());
				}
				constant.put(fileName, param);
			}
		}
		
		// Key checks come after loading, so a blank key still refreshes the cache, which
		// getAllProperty relies on.
		if(isNull(key)){
			return BLANK;
		}
		if(isEmpty(constant.get(fileName))){
			return BLANK;
		}
		// A key that is missing, blank or set to "null" yields the empty string.
		return isNull(constant.get(fileName).get(key),BLANK);  
	}

	public String getValueByKey(String propFileName, String key) {
		return initConfig(key,propFileName);
	}
	
	public String findValueByKey(String key){
		// Loads the default file only on first use; later calls read the cache with no reload
		// check.
		if(!constant.containsKey("unity_config.properties")){
			return initConfig(key,"unity_config.properties");
		}
		return isNull(constant.get("unity_config.properties").get(key),BLANK);
	}
	/***
	 * 读取本地配置文件的值，文件有修改时重新加载。
	 * @param fileName
	 * @param key
	 */
	public String getLocalByKey(String fileName,String key){
		// Read outside the lock; a missing file gives 0.
		File oldfile = new File(filePath+fileName);
		long lastModletime = oldfile.lastModified();
		// 加载完成前其他线程等待，不会读到未加载的值
		synchronized(this){
		Long lastTime = lastUpateTime.get(fileName);
		if(null == lastTime || lastTime < lastModletime){
			lastUpateTime.put(fileName, lastModletime);
			Properties prop = getProperties(filePath+fileName);
			// Null only when the file does not exist; its time is already recorded, so the next
			// call skips it until the time changes.
			if(isEmpty(prop)){
				return BLANK;
			}
			Map<String, String> map = new HashMap<String, String>((Map) prop);
			Set propertySet = map.entrySet();
			Map<String,String> param = new HashMap<String, String>(); 
			for (Iterator it1 = propertySet.iterator(); it1.hasNext();) {
				Map.Entry entry = (Map.Entry) it1.next();
				param.put(entry.getKey().toString(), entry.getValue().toString());
			}
			constant.put(fileName, param);
		}
		}
		
		if(isNull(key)){
			return BLANK;
		}
		if(isEmpty(constant.get(fileName))){
			return BLANK;
		}
		return isNull(constant.get(fileName).get(key),BLANK);
	}

	public String getValueByKey(String propFileName,String key,String charset) {
		try {
			charset = isNull(charset, "UTF-8");
			// Properties.load decodes bytes as ISO-8859-1, so re-encoding with it restores the raw
			// bytes, which are then decoded as charset (UTF-8 when blank or "null").
			return new String(initConfig(key,propFileName).getBytes("iso8859-1"), charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return BLANK;
		}
	}
	/**
	 * 获取默认配置文件的值
	 * @param key
	 */
	public String getValueByKey(String key) {
		return initConfig(key,"unity_config.properties");
	}
	public String getClientValueByKey(String key){
		return initConfig(key, "uct_client.properties");
	}
	/**
	 * 获取文件对应的所有属性。
	 * @param propFileName
	 */
	public Map<String, String> getAllProperty(String propFileName) {
		// Called with a blank key only to load the file; returns the cached map itself, or null if
		// the file never loaded.
		initConfig(BLANK,propFileName);
		return constant.get(propFileName);
	}
	
	/***
	 * 通过全路径名查找
	 * @param filePath
	 */
	public Properties getProperties(String filePath){
		Properties prop = null;  
        FileInputStream fileInput = null;
        try{
        	File file = new File(filePath);
    		// A missing file gives null rather than an empty Properties.
    		if(file.exists()){
    	        //加载属性列表  
    	        prop = new Properties();  
    	        fileInput = new FileInputStream(filePath);  
    	        prop.load(fileInput);
    		}
        }catch(IOException e){  
            // On a read failure the Properties created above is returned, possibly empty or partly
            // filled.
            System.out.println("文件("+filePath+")读取失败 key="+e.getMessage());
        }finally{
        	IOUtils.closeQuietly(fileInput);
        }
        return prop;  
	}
	/***
	 * 通过路径和文件名查找
	 * @param filePath
	 * @param fileName
	 */
	public Properties getProperties(String filePath,String fileName){
		Properties prop = null;  
        FileInputStream fileInput = null;
        InputStream stream = null;
        try{
        	// In a jar the file comes from classpath entry config/<fileName>, whatever filePath
        	// holds; a missing entry gives a null stream, load throws, and the catch returns the
        	// still-empty Properties.
        	if(filePath.indexOf(".jar")!=-1){
        		stream = ToolsUtil.class.getClassLoader().getResourceAsStream("config/"+fileName);
		        //加载属性列表  
		        prop = new Properties();  
		        prop.load(stream);
        	}else{
	        	File file = new File(filePath+fileName);
	    		if(file.exists()){
	    	        //加载属性列表  
	    	        prop = new Properties();  
	    	        fileInput = new FileInputStream(filePath+fileName);  
	    	        prop.load(fileInput);
	    		}
        	}
        }catch(Exception e){  
            System.out.println("文件("+fileName+")读取失败 key="+e.getMessage());
        }finally{
        	IOUtils.closeQuietly(fileInput);
        	IOUtils.closeQuietly(stream);
        }
        return prop;  
	}
	
	public static boolean isNull(Object[] object) {
        if (object == null || object.length == 0) {
            return true;
        }
        return false;
    }
    public static String isNull(String str, String defaultStr) {
        if (isNull(str)) {
            return defaultStr;
        }
        return str;
    }

    public static boolean isNull(String str) {
        if (str == null) {
            return true;
        }
        // Trimmed first, so "  null " and "   " both count as absent; the comparison is case
        // sensitive.
        str = str.trim();
        if (str.equals(NULL) || str.equals(BLANK)) {
            return true;
        }
        return false;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }
    /**
     * True only for null; Properties and other maps pick this overload, so an empty map counts as
     * present.
     */
    public static boolean isEmpty(Object obj){
    	return !(obj != null);
    }
    public static boolean isEmpty(List list){
        if ((list == null) || (list.size()==0)) {
            return true;
        }
        return false;
    }
    public static boolean isEmpty(Collection collection){
        if ((collection == null) || (collection.isEmpty())) {
            return true;
        }
        return false;
    }
    
    public static String getClassLoaderPath(){
    	String path = BLANK;
    	URL classLoaderUrl = Thread.currentThread().getContextClassLoader().getResource(BLANK); 
    	// When the empty name resolves to nothing, the root "/" is tried instead.
    	if(isEmpty(classLoaderUrl)){
    		path = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
    	}else{
    		path = classLoaderUrl.getPath();
    	}
    	// Plus signs are escaped first because URLDecoder turns "+" into a space; "/a+b/" stays
    	// "/a+b/".
    	try {
    		// URL中的转义字符（如空格的%20、中文）还原为文件路径
    		path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	if(isNotNull(path)){
    		if(path.startsWith(File.separator) || path.startsWith("/")){
    			String systemType = ToolsUtil.getSystemType();
    			// A Windows URL path looks like "/C:/app/classes/", so the leading slash is
    			// dropped to give "C:/app/classes/".
    			if("windows".equals(systemType)){
    				path = path.substring(1);
    			}
    		}
    		// A trailing slash is ensured so file names can be appended directly.
    		if(!path.endsWith(File.separator) && !path.endsWith("/")){
    			path+="/";
    		}
    	}
    	return path;
    }
    
    
    public static String getSystemType() {
		String result = "windows";
		// "windows" results only when os.name starts with "Windows"; any name other than Linux or
		// Mac OS X maps to "unix".
		if (System.getProperty("os.name").equals("Linux")) {
			result = "linux";
		}else if("Mac OS X".equals(System.getProperty("os.name"))){
			result = "Mac OS X";
		}else if(!System.getProperty("os.name").startsWith("Windows")){
			result = "unix";
		}
		return result;
	}
}
