// Stand-in for the host platform: licence-guard callback a licensed module implements.
package com.zk.common.guard.auth;

import com.zk.common.guard.license.bean.SystemModule;

public interface IModuleAuthDefault {
	boolean enable();

	SystemModule module();

	/** Licensed quantity in use. */
	int controlCount();
}
