/*
 * Registers POS as a licensed system module. It always reports itself enabled and identifies as
 * SystemModule.POS. Its control count, used by the license checks, is the POS device count taken
 * from the device-license service.
 */
package com.zk.pos.license;

import com.zk.common.guard.annotation.InmutableClassSign;
import com.zk.common.guard.auth.IModuleAuthDefault;
import com.zk.common.guard.license.bean.SystemModule;
import com.zk.pos.biz.IPosDeviceLicenseBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Title: PosModuleAuthCheck.java
 * @Package com.zk.pos.license
 */
@Component
@InmutableClassSign(module="pos")
public class PosModuleAuthCheck implements IModuleAuthDefault{
	
	@Autowired
	private IPosDeviceLicenseBiz posDeviceLicenseBiz;
	
	@Override
	public boolean enable() {
		return true;
	}

	@Override
	public SystemModule module() {
		return SystemModule.POS;
	}

	@Override
	public int controlCount() {
		return posDeviceLicenseBiz.getPosDeviceCount();
	}

}
