// Stand-in for the host platform: licence check (the licence server is outside; this stand-in always refuses).
package com.zk.common.guard;

public class LicenseCheckUtil {

	public enum ResultCode {
		SUCCESS, OVER, TRIALEXPIRED, EXPIRED, UNAUTH, ERROR
	}

	/** Whether count POS devices fit the licence: no licence here, so always UNAUTH. */
	public static ResultCode isCountOutRangePos(int count) {
		return ResultCode.UNAUTH;
	}
}
