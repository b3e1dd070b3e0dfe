/*
 * Finds the licence-guard bean for the POS module among all IModuleAuthDefault beans and checks
 * that it is enabled, reports the current device count and refuses checkLicense with the
 * no-licence message key. A device is saved first, so the count is at least one.
 */
package com.zk.pos.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.auth.IModuleAuthDefault;
import com.zk.common.guard.license.bean.SystemModule;
import com.zk.pos.CardHolderSupport;
import com.zk.pos.biz.IPosDeviceBiz;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J3: the module reports its device count to the licence guard; the guard (no licence here) refuses a new device. */
class PosModuleAuthCheckTest extends CardHolderSupport {

	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	@Test
	void j3ReportsDeviceCountToLicenceGuard() {
		device(false);
		// get() throws if no bean reports the POS module, which fails the test.
		IModuleAuthDefault pos = context.getBeansOfType(IModuleAuthDefault.class).values().stream()
				.filter(auth -> auth.module() == SystemModule.POS).findFirst().get();
		assertTrue(pos.enable());
		assertEquals(posDeviceBiz.getAll().size(), pos.controlCount());
		// The message is the unresolved key placeholder, compared as literal text.
		assertEquals("${auth_license_noLicense}", assertThrows(ZKBusinessException.class, posDeviceBiz::checkLicense).getMessage());
	}
}
