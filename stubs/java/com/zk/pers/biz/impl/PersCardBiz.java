// Stand-in for the host platform: service of the personnel module's cards
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pers.util.PersPersonUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class PersCardBiz extends BaseBiz<PersCard, IPersCardDao> implements IPersCardBiz {

	private static final Short MAIN = Short.valueOf((short) 0);
	private static final Short SUPPLY = Short.valueOf((short) 1);

	public void updatePersonCardInfo(PersPerson person, String cardNo, String supplyCards) {
		String[] names = { "person.id", "cardType" };
		List<PersCard> mains = dao.findBy(names, new Object[] { person.getId(), MAIN });
		if (cardNo == null || cardNo.trim().isEmpty()) {
			for (PersCard card : mains) {
				dao.deleteById(card.getId());
			}
		} else if (mains.isEmpty()) {
			dao.save(newCard(person, cardNo.trim().toLowerCase(), MAIN));
		} else {
			mains.get(0).setCardNo(cardNo.trim().toLowerCase());
			dao.merge(mains.get(0));
		}
		Set<String> supply = new LinkedHashSet<String>();
		if (supplyCards != null) {
			for (String no : supplyCards.split(",")) {
				if (!no.trim().isEmpty()) {
					supply.add(no.trim().toLowerCase());
				}
			}
		}
		for (PersCard card : dao.findBy(names, new Object[] { person.getId(), SUPPLY })) {
			if (!supply.remove(card.getCardNo())) {
				dao.deleteById(card.getId());
			}
		}
		for (String no : supply) {
			dao.save(newCard(person, no, SUPPLY));
		}
	}

	/** A personnel card was reported lost: calls every module's lossCard hook. */
	public void lossCard(PersCard persCard) {
		callHooks("lossCard", persCard);
	}

	/** A lost personnel card was recovered: calls every module's revertCard hook. */
	public void revertCard(PersCard persCard) {
		callHooks("revertCard", persCard);
	}

	private static void callHooks(String hookName, PersCard persCard) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("persCard", persCard);
		for (PersPersonInnerInvokeAbstract hook : PersPersonBiz.hooks()) {
			PersPersonUtil.invokeMethod(hook, hookName, params);
		}
	}

	private static PersCard newCard(PersPerson person, String cardNo, Short cardType) {
		PersCard card = new PersCard();
		card.setPerson(person);
		card.setCardNo(cardNo);
		card.setCardType(cardType);
		return card;
	}
}
