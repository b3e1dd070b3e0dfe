// Stand-in for the host platform: string helpers.
package com.zk.common.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	/** Comma list to a List of Integer when every item is numeric, else of the trimmed strings. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List stringToList(String csv) {
		List<String> items = new ArrayList<>();
		boolean numeric = true;
		if (csv != null) {
			for (String item : csv.split(",")) {
				item = item.trim();
				if (!item.isEmpty()) {
					items.add(item);
					numeric &= item.matches("-?\\d{1,9}");
				}
			}
		}
		if (!numeric) {
			return items;
		}
		List result = new ArrayList();
		for (String item : items) {
			result.add(Integer.valueOf(item));
		}
		return result;
	}
}
