/*
 * Static pass-throughs from POS code to the shared Redis singleton, fetched once at class load.
 * List reads, trims, key lookups and deletes go straight to it unchanged.
 */
package com.zk.pos.util;

import com.zk.common.util.Redis;

import java.util.List;
import java.util.Set;

public class PosRedisUtil {
	
	private static Redis redis = Redis.getInstance();
    
	public static List<String> lrange(String key, long startIndex, long endIndex){
		return redis.lrange(key, startIndex, endIndex);
	}
	
	public static Set<String> keys(String key){
		return redis.keys(key);
	}
	
	public static void ltrim(String key,long start,long end){
	    redis.ltrim(key, start, end);
	}
	
	public static void deleteByKey(String ... key){
		redis.del(key);
	}
	
}
