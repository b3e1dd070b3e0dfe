// Stand-in for the host platform: licensed system modules.
package com.zk.common.guard.license.bean;

public enum SystemModule {
	POS
}
