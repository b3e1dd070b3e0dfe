// Stand-in for the host platform: the personnel module's department event hooks, one subclass per module (no-ops here)
package com.zk.pers.innerinvoke;

import com.zk.pers.entity.PersDepartment;

public abstract class PersDepartmentInnerInvokeAbstract {

	/** Before departments are deleted. */
	public void delByIds(String[] ids) {
	}

	/** After a department is saved or edited. */
	public void saveAndEditDept(PersDepartment dept) {
	}
}
