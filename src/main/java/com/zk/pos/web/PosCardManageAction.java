/*
 * Serves the web requests for point-of-sale card records: listing and exporting them, issuing,
 * replacing, reissuing, refunding and topping up cards, and changing card status in batches.
 * Browser pages call the "get...Url" methods to fetch a JSON url plus the keyWord from the first
 * system-parameter row for the card reader. They then send what the reader returns to loadCard,
 * checkTopUp, topUp, retreatCard or modify, which update the card record and write transaction
 * rows through the biz services. Issuing goes through edit or rechargeCard, which both end in
 * sendCard and work on the inherited entity bound from the request.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosConstUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives a fresh instance for each lookup from the container, so the per-request
 * fields here and the inherited entity are not shared between instances; that is why the issuing
 * code locks on the class object rather than on this.
 */
@Controller
@Scope("prototype")
public class PosCardManageAction extends ExportCrudAction<PosCardManage, IPosCardManageBiz> {
	/**
	 * Filter and form target: getAll hands it to the base listing as the entity, and
	 * getEditCardUrl fills it before asking the biz layer for a write URL.
	 */
	private PosCardManage posCardManage = new PosCardManage();

	@Autowired
	private PersPersonInnerInvokeAbstract persPersonInnerInvoke;

	@Autowired
	private IPersPersonBiz persPersonBiz;

	@Autowired
	private IPosLogRecordBiz posLogRecordBiz;

	@Autowired
	private IPosCardKindBiz posCardKindBiz;

	@Autowired
	private IPosTransactionCardBiz posTransactionCardBiz;

	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;

	@Autowired
	private IPersCardBiz persCardBiz;

	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	public PosCardManage getPosCardManage() {
		return posCardManage;
	}

	public void setPosCardManage(PosCardManage posCardManage) {
		this.posCardManage = posCardManage;
	}

	/**
	 * Builds an HQL fragment and appends it to the pager before the base listing runs: an optional
	 * sysCardNo substring match, a department filter for non-superusers, and isValid=0 so that
	 * only current records are listed.
	 */
	@Override
	public String getAll() {

		StringBuilder sb = new StringBuilder();
		// The number is cast to a string and matched with like; single quotes are doubled so a
		// value such as 12'3 becomes 12''3 inside the literal.
		if (request.getParameter("filter:posCardManage.sysCardNo") != null)
			sb.append(" and cast(sysCardNo as string) like '%"+request.getParameter("filter:posCardManage.sysCardNo").replace("'", "''")+"%'");
		// 高级权限过滤
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		if (!authUser.getIsSuperuser())
		    sb.append(PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId"));
        sb.append(" and isValid=" + 0);
		pager.putConnectHql(sb.toString());
		entity = posCardManage;
		return super.getAll();
	}

	/**
	 * Writes true only when a non-empty "name" parameter is present and the person given by "id"
	 * has no record with isValid 0, so true here means the person is still free to get a card.
	 */
	public String isPersPersonExist() {
		String id = request.getParameter("id");
		isExist = false;
		// The empty-string test comes first, but "".equals(null) is false, so a null name passes
		// it and is stopped by the null test that follows.
		if (!"".equals(request.getParameter("name"))
				&& request.getParameter("name") != null) {
			List<PosCardManage> list = biz.findBy(new String[] { "personId",
					"isValid" }, new Object[] { Integer.valueOf(id), 0 });
			if (list.size() == 0)
				isExist = true;
		}
		writerRetResult(isExist);
		return null;
	}

	/**
	 * 判断员工卡号是否存在
	 * 
	 * @return
	 */
	public String isExist() {
		// The result is inverted: the page receives true when biz.isExist reports no clash for the
		// bound entity.
		isExist = !biz.isExist(entity);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * 获取Ic读写器写卡URL
	 * 
	 * @return
	 */
	public String getLoadCardUrl() {
		try {
			// 获取页面传入的卡密码，若为空，使用系统密码
            String cardPwd = request.getParameter("cardPwd");
            JSONObject jsonObject = new JSONObject();
            // An empty or missing cardPwd falls back to the system password held on the first
            // system-parameter row, so that row must exist.
            cardPwd = cardPwd != null && !"".equals(cardPwd) ? cardPwd : posSystemParamBiz.getAll().get(0).getSystemPassword();
            String url = biz.loadCard(cardPwd);
            String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            // Every URL method returns the same two-key JSON shape, url and keyWord, and returns
            // null so that no view is rendered.
            printWriter(jsonObject);
        } catch (JSONException e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
		return null;
	}

	/**
	 * 获取Ic读写器修改密码URL
	 * 
	 * @return
	 */
	public String getUpdatePwdUrl() {
	    try {
            JSONObject jsonObject = new JSONObject();
            String rawPassword = request.getParameter("rawPassword");
    	    String url = biz.updatePwd(rawPassword);
    	    String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (Exception e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
		return null;
	}

	/**
	 * 获取读卡业务URL
	 * 
	 * @return
	 */
	public String getLoadCardNoUrl() {
	    try {
            JSONObject jsonObject = new JSONObject();
            String url = biz.loadCardNo();
            String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (Exception e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
		return null;
	}

	/**
	 * 获取写卡URL
	 * 
	 * @return
	 */
	public String getEditCardUrl() {
	    // Locking on the class serializes card writing across all instances, so two operators
	    // cannot fill and submit card data at the same time.
	    synchronized (PosCardManageAction.class) {
    		String cardPrivage = request.getParameter("cardPrivage");
    		String passWord = request.getParameter("passWord");
    		String sysCardNo = request.getParameter("cardNo");
    		String blance = request.getParameter("blance");
    		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
            Double subBlance = 0D;
    		// The sub-balance parameter is read only in card model 2; in any other model it stays
    		// 0 and the parameter may be absent.
    		if (cardModel.intValue() == 2)
    			subBlance = Double.parseDouble(request.getParameter("subBlance"));
    		String cardTypeId = request.getParameter("cardType");
    		String url = "";
    		JSONObject jsonObject = new JSONObject();
    		try {
    			posCardManage.setIssueDate(new Date());
    			posCardManage.setPassword(passWord);
    			posCardManage.setSysCardNo(Integer.parseInt(sysCardNo));
    			posCardManage.setBlance(Double.parseDouble(blance));
    			posCardManage.setPosCardKind(posCardKindBiz.get(Integer.parseInt(cardTypeId)));
    			// cardPrivage "0" asks for a general card URL, which carries the sub-balance; any
    			// other value asks for a management-card URL, which does not.
    			if("0".equals(cardPrivage))
    				url = biz.editCard(posCardManage,cardModel,subBlance);
    			else
    				url = biz.editManageCard(posCardManage,cardModel);
    	        String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
                jsonObject.put("url", url);
                jsonObject.put("keyWord", keyWord);
                printWriter(jsonObject);
			} catch (Exception e) {
			    logger.error(e.getStackTrace());
	            e.printStackTrace();
			}
	    }
		return null;
	}

	/**
	 * 初始化卡片URL
	 */
	public String getInitCardUrl() {
		try {
		    JSONObject jsonObject = new JSONObject();
		    String url = biz.initCard();
            String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (JSONException e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
		return null;
	}
	/**
	 * 检验卡号
	 * @return
	 */
	public String checkCardNo() {
		// Tab characters are removed from the card number before lookup, so "ab\t12" is checked as
		// "ab12".
		String cardNo = request.getParameter("cardNo").replace("\t", "");
		String persCardId = request.getParameter("persCardId");
		boolean result = biz.checkCardNo(persCardId,cardNo);
		writerRetResult(result);
		return null;
	}

	/**
	 * 检验新的卡号
	 * @return
	 */
	public String checkNewCardNo() {
		// Gives true when no person card has this number. If the card belongs to the given person,
		// true only while that person has no record with isValid 0 carrying the same card number.
		// If it belongs to someone else, false.
		String cardNo = request.getParameter("cardNo").replace("\t", "");
		String personId = request.getParameter("personId");
		boolean result = true;
		List<PersCard> newPersCardList = persCardBiz.findBy("cardNo",
				cardNo);
		if (Validator.isNotNull(newPersCardList)) {
			// Compares boxed Integers with equals, so the ids must match by value.
			if (Integer.valueOf(personId).equals(
					newPersCardList.get(0).getPerson().getId())) {
				String[] propertyName = { "personId", "cardNo", "isValid" };
				Object[] values = { newPersCardList.get(0).getPerson().getId(),
						cardNo, 0 };
				List<PosCardManage> posCardManageList = biz.findBy(
						propertyName, values);
				if (Validator.isNotNull(posCardManageList)) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		writerRetResult(result);
		return null;
	}

	/**
	 * 检验持卡人
	 * @return
	 */
	public String checkPersonId() {
		// True only when the person holds a card of type 0 and also has at least one isValid 0
		// record in status "3", the status that reportTheLoss sets; this is the condition
		// rechargeCard needs before it can reissue.
		String personId = request.getParameter("personId");
		boolean result = false;
		List<PersCard> persCardList = persCardBiz.findBy(new String[] {
				"person.id", "cardType" }, new Object[] {
				Integer.valueOf(personId),
                Short.valueOf((short) 0) });
		String[] propertyName = { "personId", "cardStatus", "isValid" };
		Object[] values = { Integer.valueOf(personId), "3", 0 };
		List<PosCardManage> posCardManageList = biz.findBy(propertyName,
				values, "issueDate", true);
		if (Validator.isNotNull(persCardList)
				&& Validator.isNotNull(posCardManageList)) {
			result = true;
		}
		writerRetResult(result);
		return null;
	}

	/**
	 * 校验密码，IC卡读写器修改密码时使用
	 * 
	 * @return
	 */
	public String checkPwd() {
		boolean isSame = true;
		String rawPassword = request.getParameter("rawPassword");
		// Plain string comparison with the system password; a missing rawPassword parameter throws
		// here instead of returning false.
		if (!rawPassword.equals(posSystemParamBiz.getAll().get(0)
				.getSystemPassword()))
			isSame = false;
		writerRetResult(isSame);
		return null;
	}

	@Override
	@LogRequest(requestParams = "posCardManage.id")
	public String edit() {
	    // retStr starts as "400" so every refused path replies 400; only a completed sendCard
	    // changes it to "ok".
	    synchronized (PosCardManageAction.class) {
    		retStr = "400";
    		// 更换卡过程中，需要判断该用户是否已经绑定员工
    		Integer persPersonId = Integer.parseInt(request.getParameter("id_personId"));

    		// Chooses the path by whether the person already has a type-0 card: without one, the
    		// new card number is first given to the person; with one, that existing card is bound
    		// as it is.
    		List<PersCard> persCardList = persCardBiz.findBy(
    		        new String[] { "person.id", "cardType" },
    				new Object[] { persPersonId, Short
    						.valueOf((short) 0) });
    		// Both checks below come before updatePersonCardInfo, so a refused request leaves the
    		// person's data untouched. Because the parameter is lowercased while entity.cardNo is
    		// not, an entity value such as "AB12" does not match a parameter of "AB12".
    		if (Validator.isNull(persCardList)) {
    			// 用户过程
    			PersPerson persPerson = persPersonBiz.get(persPersonId);
    			// 人员最新卡号
    			String newCardNo = request.getParameter("entity.cardNo");
    			// 首字母有大写的话，转小写
    			newCardNo = newCardNo.toLowerCase();
    			// 验证是否属于同一张卡 (both checks run before the number is given to the person, so a
    			// refused request changes no person data)
    			if (!entity.getCardNo().equals(newCardNo)) {
    				retStr = "400";
    				msgStr = ApplicationContextUtil.getValue("pos_error_message_diffCardNo");
    				writerRetResult(retStr, msgStr);
    				return null;
    			}

    			// 校验序列号是否已被使用
    			if (biz.getBySysCardNo(entity.getSysCardNo()) != null) {
    				retStr = "400";
    				msgStr = ApplicationContextUtil.getValue("pos_error_message_sysCardNoExist");

    				writerRetResult(retStr, msgStr);
    				return null;
    			}
    			persCardBiz.updatePersonCardInfo(
    					persPerson, newCardNo, null);
    			Map<String, Object> paramMap = new HashMap<>();
    			paramMap.put("cardNo", newCardNo);
    			paramMap.put("id", persPerson.getId());
    			// Passes the new number to the person module's edit so that other modules holding
    			// the person see the same card number.
    			persPersonInnerInvoke.edit(persPerson, paramMap);

    			PersCard persNewCard = new PersCard();
    			// Reads the card back by number to get the PersCard that sendCard needs; if
    			// nothing is found, sendCard receives an empty PersCard.
    			List<PersCard> persNewCardList = persCardBiz
    					.findBy("cardNo", newCardNo);
    			if (Validator.isNotNull(persNewCardList))
    				persNewCard = persNewCardList.get(0);
    			// 绑定过程
    			sendCard(persNewCard);
    			retStr = "ok";
    		} else {
    			// The person may hold at most one record with isValid 0; if one exists, the
    			// request is refused with the "person already has a card" message.
    			List<PosCardManage> list = biz.findBy(new String[] { "personId", "isValid" }, new Object[] { persPersonId, 0 });
    			if (list.size() == 0) {
    				// 验证是否属于同一张卡
    				if (entity.getCardNo().equals(persCardList.get(0).getCardNo())) {
    					if (biz.getBySysCardNo(entity.getSysCardNo()) == null) {
    						sendCard(persCardList.get(0));
    						retStr = "ok";
    					} else {
    						msgStr = ApplicationContextUtil.getValue("pos_error_message_sysCardNoExist");
    					}
    				} else {
    					msgStr = ApplicationContextUtil.getValue("pos_error_message_diffCardNo");
    				}
    			} else {
    				// 否则提示持卡人已持有卡号
    				msgStr = ApplicationContextUtil.getValue("pos_error_message_personHadCard");
    			}
    		}
    		// Refusals in the else branch only set msgStr, and the shared write here sends them
    		// along with retStr, which is still "400".
    		writerRetResult(retStr, msgStr);
	    }
		return null;
	}

	/**
	 * 通过输入的SysCardNo获取对应的员工SysCardNo，判断与输入的是否相同
	 * @return
	 */
	public String checkSysCardNo() {
	    try {
    	    JSONObject result = new JSONObject();
            String sysCardNo = request.getParameter("sysCardNo");
    		String cardNo = request.getParameter("cardNo");
    		// Uses only the first record returned for the card number. An empty list throws inside
    		// the try block, and then no JSON is written at all.
    		List<PosCardManage> posCardManageList =biz.getByCardNo(cardNo);
    		// When the stored sysCardNo matches, the status decides the message: "3", "4" and "1"
    		// each map to a message key, and any other status leaves msgStr unset.
    		if (posCardManageList.get(0).getSysCardNo().equals(Integer.parseInt(sysCardNo))) {
    			String cardStatus=posCardManageList.get(0).getCardStatus();
    			switch (cardStatus) {
                case "3":
                    result.put("msgStr", ApplicationContextUtil.getValue("pos_error_message_lostCard"));
                    break;
                case "4":
                    result.put("msgStr",ApplicationContextUtil.getValue("pos_error_message_expired"));
                    break;
                case "1":
                    result.put("msgStr",ApplicationContextUtil.getValue("pos_error_message_isUse"));
                    break;
                default:
                    break;
    			}
    		} else {
    			// On a mismatch the stored record is treated as stale: it is set to isValid 1 and
    			// its card kind is cleared before the merge, and the reply carries msgStr 0.
    			posCardManageList.get(0).setIsValid(1);
    			posCardManageList.get(0).setPosCardKind(null);
    			biz.merge(posCardManageList.get(0));
    			result.put("msgStr", 0);
    		}
    		this.printWriter(result);
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
		return null;
	}
	/**
	 * 判断读到的卡是否为员工卡
	 * @return
	 */
	public String loadCard() {
	    // The JSON object is created before the try block and printed after it, so an exception
	    // still produces a reply, holding whatever keys were set before the failure.
	    JSONObject resultJson = new JSONObject();
	    try {
    	    String cardNo = request.getParameter("CardSerial").replace("\t",
    				"");
    		String sysCardNo = request.getParameter("SysID");
    		String cardCode = request.getParameter("CardType");
            // Any CardType other than "255" is read as a card with money data. For "255", the
            // reply only says whether the sysCardNo is unknown or is known under the isManageCard
            // message.
            if (!"255".equals(cardCode)) {
                String cardSolde = request.getParameter("Banlance");
                String subBlance = request.getParameter("PosMoney_Sub");
                String password = request.getParameter("UserPwd");
                String issueDate = request.getParameter("StartDate");
                String cardSerialNum = request.getParameter("CardMark");
                // The card kind is found by the code the reader reports, not by the kind stored on
                // the record; its name fills cardICcard in the reply.
                PosCardKind posCardKind = posCardKindBiz.findUniqueBy("code", Integer.parseInt(cardCode));
                PosCardManage cardManage = biz.getBySysCardNo(Integer.parseInt(sysCardNo));
                // The limit of 999999 is checked against the raw reader value, before any division
                // by POS_ACCURACY.
                if (Integer.parseInt(cardSolde) <= 999999) {
                    if (cardManage != null) {
                        // A record in status "3" is not returned; the reply carries the lost-card
                        // message instead.
                        if (!"3".equals(cardManage.getCardStatus())) {
                            resultJson.put("id", cardManage.getId()
                                    .toString());
                            resultJson.put("sysCardNo", sysCardNo);
                            resultJson.put("pin", cardManage.getPersonPin());
                            resultJson.put("name", cardManage.getPersonName());
                            resultJson.put("lastName", cardManage.getPersonLastName());
                            resultJson.put("dept", cardManage.getDeptName());
                            // The reader amounts are divided by POS_ACCURACY to get the displayed
                            // amount, while blance and cardCost come from the stored record as
                            // they are.
                            resultJson.put("cardSolde", Double.parseDouble(cardSolde)
                                    / PosConstUtil.POS_ACCURACY);
                            resultJson.put("subBlance", subBlance == null ? "" : Double
                                    .parseDouble(subBlance)
                                    / PosConstUtil.POS_ACCURACY);
                            resultJson.put("blance", cardManage.getBlance());
                            resultJson.put("cardCost", cardManage.getCardCost());
                            resultJson.put("serialNum", cardSerialNum);
                            resultJson.put("password", password);
                            resultJson.put("overpwd", cardManage.getPassword());
                            resultJson.put("issueDate", issueDate);
                            // The formatted date is cut to 19 characters, the length of
                            // "yyyy-MM-dd HH:mm:ss", so the value has that exact width.
                            resultJson.put("startDate", DateUtils
                                    .dateToString(cardManage.getIssueDate(),
                                            "yyyy-MM-dd HH:mm:ss")
                                    .substring(0, 19));
                            resultJson.put("cardICcard", posCardKind.getName()!=null?posCardKind.getName():"");
                            resultJson.put("cardType", cardManage.getPosCardKind().getId());
                            resultJson.put("isValid", cardManage.getIsValid());
                            resultJson.put("cardStatus", cardManage.getCardStatus());
                            resultJson.put("cardNo", cardNo);
                        } else {
                            resultJson.put("msgStr", ApplicationContextUtil.getValue("pos_error_message_lostCard"));
                        }
                    } else {
                        resultJson.put("msgStr", ApplicationContextUtil.getValue("pos_error_message_notInDB"));
                    }
                } else {
                    resultJson.put("msgStr", ApplicationContextUtil.getValue("pos_error_message_loadMoneyError"));
                }
            } else if (biz.getBySysCardNo(Integer.parseInt(sysCardNo)) == null) {
                resultJson.put("msgStr", ApplicationContextUtil.getValue("pos_error_message_notInDB"));
            } else {
                resultJson.put("msgStr", ApplicationContextUtil.getValue("pos_error_message_isManageCard"));
            }
		} catch (Exception e) {
		    logger.error(e.getStackTrace());
            e.printStackTrace();
		}
		printWriter(resultJson);
		return null;
	}
	/**
	 * 退卡
	 * @return
	 */
	public String retreatCard() {
		// Refunds a card unless its status is "3": the record becomes invalid, gets status "5" and
		// balance 0, one or two transaction rows are written, and devices that check the white
		// list are told to drop the card.
		boolean flag = true;
		String sysCardNo = request.getParameter("SysID");
		Double refundMoney = Double.parseDouble(request.getParameter("refundMoney"));
		String cardSerialNum = request.getParameter("cardSerialNum");
		// A sysCardNo with no record gives null here, and the status check that follows then
		// throws.
		PosCardManage posCardManage = biz.getBySysCardNo(Integer.parseInt(sysCardNo));
		if (!"3".equals(posCardManage.getCardStatus())) {
			posCardManage.setIsValid(1);
			posCardManage.setCardStatus("5");
			posCardManage.setBlance(Double.parseDouble("0.0"));
			posCardManage.setCardSerialNum(Integer.parseInt(cardSerialNum));
			posCardManage.setPosDate(new Date());
			// Built after the status was set to "5", so the transaction row records status "5".
			// The refund amount from the request is divided by POS_ACCURACY, and the row's balance
			// column is 0.
			PosTransactionCard posTransactionCard = new PosTransactionCard(
                    AuthPermUtil.getCurrentUser()
                    .getUsername(), new Date(),
                    new Date(), posCardManage.getCardStatus(), posCardManage
                            .getPersonPin(), posCardManage.getPersonName(), posCardManage.getPersonLastName(), posCardManage
                            .getDeptName(), posCardManage.getCardNo(),
                    posCardManage.getSysCardNo(), Integer
                            .valueOf(Integer.parseInt(cardSerialNum)),
                            refundMoney/PosConstUtil.POS_ACCURACY,
                    PosConstUtil.POS_CARD_TYPE[15], new Double("0.0"),
                    PosConstUtil.POS_SZ_LOG[2], posCardManage.getIssueDate(), posCardManage
                            .getPosCardKind().getName());
			posTransactionCard.setCardCashType(PosConstUtil.POS_SZ_TYPE[1]);
			posTransactionCard.setPersonId(posCardManage.getPersonId());
			posTransactionCard.setDeptId(posCardManage.getDeptId());
			posTransactionCard.setDeptCode(posCardManage.getDeptCode());
			posTransactionCardBiz.merge(posTransactionCard);
			// Double.compareTo gives exactly 1 only for a larger value, so the card-cost row is
			// written only when the cost is strictly above 0.
			if (posCardManage.getCardCost().compareTo(new Double("0.0")) == 1) {
				PosTransactionCard cardCostSZ = new PosTransactionCard(
                        AuthPermUtil.getCurrentUser()
                        .getUsername(), new Date(),
                        new Date(), posCardManage.getCardStatus(), posCardManage
                                .getPersonPin(), posCardManage.getPersonName(),
                        posCardManage.getPersonLastName(), posCardManage
                                .getDeptName(), posCardManage.getCardNo(),
                        posCardManage.getSysCardNo(), posCardManage
                                .getCardSerialNum(), posCardManage.getCardCost(),
                        PosConstUtil.POS_CARD_TYPE[4],
                        new Double("0.0"), PosConstUtil.POS_SZ_LOG[2],
                        posCardManage.getIssueDate(), posCardManage
                                .getPosCardKind().getName());
				cardCostSZ.setCardCashType(PosConstUtil.POS_SZ_TYPE[1]);

    			cardCostSZ.setPersonId(posCardManage.getPersonId());
    			cardCostSZ.setDeptId(posCardManage.getDeptId());
    			cardCostSZ.setDeptCode(posCardManage.getDeptCode());
    			posTransactionCardBiz.merge(cardCostSZ);
			}
			// Only devices with white-list checking enabled get a delete; other devices are not
			// contacted.
			for (PosDevice posDevice : posDeviceBiz.getAll()) {
				if (posDevice.getCheckWhiteList()) {

					biz.deleteWhiteList(posDevice.getSn(), posCardManage, 0);
				}
			}
			// The card kind is cleared only after both transaction rows have read its name, and
			// just before the merge.
			posCardManage.setPosCardKind(null);
			biz.merge(posCardManage);
		} else {
			flag = false;
		}
		writerRetResult(flag);
		return null;
	}

	/**
	 * 获取入账Url
	 * @return
	 */
	public String getTopUpUrl() {
		try {
		    JSONObject jsonObject = new JSONObject();
		    Double money = Double.parseDouble(request.getParameter("money"));
		    // The reader URL takes the amount in hundredths as a string: money 12.34 becomes
		    // Math.round(1234.0) = 1234, sent as "1234".
		    String url = biz.topUp(Math.round(money * 100) + "");
		    String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (JSONException e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
		return null;
	}

	/**
	 * 获取转账Url
	 * @return
	 */
	public String getRefundUrl() {
		try {
		    JSONObject jsonObject = new JSONObject();
		    Double money = Double.parseDouble(request.getParameter("money"));
		    // A refund uses the same biz.topUp URL with the sign flipped: money 12.34 gives
		    // "-1234".
		    String url = biz.topUp(Math.round(money * -100) + "");
		    String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (JSONException e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
		return null;
	}

	/**
	 * a8 转账URL
	 * @return
	 */
	public String getA8RefundUrl(){
		try {
		    JSONObject jsonObject = new JSONObject();
            Double blance = Double.parseDouble(request.getParameter("Banlance"));
            Double subBlance = Double.parseDouble(request.getParameter("PosMoney_Sub"));
            Double money = Double.parseDouble(request.getParameter("money"));
            // Passes the card's current main and sub balances together with the amount in
            // hundredths, so the biz layer can build the A8 transfer from all three.
            String url = biz.a8Refund(blance, subBlance, Math.round(money * 100) + "");
            String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (Exception e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
	    return null;
	}

	/**
	 * a8 充值 URL
	 * @return
	 */
    public String getA8TopUpUrl() {
        try {
            JSONObject jsonObject = new JSONObject();
            Double subBlance = Double.parseDouble(request.getParameter("PosMoney_Sub"));
            Double money = Double.parseDouble(request.getParameter("money"));
            String url = biz.a8TopUp(subBlance, Math.round(money * 100) + "");
            String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (Exception e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * a8 充值异常恢复 URL
     * @return
     */
    public String getErrorRecoveryA8TopUpUrl() {
        try {
            JSONObject jsonObject = new JSONObject();
            Double subBlance = Double.parseDouble(request.getParameter("PosMoney_Sub"));
            Double money = Double.parseDouble(request.getParameter("money"));
            // Same inputs as getA8TopUpUrl, sent to the recovery URL builder for a top-up that did
            // not finish.
            String url = biz.errorRecoveryA8topUp(subBlance, Math.round(money * 100) + "");
            String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (Exception e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * 消费充值前校验
	 * @return
	 */
	public String checkTopUp() {
		boolean flag = false;
		// mode = topUp：消费充值；mode = refund：消费转账
		String mode = request.getParameter("mode");
		PosCardManage posCardManage = biz.getBySysCardNo(Integer
				.parseInt(request.getParameter("SysID")));
		// Only a known card in status "1" can pass; any other case replies false.
		if (posCardManage != null
				&& "1".equals(posCardManage.getCardStatus())) {
			Double money = Double.parseDouble(request.getParameter("money"));
			Double blance = Double.parseDouble(request.getParameter("Banlance"));
			// 限额取卡种的最大限额；若为0，则取系统参数的最高限额
			Double maxMoney = posCardManage.getPosCardKind().getMaxMoney() == 0 ? new Double(
					posSystemParamBiz.getAll().get(0)
					.getHighLimit())
					: posCardManage.getPosCardKind().getMaxMoney();
			Double minMoney = posCardManage.getPosCardKind().getLessMoney();

			// Both bounds are inclusive and apply to the balance after the move. For example, if
			// the balance divided by POS_ACCURACY is 80 and money is 30, a top-up tests 110 and a
			// refund tests 50 against the range from lessMoney to maxMoney. Any other mode replies
			// false.
			if ("topUp".equals(mode)) {
				flag = (blance / PosConstUtil.POS_ACCURACY + money) <= maxMoney
						&& (blance / PosConstUtil.POS_ACCURACY + money) >= minMoney;
			} else if ("refund".equals(mode)) {
				flag = (blance / PosConstUtil.POS_ACCURACY - money) <= maxMoney
						&& (blance / PosConstUtil.POS_ACCURACY - money) >= minMoney;
			}
		}
		writerRetResult(flag);
		return null;
	}

	/**
	 * 转账或者充值
	 * @return
	 */
	public String topUp() {
		// Records a top-up or refund after the reader has written the card. The stored balance is
		// taken from the card's reported balance plus its sub-balance, not from the database value
		// plus money, so the database follows the card.
		boolean flag = true;
		Double money = Double.parseDouble(request.getParameter("money"));
		String sysCardNo = request.getParameter("SysID");
		String cardSerial = request.getParameter("CardMark");
		String cardBlance = request.getParameter("Banlance");
		String subBlance = request.getParameter("PosMoney_Sub");
		String mode = request.getParameter("mode");
		PosCardManage posCardManage = biz.getBySysCardNo(Integer
				.parseInt(sysCardNo));
		// 根据模式确定流水类型
		Integer posCardType = "topUp".equals(mode) ? PosConstUtil.POS_CARD_TYPE[1]
				: PosConstUtil.POS_CARD_TYPE[5];
		// 根据模式确定收支方向
		Integer posSzType = "topUp".equals(mode) ? PosConstUtil.POS_SZ_TYPE[0]
				: PosConstUtil.POS_SZ_TYPE[1];
		// 根据模式确定充值方式
		Integer posRechargeType = "topUp".equals(mode) ? PosConstUtil.POS_RECHARGE_TYPE[0]
				: PosConstUtil.POS_RECHARGE_TYPE[6];
		// 处理合计value，需要加上PosMoney_Sub
		Double sub = subBlance == null ? Double.parseDouble("0.0")
				: Double.parseDouble(subBlance)
						/ PosConstUtil.POS_ACCURACY;
		// The raw reader values are both divided by POS_ACCURACY before being added. A missing
		// PosMoney_Sub counts as 0, so the stored balance is the main balance alone.
		posCardManage.setBlance(Double.parseDouble(cardBlance)
				/ PosConstUtil.POS_ACCURACY + sub);
		posCardManage.setPosDate(new Date());
		posCardManage.setCardSerialNum(Integer.parseInt(cardSerial));
		PosTransactionCard posTransactionCard = new PosTransactionCard(
                AuthPermUtil
                .getCurrentUser().getUsername(),
                new Date(), new Date(),
                posCardManage.getCardStatus(), posCardManage.getPersonPin(),
                posCardManage.getPersonName(),
                posCardManage.getPersonLastName(), posCardManage.getDeptName(),
                posCardManage.getCardNo(), posCardManage.getSysCardNo(), Integer
                        .valueOf(Integer.parseInt(cardSerial)),
                money, posCardType, posCardManage.getBlance(),
                PosConstUtil.POS_SZ_LOG[2], posCardManage.getIssueDate(), posCardManage
                        .getPosCardKind().getName());
		posTransactionCard.setCardCashType(posSzType);
		posTransactionCard.setRechargeType(posRechargeType);
		posTransactionCard.setPersonId(posCardManage.getPersonId());
		posTransactionCard.setPersonName(posCardManage.getPersonName());
		posTransactionCard.setPersonLastName(posCardManage.getPersonLastName());
		posTransactionCard.setDeptId(posCardManage.getDeptId());
		posTransactionCard.setDeptCode(posCardManage.getDeptCode());
		posTransactionCard.setChangeOperator(AuthPermUtil
				.getCurrentUser().getUsername());
		// The transaction is merged before the card, and it carries the new balance already set on
		// the record.
		posTransactionCardBiz.merge(posTransactionCard);
		biz.merge(posCardManage);
		writerRetResult(flag);
		return null;
	}

	/**
	 * 校验充值/转账是否成功
	 * @return
	 */
	public String isTopUpSucess() {
		String sysCardNo = request.getParameter("SysID");
		String cardBlance = request.getParameter("Banlance");
		PosCardManage posCardManage = biz
				.getBySysCardNo(Integer.parseInt(sysCardNo));
		Double balance = cardBlance == null ? Double.parseDouble("0.0")
				: Double.parseDouble(cardBlance)
						/ PosConstUtil.POS_ACCURACY;
		Double dbBalance = posCardManage.getBlance();
		// A strict greater-than: true only when the card's reported balance exceeds the stored
		// one, so an equal balance counts as not successful. A missing Banlance is read as 0.
		boolean result = (balance > dbBalance);
		writerRetResult(result);
		return null;
	}

	/**
	 * 修改卡信息
	 * @return
	 */
	public String modify() {
		boolean flag = false;
		String sysCardNo = request.getParameter("sysCardNo");
		String password = request.getParameter("password");
		String date = request.getParameter("issueDate");
		// Only the day comes from the page; the current time of day is appended, so "yyyy-MM-dd"
		// becomes "yyyy-MM-dd HH:mm:ss" before parsing.
		String issueDate = date + " "
				+ new SimpleDateFormat("HH:mm:ss").format(new Date());
		String posCardKind = request.getParameter("cardType");
		PosCardManage card = biz.getBySysCardNo(Integer
				.parseInt(sysCardNo));
		// Records in status "3" are left unchanged and the reply is false.
		if (!"3".equals(card.getCardStatus())) {
			card.setPassword(password);
			card.setPosCardKind(posCardKindBiz.get(Integer
					.parseInt(posCardKind)));
			try {
				card.setIssueDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(issueDate));

				// For a general card (privilege 0), the status is recomputed from the issue day
				// and the new kind's useDate. Other cards keep their status.
				if (card.getCardPrivage() != null
						&& card.getCardPrivage() == 0) {
					// 当一般员工卡时，根据卡种修改有效期
					Integer useDate = posCardKindBiz.get(
							Integer.parseInt(posCardKind))
							.getUseDate();
					String status = biz.changeStatus(date, useDate);
					card.setCardStatus(status);
				}
				biz.merge(card);
				flag = true;
			} catch (ParseException e) {
				logger.error(e);
				e.printStackTrace();
			}
		}
		writerRetResult(flag);
		return null;
	}

	/**
	 * 修改信息Url
	 * @return
	 */
    public String getModifyUrl() {
        try {
            JSONObject jsonObject = new JSONObject();
            String password = request.getParameter("password");
            String date = request.getParameter("issueDate");
            String posCardKind = request.getParameter("cardType");
            String cardType = posCardKindBiz.get(
                    Integer.parseInt(posCardKind)).getCode().toString();
            // Dashes are removed from the date, so "yyyy-MM-dd" reaches the URL builder as
            // "yyyyMMdd". The card kind is sent by its code, not its id.
            String url = biz.modify(password, date.replace("-", ""), cardType);
            String keyWord = posSystemParamBiz.getAll().get(0).getKeyWord();
            jsonObject.put("url", url);
            jsonObject.put("keyWord", keyWord);
            printWriter(jsonObject);
        } catch (JSONException e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * 将卡模式设置到页面
	 */
	public void selectCardModel() {
		// Pages for edit, retreat, reissue, top-up, refund and modify read the card model from
		// this request attribute; the initialize page does not set it.
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		request.setAttribute("cardModel", cardModel);
	}
	@Override
	public String getById() {
		selectCardModel();
		return "editPage";
	}

	public String posRetreatCard() {
		selectCardModel();
		return "retreatCard";
	}

	public String posRechargeCard() {
		selectCardModel();
		return "rechargeCard";
	}

	public String posInitializeCard() {
		return "initializeCard";
	}

	public String posTopUp() {
		selectCardModel();
		return "topUp";
	}

	public String posRefund() {
		selectCardModel();
		return "refund";
	}

	public String posmodifiedData() {
		selectCardModel();
		return "modifiedData";
	}

	/**
	 * 挂失
	 *
	 * @return
	 */
	public String reportTheLoss() {
		// Takes a comma-separated list of ids. The loop stops at the first card that is in status
		// "3" or "5" or is not a general card, and then no id in the batch is changed.
		String[] idArray = ids.split(",");
		boolean flag = true;
		for (int i = 0; i < idArray.length; i++) {
			PosCardManage posCardManage = biz.get(Integer.valueOf(idArray[i]));
			boolean statusFlag = "3".equals(posCardManage.getCardStatus())||"5".equals(posCardManage.getCardStatus());
			// 如果不为普通员工卡或已挂失、已注销，则不可进行该操作
			if (statusFlag || posCardManage.getCardPrivage().intValue() != 0) {
				flag = false;
				msgStr = ApplicationContextUtil.getValue("pos_error_message_reportLoss");
				break;
			}
		}
		if (flag) {
			// 批量挂失
			biz.reportLossUnbindHang(ids, "3");
			writerRetResult(retStr, msgStr);
		} else {
			writerRetResult("500", msgStr);
		}
		return null;
	}

	/**
	 * 解挂
	 *
	 * @return
	 */
	public String posOpUnbindHang() {
		// The log row is built before the checks but saved only when the whole batch passes.
		PosLogRecord posLogRecord = new PosLogRecord(new Date(),
				PosConstUtil.POS_MODEL_ID[10], "",
				PosConstUtil.POS_LOG_FLAG[1], ApplicationContextUtil.getValue("pos_op_unbindHang"),
				AuthPermUtil.getCurrentUser());
		boolean flag = true;
		String[] idArray = ids.split(",");
		for (int i = 0; i < idArray.length; i++) {
			PosCardManage posCardManage = biz.get(Integer.valueOf(idArray[i]));
			// Each id must be a general card in status "3"; one failure refuses the whole batch,
			// and a passing batch returns to status "1".
			if (!"3".equals(posCardManage.getCardStatus().toString())
					|| !"0".equals(posCardManage.getCardPrivage().toString())) {
				flag = false;
				msgStr = ApplicationContextUtil.getValue("pos_error_message_unbindOn");
				break;
			}
		}
		if (flag) {
			biz.reportLossUnbindHang(ids, "1");
			posLogRecordBiz.merge(posLogRecord);
			writerRetResult(retStr, msgStr);
		} else {
			writerRetResult("500", msgStr);
		}
		return null;
	}

	/**
	 * 管理卡注销
	 *
	 * @return
	 */
	public String posOpCardManage() {
		String[] idArray = ids.split(",");
		boolean flag = true;
		// Cancels only when no id in the batch is a general card (privilege 0); any general card
		// refuses the whole batch.
		for (int i = 0; i < idArray.length; i++) {
			String cardPrivage = biz.get(Integer.valueOf(idArray[i]))
					.getCardPrivage().toString();
			if ("0".equals(cardPrivage)) {
				flag = false;
				break;
			}
		}
		if (flag) {
			biz.logoutManageCard(ids);
			writerRetResult(retStr, msgStr);
		} else {
			writerRetResult("500", ApplicationContextUtil.getValue("pos_error_message_manageCard"));
		}
		return null;
	}

	/**
	 * 无退卡
	 *
	 * @return
	 */
	public String posOpNoneRetreatCard() {
		selectCardModel();
		// Integer.valueOf on the whole ids string means this page handles exactly one id, not a
		// list.
		Double blance = biz.get(Integer.valueOf(ids)).getBlance();
		if (Validator.isNotNull(blance)) {
			request.setAttribute("blance", String.valueOf(blance));
		}
		return "setBlance";
	}

	/**
	 * 无退卡完成
	 *
	 * @return
	 */
	public String posOpNoneRetreatCardOp() {

		String[] idArray = ids.split(",");
		String isRefund = request.getParameter("isRefund");
		// Cards with privilege "1" or "2" stop the request at once, before any id is changed.
		for (int i = 0; i < idArray.length; i++) {
			String cardPrivage = biz.get(Integer.valueOf(idArray[i]))
					.getCardPrivage().toString();
			if ("1".equals(cardPrivage)
					|| "2".equals(cardPrivage)) {
				writerRetResult("500", ApplicationContextUtil.getValue("pos_error_message_noneRetreatForNormal"));
				return null;
			}
		}
		PosLogRecord posLogRecord = new PosLogRecord(new Date(),
                PosConstUtil.POS_MODEL_ID[10], "",
                PosConstUtil.POS_LOG_FLAG[1], ApplicationContextUtil.getValue("pos_op_noneRetreatCard"),
                AuthPermUtil.getCurrentUser());
		// The batch is moved to status "5" with the isRefund flag from the page, and the log row
		// is saved after it.
		biz.noneRetreatCard(ids, "5", isRefund);
		posLogRecordBiz.merge(posLogRecord);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 执行跳转到转卡页面
	 */
	public String opChangeCard() {
		// Loads the record only when ids is non-empty; the change-card page is returned either
		// way.
		String id = request.getParameter("ids");
		if (!"".equals(id) && id != null) {
			PosCardManage tempPosCardManage = biz.get(Integer.parseInt(id));
			request.setAttribute("tempPosCardManage", tempPosCardManage);
		}
		return "changeCard";
	}

	/**
	 * 检验输入的卡是否已被使用
	 * @return
	 */
	public String checkCardNoIsUser() {
		String cardNo = request.getParameter("cardNo").replace("\t", "");
		List<PersCard> persNewCardList = persCardBiz.findBy(
				"cardNo", cardNo);
		boolean result = false;
		if (Validator.isNotNull(persNewCardList)) {
			result = true;
		}
		writerRetResult(result);
		return null;
	}

	/**
	 * 卡补充
	 * @return
	 * @throws Exception
	 */
	public String rechargeCard() throws Exception {
		// Reissues a card for a person whose record is in status "3". The person's type-0 card
		// must exist, because get(0) on an empty list throws before any check.
		Integer persPersonId = Integer.parseInt(request.getParameter("id_personId"));
		// 更换后卡前，需要判断该用户是否已经绑定员工和是否已存在对应的员工卡
		List<PersCard> persCard = persCardBiz.findBy(new String[] { "person.id", "cardType" },
		        new Object[] { persPersonId, Short.valueOf((short) 0) });
		List<PosCardManage> posCardManageList = null;
		String[] propertyName = { "personId", "cardStatus", "isValid" };
		Object[] values = { persCard.get(0).getPerson().getId(),
		        "3", 0 };
		// Needs an isValid 0 record in status "3" ordered by issueDate; if there is none, the
		// reply is 400 with the noneRecharge message.
		posCardManageList = biz.findBy(
		        propertyName, values, "issueDate", true);
		if (Validator.isNull(posCardManageList)) {
			retStr = "400";
			msgStr = ApplicationContextUtil.getValue("pos_error_message_noneRecharge");
			writerRetResult(retStr, msgStr);
			return null;
		}
		try {

			// 人员最新卡号
			String newCardNo = request.getParameter("entity.cardNo");
			// 首字母有大写的话，转小写
			newCardNo = newCardNo.toLowerCase();
			// 验证是否属于同一张卡 (both checks run before the lost card is cancelled and the person's
			// card numbers change, so a refused reissue changes nothing)
			synchronized (PosCardManageAction.class) {
			    // Reset inside the lock so that refusals reply "400" and only the full reissue
			    // reaches "ok".
			    retStr = "400";
    			if (!entity.getCardNo().equals(newCardNo)) {
    				msgStr = ApplicationContextUtil.getValue("pos_error_message_diffCardNo");
    				writerRetResult(retStr, msgStr);
    				return null;
    			}
    			if (biz.getBySysCardNo(entity.getSysCardNo()) != null) {
    				msgStr = ApplicationContextUtil.getValue("pos_error_message_sysCardNoExist");
    				writerRetResult(retStr, msgStr);
    				return null;
    			}
				// 先注销原挂失卡
				String posOldCardManageId = String.valueOf(posCardManageList.get(posCardManageList.size() - 1).getId());
				biz.reportLossUnbindHang(posOldCardManageId, "5");
				// 用户过程
				PersPerson persPerson = persPersonBiz.get(persCard.get(0).getPerson().getId());
				Set<PersCard> persCardSet = persPerson.getPersCardSet();
				List<String> cardNoList = new ArrayList<>();
				// Keeps the person's type-1 card numbers, joined with commas and lowercased, so
				// that updatePersonCardInfo can store them next to the new main number: "A1" and
				// "B2" become "a1,b2".
				for (PersCard pc : persCardSet) {
				    if (pc.getCardType() == 1)
				        cardNoList.add(pc.getCardNo());
				}
				String supplyCards = StringUtils.join(cardNoList, ",");
				supplyCards = supplyCards.toLowerCase();
				persCardBiz.updatePersonCardInfo(persPerson, newCardNo, supplyCards);

				// 同步用户卡号到其他模块
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("cardNo", newCardNo);
				paramMap.put("id", persPerson.getId());
				persPersonInnerInvoke.edit(persPerson, paramMap);
				// 绑定过程
				PersCard persNewCard = new PersCard();
				List<PersCard> persNewCardList = persCardBiz.findBy("cardNo", newCardNo);
				if (Validator.isNotNull(persNewCardList))
					persNewCard = persNewCardList.get(0);
    			sendCard(persNewCard);
    			retStr = "ok";
			}
		} catch (Exception e) {
		    // Any failure inside the block, including in sendCard, ends the request with an
		    // unchecked exception instead of a JSON reply.
		    throw new RuntimeException();
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
	/**
	 * Completes issuing on the bound entity. It fills fixed start values (status "1", isValid 0,
	 * serial 1, system card password), copies the person and department from the PersCard, writes
	 * transaction rows, updates device white lists, and merges. The entity must already carry a
	 * card kind with an id, cardPrivage, blance, cardCost and mngCost.
	 */
	private void sendCard(PersCard persNewCard) {
		entity.setIssueDate(new Date());
		entity.setCardPwd(posSystemParamBiz
				.getAll().get(0)
				.getSystemPassword());
		entity.setCardStatus("1");
		entity.setIsValid(0);
		entity.setCardSerialNum(1);
		entity.setCreateOperator(AuthPermUtil
				.getCurrentUser().getUsername());
		entity.setPosDate(new Date());
		entity.setPersonId(persNewCard.getPerson().getId());
		entity.setPersonPin(persNewCard.getPerson().getPin());
		entity.setPersonName(persNewCard.getPerson().getName());
		entity.setPersonLastName(persNewCard.getPerson().getLastName());
		entity.setDeptId(persNewCard.getPerson().getDept().getId());
		entity.setDeptName(persNewCard.getPerson().getDept().getName());
		entity.setDeptCode(persNewCard.getPerson().getDept().getCode());
		Double subBlance = 0D;
		// As in getEditCardUrl, the sub-balance is added only in card model 2.
		if (posSystemParamBiz.getAll().get(0).getCardModel().intValue() == 2)
			subBlance = Double.parseDouble(request.getParameter("subBlance"));
		// The kind is loaded before the privilege branch, so even management cards need a kind id
		// on the entity at this point.
		PosCardKind posCardKind = posCardKindBiz.get(entity.getPosCardKind().getId());
		//根据卡权限，判断日志记录所属表
		if (entity.getCardPrivage().intValue() == 0){
			entity.setPosCardKind(posCardKindBiz.get(entity.getPosCardKind().getId()));
			//入账不小于零时，记录入账流水
			if(entity.getBlance().compareTo(new Double("0.0")) >= 0){
				PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil
						.getCurrentUser().getUsername(),new Date(), new Date(),
						entity.getCardStatus(),persNewCard.getPerson().getPin(),
						persNewCard.getPerson().getName(), persNewCard.getPerson().getLastName(),
						persNewCard.getPerson().getDept().getName(),entity.getCardNo(), entity.
						getSysCardNo(),entity.getCardSerialNum(),
						entity.getBlance(),
						PosConstUtil.POS_CARD_TYPE[6], entity.getBlance()+subBlance,
						PosConstUtil.POS_SZ_LOG[2],entity.getIssueDate(),posCardKind.getName());
				posTransactionCard.setCardCashType(PosConstUtil.POS_SZ_TYPE[0]);
				posTransactionCard.setDeptCode(entity.getDeptCode());
				posTransactionCard.setPersonId(entity.getPersonId());
				posTransactionCard.setDeptId(entity.getDeptId());
				posTransactionCardBiz.merge(posTransactionCard);
			}
			// Card cost and management cost each get their own row, but only when strictly above
			// 0.
			if(entity.getCardCost().compareTo(new Double("0.0")) == 1){

				PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil
						.getCurrentUser().getUsername(),new Date(), new Date(),
						entity.getCardStatus(),persNewCard.getPerson().getPin(),
						persNewCard.getPerson().getName(), persNewCard.getPerson().getLastName(),
						persNewCard.getPerson().getDept().getName(),entity.getCardNo(), entity.getSysCardNo(),
						entity.getCardSerialNum(),
						entity.getCardCost(),
						PosConstUtil.POS_CARD_TYPE[7], entity.getBlance()+subBlance,
						PosConstUtil.POS_SZ_LOG[2],entity.getIssueDate(),posCardKind.getName());
				posTransactionCard.setCardCashType(PosConstUtil.POS_SZ_TYPE[0]);
				posTransactionCard.setDeptCode(entity.getDeptCode());
				posTransactionCard.setPersonId(entity.getPersonId());
				posTransactionCard.setDeptId(entity.getDeptId());
				posTransactionCardBiz.merge(posTransactionCard);
			}
			if(entity.getMngCost().compareTo(new Double("0.0")) == 1){
				PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil
						.getCurrentUser().getUsername(),new Date(), new Date(),
						entity.getCardStatus(),persNewCard.getPerson().getPin(),
						persNewCard.getPerson().getName(), persNewCard.getPerson().getLastName(),
						persNewCard.getPerson().getDept().getName(),entity.getCardNo(), entity.getSysCardNo(),
						entity.getCardSerialNum(),
						entity.getMngCost(),
						PosConstUtil.POS_CARD_TYPE[11], entity.getBlance()+subBlance,
						PosConstUtil.POS_SZ_LOG[2],entity.getIssueDate(),posCardKind.getName());
				posTransactionCard.setCardCashType(PosConstUtil.POS_SZ_TYPE[0]);
				posTransactionCard.setDeptCode(entity.getDeptCode());
				posTransactionCard.setPersonId(entity.getPersonId());
				posTransactionCard.setDeptId(entity.getDeptId());
				posTransactionCardBiz.merge(posTransactionCard);
			}
			//对于新增或是换卡的员工发放白名单
			for (PosDevice posDevice : posDeviceBiz.getAll()) {
				if (posDevice.getCheckWhiteList()) {

					biz.sendWhiteList(posDevice.getSn(), entity, 0);
				} else {

					biz.deleteWhiteList(posDevice.getSn(), entity, 0);
				}
			}
		}else{
			// Non-general cards keep no kind. They are sent to the white list of every device, and
			// a single transaction row is written whose type depends on whether the privilege is 1
			// or another value.
			entity.setPosCardKind(null);
			Integer hideColumn = entity.getCardPrivage().intValue() == 1?PosConstUtil.POS_CARD_TYPE[16]:PosConstUtil.POS_CARD_TYPE[17];
			for(PosDevice posDevice: posDeviceBiz.getAll()){
				biz.sendWhiteList(posDevice.getSn(), entity, 0);
			}
			PosTransactionCard posTransactionCard = new PosTransactionCard(AuthPermUtil
					.getCurrentUser().getUsername(),new Date(), new Date(),
					entity.getCardStatus(), persNewCard.getPerson().getPin(),
					persNewCard.getPerson().getName(),persNewCard.getPerson().getLastName(),
					persNewCard.getPerson().getDept().getName(),entity.getCardNo(), entity.getSysCardNo(),
					Integer.valueOf(1), entity.getBlance(),
					hideColumn, entity.getBlance(),
					PosConstUtil.POS_SZ_LOG[2],entity.getIssueDate(),ApplicationContextUtil.getValue(""));
			posTransactionCard.setPersonId(entity.getPersonId());
			posTransactionCard.setDeptId(entity.getDeptId());
			posTransactionCard.setDeptCode(entity.getDeptCode());
			posTransactionCardBiz.merge(posTransactionCard);
		}
		// The stored balance is the main plus the sub-balance, added after the transaction rows
		// have been written.
		entity.setBlance(entity.getBlance()
				+ subBlance);
		biz.merge(entity);
	}

	/**
	 * 修改时根据卡号显示相应的卡和卡的余额
	 * @return
	 */
	public String getblance() {
		// Replies with the balance of the last isValid 0 status-"3" record for the pin in
		// issueDate order, or 0.0 when there is none.
		String personPin = request.getParameter("personPin");
		String[] propertyName = { "personPin", "cardStatus", "isValid" };
		Object[] values = { personPin, "3", 0 };
		List<PosCardManage> posCardManageList = biz.findBy(
		        propertyName, values, "issueDate", true);
		Double blance = 0.0;
		if (Validator.isNotNull(posCardManageList)) {
			PosCardManage posCardManage = posCardManageList.get(posCardManageList
					.size() - 1);
			blance = posCardManage.getBlance();
		}
		printWriter(blance);
		return null;
	}

	@LogProp
	public String export() throws Exception {
		String queryConditions = request.getParameter("queryConditions");
		// Pulls the sysCardNo filter out of the serialized query conditions, so that the export
		// applies the same substring match and department filter as getAll.
		String sysCardNo = PosConstUtil.generateCardNo("", queryConditions, "filter:posCardManage.sysCardNo");
		String hql = "";
		if (sysCardNo != null){
			hql += " and cast(sysCardNo as string) like '%"+ sysCardNo.replace("'", "''") + "%'";
		}
		// 高级权限过滤
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		if (!authUser.getIsSuperuser())
            hql += PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId");
		List<PosCardManage> posCardManageList = this
				.getDataSource(biz.getExportHql(
                        queryConditions,
						hql));
		//重新封装导出数据
		Map<String, List<String>> converContent = new HashMap<String, List<String>>();
		// The code-to-label lists let the exporter replace the stored cardStatus and cardPrivage
		// codes with readable text; a code that is not listed here has no label.
		List<String> posCardStatus = new ArrayList<String>();
		posCardStatus.add("1=" + ApplicationContextUtil.getValue("pos_card_valid"));
		posCardStatus.add("3=" + ApplicationContextUtil.getValue("pos_op_lostCard"));
		posCardStatus.add("4=" + ApplicationContextUtil.getValue("pos_card_pastDue"));
		posCardStatus.add("5=" + ApplicationContextUtil.getValue("pos_card_stopUse"));
		List<String> posCardPrivage = new ArrayList<String>();
		posCardPrivage.add("0=" + ApplicationContextUtil.getValue("pos_card_generalCard"));
		posCardPrivage.add("1=" + ApplicationContextUtil.getValue("pos_card_manageCard"));
		posCardPrivage.add("2=" + ApplicationContextUtil.getValue("pos_card_operateCard"));
		converContent.put("cardStatus", posCardStatus);
		converContent.put("cardPrivage", posCardPrivage);
		Map<String,String> map = new HashMap<>();
		// Marks issueDate for the exporter's "dateLong" format.
		map.put("issueDate", "dateLong");
		return exportNew(posCardManageList, map, converContent, null);
	}
	/**
	 * 校验充值金额是否符合要求
	 */
	public String moneyLimit(){
		boolean flag = false;
		PosCardKind posCardKind = null;
		try {
			Double blance = Double.parseDouble(request.getParameter("blance"));
			// 处理增加卡或换卡
			String cardId = request.getParameter("cardId");
			// A non-empty cardId means a new or changed card and uses that kind. Otherwise the
			// kind of the existing record named by id is used, as for lost-card replacement and
			// reissue.
			if (!"".equals(cardId) && cardId != null) {
				posCardKind = posCardKindBiz.get(Integer.parseInt(cardId));
			} else {
			// 处理挂失换卡、补卡
				String id = request.getParameter("id");
				posCardKind = biz.get(Integer.parseInt(id)).getPosCardKind();
			}

			Double maxMoney = posCardKind.getMaxMoney() == 0 ? new Double(
			        posSystemParamBiz.getAll().get(0).getHighLimit()) : posCardKind.getMaxMoney();
		    // Both bounds are inclusive: with lessMoney 10 and an effective maximum of 1000, a
		    // blance of 10 or 1000 passes, while 9.99 or 1000.01 fails.
		    if (-1 != blance.compareTo(posCardKind.getLessMoney()) && 1 != blance.compareTo(maxMoney)) {
		        flag = true;
		    }
		} catch (NumberFormatException nfe) {
			flag = true;
			logger.info("键盘输入过快！");
		}
		writerRetResult(flag);
		return null;
	}

	/**
	 * Gives the card kind name for a record id, or "" when the record has no kind; the request
	 * argument is not used.
	 */
	public String getIcCardName(Object id, HttpServletRequest request) {
		Integer cardManageId = Integer.parseInt(id.toString());
		PosCardManage posCardManage = biz.get(cardManageId);
		PosCardKind posCardKind = posCardManage.getPosCardKind();
		return posCardKind == null ? "" : posCardKind.getName();
	}

	public String getErrorMsg() {
	    try {
            JSONObject jsonObject = new JSONObject();
            String ret = request.getParameter("ret");
            // A missing ret is looked up as "1"; a key absent from POS_ERROR_MESSAGE gives a null
            // errorMsg.
            ret = ret == null ? "1" : ret;
    		String errorMsg = PosConstUtil.POS_ERROR_MESSAGE.get(ret);
            jsonObject.put("errorMsg", errorMsg);
            printWriter(jsonObject);
        } catch (JSONException e) {
            logger.error(e.getStackTrace());
            e.printStackTrace();
        }
		return null;
	}
	 public String autoSysCardNum() throws JSONException {
		 JSONObject jsonObject = new JSONObject();
		 // Suggests the next system card number as the stored maximum plus 1, read from the named
		 // SQL; a maximum of 41 gives 42.
		 Integer maxSysCardNum = (Integer) biz.findBySQL(SQLUtil.getSQL("pos.cardManageAction.getMaxSysCardNum")).get(0);
		 maxSysCardNum = maxSysCardNum + 1;
		 jsonObject.put("maxNo", maxSysCardNum);
		 printWriter(jsonObject);
		return null;
	 }
}
