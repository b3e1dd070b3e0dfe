// Stand-in for the host platform: one logged entity set of @LogDB (ids parameter, entity name, fields).
package com.zk.common.aop.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface LogDBItem {
	/** Request parameter holding comma-separated ids. */
	String idsNameInReq();

	/** Simple entity name, e.g. "PosDevice". */
	String entityClass();

	String[] entityFields();
}
