// Stand-in for the host platform: the personnel module's helper that calls a named person hook
package com.zk.pers.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class PersPersonUtil {

	/** Calls target.methodName(params); a RuntimeException thrown by the hook reaches the caller unchanged. */
	public static void invokeMethod(Object target, String methodName, Map<String, Object> params) {
		try {
			target.getClass().getMethod(methodName, Map.class).invoke(target, params);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(methodName, e);
		}
	}
}
