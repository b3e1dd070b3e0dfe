// Stand-in for the host platform: seed-data hook run once the context is ready
package com.zk.common.bean;

import java.util.List;

public interface InitDBDataRunnable {

	/** New entities to persist (may be null or empty). */
	List<?> getInitDBData();

	/** Hooks run in ascending order. */
	int getInitOrder();
}
