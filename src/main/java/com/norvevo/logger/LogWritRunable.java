/*
 * Turns a "key = value;key = value" message into a map stamped with the local IP and the current
 * time. It wraps that map with its target index name and enqueues it on LoggerQueue for batched
 * upload.
 */
package com.norvevo.logger;

import com.norvevo.method.SystemRunnable;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.Map;

public class LogWritRunable extends SystemRunnable {
	private String message;
	private String levelStr;
	private String indexName;
	
    public LogWritRunable(String message,String levelStr,String indexName) {
    	this.message = message;
    	this.levelStr = levelStr;
    	this.indexName = indexName;
    }

    @Override
    public void run() {
    	try {
			Map<String, Object> object = new HashMap<String, Object>();
			object.put("ipAddress",OsUtils.getLocalIp());
    		String[] parts = message.split(";");
    		for(int i = 0; i < parts.length; i++){
    			String[] vals = parts[i].split(" = ");
    			// Parts without " = ", or whose value StrUtil.isNotNull rejects, are skipped.
    			// Braces are stripped only from errorMessage values.
    			if(vals.length > 1 && StrUtil.isNotNull(vals[1])){
        			if("errorMessage".equals(vals[0].trim())){
        				object.put(vals[0].trim(), vals[1].replace("{", "").replace("}", ""));
        			}else{
        				object.put(vals[0].trim(), vals[1]);
        			}
        		}
    		}
    		// infoType and message get defaults, from the event level and the raw text, only for
    		// indexes other than logoperation and data-log.
    		if(!"logoperation".equals(indexName) && !"data-log".equals(indexName)){
    			if(!object.containsKey("infoType")){
        			object.put("infoType", levelStr);
        		}
        		if(!object.containsKey("message")){
        			object.put("message", message);
        		}
    		}
    		// Written after parsing, so any createdTime field parsed from the message is replaced
    		// by the current time.
    		object.put("createdTime", System.currentTimeMillis());
    		
    		Map<String, Object> data = new HashMap<String, Object>();
    		data.put("data",object);
    		data.put("index-name",indexName);
    		// setIndexName keeps the first value per key, so calling it for every message does not
    		// change an existing entry.
    		LoggerQueue.getInstance().setIndexName(indexName, indexName);
    		LoggerQueue.getInstance().add(data);
    	} catch (Exception e) {
			e.printStackTrace();
		} 
    }
}
