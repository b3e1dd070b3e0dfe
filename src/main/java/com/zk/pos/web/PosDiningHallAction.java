/*
 * Manages dining halls: paged listing, loading one hall for the edit page, create and update, an
 * existence check, guarded deletion, and JSON lists of halls for the client. posDiningHall is the
 * working instance: edit saves it, isExist checks it, and getAll hands it to the inherited
 * listing. Create, update and delete each log a PosLogRecord under POS_MODEL_ID[2] with flag 0, 1
 * or 2. Results are written straight to the response, so most methods return null.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosDiningHallBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosDiningHall;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.util.PosConstUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosDiningHallAction extends ExportCrudAction<PosDiningHall, IPosDiningHallBiz> {
	
	private PosDiningHall posDiningHall = new PosDiningHall();
	@Autowired
	private IPosTransactionBiz posTransactionBiz;
	@Autowired
	private IPosDiningHallBiz posDiningHallBiz;
	@Autowired
	private IPosLogRecordBiz posLogRecordBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	
	/**
	 * 获取 就餐点 分页
	 */
	@Override
	public String getAll() {
		// entity is assigned first so the inherited getAll works on this instance.
		entity=posDiningHall;
		return super.getAll();
	}
	
	@Override
	public String getById(){
		String id=request.getParameter("id");
		// A null id fails the second test and an empty one fails the first, so only a present id
		// loads the hall. A non-numeric id throws from parseInt. "editPage" is returned in every
		// other case.
		if(!"".equals(id) && id!=null){
			PosDiningHall tempPosDiningHall=biz.get(Integer.parseInt(id));
			request.setAttribute("tempPosDiningHall", tempPosDiningHall);
			request.setAttribute("editPage", true);
		}
		return "editPage";
	}
	
	/**
	 * 是否是修改
	 */
	public String checkId(){
		String id=request.getParameter("id");
		// "edit" is written only when the id parses and names an existing hall. Otherwise nothing
		// is written.
		if(StringUtils.isNotEmpty(id)){
			PosDiningHall hall=biz.get(Integer.parseInt(id));
			if(Validator.isNotNull(hall)){
				try {
					response.getWriter().write("edit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 保存 就餐点
	 */
	@Override
	@LogRequest(requestParams="posDiningHall.code")
	public String edit() {
		String id = request.getParameter("posDiningHall.id");
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		String userName=authUser.getUsername();
		String posLogFlag="";
		
		// A present posDiningHall.id means update, so only the change fields are stamped and the
		// log flag is 1. Otherwise only the create fields are stamped and the flag is 0.
		if (Validator.isNotNull(id)) {
			posDiningHall.setChangeOperator(userName);
			posDiningHall.setChangeTime(new Timestamp(new Date().getTime()));
			posLogFlag="1";
		}else{
			posDiningHall.setCreateOperator(userName);
			posDiningHall.setCreateTime(new Timestamp(new Date().getTime()));
			posLogFlag="0";
		}
		biz.merge(posDiningHall);
		// retStr and msgStr are not set in this method, so their current values are what gets
		// written.
		writerRetResult(retStr, msgStr);
		posLogRecordBiz.merge(new PosLogRecord(new Date(),PosConstUtil.POS_MODEL_ID[2],"",posLogFlag,"",AuthPermUtil.getCurrentUser()));
		return null;
	}
	
	 /**
     * 验证是否已存在
     */
    public String isExist(){
    	// This writes the negation of biz.isExist, so the client receives true when no matching
    	// hall exists.
    	isExist=!biz.isExist(posDiningHall);
    	writerRetResult(isExist);
    	return null;
    }
	
	/**
     * 删除
     * 删除 就餐点 之前进行验证
     */
    @LogDB(items = {@LogDBItem(idsNameInReq = "ids", entityClass = "PosDiningHall", entityFields = "name")})
    public String del() {
    	String hallIds = request.getParameter("ids");
    	// Both lookups take the raw comma-separated ids string and run before any per-id check.
    	List<PosDevice> posDeviceIdList=posDeviceBiz.getDeviceIdByHallId(hallIds);
		List<PosTransaction> posTransactionIdList=posTransactionBiz.getConsumerByHallId(hallIds);
		boolean op=true;
		String[] ids=request.getParameter("ids").split(",");
    	// The loop stops at the first failing id. Id "1" is always refused as the default hall,
    	// and an id with no stored hall is refused too. Either case sets op to false, which skips
    	// the device and transaction checks.
    	for (String id : ids) {
    		if("1".equals(id)){
    			retStr="400";
    			msgStr="${pos_diningHall_isDefault}";
    			op=false;
    			break;
    		}
    		PosDiningHall hall=biz.get(Integer.parseInt(id));
    		if(!Validator.isNotNull(hall)){
    			retStr="400";
    			msgStr="${pos_common_delError}";
    			op=false;
    			break;
    		}
		}
    	if(op){
    		// Devices are checked before transactions, so when both exist the device message is
    		// reported. Nothing is deleted unless both checks pass.
    		if(Validator.isNotNull(posDeviceIdList)){
    			retStr="400";
    			msgStr="${pos_diningHall_deviceExist}";
    		}else if(Validator.isNotNull(posTransactionIdList)){
    			retStr="400";
    			msgStr="${pos_diningHall_consumerExist}";
    		}else{
    			biz.deleteByIds(ids);
    			retStr="ok";
    			posLogRecordBiz.merge(new PosLogRecord(new Date(),PosConstUtil.POS_MODEL_ID[2],"","2","",AuthPermUtil.getCurrentUser()));
    		}
    	}
    	writerRetResult(retStr, msgStr);
        return null;
    }
	
	public String getAllJsonData() {
		try {
			// Each hall becomes an object with diningHallId and diningHallName, in the order that
			// getAll("id", true) returns. A JSONException is rethrown unchecked.
			List<PosDiningHall> posDiningHalls = biz.getAll("id", true);
			JSONArray jsonArray = new JSONArray();
			for (PosDiningHall posDiningHall : posDiningHalls) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("diningHallId", posDiningHall.getId());
				jsonObject.put("diningHallName", posDiningHall.getName());
				jsonArray.put(jsonObject);
			}
			printWriter(jsonArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		return null;
	}
	
	/**
	 * 树
	 */
	public String getDiningHallTreeJson() throws Exception {
		// Builds a root object with id 0 whose item array holds one {id, text} node per hall.
		List<PosDiningHall> posDiningHallList = biz.getAll();
		JSONArray jsonArray = new JSONArray();
		JSONObject mainJsonObject = new JSONObject();
		for (PosDiningHall diningHall : posDiningHallList) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", diningHall.getId());
			jsonObject.put("text", diningHall.getName());
			jsonArray.put(jsonObject);
		}
		mainJsonObject.put("id", 0);
		mainJsonObject.put("item", jsonArray);
		printWriter(mainJsonObject);
		return null;
	}
	
	public void getDiningHall(){
		try{
			getPrintWriter().write(createDiningHallTree());
		} catch (Exception e) {
			// Any failure while building or writing the list sends the text "false" instead.
			printWriter("false");
		}
	}
	
	
	public String createDiningHallTree() {
        JSONArray dataArray = new JSONArray();
        
        JSONArray rowArray = null;
        // Reads through posDiningHallBiz rather than biz. Each hall becomes a two-element array
        // holding its name twice, e.g. [["A","A"],["B","B"]].
        List<PosDiningHall> posDiningHallList = posDiningHallBiz.getAll();
      
        for(PosDiningHall posDiningHall : posDiningHallList){
        	rowArray = new JSONArray();
        	rowArray.put(posDiningHall.getName());
        	rowArray.put(posDiningHall.getName());
        	dataArray.put(rowArray);
        }
        return dataArray.toString();
	}
	
	/**
	 * 就餐点树
	 */
	public String getHallTreeJson() throws Exception {
		// Produces the same structure as getDiningHallTreeJson: a root with id 0 and one {id,
		// text} item per hall.
		List<PosDiningHall> posDiningHallList = biz.getAll();
		JSONArray jsonArray = new JSONArray();
		JSONObject mainJsonObject = new JSONObject();
		for (PosDiningHall posDiningHall : posDiningHallList) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", posDiningHall.getId());
			jsonObject.put("text", posDiningHall.getName());
			jsonArray.put(jsonObject);
		}
		mainJsonObject.put("id", 0);
		mainJsonObject.put("item", jsonArray);
		printWriter(mainJsonObject);
		return null;
	}

	public PosDiningHall getPosDiningHall() {
		return posDiningHall;
	}

	public void setPosDiningHall(PosDiningHall posDiningHall) {
		this.posDiningHall = posDiningHall;
	}
}
