// Stand-in for the host platform: operation-log annotation naming the request values an edit logs.
package com.zk.common.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogRequest {
	/** Request parameter names; one element may join several with '/'. */
	String[] requestParams();
}
