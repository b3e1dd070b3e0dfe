/*
 * Declares card-kind operations on top of base CRUD: deletion by an ID string with a text result,
 * sending, code lookups and synchronization to a device by serial number.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosCardKind;

import java.util.List;

public interface IPosCardKindBiz extends IBaseBiz<PosCardKind> {

	String del(String ids);

	String sendInfo(PosCardKind cardkind);

	List<PosCardKind> getMaxICcardCode();

	void synchronizationICcard(String sn);

	List<PosCardKind> getByCode(Integer code);

}
