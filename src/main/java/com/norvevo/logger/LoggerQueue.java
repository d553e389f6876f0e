/*
 * Process-wide buffer between log producers and remote storage. add() appends maps to a deque, and
 * one daemon scheduler thread drains up to 50 of them per run and groups them by "index-name".
 * Each group then goes to the esUrl index service over HTTP, to the reqUrl audit endpoint, or
 * through an RPC service. The settings are plain fields set through LogLevelFilter and read on the
 * drain thread. A shutdown hook stops the scheduler and drains what remains before the JVM exits.
 */
package com.norvevo.logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.client.HttpService;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerQueue {
    private static LoggerQueue instance;
    /**
     * LinkedBlockingDeque without a capacity, so add() waits for space only once it holds
     * Integer.MAX_VALUE entries. Producers append at the tail and the drain takes from the head.
     */
    private BlockingDeque<Map> blockingQueue;
    private Logger logger = LoggerFactory.getLogger("logs");
    // 守护线程：不阻止JVM退出，退出时由关闭钩子写出剩余日志
    private ScheduledExecutorService pools =  Executors.newScheduledThreadPool(1, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setDaemon(true);
            return thread;
        }
    });
	private String esUrl;
    private String reqUrl;
    private Map<String, String> indexName = new HashMap<String, String>();
    /**
     * Defaults match LogLevelFilter's, and both values pass as strings into the createIndex
     * settings.
     */
    private String numbershards = "3";
	private String numberOfReplicas = "0";
    private LoggerQueue(){
        blockingQueue = new LinkedBlockingDeque<Map>();
        // Scheduling starts here, so creating the singleton also starts the worker thread and
        // registers the shutdown hook.
        run();
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers still get one instance and
     * one drain thread.
     */
    public static synchronized LoggerQueue getInstance() {
        if(null == instance){
            instance = new LoggerQueue();
        }
        return instance;
    }
    public void setNumbershards(String numbershards) {
		this.numbershards = numbershards;
	}
	public void setNumberOfReplicas(String numberOfReplicas) {
		this.numberOfReplicas = numberOfReplicas;
	}
    public void setEsUrl(String esUrl) {
		this.esUrl = esUrl;
	}
    private String getESUrl(){
    	// A comma-separated esUrl picks one node at random per batch: "h1:9200,h2:9200" yields
    	// either with equal chance, and a single URL is returned as is. The only caller runs it
    	// after esUrl passes StrUtil.isNotNull.
    	String[] urls = this.esUrl.split(",");
    	int dszie = urls.length;
    	if(dszie > 1){
    		Random rand = new Random();
    		return urls[rand.nextInt(dszie)];
    	}
    	return urls[0];
    }
	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}
	
	public void setIndexName(String key,String value) {
		if(!this.indexName.containsKey(key)){
			this.indexName.put(key, value);
		}
	}
    public void add(Map auditLog){
        try {
            blockingQueue.offerLast(auditLog, 100L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt during the wait logs the map, and that map is not enqueued.
            logger.error("数据加入队列出错, 消息为:{}", auditLog);
        }
    }

    public Map poll() throws InterruptedException {
        // Non-blocking: returns null when the deque is empty instead of waiting.
        return blockingQueue.pollFirst();
    }

    private void run(){
    	// Fixed delay, so the next drain starts 100 ms after this one finishes and slow uploads
    	// never overlap; the last drain at JVM exit waits for the one still going.
    	final Runnable drain = new Runnable() {
            public void run() {
                try {
                	// Groups this batch by index name, keeping arrival order within each list.
                	Map<String,List<Map>> infos = new HashMap<String, List<Map>>();
                	Map auditLog = null;
                	int size = 0;
                	long createTime = System.currentTimeMillis();
                	// size counts across all groups, so a batch holds at most 50 entries in total;
                	// with 120 queued, successive runs take 50, 50 and 20.
                	while(size < 50 &&
                			(auditLog = blockingQueue.poll()) != null){
                		// String.valueOf makes a missing index-name the key "null".
                		String key = String.valueOf(auditLog.get("index-name"));
                		List<Map> list = infos.get(key);
                		if(list == null){
                			list = new ArrayList<Map>();
                		}
                		Map info = (Map)auditLog.get("data");
            			// A createdTime set by LogWritRunable is kept; only maps lacking one get
            			// the batch start time, shared by every such entry in the batch.
            			if(!info.containsKey("createdTime")){
            				info.put("createdTime", createTime);
            			}
                		list.add(info);
                		infos.put(key, list);
                		size++;
                	}
                	if(infos.size() > 0){
                		batchMonitor(infos);
                	}
                	infos = null;
            	} catch (Exception e) {
            		// Catching everything keeps the task scheduled, because with
            		// scheduleWithFixedDelay an exception escaping run() cancels all later runs.
            		logger.error("日志写入出错, 消息为:{}", e.getMessage());
            	}
            }

			private void batchMonitor(Map<String, List<Map>> infos) {
				// esUrl takes priority; the reqUrl branch runs only when StrUtil.isNotNull rejects
				// esUrl. If reqUrl is also null, startsWith throws and the catch in run() logs it.
				if(StrUtil.isNotNull(esUrl)){
					// One node is chosen per batch, so every group in this batch goes to the same
					// URL.
					String reqEsUrl = getESUrl();
					for (String key : infos.keySet()) {
						// The stored index is the key plus a date suffix; data-warn uses the
						// fmt_yyyyMM form, so the same key lands in a new index whenever its
						// suffix changes.
						String indexName = key+"-"+DateUtils.Now.fmt_yyyy();
						if("data-warn".equals(key)){
							indexName = key+"-"+DateUtils.Now.fmt_yyyyMM();
						}
						// When checkIndex returns true, the index is created with the mapping for
						// its key, and its own name is passed as the alias.
						if(HttpService.checkIndex(reqEsUrl, indexName)){
							Map<String, String> settings = new HashMap<String, String>();
							settings.put("aliases", indexName);
							settings.put("numbershards", numbershards);
							settings.put("numberOfReplicas", numberOfReplicas);
							HttpService.createIndex(reqEsUrl, indexName, "doc", settings, getMapping(key));
						}
						HttpService.createBatchDoc(reqEsUrl, indexName, "doc", infos.get(key));
					}
				}else{
					for (String key : infos.keySet()) {
						// An http reqUrl posts the group as {"logs":[...]} to the writeBatch path
						// for the dated index. Any other value sends the undated key and the group
						// as JSON text to auditService's logCollection.
						if(reqUrl.startsWith("http")){
							String indexName = key+"-"+DateUtils.Now.fmt_yyyy();
							if("data-warn".equals(key)){
								indexName = key+"-"+DateUtils.Now.fmt_yyyyMM();
							}
							JSONObject json = new JSONObject();
							json.put("logs",infos.get(key));
							HttpService.sendHttp(reqUrl+"/audit/service/writeBatch/"+indexName+"/", "post", null, json.toJSONString() , "json");
						}else{
			        		Map<String, Object> params = new HashMap<String, Object>();
			        		params.put("indexName", key);
			        		params.put("message", JSON.toJSONString(infos.get(key)));
			        		LoadRpcService.service().doService("auditService","logCollection", "xml", params, null);
						}
					}
				}
			}
			// Picks the field mapping by index key: data-log and logoperation get their own field
			// sets, and every other key gets the general mapping with message as text. createdTime
			// is mapped as long for data-log but as date elsewhere, while the values themselves
			// are epoch milliseconds.
			private String getMapping(String type){
				StringBuilder sb = new StringBuilder();
				if("data-log".equals(type)){
					sb.append("{\"properties\":{")
					  .append("\"logType\":{\"type\":\"keyword\"},")
					  .append("\"objId\":{\"type\" : \"keyword\"},")
					  .append("\"traceId\":{\"type\":\"keyword\"},")
					  .append("\"objNo\":{\"type\":\"keyword\"},")
					  .append("\"objType\":{\"type\":\"keyword\"},")
					  .append("\"dataDimension\":{\"type\":\"keyword\"},")
					  .append("\"operateType\":{\"type\":\"keyword\"},")
					  .append("\"dataType\":{\"type\":\"keyword\"},")
					  .append("\"ipAddress\":{\"type\":\"keyword\"},")
					  .append("\"createdTime\":{\"type\":\"long\"},")
					  .append("\"details\":{\"type\":\"text\"},")
					  .append("\"modelSysname\":{\"type\":\"keyword\"},")
					  .append("\"logIp\":{\"type\":\"keyword\"},")
					  .append("\"createUser\":{\"type\":\"keyword\"}")
					  .append("}}");
				}else if("logoperation".equals(type)){
					sb.append("{\"properties\":{")
					  .append("\"logType\":{\"type\":\"keyword\"},")
					  .append("\"traceId\":{\"type\":\"keyword\"},")
					  .append("\"modelId\":{\"type\":\"keyword\"},")
					  .append("\"orgEname\":{\"type\":\"keyword\"},")
					  .append("\"modelBussiness\":{\"type\":\"keyword\"},")
					  .append("\"modelSysname\":{\"type\":\"keyword\"},")
					  .append("\"logIp\":{\"type\":\"keyword\"},")
					  .append("\"modelCname\":{\"type\":\"keyword\"},")
					  .append("\"orgId\":{\"type\":\"keyword\"},")
					  .append("\"createdTime\":{\"type\":\"date\"},")
					  .append("\"createUser\":{\"type\":\"keyword\"},")
					  .append("\"details\":{\"type\":\"text\"},")
					  .append("\"logId\":{\"type\":\"keyword\"},")
					  .append("\"primaryKey\":{\"type\":\"keyword\"},")
					  .append("\"objId\":{\"type\" : \"keyword\"},")
					  .append("\"objNo\":{\"type\":\"keyword\"},")
					  .append("\"objType\":{\"type\":\"keyword\"},")
					  .append("\"dataDimension\":{\"type\":\"keyword\"},")
					  .append("\"operateType\":{\"type\":\"keyword\"},")
					  .append("\"dataType\":{\"type\":\"keyword\"},")
					  .append("\"ipAddress\":{\"type\":\"keyword\"}")
					  .append("}}");
				}else{
					sb.append("{\"properties\" : {")
					  .append("\"ipAddress\" : {\"type\" : \"keyword\"},")
					  .append("\"requestIp\" : {\"type\" : \"keyword\"},")
					  .append("\"traceId\" : {\"type\" : \"keyword\"},")
					  .append("\"exeSys\" : {\"type\" : \"keyword\"},")
					  .append("\"infoType\" : {\"type\" : \"keyword\"},")
					  .append("\"exception\" : {\"type\" : \"keyword\"},")
					  .append("\"userEname\" : {\"type\" : \"keyword\"},")
					  .append("\"createdTime\": {\"type\": \"date\"},")
					  .append("\"rowkey\":{\"type\":\"keyword\"},")
					  .append("\"message\" : {\"type\" : \"text\"}")
					  .append("}}");
				}
				return sb.toString();
			}
        };
    	// Initial delay 0, so the first drain runs as soon as the worker thread starts.
    	pools.scheduleWithFixedDelay(drain, 0, 100, TimeUnit.MILLISECONDS);
    	// JVM退出时写出队列中剩余的日志
    	Runtime.getRuntime().addShutdownHook(new Thread() {
    		public void run() {
    			// 先等正在进行的写入结束
    			pools.shutdown();
    			try {
    				// Waits up to 10 s for a drain in progress before draining the rest on the
    				// hook thread.
    				pools.awaitTermination(10, TimeUnit.SECONDS);
    			} catch (InterruptedException e) {
    				Thread.currentThread().interrupt();
    			}
    			// Loops because each drain takes at most 50 entries, so 130 leftovers need three
    			// passes; entries added meanwhile are taken too.
    			while (!blockingQueue.isEmpty()) {
    				drain.run();
    			}
    		}
    	});
    }
}
