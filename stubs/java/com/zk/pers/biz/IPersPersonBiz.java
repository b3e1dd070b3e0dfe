// Stand-in for the host platform: service of the personnel module's persons
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersPerson;

public interface IPersPersonBiz extends IBaseBiz<PersPerson> {

	/** The person with this personnel number, or null. */
	PersPerson getPersonByPin(String pin);
}
