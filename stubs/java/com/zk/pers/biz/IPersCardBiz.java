// Stand-in for the host platform: service of the personnel module's cards
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

public interface IPersCardBiz extends IBaseBiz<PersCard> {

	/**
	 * Gives the person the main card cardNo (cardType 0) and the supplementary cards of the comma list
	 * supplyCards (cardType 1; null = none), lower-cased, creating, updating or deleting PersCard rows.
	 */
	void updatePersonCardInfo(PersPerson person, String cardNo, String supplyCards);
}
