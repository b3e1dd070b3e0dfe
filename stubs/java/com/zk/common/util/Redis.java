// Stand-in for the host platform: Redis access (Jedis pool from pos.properties redis.host/redis.port).
package com.zk.common.util;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class Redis {

	private static final Redis INSTANCE = new Redis();

	private final JedisPool pool;

	private Redis() {
		Properties p = PropertiesUtil.getProperties();
		pool = new JedisPool(p.getProperty("redis.host", "127.0.0.1"), Integer.parseInt(p.getProperty("redis.port", "6379").trim()));
	}

	public static Redis getInstance() {
		return INSTANCE;
	}

	public String get(String key) {
		try (Jedis j = pool.getResource()) {
			return j.get(key);
		}
	}

	public String set(String key, String value) {
		try (Jedis j = pool.getResource()) {
			return j.set(key, value);
		}
	}

	public List<String> lrange(String key, long start, long end) {
		try (Jedis j = pool.getResource()) {
			return j.lrange(key, start, end);
		}
	}

	public String ltrim(String key, long start, long end) {
		try (Jedis j = pool.getResource()) {
			return j.ltrim(key, start, end);
		}
	}

	public Long rpush(String key, String... values) {
		try (Jedis j = pool.getResource()) {
			return j.rpush(key, values);
		}
	}

	public Set<String> keys(String pattern) {
		try (Jedis j = pool.getResource()) {
			return j.keys(pattern);
		}
	}

	public Set<String> smembers(String key) {
		try (Jedis j = pool.getResource()) {
			return j.smembers(key);
		}
	}

	public Long del(String... keys) {
		try (Jedis j = pool.getResource()) {
			return j.del(keys);
		}
	}
}
