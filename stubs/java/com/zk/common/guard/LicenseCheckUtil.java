// Stand-in for the host platform: licence check (the licence server is outside; this stand-in always refuses).
package com.zk.common.guard;

import com.zk.common.guard.auth.IModuleAuthDefault;
import com.zk.common.guard.license.bean.SystemModule;
import com.zk.common.util.ApplicationContextUtil;

import org.apache.log4j.Logger;

public class LicenseCheckUtil {

	private static final Logger logger = Logger.getLogger(LicenseCheckUtil.class);

	public enum ResultCode {
		SUCCESS, OVER, TRIALEXPIRED, EXPIRED, UNAUTH, ERROR
	}

	/**
	 * Whether count POS devices fit the licence. Reads the count in use from the module's licence callbacks
	 * (IModuleAuthDefault beans of module POS), but there is no licence here, so the answer is always UNAUTH.
	 */
	public static ResultCode isCountOutRangePos(int count) {
		for (IModuleAuthDefault auth : ApplicationContextUtil.getContext().getBeansOfType(IModuleAuthDefault.class).values()) {
			if (auth.enable() && auth.module() == SystemModule.POS) {
				logger.info("POS licence: " + auth.controlCount() + " in use, " + count + " asked; no licence");
			}
		}
		return ResultCode.UNAUTH;
	}
}
