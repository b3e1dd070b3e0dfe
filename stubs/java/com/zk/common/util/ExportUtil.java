// Stand-in for the host platform: export helper turning the grid's query string into HQL filters.
package com.zk.common.util;

import com.zk.auth.page.AuthPageUtil;

import java.util.ArrayList;
import java.util.List;

public class ExportUtil {

	/**
	 * Appends to hql (alias e, open where clause) the filters of queryConditions
	 * ("&entity.prop=v&filter:entity.prop=w&sortName=x&sortOrder=desc&..."), then an order by:
	 * "order by e.<sortName> <sortOrder>", else "order by id asc" (callers test endsWith and swap it).
	 * The property is the key without "filter:" and without its leading entity segment. A key
	 * (full or property) listed in params matches with "=", any other with
	 * "cast(e.p as string) like '%v%'". A date range is read as the list paging reads it: a form key on
	 * one of AuthPageUtil's range properties, or on a property that a bare "filter:p" key also names,
	 * is its start (">="); the bare key ("p" of those properties, or "filter:p") is its end ("<=").
	 * Empty values, "value-..." keys and other keys without a property (exportType, checkStartTime, ...)
	 * are ignored.
	 * The callers pass the result as a plain String to getDataSource(hql), which runs it without
	 * parameters, so values are inlined as HQL string literals with single quotes doubled, and
	 * names that are not plain property paths are skipped.
	 */
	public static String packageHQL(String queryConditions, List<String> params, String hql) {
		StringBuilder sb = new StringBuilder(hql);
		String sortName = null;
		String sortOrder = "asc";
		String[] pairs = queryConditions == null ? new String[0] : queryConditions.split("&");
		List<String> ranges = new ArrayList<String>(AuthPageUtil.DATE_BOUNDS);
		for (String pair : pairs) {
			if (pair.matches("filter:\\w+=.+")) {
				ranges.add(pair.substring(7, pair.indexOf('=')));
			}
		}
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			if (eq <= 0 || eq == pair.length() - 1 || pair.startsWith("value-")) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			if ("sortName".equals(key)) {
				sortName = value;
			} else if ("sortOrder".equals(key)) {
				sortOrder = "desc".equalsIgnoreCase(value) ? "desc" : "asc";
			} else {
				String path = key.startsWith("filter:") ? key.substring(7) : key;
				int dot = path.indexOf('.');
				String literal = value.replace("'", "''");
				if (dot < 0 && ranges.contains(path)) {
					sb.append(" and e.").append(path).append(" <= '").append(literal).append("'");
				}
				if (dot <= 0 || !isPath(path = path.substring(dot + 1))) {
					continue;
				}
				if (ranges.contains(path)) {
					sb.append(" and e.").append(path).append(" >= '").append(literal).append("'");
				} else if (params != null && (params.contains(key) || params.contains(key.replace("filter:", "")) || params.contains(path))) {
					sb.append(" and e.").append(path).append(" = '").append(literal).append("'");
				} else {
					sb.append(" and cast(e.").append(path).append(" as string) like '%").append(literal).append("%'");
				}
			}
		}
		if (sortName != null && isPath(sortName)) {
			sb.append(" order by e.").append(sortName).append(' ').append(sortOrder);
		} else {
			sb.append(" order by id asc");
		}
		return sb.toString();
	}

	private static boolean isPath(String s) {
		return s.matches("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)*");
	}
}
