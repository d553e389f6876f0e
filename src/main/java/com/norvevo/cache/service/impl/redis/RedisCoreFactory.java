/*
 * Lazily builds one shared Jedis pool from the redis_host, redis_port and redis_pass settings. It
 * hands out connections that are already switched to the requested database index.
 */
package com.norvevo.cache.service.impl.redis;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis连接池，地址取自unity_config.properties（redis_host、redis_port、redis_pass）
 */
public class RedisCoreFactory {

	private static RedisCoreFactory instance;

	private JedisPool pool;

	private RedisCoreFactory() {
		ConfigUtil config = ConfigUtil.getInstance();
		String host = StrUtil.doNull(config.findValueByKey("redis_host"), "127.0.0.1");
		// If redis_port is not numeric, Integer.parseInt throws NumberFormatException on the first
		// getInstance call.
		int port = Integer.parseInt(StrUtil.doNull(config.findValueByKey("redis_port"), "6379"));
		String pass = config.findValueByKey("redis_pass");
		// 2000 is the timeout in milliseconds. A password that StrUtil.isNull rejects is passed to
		// the pool as null.
		pool = new JedisPool(new JedisPoolConfig(), host, port, 2000, StrUtil.isNull(pass) ? null : pass);
	}

	/**
	 * Synchronized so that concurrent first calls build only one pool.
	 */
	public static synchronized RedisCoreFactory getInstance() {
		if (instance == null) {
			instance = new RedisCoreFactory();
		}
		return instance;
	}

	/**
	 * 取一个连接并选择库，用完调用close()归还
	 */
	public Jedis getJedis(int db) {
		Jedis jedis = pool.getResource();
		try {
			jedis.select(db);
		} catch (RuntimeException e) {
			// If select fails, the connection is closed, which returns it to the pool, before the
			// exception is rethrown.
			jedis.close();
			throw e;
		}
		return jedis;
	}
}
