/*
 * Builds Base64-encoded command strings in the form CMD=n&Key=...&MainSec=...&BackSec=..., and
 * maintains POS card records: lookups, status changes, expiry, card replacement and the
 * transaction log. Every command builder reads the system key and the two sector values from the
 * first row returned by posSystemParamBiz.getAll(), so that table must hold at least one row or
 * get(0) throws. Status-changing methods follow one pattern per card id: load the card, refresh
 * the person fields through buildPersPerson, update the status, push a whitelist add or delete to
 * every device in posDeviceBiz.getAll(), record a PosTransactionCard, and merge the card. Each
 * device's getCheckWhiteList flag decides whether it gets sendWhiteList or deleteWhiteList, and
 * the choice flips with the status being applied.
 */
package com.zk.pos.biz.impl;

import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseCmdUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.dao.IPosCardManageDao;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosConstUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service over IPosCardManageDao, with dao and merge/find coming from BaseBiz; the injected
 * collaborators supply system parameters, the device list, the transaction log and person data.
 */
@Service
public class PosCardManageBiz extends BaseBiz<PosCardManage, IPosCardManageDao> implements IPosCardManageBiz {

	public static Logger logger = Logger.getLogger(PosDeviceBiz.class);

	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	/**
	 * Source of oneSection, twoSection, systemPassword and consumeOrder; every method here that
	 * needs them reads row 0 afresh on each access.
	 */
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;
	@Autowired
	private IPosTransactionCardBiz posTransactionCardBiz;
	@Autowired
	private IPersCardBiz persCardBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;

	/**
	 * Returns the CMD=3 command keyed with the supplied card password rather than the system
	 * password, so it can work with a card whose key differs from the current system one.
	 */
	@Override
	public String loadCard(String cardPwd) {

		// The same row-0 lookup is repeated for each value, so each read is a separate getAll
		// call.
		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalpwd = PosConstUtil.toHexString(PosConstUtil.stringToAscii(cardPwd));

		// This exact twelve-F value is sent as it stands; any other password goes through
		// stringToAscii and toHexString first.
		if ("FFFFFFFFFFFF".equals(cardPwd)) {
			finalpwd = cardPwd;
		}

		// Every command ends with the same fixed DCCK/DLK/DPK/DULK/UserData placeholder block.
		String data = "CMD=3&Key=" + finalpwd + "&MainSec=" + mainSec + "&BackSec=" + backSec
				+ "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
		// getBytes uses the platform default charset, so non-ASCII names or passwords encode
		// differently from one server locale to another.
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));

	}

	/**
	 * Writes card data with the system key; cardModel 1 selects the short CMD=1 form, and any
	 * other value selects CMD=11, which also carries PosMoneySub and SubsidyBatch.
	 */
	@Override
	public String editCard(PosCardManage posCardManage, Integer cardModel, Double subBlance) {
		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalpwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));

		// StartDate is sent as eight digits, yyyyMMdd.
		String startDate = DateUtils.dateToString(posCardManage.getIssueDate(), "yyyyMMdd");

		String data = "";

		// Comparing the Integer with an int literal unboxes it, so a null cardModel throws
		// NullPointerException here.
		if (cardModel == 1) {
			// Money goes out in hundredths, rounded: a balance of 12.5 becomes 1250. subBlance is
			// read only in the else branch, so it may be null when cardModel is 1.
			data = "CMD=1&ByteCheck=A5&Key=" + finalpwd + "&OverPwd=" + posCardManage.getPassword() + "&CardNo="
					+ posCardManage.getSysCardNo() + "&Money=" + Math.round(posCardManage.getBlance() * 100) +
					"&CardType=" + posCardManage.getPosCardKind().getCode() + "&StartDate=" + startDate + "&MainSec="
					+ mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
		} else {
			// PosMoneySub uses the same hundredths rounding as Money; a subsidy of 3.25 becomes
			// 325. SubsidyBatch is always 0.
			data = "CMD=11&ByteCheck=A8&Key=" + finalpwd + "&OverPwd=" + posCardManage.getPassword() + "&CardNo="
					+ posCardManage.getSysCardNo() + "&Money=" + Math.round(posCardManage.getBlance() * 100) +
					"&CardType=" + posCardManage.getPosCardKind().getCode() + "&StartDate=" + startDate
					+ "&PosMoneySub=" + Math.round(subBlance * 100) + "&SubsidyBatch=" + 0 + "&MainSec=" + mainSec
					+ "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
		}

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));
	}

	/**
	 * Builds a CMD=1 write with fixed Money=0 and CardType=255 and no ByteCheck field, so the card
	 * kind and balance on the entity are not sent.
	 */
	@Override
	public String editManageCard(PosCardManage posCardManage, Integer cardModel) {
		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalpwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));

		String startDate = DateUtils.dateToString(posCardManage.getIssueDate(), "yyyyMMdd");

		// OverPwd and CardNo are concatenated as they stand; a null value would appear as the text
		// null.
		String data = "CMD=1&Key=" + finalpwd + "&OverPwd=" + posCardManage.getPassword() + "&CardNo="
				+ posCardManage.getSysCardNo() + "&Money=0&CardType=255&StartDate=" + startDate
				+ "&MainSec=" + mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));
	}

	/**
	 * Builds the CMD=5 key-change command: OldKey comes from the caller and NewKey from the
	 * current system password.
	 */
	@Override
	public String updatePwd(String oldPwd) {
		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		// The twelve-F old key is passed through unchanged, matching how loadCard treats it.
		String finalOldPwd = "FFFFFFFFFFFF".equals(oldPwd) ? "FFFFFFFFFFFF"
				: PosConstUtil.toHexString(PosConstUtil.stringToAscii(oldPwd));

		String finalNewPwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));

		String data = "CMD=5&OldKey=" + finalOldPwd + "&NewKey=" + finalNewPwd + "&MainSec=" + mainSec + "&BackSec="
				+ backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));
	}

	/**
	 * CMD=2 keyed with the system password; unlike editCard, it carries no card data.
	 */
	@Override
	public String initCard() {

		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalPwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));

		String data = "CMD=2&Key=" + finalPwd + "&MainSec=" + mainSec + "&BackSec=" + backSec
				+ "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));

	}

	/**
	 * CMD=7 is the only command here that carries no key or sector values.
	 */
	@Override
	public String loadCardNo() {

		String data = "CMD=7&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));

	}

	/**
	 * Returns the first card the dao finds for this system card number, or null when there is
	 * none; any further matches are ignored.
	 */
	@Override
	public PosCardManage getBySysCardNo(Integer sysCardNo) {
		List<PosCardManage> list = dao.getBySysCardNo(sysCardNo);

		PosCardManage posCardManage = null;

		// An empty result leaves posCardManage null, so callers must check for null.
		if (list.size() > 0) {
			posCardManage = list.get(0);
		}

		return posCardManage;
	}

	/**
	 * Same first-or-null rule as getBySysCardNo, but backed by the dao query named IgnoreValid.
	 */
	@Override
	public PosCardManage getBySysCardNoIgnoreValid(Integer sysCardNo) {
		List<PosCardManage> list = dao.getBySysCardNoIgnoreValid(sysCardNo);

		PosCardManage posCardManage = null;

		if (list.size() > 0) {
			posCardManage = list.get(0);
		}

		return posCardManage;
	}

	@Override
	public List<PosCardManage> getByCardNo(String cardNo) {
		return dao.getByCardNo(cardNo);
	}

	/**
	 * True only when the person card exists and its card number equals cardNo exactly; a missing
	 * record gives false.
	 */
	@Override
	public boolean checkCardNo(String persCardId, String cardNo) {
		boolean flag = false;
		// persCardId must be numeric, otherwise parseInt throws NumberFormatException; a null
		// cardNo throws on the equals call below when the record exists.
		PersCard persCard = persCardBiz.get(Integer.parseInt(persCardId));
		if (persCard != null) {
			if(cardNo.equals(persCard.getCardNo()))
			 flag = true;
		}
		return flag;
	}

	/**
	 * money is placed into the CMD=4 command verbatim, with no rounding or unit conversion.
	 */
	@Override
	public String topUp(String money) {
		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalpwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));

		// Unlike editCard, Money here is not converted to hundredths; whatever text the caller
		// passes is sent.
		String data = "CMD=4&Key=" + finalpwd + "&Money=" + money + "&MainSec=" + mainSec + "&BackSec=" + backSec
				+ "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));

	}

	/**
	 * Builds a CMD=10 refund in which the refund amount is split between Money and PosMoneySub
	 * according to the consumeOrder system parameter; both fields are sent as negative Double
	 * text.
	 */
	@Override
	public String a8Refund(Double blance, Double subBlance, String money) {

		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalpwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));
		// 应退金额
		Double cost = Double.parseDouble(money);
		// consumeOrder is unboxed by the switch, so a null value throws NullPointerException;
		// values outside 0 to 3 leave data empty.
		Integer consumeOrder = posSystemParamBiz.getAll().get(0).getConsumeOrder();
		String data = "";
		// Case 0 takes the whole amount from Money, case 1 from PosMoneySub, case 2 drains Money
		// first and takes the rest from PosMoneySub, and case 3 drains PosMoneySub first and takes
		// the rest from Money.
		switch (consumeOrder) {
		case 0:
			// Double concatenation prints one decimal or more, so money 50 becomes Money=-50.0,
			// not a value in hundredths.
			data = "CMD=10&Key=" + finalpwd + "&Money=" + cost * -1.0 + "&PosMoneySub=0" + "&SubsidyBatch=0"
					+ "&MainSec=" + mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
			break;
		case 1:
			data = "CMD=10&Key=" + finalpwd + "&Money=0" + "&PosMoneySub=" + cost * -1.0 + "&SubsidyBatch=0"
					+ "&MainSec=" + mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
			break;
		case 2:
			// Example: blance 30 and cost 50 give Money=-30.0 and PosMoneySub=-20.0; with blance
			// 60 the whole 50 comes from Money.
			if (blance < cost) {
				Double subMoney = cost - blance;
				data = "CMD=10&Key=" + finalpwd + "&Money=" + blance * -1.0 + "&PosMoneySub=" + subMoney * -1.0
						+ "&SubsidyBatch=0" + "&MainSec=" + mainSec + "&BackSec=" + backSec
						+ "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
			} else {
				data = "CMD=10&Key=" + finalpwd + "&Money=" + cost * -1.0 + "&PosMoneySub=0" + "&SubsidyBatch=0"
						+ "&MainSec=" + mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
			}
			break;
		case 3:
			// Example: subBlance 10 and cost 25 give Money=-15.0 and PosMoneySub=-10.0; with
			// subBlance 40 the whole 25 comes from PosMoneySub.
			if (subBlance < cost) {
				Double subMoney = cost - subBlance;
				data = "CMD=10&Key=" + finalpwd + "&Money=" + subMoney * -1.0 + "&PosMoneySub=" + subBlance * -1.0
						+ "&SubsidyBatch=0" + "&MainSec=" + mainSec + "&BackSec=" + backSec
						+ "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
			} else {
				data = "CMD=10&Key=" + finalpwd + "&Money=0" + "&PosMoneySub=" + cost * -1.0 + "&SubsidyBatch=0"
						+ "&MainSec=" + mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
			}
			break;
		default:
			break;
		}
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));
	}

	/**
	 * Builds a CMD=10 command that puts the positive amount into Money and 0.0 into PosMoneySub.
	 */
	@Override
	public String errorRecoveryA8topUp(Double subBlance, String money) {

		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalpwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));
		Double subMoney = 0.0;
		Double cost = Double.parseDouble(money);
		// The amount is parsed and printed as a Double, so money 5 is sent as Money=5.0.
		String data = "CMD=10&Key=" + finalpwd + "&Money=" + cost + "&PosMoneySub=" + subMoney + "&SubsidyBatch=0"
				+ "&MainSec=" + mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));
	}

	/**
	 * Builds a CMD=10 command whose PosMoneySub field gets the parsed amount, capped at subBlance,
	 * and whose Money field gets any shortfall as a negative number.
	 */
	@Override
	public String a8TopUp(Double subBlance, String money) {
		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalpwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));
		Double subMoney = 0.0;
		Double cost = Double.parseDouble(money);
		// Example: subBlance 10 and money 25 give subMoney -15.0 and cost 10.0, sent as
		// Money=-15.0&PosMoneySub=10.0; with subBlance 30 the result is
		// Money=0.0&PosMoneySub=25.0.
		if (subBlance - cost < 0.0) {
			subMoney = subBlance - cost;
			cost = subBlance;
		}
		String data = "CMD=10&Key=" + finalpwd + "&Money=" + subMoney + "&PosMoneySub=" + cost + "&SubsidyBatch=0"
				+ "&MainSec=" + mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));
	}

	/**
	 * Builds a CMD=6 command that passes password, issue date and card type through verbatim under
	 * the system key.
	 */
	@Override
	public String modify(String password, String issueDate, String cardType) {
		String mainSec = posSystemParamBiz.getAll().get(0).getOneSection();

		String backSec = posSystemParamBiz.getAll().get(0).getTwoSection();

		String finalpwd = PosConstUtil
				.toHexString(PosConstUtil.stringToAscii(posSystemParamBiz.getAll().get(0).getSystemPassword()));
		String data = "CMD=6&Key=" + finalpwd + "&OverPwd=" + password + "&Issuedate=" + issueDate + "&Cardtype="
				+ cardType + "&MainSec=" + mainSec + "&BackSec=" + backSec + "&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**";

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data.getBytes()));
	}

	/**
	 * ids is a comma-separated list of card ids, each handled and merged in turn; statuses "3",
	 * "1" and "5" also update device whitelists and write a transaction record, while any other
	 * status only overwrites cardStatus.
	 */
	@Override
	public void reportLossUnbindHang(String ids, String cardStatus) {
		// A blank or non-numeric entry makes Integer.valueOf throw, and cards earlier in the list
		// have already been merged by then.
		String[] idArray = ids.split(",");
		for (int i = 0; i < idArray.length; i++) {
			PosCardManage posCardManage = dao.get(Integer.valueOf(idArray[i]));
			posCardManage = buildPersPerson(posCardManage);
			// 将前台传入的卡状态赋给选中的卡号值
			posCardManage.setCardStatus(cardStatus);
			// For "3", whitelist-checking devices get a delete and all other devices get an update
			// with userType 1; the record logs amount 0.0 and the card balance.
			if("3".equals(cardStatus)) {
				// posDeviceBiz.getAll is called again for every card id in the list.
				for (PosDevice posDevice : posDeviceBiz.getAll()) {
					if(posDevice.getCheckWhiteList()) {
						deleteWhiteList(posDevice.getSn(), posCardManage, 0);
					}else {
						sendWhiteList(posDevice.getSn(), posCardManage, 1);
					}
				}
				// The record is built after the person fields are refreshed, so it carries the
				// current name and department.
				PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil.getCurrentUser().getUsername(),
						new Date(), new Date(), posCardManage.getCardStatus(), posCardManage.getPersonPin(),
						posCardManage.getPersonName(), posCardManage.getPersonLastName(), posCardManage.getDeptName(),
						posCardManage.getCardNo(), posCardManage.getSysCardNo(), posCardManage.getCardSerialNum(), Double.valueOf("0.0"),
						PosConstUtil.POS_CARD_TYPE[0], posCardManage.getBlance(), PosConstUtil.POS_SZ_LOG[2], posCardManage.getIssueDate(),
						posCardManage.getPosCardKind() != null ? posCardManage.getPosCardKind().getName() : "");
				posTransactionCard.setPersonId(posCardManage.getPersonId());
				posTransactionCard.setDeptId(posCardManage.getDeptId());
				posTransactionCard.setDeptCode(posCardManage.getDeptCode());
				posTransactionCardBiz.merge(posTransactionCard);
			}else if("1".equals(cardStatus)) {
				// changeStatus expects the issue date as yyyy-MM-dd
				String issueDate = DateUtils.dateToString(posCardManage.getIssueDate(), "yyyy-MM-dd");
                // useDate stays 0 unless the card has privilege 0 and a card kind; with 0,
                // changeStatus always returns "1".
                Integer useDate = 0;
                // The Integer getter is unboxed for the comparison.
                if (0 == posCardManage.getCardPrivage() && Validator.isNotNull(posCardManage.getPosCardKind())) {
                    useDate = posCardManage.getPosCardKind().getUseDate();
                }
                // The requested "1" becomes "4" when the kind's validity period has already ended,
                // and that result is what gets logged and merged.
                cardStatus = changeStatus(issueDate, useDate);
                posCardManage.setCardStatus(cardStatus);
                // Here the device rule is the reverse of the "3" branch: checking devices receive
                // the user and the others have it deleted.
                for (PosDevice posDevice : posDeviceBiz.getAll()) {
                	if(posDevice.getCheckWhiteList()) {
                		sendWhiteList(posDevice.getSn(), posCardManage, 0);
                	}else {
                		deleteWhiteList(posDevice.getSn(), posCardManage, 1);
                	}
                }
                PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil.getCurrentUser().getUsername(),
                        new Date(), new Date(), posCardManage.getCardStatus(), posCardManage.getPersonPin(),
                        posCardManage.getPersonName(), posCardManage.getPersonLastName(), posCardManage.getDeptName(),
                        posCardManage.getCardNo(), posCardManage.getSysCardNo(), posCardManage.getCardSerialNum(), Double.valueOf("0.0"),
                        PosConstUtil.POS_CARD_TYPE[3], posCardManage.getBlance(), PosConstUtil.POS_SZ_LOG[2], posCardManage.getIssueDate(),
                        posCardManage.getPosCardKind() != null ? posCardManage.getPosCardKind().getName() : "");
                posTransactionCard.setPersonId(posCardManage.getPersonId());
				posTransactionCard.setDeptId(posCardManage.getDeptId());
				posTransactionCard.setDeptCode(posCardManage.getDeptCode());
                posTransactionCardBiz.merge(posTransactionCard);
			}else if("5".equals(cardStatus)) {
				// Status "5" sets isValid to 1; the transaction puts the card balance in the
				// amount position and 0.0 in the balance position, with cash type 1.
				posCardManage.setIsValid(1);
                // The record is built before the card kind is cleared further down, so it still
                // holds the kind name.
                PosTransactionCard posTransactionCard = new PosTransactionCard(
                        AuthPermUtil.getCurrentUser().getUsername(), new Date(), new Date(), posCardManage.getCardStatus(),
                        posCardManage.getPersonPin(), posCardManage.getPersonName(), posCardManage.getPersonLastName(),
                        posCardManage.getDeptName(), posCardManage.getCardNo(), posCardManage.getSysCardNo(), posCardManage.getCardSerialNum(),
                        posCardManage.getBlance(), PosConstUtil.POS_CARD_TYPE[14], Double.valueOf("0.0"),
                        PosConstUtil.POS_SZ_LOG[2], posCardManage.getIssueDate(),
                        posCardManage.getPosCardKind() != null ? posCardManage.getPosCardKind().getName() : "");
                posTransactionCard.setCardCashType(1);
				posTransactionCard.setPersonId(posCardManage.getPersonId());
				posTransactionCard.setDeptId(posCardManage.getDeptId());
				posTransactionCard.setDeptCode(posCardManage.getDeptCode());
                posTransactionCardBiz.merge(posTransactionCard);
                Integer userType = 1;
                for (PosDevice posDevice : posDeviceBiz.getAll()) {
                	if(posDevice.getCheckWhiteList()) {
                		deleteWhiteList(posDevice.getSn(), posCardManage, userType);
                	}else {
                		sendWhiteList(posDevice.getSn(), posCardManage, userType);
                	}
                }
                // The kind is cleared only after the transaction and whitelist steps, which read
                // it, and just before the merge.
                posCardManage.setPosCardKind(null);
			}
			merge(posCardManage);
		}
	}

	/**
	 * Applies cardStatus to each comma-separated card id, sets isValid to 1, logs the refund and
	 * removes the card kind, using the same device rule as status "5" in reportLossUnbindHang.
	 */
	@Override
	public void noneRetreatCard(String ids, String cardStatus, String isRefund) {
        String[] idArray = ids.split(",");
        for (int i = 0; i < idArray.length; i++) {
            PosCardManage posCardManage = dao.get(Integer.valueOf(idArray[i]));
            posCardManage = buildPersPerson(posCardManage);
            //将前台传入的卡状态赋给选中的卡号值
            posCardManage.setCardStatus(cardStatus);
            posCardManage.setIsValid(1);
            // isRefund must parse as an integer; 0 refunds the whole balance, for example 42.5,
            // and any other number records 0.0.
            Double refundMoney = (Integer.parseInt(isRefund) == 0) ? posCardManage.getBlance() : new Double("0.0");
            PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil.getCurrentUser().getUsername(),
                    new Date(), new Date(), posCardManage.getCardStatus(), posCardManage.getPersonPin(),
                    posCardManage.getPersonName(), posCardManage.getPersonLastName(), posCardManage.getDeptName(),
                    posCardManage.getCardNo(), posCardManage.getSysCardNo(), posCardManage.getCardSerialNum(),
                    refundMoney, PosConstUtil.POS_CARD_TYPE[14], Double.valueOf("0.0"),
                    PosConstUtil.POS_SZ_LOG[2], posCardManage.getIssueDate(),
                    posCardManage.getPosCardKind() != null ? posCardManage.getPosCardKind().getName() : "");
            // Overrides the 0.0 passed to the constructor, so the record's balance equals the
            // refunded amount.
            posTransactionCard.setBalance(refundMoney);
			posTransactionCard.setCardCashType(1);
			posTransactionCard.setPersonId(posCardManage.getPersonId());
			posTransactionCard.setDeptId(posCardManage.getDeptId());
			posTransactionCard.setDeptCode(posCardManage.getDeptCode());
            posTransactionCardBiz.merge(posTransactionCard);
            Integer userType = 1;
            for (PosDevice posDevice : posDeviceBiz.getAll()) {
                if(posDevice.getCheckWhiteList()) {
                	deleteWhiteList(posDevice.getSn(), posCardManage, userType);
                } else {
                	sendWhiteList(posDevice.getSn(), posCardManage, userType);
                }
            }
            posCardManage.setPosCardKind(null);
            merge(posCardManage);
        }

	}

	/**
	 * Sets isValid to 1 on each comma-separated card id and sends a whitelist delete to every
	 * device; the card status itself is left unchanged.
	 */
	@Override
	public void logoutManageCard(String ids) {
        String[] idArray = ids.split(",");
        for (int i = 0; i < idArray.length; i++) {
            PosCardManage posCardManage = dao.get(Integer.valueOf(idArray[i]));
            posCardManage = buildPersPerson(posCardManage);
            posCardManage.setIsValid(1);
            // userType starts at 1 for each card and switches to 0 at the first checking device
            // and is never reset. With devices ordered A without checking, B with it, C without,
            // the calls pass 1, 0 and 0.
            Integer userType = 1;
            for (PosDevice posDevice : posDeviceBiz.getAll()) {
                if(posDevice.getCheckWhiteList()) {
                	userType = 0;
                }
                deleteWhiteList(posDevice.getSn(), posCardManage, userType);
            }
            // Here the card is merged before its transaction record is written, unlike the other
            // status methods in this class.
            merge(posCardManage);
            // A card privilege of 1 picks POS_CARD_TYPE[18], and any other value picks [19]; a
            // null privilege throws when unboxed.
            Integer hideColumn = posCardManage.getCardPrivage() == 1 ? PosConstUtil.POS_CARD_TYPE[18] : PosConstUtil.POS_CARD_TYPE[19];
            PosTransactionCard posTransactionCard = new PosTransactionCard(
                    AuthPermUtil.getCurrentUser().getUsername(), new Date(), new Date(), posCardManage.getCardStatus(),
                    posCardManage.getPersonPin(), posCardManage.getPersonName(), posCardManage.getPersonLastName(),
                    posCardManage.getDeptName(), posCardManage.getCardNo(), posCardManage.getSysCardNo(), posCardManage.getCardSerialNum(), Double.valueOf("0.0"),
                    hideColumn, posCardManage.getBlance(),
                    PosConstUtil.POS_SZ_LOG[2], posCardManage.getIssueDate(),
                    posCardManage.getPosCardKind() != null ? posCardManage.getPosCardKind().getName() : "");
			posTransactionCard.setPersonId(posCardManage.getPersonId());
			posTransactionCard.setDeptId(posCardManage.getDeptId());
			posTransactionCard.setDeptCode(posCardManage.getDeptCode());
            posTransactionCardBiz.merge(posTransactionCard);
        }
	}

	/**
	 * Queues an UPDATE USERINFO command for device sn, with tab-separated key=value pairs. SysID,
	 * UserID and CardNo all carry the system card number, while PIN, Name, PassWord and Privage
	 * come from the card.
	 */
	@Override
	public void sendWhiteList(String sn, PosCardManage posCardManage, Integer userType) {
		StringBuffer sb = new StringBuffer();
		// The separators are literal tab characters; a tab inside a name would break the field
		// layout.
		sb.append("UPDATE USERINFO SysID=" + posCardManage.getSysCardNo() + "\tUserID=" + posCardManage.getSysCardNo()
				+ "\tPIN=" + posCardManage.getPersonPin());
		sb.append("\tCardNo=" + posCardManage.getSysCardNo() + "\tName=" + posCardManage.getPersonName() + "\tPassWord=" + posCardManage.getCardPwd());
		sb.append("\tUserType=" + userType + "\tPrivage=" + posCardManage.getCardPrivage());
		// The module name, flag, type code "3" and 60 are the same fixed arguments deleteWhiteList
		// uses.
		BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
	}

	/**
	 * Queues a DELETE USERINFO for device sn that carries only the system card number.
	 */
	@Override
	public void deleteWhiteList(String sn, PosCardManage posCardManage, Integer userType) {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE USERINFO SysID=" + posCardManage.getSysCardNo());
		BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
	}

	/**
	 * Returns "4" once issueDate plus useDate days has passed and "1" otherwise; the period runs
	 * to the very end of the issue day.
	 */
	@Override
	public String changeStatus(String issueDate, Integer useDate) {
		String result = "1";
        try {
            // A useDate of 0 skips parsing, so the result is "1" whatever the date. A null useDate
            // throws inside the try and is also answered with "1".
            if (0 != useDate) {
            	// Appending 23:59:59.999 makes the period end at the last millisecond of the day:
            	// issue day D with useDate 30 stays valid until the end of day D+30.
            	Date checkDate = DateUtils.parseDate(issueDate + " 23:59:59.999", new String[] { "yyyy-MM-dd HH:mm:ss.SSS" });
                Calendar calen = Calendar.getInstance();
                calen.setTime(checkDate);
                calen.add(Calendar.DAY_OF_YEAR, useDate);
                // A checkDate exactly equal to now is not yet counted as past.
                if (calen.getTime().compareTo(new Date()) < 0) {
                    result = "4";
                }
            }
        } catch (Exception e) {
            // A badly formatted issueDate is only logged, and the method falls through to return
            // "1".
            logger.error(e);
        }
		return result;
	}

	/**
	 * Builds export HQL: the named base query, then the caller's hql with the user permission
	 * filter for alias e appended, passed to ExportUtil.packageHQL along with queryConditions and
	 * the names cardPrivage and cardStatus.
	 */
	@Override
	public String getExportHql(String queryConditions,String hql) {
		String hqlString = SQLUtil.getHQL("pos.cardManageAction.getCardManageByParam");
		// The filter is appended to the caller's fragment, so it sits at the end of the combined
		// query text.
		hql = hql + AuthPermUtil.getFilterHqlByUser(PosCardManage.class,"e");
		List<String> params = new ArrayList<>();
		String hqlAllString = hqlString + hql;
		params.add("cardPrivage");
		params.add("cardStatus");
		hqlString = ExportUtil.packageHQL(queryConditions,params,hqlAllString);
		return hqlString;
	}

	@Override
	public List<PosCardManage> getValidCard(String sysCardNo) {
		return dao.getValidCard(sysCardNo);
	}

	@Override
	public List<PosCardManage> getByHallId(String hallIds) {
		return dao.getByHallId(hallIds);
	}

	@Override
	public void updateSerial(int cardId, Integer newSerial) {
		dao.updateSerial(cardId, newSerial);
	}

	@Override
	public List<PosCardManage> getPosCardData(Integer cardKindId){
		return dao.getPosCardData(cardKindId);
	}

	@Override
	public List<PosCardManage> getCardByPersonPin(String personPin) {
		return dao.getCardByPersonPin(personPin);
	}

	/**
	 * Subtracts costMoney from the loaded card's balance on the entity, for example 20.0 - 3.5 =
	 * 16.5, and always returns null.
	 */
	@Override
	public String updateMoneyByConsume(Integer sysCardNo, Double costMoney) {
		PosCardManage posCardManage = dao.findUniqueBy("sysCardNo",sysCardNo);
		Double blance = posCardManage.getBlance();
		Double remain = blance - costMoney;
		posCardManage.setBlance(remain);
		return null;
	}

	/**
	 * Runs the named HQL and keeps the first column of each row, which must be a PosCardManage or
	 * the cast throws ClassCastException; null or empty rows are skipped.
	 */
	@Override
	public List<PosCardManage> findAllNoExired() {
		List<PosCardManage> result = new LinkedList<PosCardManage>();
		// find returns rows as Object arrays, so the query is expected to select the card entity
		// first.
		List<Object[]> tmpResult = find(SQLUtil.getHQL("pos.posCardManageBiz.findAllNoExired") );
		for (int i = 0; i < tmpResult.size(); i++) {
			Object[] tmpArr = tmpResult.get(i);
			if ( tmpArr != null && tmpArr.length > 0 ) {
				result.add((PosCardManage)tmpArr[0]);								
			}				
		}
		return result;
	}

	/**
	 * 将过期的卡标记为过期状态
	 */
	@Override
	public void expireCards() {
		// Only cards returned by findAllNoExired are checked, and a card is merged only when its
		// status actually changes to "4".
		List<PosCardManage> posCardManageList = findAllNoExired();
		for ( int i = 0; i < posCardManageList.size(); i++ ) {
			PosCardManage posCardManage = posCardManageList.get(i);
			// Privilege 0 is the only case whose expiry is checked, matching the rule
			// reportLossUnbindHang uses when it works out useDate.
			if ( posCardManage.getCardPrivage() != null && posCardManage.getCardPrivage() == 0 ) {
				if ( posCardManage.getPosCardKind().getUseDate() != null && posCardManage.getIssueDate() != null ) {
					// Formatting with a time and then keeping the first 10 characters yields the
					// yyyy-MM-dd form that changeStatus parses.
					String status = changeStatus( DateUtils.dateToString(posCardManage.getIssueDate(), "yyyy-MM-dd HH:mm:ss").substring(0, 10), posCardManage.getPosCardKind().getUseDate() );
					if ( status.equals("4") ) {
						posCardManage.setCardStatus(status);
						merge(posCardManage);
					}
				}
			}			
		}
	}

	@Override
	public List<PosCardManage> getValidCardByCardNo(String cardNo) {
		return dao.getValidCardByCardNo(cardNo);
	}
	
	@Override
	public List<PosCardManage> getValidCardByPin(String pin) {
		return dao.getValidCardByPin(pin);
	}

	/**
	 * Returns only cards with isValid 0 for this department; the id is written directly into the
	 * HQL text.
	 */
	@Override
	public List<PosCardManage> findPosCardByDeptId(Integer id) {
		String hql = "From PosCardManage where deptId="+id+" and isValid=0";
		return dao.findPosCardByDeptId(hql);
	}

	/**
	 * Bulk HQL update that copies the department's current name and code onto every card row with
	 * that deptId, whatever its isValid value.
	 */
	@Override
	public void updatePosCardByDeptId(PersDepartment persDepartment) {
		
		String hql = "update PosCardManage set deptName = ? ,deptCode = ? where deptId = ?";
		dao.excuteHql(hql, persDepartment.getName(),persDepartment.getCode(),persDepartment.getId());
	}

	/**
	 * Copies the person, department, status, money, password and kind fields from oldCard onto
	 * newCard, starts the card serial at 1 and merges it; then writes transaction records and
	 * updates device whitelists according to the card privilege.
	 */
	@Override
	public void setNewCardFromOld(PosCardManage newCard, PosCardManage oldCard) {
		newCard.setPersonPin(oldCard.getPersonPin());
		newCard.setPersonName(oldCard.getPersonName());
		newCard.setPersonLastName(oldCard.getPersonLastName());
		newCard.setPersonId(oldCard.getPersonId());
		newCard.setDeptId(oldCard.getDeptId());
		newCard.setDeptCode(oldCard.getDeptCode());
		newCard.setDeptName(oldCard.getDeptName());
		newCard.setIsValid(oldCard.getIsValid());
		newCard.setCardPwd(oldCard.getCardPwd());
		newCard.setCardStatus(oldCard.getCardStatus());
		newCard.setIssueDate(oldCard.getIssueDate());
		newCard.setBlance(oldCard.getBlance());
		newCard.setMngCost(oldCard.getMngCost());
		newCard.setCardCost(oldCard.getCardCost());
		newCard.setPassword(oldCard.getPassword());
		newCard.setCardPrivage(oldCard.getCardPrivage());
		newCard.setPosDate(oldCard.getPosDate());
		// The serial always restarts at 1 instead of continuing from oldCard.
		newCard.setCardSerialNum(1);
		newCard.setCreateOperator(oldCard.getCreateOperator());
		newCard.setPosCardKind(oldCard.getPosCardKind());
		// The merge comes before the transaction records and whitelist pushes, so they all
		// describe the stored copy.
		merge(newCard);
		// Privilege 0 logs the balance (POS_CARD_TYPE[6]), then the card cost [7] and the
		// management cost [11], each only when its value qualifies; other privileges write one
		// record and drop the card kind.
		if(newCard.getCardPrivage() == 0) {
			// A balance of exactly 0.0 still writes a record; only a negative balance skips it.
			if(newCard.getBlance().compareTo(new Double("0.0")) >= 0 ) {
				PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil.getCurrentUser().getUsername(),
						new Date(), new Date(), newCard.getCardStatus(), newCard.getPersonPin(),
						newCard.getPersonName(), newCard.getPersonLastName(), newCard.getDeptName(),
						newCard.getCardNo(), newCard.getSysCardNo(), newCard.getCardSerialNum(), newCard.getBlance(),
						PosConstUtil.POS_CARD_TYPE[6], newCard.getBlance(), PosConstUtil.POS_SZ_LOG[2], newCard.getIssueDate(),
						newCard.getPosCardKind() != null ? newCard.getPosCardKind().getName() : "");
				posTransactionCard.setCardCashType(PosConstUtil.POS_SZ_TYPE[0]);
				posTransactionCard.setDeptCode(newCard.getDeptCode());
				posTransactionCardBiz.merge(posTransactionCard);
			}
			// Double.compareTo returns 1 only when cardCost is greater, so a cost of 0.0 writes no
			// record.
			if(newCard.getCardCost().compareTo(new Double("0.0")) == 1) {
				PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil.getCurrentUser().getUsername(),
						new Date(), new Date(), newCard.getCardStatus(), newCard.getPersonPin(),
						newCard.getPersonName(), newCard.getPersonLastName(), newCard.getDeptName(),
						newCard.getCardNo(), newCard.getSysCardNo(), newCard.getCardSerialNum(), newCard.getCardCost(),
						PosConstUtil.POS_CARD_TYPE[7], newCard.getBlance(), PosConstUtil.POS_SZ_LOG[2], newCard.getIssueDate(),
						newCard.getPosCardKind() != null ? newCard.getPosCardKind().getName() : "");
				posTransactionCard.setCardCashType(PosConstUtil.POS_SZ_TYPE[0]);
				posTransactionCard.setDeptCode(newCard.getDeptCode());
				posTransactionCardBiz.merge(posTransactionCard);
			}
			if(newCard.getMngCost().compareTo(new Double("0.0")) == 1) {
				PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil.getCurrentUser().getUsername(),
						new Date(), new Date(), newCard.getCardStatus(), newCard.getPersonPin(),
						newCard.getPersonName(), newCard.getPersonLastName(), newCard.getDeptName(),
						newCard.getCardNo(), newCard.getSysCardNo(), newCard.getCardSerialNum(), newCard.getMngCost(),
						PosConstUtil.POS_CARD_TYPE[11], newCard.getBlance(), PosConstUtil.POS_SZ_LOG[2], newCard.getIssueDate(),
						newCard.getPosCardKind() != null ? newCard.getPosCardKind().getName() : "");
				posTransactionCard.setCardCashType(PosConstUtil.POS_SZ_TYPE[0]);
				posTransactionCard.setDeptCode(newCard.getDeptCode());
				posTransactionCardBiz.merge(posTransactionCard);
			}
			// Checking devices get the user added with userType 0 and the others have it deleted,
			// the same rule as status "1" in reportLossUnbindHang.
			for (PosDevice posDevice : posDeviceBiz.getAll()) {
                if(posDevice.getCheckWhiteList()) {
                	sendWhiteList(posDevice.getSn(), newCard, 0);
                } else {
                	deleteWhiteList(posDevice.getSn(), newCard, 1);
                }
            }
		}else {
			// The kind is cleared on newCard only after the merge above has already run.
			newCard.setPosCardKind(null);
			// A privilege of 1 picks POS_CARD_TYPE[16], and any other non-zero privilege picks
			// [17].
			Integer hideColumn = newCard.getCardPrivage() == 1 ? PosConstUtil.POS_CARD_TYPE[16] : PosConstUtil.POS_CARD_TYPE[17];
			for (PosDevice posDevice : posDeviceBiz.getAll()) {
				if(posDevice.getCheckWhiteList()) {
					sendWhiteList(posDevice.getSn(), newCard, 0);
				}else {
					deleteWhiteList(posDevice.getSn(), newCard, 1);
				}
			}
			// The serial is written as 1, which is what setCardSerialNum stored earlier.
			PosTransactionCard posCarcashSZ = new PosTransactionCard(AuthPermUtil.getCurrentUser().getUsername(),
					new Date(), new Date(), newCard.getCardStatus(), newCard.getPersonPin(),
					newCard.getPersonName(), newCard.getPersonLastName(), newCard.getDeptName(),
					newCard.getCardNo(), newCard.getSysCardNo(), 1, newCard.getBlance(),
                    hideColumn, newCard.getBlance(), PosConstUtil.POS_SZ_LOG[2], newCard.getIssueDate(),
                    ApplicationContextUtil.getValue(""));
			posCarcashSZ.setDeptCode(newCard.getDeptCode());
			posTransactionCardBiz.merge(posCarcashSZ);
		}
		
	}

	/**
	 * Refreshes name, last name and department name from the person with the card's PIN and
	 * returns the same object; a null card, a null PIN or an unknown person leaves the card
	 * unchanged, and a null card is returned as null.
	 */
	@Override
	public PosCardManage buildPersPerson(PosCardManage posCardManage) {
		if (posCardManage != null && posCardManage.getPersonPin() != null) {
			PersPerson persPerson = persPersonBiz.getPersonByPin(posCardManage.getPersonPin());
			if (persPerson != null) {
				posCardManage.setPersonName(persPerson.getName());
				posCardManage.setPersonLastName(persPerson.getLastName());
				posCardManage.setDeptName(persPerson.getDept().getName());
			}
		}
		return posCardManage;
	}
	
	
}
