// Stand-in for the host platform: named HQL/SQL registry (every classpath*:sql/*.xml Properties-XML file).
package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class SQLUtil {

	private static Properties queries;

	public static String getHQL(String key) {
		return get(key);
	}

	public static String getSQL(String key) {
		return get(key);
	}

	private static String get(String key) {
		String text = load().getProperty(key);
		if (text == null) {
			throw new IllegalArgumentException("no named query " + key);
		}
		return text;
	}

	private static synchronized Properties load() {
		if (queries == null) {
			Properties p = new Properties();
			try {
				for (Resource r : new PathMatchingResourcePatternResolver(SQLUtil.class.getClassLoader()).getResources("classpath*:sql/*.xml")) {
					Properties one = new Properties();
					try (InputStream in = r.getInputStream()) {
						one.loadFromXML(in);
					}
					p.putAll(one);
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read sql/*.xml", e);
			}
			queries = p;
		}
		return queries;
	}
}
