/*
 * Logback filter that passes ordinary messages straight through. For structured messages (traceId,
 * exception, dataDimension or processingStage prefixes) it can hand WARN/ERROR copies to
 * LogWritRunable, then applies a minimum level. Its setters copy URL, shard and replica settings
 * into the LoggerQueue singleton, and the first such call creates that singleton and its drain
 * thread.
 */
package com.norvevo.logger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import com.norvevo.tools.StrUtil;

public class LogLevelFilter extends Filter<ILoggingEvent>{
	Level level;
	private String reqUrl;
	private String esUrl;
	private String indexName;
	private String numbershards = "3";
	private String numberOfReplicas = "0";

	@Override
	public FilterReply decide(ILoggingEvent event) {
		String msg = event.getMessage().trim();
		//数据质量  异常  安全审计
		if(!msg.startsWith("traceId = ") &&
    			!msg.startsWith("exception = ") &&
    			!msg.startsWith("dataDimension = ") &&
    			!msg.startsWith("processingStage = ")){
			// ACCEPT ends filtering here, so the level threshold and later filters never apply to
			// unstructured messages.
			return FilterReply.ACCEPT;
		}
		String esIndexName;
		// dataDimension messages always go to "logoperation"; all others use the configured
		// indexName, which is null if setIndexName was never called.
		if(msg.startsWith("dataDimension = ")){
			esIndexName = "logoperation";
		}else{
			esIndexName = this.indexName;
		}
		// Forwarding needs a reqUrl or esUrl and a WARN or ERROR level. run() is called directly,
		// so parsing and enqueueing happen on the logging thread itself.
		if((StrUtil.isNotNull(this.reqUrl) || StrUtil.isNotNull(this.esUrl)) && (
				Level.WARN.equals(event.getLevel()) || Level.ERROR.equals(event.getLevel()))){
            String logs = event.getFormattedMessage();
            LogWritRunable run = new LogWritRunable(logs,event.getLevel().levelStr,esIndexName);
            run.run();
		}
		// start() succeeds only once a level is set; until then structured events get NEUTRAL.
		// With level INFO, a structured DEBUG event is denied and a WARN one is NEUTRAL.
		if (!isStarted()) {  
	        return FilterReply.NEUTRAL;  
	    }  
	    return event.getLevel().isGreaterOrEqual(level) ? FilterReply.NEUTRAL : FilterReply.DENY;
	}
	
	public void setLevel(Level level) {
	    this.level = level;
	}
	
	@Override
	public void start() {
		if (this.level != null){
			super.start();
		}
	}
	
	/**
	 * 设置安全审计接口地址
	 * @param reqUrl
	 */
	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
		if(StrUtil.isNotNull(reqUrl)){
			LoggerQueue.getInstance().setReqUrl(reqUrl);
		}
	}
	
	public void setEsUrl(String esUrl) {
		this.esUrl = esUrl;
		if(StrUtil.isNotNull(esUrl)){
			LoggerQueue.getInstance().setEsUrl(esUrl);
		}
	}
	
	public void setNumbershards(String numbershards) {
		if(StrUtil.isNotNull(numbershards)){
			this.numbershards = numbershards;
			LoggerQueue.getInstance().setNumbershards(numbershards);
		}
	}

	public void setNumberOfReplicas(String numberOfReplicas) {
		if(StrUtil.isNotNull(numberOfReplicas)){
			this.numberOfReplicas = numberOfReplicas;
			LoggerQueue.getInstance().setNumberOfReplicas(numberOfReplicas);
		}
	}
	/**
	 * 设置日志相关索引存储名称
	 * @param indexName
	 */
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
}
