/*
 * Serves point-of-sale transaction records. getAll turns request filters into an HQL fragment and
 * hands paging to PosTransactionListUtil. export rebuilds the same filters from a serialized query
 * string and writes a spreadsheet whose coded columns are turned into labels. Error recovery takes
 * two requests: posErrorRecovery checks that a stored record qualifies and puts its values into
 * request attributes for the "posErrorRecovery" view. edit then updates the card balance and
 * writes a correction record followed by a hand-consume record. The posTransaction and
 * posHandConsume fields are bound from request parameters and shared by these steps, and the
 * prototype scope gives each lookup its own instance.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDiningHallBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDiningHall;
import com.zk.pos.entity.PosHandConsume;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.entity.PosSystemParam;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosConstUtil;
import com.zk.pos.util.PosDataAggregationUtil;
import com.zk.pos.util.PosTransactionListUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * pos_交易记录Controller
 * 
 *@Title:PosTransactionAction.java
 *@Package Name:com.zk.pos.web
 *
 */
 @Controller
 @Scope("prototype")
public class PosTransactionAction extends
		ExportCrudAction<PosTransaction, IPosTransactionBiz> {
	
	/**
	 * Bound from request parameters. getAll passes it to the list util as the filter entity, and
	 * transactionHandConsume fills it and saves it as the new hand-consume record.
	 */
	private PosTransaction posTransaction = new PosTransaction();
	/**
	 * Bound from the edit form; supplies the card number, card serial, time and amount of the
	 * manual consumption that edit and both record builders read.
	 */
	private PosHandConsume posHandConsume = new PosHandConsume();
	
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;
	@Autowired
	private ICommonGenericBiz commonGenericBiz;
	@Autowired
	private IPersDepartmentBiz persDepartmentBiz;
	@Autowired
	private IPosDiningHallBiz posDiningHallBiz;
	@Autowired 
	private IPosMealBiz posMealBiz;

	/**
	 * Writes the page of records straight to the response and returns null, so no view is
	 * rendered. Each condition is appended to the pager's HQL as an " and ..." fragment.
	 */
	@Override
	public String getAll() {
		StringBuilder sb = new StringBuilder();
		
		if (request.getParameter("filter:posTransaction.sysCardNo") != null) {
			// Matches the system card number as a substring of its string form, doubling single
			// quotes so the value stays inside the literal. An empty parameter still appends like
			// '%%', which matches every non-null value.
			sb.append(" and cast(sysCardNo as string) like '%" + request.getParameter("filter:posTransaction.sysCardNo").replace("'", "''") + "%'");			
		}
		
		if (StringUtils.isNotBlank(request.getParameter("filter:posTransaction.hallingName"))){
			String hallingNameString = request.getParameter("filter:posTransaction.hallingName");
			PosDiningHall posDiningHall = posDiningHallBiz.findUniqueBy("name", hallingNameString);
			// a name no hall has matches no record (-1 is no hall's id)
			Integer hallingId = posDiningHall == null ? -1 : posDiningHall.getId();
			sb.append(" and hallingId = " + hallingId);
			posTransaction.setHallingId(hallingId);
		}
		
		String posModelParam = request.getParameter("filter:posTransaction.posModel");
		// A posModel value that is not numeric is ignored rather than put into the query.
		if (posModelParam != null && StringUtils.isNumeric(posModelParam)) {
			sb.append(" and posModel=" + posModelParam);
		}
				
		// Only an empty order field gets the default of newest posTime first; a null order is left
		// as it is.
		if("".equals(pager.getOrderBy())){
			pager.setOrderBy("posTime");
			pager.setOrderType("desc");
		}
		
		// Non-superusers are limited to the departments PosAuthUtils returns for them, matched on
		// e.deptId.
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		if (!authUser.getIsSuperuser()) {
			sb.append(PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId"));
		}
		
		pager.putConnectHql(sb.toString());
		// The list util receives the bound posTransaction, including any hallingId set above.
		entity = posTransaction;
		PosTransactionListUtil posTransactionListUtil = new PosTransactionListUtil();

		// A failure here is only printed; the caller still returns null with whatever was already
		// written to the response.
		try {
			posTransactionListUtil.responsePagerData(request,response,pager,commonGenericBiz,entity,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public PosTransaction getPosTransaction() {
		return posTransaction;
	}

	public void setPosTransaction(PosTransaction posTransaction) {
		this.posTransaction = posTransaction;
	}
	
	/*---------------------导出开始--------------------------------*/
	@LogProp
	public String export() throws Exception {
		// Any exception sets exportResult to 2 and is rethrown wrapped. This includes a missing
		// queryConditions parameter, which fails at the split.
		try {
			String queryConditions = request.getParameter("queryConditions");
			//drop the "value-" entries from the query conditions
			String[] arr = queryConditions.split("&");
			// The rebuilt string starts with "&" and every kept entry gets a trailing "&", which
			// deleteCharAt removes: "a=1&value-x=2&b=3" becomes "&a=1&b=3". If every entry is
			// dropped, only the lone "&" is removed, leaving an empty string.
			StringBuilder sBuilder = new StringBuilder("&");
			for(String str : arr){
				if(!str.startsWith("value-"))
					sBuilder.append(str+"&");
			}
			sBuilder.deleteCharAt(sBuilder.length()-1);
			queryConditions = sBuilder.toString();
			
			// Settings come from the first system-parameter row; an empty table makes get(0) throw
			// and the export fails.
			PosSystemParam posSystem = posSystemParamBiz.getAll().get(0);
			Integer switchTime = posSystem.getSwitchTime();
			// With switchTime 1, conditions on conveyTime are applied to posTime instead.
			if(switchTime != null && switchTime == 1){
				queryConditions = queryConditions.replace("conveyTime","posTime");
			}
			
			String deptName = "";
			// The department filter arrives as a name and is turned into a code. A name no
			// department has leaves deptCode empty, so no department condition is added.
			deptName = PosConstUtil.generateDeptCode(deptName,queryConditions,"filter:posTransaction.persDepartment.name");
			
			String deptCode = "";
			if(deptName!=null && !"".equals(deptName)){				
				PersDepartment persDepartment = persDepartmentBiz.findUniqueBy("name", deptName);
				deptCode = persDepartment == null ? "" : persDepartment.getCode();
			}
			
			
			String posModelString = "";
			posModelString = PosConstUtil.generateDeptCode(posModelString,queryConditions,"filter:posTransaction.posModel");
					
			// The base HQL is a named query fetched by key. The user's permission filters are
			// appended before the field conditions.
			String hql = SQLUtil.getHQL("pos.PosICConsumerListAction.getPosICConsumerListActionByParam");
			
			AuthUser authUser = AuthPermUtil.getCurrentUser();
			if (!authUser.getIsSuperuser()) {
				hql = hql + PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId");
			}
			
			hql = hql + AuthPermUtil.getFilterHqlByUser(PosTransaction.class, "e");
						
			List<String> params = new ArrayList<String>();
			Map<String,List<String>> converContent = new HashMap<String, List<String>>();

			// The card number filter works as in getAll: a substring match on the string form with
			// single quotes doubled.
			String sysCardNo = PosConstUtil.generateCardNo("",queryConditions,"filter:posTransaction.sysCardNo");	
			if (StringUtils.isNotBlank(sysCardNo)){ 
				hql = hql + " and cast(sysCardNo as string) like '%" + sysCardNo.replace("'", "''") + "%'";
			}
			
			if(deptCode!=null && !"".equals(deptCode)){//部门条件
				hql=hql+" and deptCode = '" + deptCode + "'";
			}
			if(posModelString!=null && !"".equals(posModelString) && StringUtils.isNumeric(posModelString)){//交易模式
				hql=hql+" and posModel="+posModelString;
			}
			String[] arrs = queryConditions.split("&");
			for (String arrString : arrs) {
				// An entry ending in "=" has no value and is skipped. Otherwise the hall name is
				// the text between the first and second "=".
				if(arrString.contains("filter:posTransaction.hallingName") && !arrString.endsWith("=")){
					String hallingName = arrString.split("=")[1] ;
					hql +=  " and hallingName ='" + hallingName.replace("'", "''") + "'";
				}
			}
			
			//package  new HQL
			hql = ExportUtil.packageHQL(queryConditions, params ,hql);
			// HQL from packageHQL that ends in "order by id asc" is cut at its first "order" and
			// given newest posTime first instead, the same default as the list view.
			StringBuffer sb = new StringBuffer();
			if(hql.endsWith("order by id asc")){
				hql = hql.substring(0,hql.indexOf("order"));
				sb.append(hql + "order by posTime desc");
				hql = sb.toString();
			}
			
			//import data
			List<PosTransaction> posTransactionList=getDataSource(hql);
			// Each converContent list maps a stored code to a localized label for its export
			// column, written as "code=label". The last entry of each list maps one more code to a
			// blank.
			List<String> posCardType = new ArrayList<String>();
			posCardType.add("1="+ApplicationContextUtil.getValue("pos_card_valid"));
			posCardType.add("3="+ApplicationContextUtil.getValue("pos_op_lostCard"));
			posCardType.add("4="+ApplicationContextUtil.getValue("pos_card_pastDue"));
			posCardType.add("5="+ApplicationContextUtil.getValue("pos_card_stopUse"));
			posCardType.add("6= ");
			converContent.put("cardStatus",posCardType);
			
			List<String> posSzLog = new ArrayList<String>();
			posSzLog.add("1="+ApplicationContextUtil.getValue("pos_device_upload"));
			posSzLog.add("2="+ApplicationContextUtil.getValue("pos_system_add"));
			posSzLog.add("3="+ApplicationContextUtil.getValue("pos_error_correction_compensation"));
			posSzLog.add("4= ");
			converContent.put("logFlag", posSzLog);
			
			List<String> posModel = new ArrayList<String>();
			posModel.add("1="+ApplicationContextUtil.getValue("pos_dev_fixMode"));
			posModel.add("2="+ApplicationContextUtil.getValue("pos_dev_amountMode"));
			posModel.add("3="+ApplicationContextUtil.getValue("pos_dev_keyValueMode"));
			posModel.add("4="+ApplicationContextUtil.getValue("pos_dev_timesMode"));
			posModel.add("5="+ApplicationContextUtil.getValue("pos_dev_storeMode"));
			posModel.add("6="+ApplicationContextUtil.getValue("pos_dev_timingMode"));
			posModel.add("7="+ApplicationContextUtil.getValue("pos_dev_accountingMode"));
			posModel.add("8="+ApplicationContextUtil.getValue("pos_icc_manual_consumption"));
			posModel.add("9="+ApplicationContextUtil.getValue("pos_icc_device_error_correction"));
			posModel.add("10="+ApplicationContextUtil.getValue("pos_icc_device_error_system"));
			posModel.add("11= ");
			converContent.put("posModel", posModel);
			
			//交易方式
			List<String> posType = new ArrayList<String>();
			posType.add("6="+ApplicationContextUtil.getValue("pos_icconsumerlist_consumption"));
			posType.add("8="+ApplicationContextUtil.getValue("pos_cus_supply"));
			posType.add("9="+ApplicationContextUtil.getValue("pos_icconsumerlist_correction"));
			posType.add("10="+ApplicationContextUtil.getValue("pos_icconsumerlist_thetime"));
			posType.add("11="+ApplicationContextUtil.getValue("pos_icconsumerlist_accounting"));
			posType.add("12= ");
			converContent.put("typeName", posType);
			
			// posTime and conveyTime are exported in the "dateLong" format.
			Map<String, String> map = new HashMap<String, String>();
			map.put("posTime", "dateLong");
			map.put("conveyTime", "dateLong");
			// Aggregation runs only when the result is not empty.
			if(posTransactionList.size() > 0){
				PosDataAggregationUtil.getPosTransactionCount(posTransactionList);
			}
			return exportNew(posTransactionList,map,converContent,null);
		} catch (Exception e) {
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}

	  
	/**
	 * ajax: writes the names of the holders of valid privileged cards as a JSON array<br/>
	 */
	public void getUserName() {
		// On any failure the response body is the text "false" instead of the JSON array.
		try {
			getPrintWriter().write(createUserTree());
		} catch (Exception e) {
			printWriter("false");
		}
	}
	
	/**
	 * Builds a JSON array with one row for each card whose cardPrivage is non-zero and whose
	 * isValid is 0. Each row holds the person name twice, as ["name","name"]; with no matching
	 * cards the result is "[]".
	 */
	public String createUserTree(){
		JSONArray dataArray = new JSONArray();
		JSONArray rowArray = null;
		List<PosCardManage> list = posCardManageBiz.getAll();
		for (PosCardManage posCardManage : list) {
			if(posCardManage.getCardPrivage()!=0 && posCardManage.getIsValid()==0){
				rowArray = new JSONArray();
				rowArray.put(posCardManage.getPersonName());
				rowArray.put(posCardManage.getPersonName());
				dataArray.put(rowArray);
			}
		}
		return dataArray.toString();
	}
	
	public String posErrorRecovery(){
		// ids must hold a single numeric record id here, or Integer.valueOf throws.
		PosTransaction posTransaction = biz.get(Integer.valueOf(ids));
		Integer typeName = posTransaction.getTypeName();
		Integer posModel = posTransaction.getPosModel();
		
		// By the export labels, only consumption records (typeName 6) in amount mode (posModel 2)
		// qualify. Any other record gets a 500 answer with the errorRecovery message.
		if(typeName == 6 && posModel == 2){
			Integer devSerialNum = posTransaction.getDevSerialNum();
			String devSn = posTransaction.getDevSn();
			String personPin = posTransaction.getPersonPin();
			// Recovery is refused with the repeatRecovery message in two cases. One is a record
			// from the same device with the next device serial number and logFlag 3. The other is
			// more than one record sharing this serial number, person and device.
			PosTransaction errorPosTransaction = biz.findUniqueByProperties(
					new String[]{"devSerialNum","devSn","logFlag"}, 
					new Object[]{devSerialNum+1,devSn,3});
			List<PosTransaction> devSerialNumList = biz.findBy(
					new String[]{"devSerialNum","personPin","devSn"},	
					new Object[]{devSerialNum,personPin,devSn});
			if(devSerialNumList.size() > 1||errorPosTransaction!=null){
				retStr = "500";
				msgStr = ApplicationContextUtil.getValue("pos_error_message_repeatRecovery");
				writerRetResult(retStr, msgStr);
				return null;
			}
			else{
				// The card model and the record's values become request attributes for the
				// recovery form. edit reads request parameters with the same select... names.
				Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
				request.setAttribute("cardModel", cardModel);
				request.setAttribute("selectSysCardNo", posTransaction.getSysCardNo());
				request.setAttribute("selectMoney", posTransaction.getMoney());
				request.setAttribute("selectHallId", posTransaction.getHallingId());
				// A record without a meal gets an empty string, so the attribute is always set.
				if(Validator.isNotNull(posTransaction.getPosMeal())){
					request.setAttribute("selectPosMeal", posTransaction.getPosMeal().getId());
				}
				else{
					request.setAttribute("selectPosMeal", "");
				}
				request.setAttribute("selectDevSerialNum", devSerialNum);
			}
		}
		else{
			retStr = "500";
			msgStr = ApplicationContextUtil.getValue("pos_error_message_errorRecovery");
			writerRetResult(retStr, msgStr);
			return null;
		}
		
		return "posErrorRecovery";
	}
	
	/**
	 * Confirms a recovery. If the read card's system number differs from the chosen one, nothing
	 * changes. Otherwise the card is updated, the correction and hand-consume records are written,
	 * and a true flag is returned.
	 */
	@LogRequest(requestParams = "posHandConsume.id")
	@Override
	public String edit() {
		 boolean flag = true;
		//System Number
		String selectSysCardNo = request.getParameter("selectSysCardNo");	
		String sysCardNo = request.getParameter("SysID");	
		// A missing selectSysCardNo parameter throws here. A mismatch answers 400 before anything
		// is written.
		if(!selectSysCardNo.equals(sysCardNo)){
			retStr = "400";
			msgStr = ApplicationContextUtil.getValue("pos_error_message_wrongSysCardNo");
			writerRetResult(retStr, msgStr);
			return null;
		}
		
		//Pos Normal Info
		String posMealId = request.getParameter("selectPosMeal");	
		// selectMoney, Banlance, CardMark and SysID must parse as numbers; parse errors are not
		// caught in this method.
		Double selectMoney = Double.parseDouble(request.getParameter("selectMoney"));	
		String selectHallId = request.getParameter("selectHallId");
		String selectDevSerialNum = request.getParameter("selectDevSerialNum");
		// Without a device serial number, both records are written with 0.
		int selectDevSerialNum_final = 0;
		if(Validator.isNotNull(selectDevSerialNum)){
			selectDevSerialNum_final = Integer.parseInt(selectDevSerialNum);
		}
		
		String cardSerial = request.getParameter("CardMark");		
		Double cardBlance= Double.parseDouble(request.getParameter("Banlance")) ;	
		// Posted amounts are scaled by POS_ACCURACY and divided back. In cardModel 2 the sub-purse
		// value is added too, so Banlance 1250 with PosMoney_Sub 250 stores 1500 / POS_ACCURACY.
		Double cardBlance_final = cardBlance/PosConstUtil.POS_ACCURACY;	
		
		//Pos Sub Info
		String subBlance = request.getParameter("PosMoney_Sub");
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		if(cardModel==2 && subBlance!=null){
			cardBlance_final += Double.parseDouble(subBlance)/PosConstUtil.POS_ACCURACY;
		}
		
		
		
		// The card must exist for the posted system number. It is merged with the new balance,
		// operator, time and card serial before either record is built.
		PosCardManage posCardManage = posCardManageBiz.getBySysCardNo(Integer.parseInt(sysCardNo));
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		
		posCardManage.setBlance(cardBlance_final);
		posCardManage.setCreateOperator(authUser.getUsername());
		posCardManage.setPosDate(new Date());
		posCardManage.setCardSerialNum(Integer.parseInt(cardSerial));
		posCardManageBiz.merge(posCardManage);
		
		PosDiningHall diningHall = null;
		// Hall and meal are optional; empty ids leave them null in both records.
		if(Validator.isNotNull(selectHallId)){
			diningHall = posDiningHallBiz.get(Integer.valueOf(selectHallId));
		}
		PosMeal posMeal = null;
		if(Validator.isNotNull(posMealId)){
			posMeal = posMealBiz.get(Integer.valueOf(posMealId));
		}
		
		// The hand-consume card serial is the base for both new records: the correction uses
		// serial + 1 and the hand consumption serial + 2, so serial 7 gives 8 and 9.
		Integer serialNum = Integer.parseInt(posHandConsume.getCardSerialNo());
		Integer cardSysNo = Integer.valueOf(sysCardNo);
		// The correction's key uses the hand-consume time and the hand consumption's key uses the
		// current time, both formatted as "yyyy-MM-dd HH:mm:ss".
		String dateErrString = DateUtils.dateToString(posHandConsume.getDateTime(), "yyyy-MM-dd HH:mm:ss");
		String dateString = DateUtils.dateToString(new Timestamp(new Date().getTime()), "yyyy-MM-dd HH:mm:ss");
		
		
		//Build PersPerson Num
		PosCardManage buildPosCardManage = posCardManageBiz.buildPersPerson(posCardManage);		
		
		// Both records share the card, hall, meal, system card number and device serial number;
		// their serials, keys, types and amounts differ.
		errorRecovery(posMeal,selectMoney,buildPosCardManage,cardBlance_final,diningHall,serialNum,cardSysNo,dateErrString,selectDevSerialNum_final);
		transactionHandConsume(posMeal,buildPosCardManage,cardBlance_final,diningHall,serialNum,cardSysNo,dateString,selectDevSerialNum_final);
		
		writerRetResult(flag);
		return null;
	}
	
	/**
	 * Builds a new correction record for the original transaction amount. Its typeName 9 and
	 * posModel 10 appear in the export as correction and device error system.
	 */
	private void errorRecovery(PosMeal posMeal,Double selectMoney,PosCardManage posCardManage,Double finalBlance,PosDiningHall diningHall,Integer serialNum,Integer cardSysNo,String dateErrString,int selectDevSerialNum){
		PosTransaction posTransactionErrRec = new PosTransaction();
		posTransactionErrRec.setPersonName(posCardManage.getPersonName());
		posTransactionErrRec.setPersonLastName(posCardManage.getPersonLastName());
		posTransactionErrRec.setPersonPin(posCardManage.getPersonPin());
		posTransactionErrRec.setDeptName(posCardManage.getDeptName());
		posTransactionErrRec.setDeptCode(posCardManage.getDeptCode());
		posTransactionErrRec.setPersonId(posCardManage.getPersonId());
		posTransactionErrRec.setDeptId(posCardManage.getDeptId());
		
		if(Validator.isNotNull(diningHall)){
			posTransactionErrRec.setPosDiningHall(diningHall);
			posTransactionErrRec.setHallingId(diningHall.getId());
			posTransactionErrRec.setHallingCode(diningHall.getCode());
			posTransactionErrRec.setHallingName(diningHall.getName());
		}
		
		if(Validator.isNotNull(posMeal)){
			posTransactionErrRec.setPosMeal(posMeal);
		}
		
		posTransactionErrRec.setCard(posHandConsume.getCardNo());
		posTransactionErrRec.setCardSerialNum(serialNum+1);
		posTransactionErrRec.setCardStatus(posCardManage.getCardStatus());
		posTransactionErrRec.setSysCardNo(cardSysNo);
		posTransactionErrRec.setDevSerialNum(selectDevSerialNum);
		posTransactionErrRec.setPosTime(posHandConsume.getDateTime());
		posTransactionErrRec.setConveyTime(new Timestamp(new Date().getTime()));
		posTransactionErrRec.setMoney(selectMoney);
		// Adds the hand consumption back onto the new card balance: a final balance of 15.5 and a
		// hand amount of 3 give 18.5.
		posTransactionErrRec.setBalance(finalBlance+posHandConsume.getMoney());
		posTransactionErrRec.setTypeName(9);	
		posTransactionErrRec.setPosModel(10);
		posTransactionErrRec.setLogFlag(PosConstUtil.POS_SZ_LOG[2]);
		// The key takes the form "<system card no>_<serial + 1>_<hand-consume time>", for example
		// "42_8_" followed by the formatted time.
		posTransactionErrRec.setUniqueKey(cardSysNo + "_" + (serialNum+1) + "_" +dateErrString);
		
		super.biz.merge(posTransactionErrRec);
	}
	
	/**
	 * Fills the request-bound posTransaction as the hand consumption, with the hand-consume amount
	 * and the new card balance. Its typeName 8 and posModel 8 appear in the export as supply and
	 * manual consumption.
	 */
	private void transactionHandConsume(PosMeal posMeal,PosCardManage posCardManage,Double finalBlance,PosDiningHall diningHall,Integer serialNum,Integer cardSysNo,String dateString,int selectDevSerialNum){
		posTransaction.setCard(posHandConsume.getCardNo());
		posTransaction.setSysCardNo(cardSysNo);
		posTransaction.setTypeName(8);	//手工补票
		posTransaction.setMoney(posHandConsume.getMoney());
		posTransaction.setBalance(finalBlance);
		posTransaction.setPosModel(8);
		posTransaction.setPosMeal(posMeal);
		if(Validator.isNotNull(diningHall)){
			posTransaction.setPosDiningHall(diningHall);
			posTransaction.setHallingName(diningHall.getName());
			posTransaction.setHallingId(diningHall.getId());
		}
		// Card status "1" is the code the export labels as valid.
		posTransaction.setCardStatus("1");
		posTransaction.setCardSerialNum(serialNum+2);
		posTransaction.setDevSerialNum(selectDevSerialNum);
		posTransaction.setPosTime(posHandConsume.getDateTime());
		posTransaction.setConveyTime(new Timestamp(new Date().getTime()));
		posTransaction.setLogFlag(PosConstUtil.POS_SZ_LOG[2]);
		// The key uses serial + 2 and the current time, so it differs from the correction's key
		// even when the two times match.
		posTransaction.setUniqueKey(cardSysNo + "_" + (serialNum+2) + "_" + dateString);
		posTransaction.setIsException(false);
		
		posTransaction.setPersonName(posCardManage.getPersonName());
		posTransaction.setPersonLastName(posCardManage.getPersonLastName());
		posTransaction.setPersonPin(posCardManage.getPersonPin());
		posTransaction.setDeptName(posCardManage.getDeptName());
		posTransaction.setDeptCode(posCardManage.getDeptCode());
		posTransaction.setPersonId(posCardManage.getPersonId());
		posTransaction.setDeptId(posCardManage.getDeptId());
		
		super.biz.merge(posTransaction);
	}
	
	
	public PosHandConsume getPosHandConsume() {
		return posHandConsume;
	}

	public void setPosHandConsume(PosHandConsume posHandConsume) {
		this.posHandConsume = posHandConsume;
	}
	
}
