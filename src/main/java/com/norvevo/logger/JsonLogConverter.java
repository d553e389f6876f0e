/*
 * Logback converter that renders structured messages, those starting with "traceId = ", "exception
 * = ", "dataDimension = " or "processingStage = ", as a JSON string of their fields plus the local
 * IP. Every other message is returned unchanged.
 */
package com.norvevo.logger;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.alibaba.fastjson.JSONObject;
import com.norvevo.tools.OsUtils;

public class JsonLogConverter extends ClassicConverter {
	
	@Override   
    public String convert(ILoggingEvent iLoggingEvent) {  
        JSONObject object = new JSONObject();
    	String msg = iLoggingEvent.getFormattedMessage().trim();
    	try {
    		object.put("ipAddress",OsUtils.getLocalIp());
    		//数据质量  异常  安全审计日志分离
    		if(msg.startsWith("traceId = ") ||
        			msg.startsWith("exception = ") ||
        			msg.startsWith("dataDimension = ") ||
        			msg.startsWith("processingStage = ")){
        		// The prefix test runs on the trimmed text. Pairs split on ";" and key from value
        		// on " = ", so "traceId = a1;exception = x" gives {traceId:"a1", exception:"x"}. A
        		// part without " = " is stored with an empty value, and a parsed "ipAddress" or
        		// repeated key overwrites the earlier value.
        		String[] parts = msg.split(";");
        		for(int i = 0; i < parts.length; i++){ 
        			String[] vals = parts[i].split(" = ");
        			if(vals.length > 1){
        				object.put(vals[0].trim(), vals[1]);
        			}else{
        				object.put(vals[0].trim(), "");
        			}
        		}
        		if(!object.containsKey("message")){
        			// The fallback message has line breaks removed and ";" turned into the
        			// full-width "；".
        			object.put("message", msg.replaceAll("\n", "").replaceAll("\r", "").replaceAll(";", "；"));
        		}
        		if(!object.containsKey("level")){
        			object.put("level", iLoggingEvent.getLevel().levelStr);
        		}
        		return object.toString();
        	}else{
        		return msg;
        	}
    	} catch (Exception e) {
			e.printStackTrace();
		} 
    	// Reached only when building the JSON throws; the event then renders as an empty string.
    	return "";
    }
}
