/*
 * Manages meal periods: listing, editing with a push to consumption devices, checks for
 * overlapping times and name clashes, and JSON feeds for tree and list widgets. edit loads the
 * stored meal, refuses to disable one whose card kinds still have devices, fills the bound posMeal
 * with operator, times and the stored card kinds, then either saves directly or sends to all
 * devices first and saves only on "SUCCESS". checkTimeseg is the overlap check against the meals
 * returned by getHistoryAvailableMeal, and isExist answers whether the name is free.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.util.PosConstUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 餐段
 *
 */
@Controller
@Scope("prototype")
public class PosMealAction extends CrudAction<PosMeal, IPosMealBiz> {

	/**
	 * Bound from "posMeal.*" request parameters and shared by getAll, edit and isExist.
	 */
	private PosMeal posMeal = new PosMeal();
	@Autowired
	private IPosMealBiz posMealBiz;
	@Autowired
	private IPosLogRecordBiz posLogRecordBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	public String getAll() {
		entity = posMeal;
		return super.getAll();
	}

	/**
	 * 更新时，响应模块 下发餐段信息
	 * 
	 * @return
	 */
	@LogRequest(requestParams = "posMeal.code")
	public String edit() {
		String id = request.getParameter("posMeal.id");
		// The stored meal supplies the old availability and the card kinds; a missing or
		// non-numeric id throws NumberFormatException.
		PosMeal meal = biz.get(Integer.parseInt(id));
		// 得到实际的时间格式：HH:mm
		String startStr = request.getParameter("startTime");
		String endStr = request.getParameter("endTime");
		boolean oldAvailable = meal.getAvailable();
		// Anything other than "true" (ignoring case), including a missing parameter, counts as a
		// request to disable the meal.
		boolean newAvailable = Boolean.parseBoolean(request.getParameter("posMeal.available"));
		// 当传入值中为否时，进入判断，判断是否关联关系，如果不存在关联，则在database中修改为否，否则提示无法修改。
		if (!newAvailable) {
			// Disabling is refused with 400 as soon as one linked card kind has at least one
			// device; card kinds with no devices do not block it.
			if (meal.getPosCardKindSet().size()>0) {
				Iterator<PosCardKind> iterator = meal.getPosCardKindSet().iterator();
				while (iterator.hasNext()) {
					PosCardKind posCardKind = iterator.next();
					if (posCardKind.getPosDeviceSet().size() > 0) {
						writerRetResult("400", "${pos_meal_related}");
						return null;
					}
				}
			}
		}
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		String userName = authUser.getUsername();
		posMeal.setChangeOperator(userName);
		posMeal.setChangeTime(new Timestamp(new Date().getTime()));
		// Times arrive as HH:mm, so seconds are appended to make the end minute inclusive: "11:30"
		// becomes 11:30:00 and "13:00" becomes 13:00:59; any other format makes Time.valueOf
		// throw.
		posMeal.setStartTime(Time.valueOf(startStr + ":00"));
		posMeal.setEndTime(Time.valueOf(endStr + ":59"));
		// The form carries no card kinds, so the stored set is copied onto the bound object before
		// it is saved.
		posMeal.setPosCardKindSet(meal.getPosCardKindSet());
		// 获取设备
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		Set<PosDevice> posDeviceSet = new HashSet<PosDevice>();
		if (Validator.isNotNull(posDeviceList)) {
			for (PosDevice posDevice : posDeviceList) {
				posDeviceSet.add(posDevice);
			}
			// 餐段下发设备Set
			posMeal.setPosDeviceSet(posDeviceSet);
		}
		// The device push is skipped only when the meal was and stays inactive; enabling,
		// disabling or editing an active meal all go through sendInfo.
		if (!oldAvailable && !newAvailable) {
			// 餐段始终不生效，直接更新数据库，无需通知消费机
			biz.merge(posMeal);
			posLogRecordBiz.merge(new PosLogRecord(new Date(),
					PosConstUtil.POS_MODEL_ID[3],"","1", "", AuthPermUtil.getCurrentUser()));
			writerRetResult(retStr, msgStr);
		} else {
			// 下发餐段信息，并返回发送结果
			String result = biz.sendInfo(posMeal);
			if ("SUCCESS".equals(result)) {
				// 命令发送成功，更新数据库
				biz.merge(posMeal);
				posLogRecordBiz.merge(new PosLogRecord(new Date(),
						PosConstUtil.POS_MODEL_ID[3],"","1", "", AuthPermUtil.getCurrentUser()));
				writerRetResult(retStr, msgStr);
			} else {
				writerRetResult("500",ApplicationContextUtil.getValue("pos_unit_commandFail"));
			}
		}

		return null;
	}

	/**
	 * 查询一条餐段数据
	 * 
	 * @return
	 */
	public String getById() {

		// 将当前需要更新的数据，展现给用户
		String id = request.getParameter("id");
		// A missing or empty id skips the lookup and returns an empty edit page.
		if (!"".equals(id) && id != null) {
			PosMeal tempPosMeal = biz.get(Integer.parseInt(id));

			/* 将数据库的开始时间和结束时间 设置好格式，传递给前台 */
			// 获取时间
			Time startTime = tempPosMeal.getStartTime();
			Time endTime = tempPosMeal.getEndTime();

			// 在页面上显示开始时间，通过format转换形式
			String dateStartTime = DateUtils.dateToString(startTime, "HH:mm");
			request.setAttribute("startTime", dateStartTime);

			String dateEndTime = DateUtils.dateToString(endTime, "HH:mm");
			request.setAttribute("endTime", dateEndTime);
			request.setAttribute("tempPosMeal", tempPosMeal);
			request.setAttribute("editPage", true);
		}
		return "editPage";
	}

	/**
	 * 判断餐段名称数据库中是否已经存在
	 * 
	 * @return
	 */
	public String isExist() {
		// The value written is the negation of biz.isExist, so true is returned when biz reports
		// no match.
		isExist = !biz.isExist(posMeal);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * Sorts by PosMeal's natural ordering and includes only available meals, with text such as
	 * "Lunch  11:00:00—13:00:59", wrapped as {"id":0,"item":[...]}.
	 */
	public String getMealTreeJson() throws Exception {
		List<PosMeal> posMealList = biz.getAll();
		// 进行排序
		Collections.sort(posMealList);
		// 生成JSONObject
		JSONArray jsonArray = new JSONArray();
		// 树形的json
		JSONObject mainJsonObject = new JSONObject();
		String mealItem = "";
		// 构建树形json
		for (PosMeal posMeal : posMealList) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", posMeal.getId());
			if (posMeal.getAvailable()) {
				mealItem = posMeal.getName() + "  " + posMeal.getStartTime().toString() + "—"
						+ posMeal.getEndTime().toString();
				jsonObject.put("text", mealItem);
				jsonArray.put(jsonObject);
			}
		}
		mainJsonObject.put("id", 0);
		mainJsonObject.put("item", jsonArray);
		// 输出
		printWriter(mainJsonObject);
		return null;
	}

	/**
	 * 获取餐段
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getMealTreeAllJson() throws Exception {
		// Unlike getMealTreeJson, every meal is included whatever its availability, unsorted, with
		// parts separated by single spaces.
		List<PosMeal> posMealList = biz.getAll();
		// 生成JSONObject
		JSONArray jsonArray = new JSONArray();
		// 树形json
		JSONObject mainJsonObject = new JSONObject();
		String mealItem = "";
		// 构建树形json
		for (PosMeal posMeal : posMealList) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", posMeal.getId());
			mealItem = posMeal.getName() + " " + posMeal.getStartTime().toString() + " "
					+ posMeal.getEndTime().toString();
			jsonObject.put("text", mealItem);
			jsonArray.put(jsonObject);
		}
		mainJsonObject.put("id", 0);
		mainJsonObject.put("item", jsonArray);
		// 输出
		printWriter(mainJsonObject);
		return null;
	}

	/**
	 * Writes the createMealTree JSON, or the text "false" if building or writing it throws.
	 */
	public void getMeal() {
		try {
			// 生成树形json
			getPrintWriter().write(createMealTree());
		} catch (Exception e) {
			// 生成json失败
			printWriter("false");
		}
	}

	public String createMealTree() {
		JSONArray dataArray = new JSONArray();// 总array
		JSONArray rowArray = null;// 行array
		List<PosMeal> posMealList = posMealBiz.getAll();
		// 进行排序
		Collections.sort(posMealList, new Comparator() {
			public int compare(Object o1, Object o2) {
				// 根据ID,进行递增排序
				PosMeal meal1 = (PosMeal) o1;
				PosMeal meal2 = (PosMeal) o2;
				// Orders meals by ascending id.
				if (meal1.getId().intValue() > meal2.getId().intValue()) {
					return 1;
				} else if (meal1.getId() == meal2.getId()) {
					return 0;
				} else {
					return -1;
				}
			}
		});
		// Each row is a two-element array holding the name twice, as value and as display text,
		// e.g. ["Breakfast","Breakfast"].
		for (PosMeal posMeal : posMealList) {
			rowArray = new JSONArray();
			// 餐段名称（作为值和显示文本）
			rowArray.put(posMeal.getName());
			rowArray.put(posMeal.getName());
			dataArray.put(rowArray);
		}
		return dataArray.toString();
	}

	/**
	 * 判断与修改的餐段与原有生效状态的时间段是否重叠
	 * @return
	 * @throws Exception
	 */
	public String checkTimeseg() throws Exception {
		int id = Integer.parseInt(request.getParameter("posMealId"));
		String startStr = request.getParameter("startTime");
		String endStr = request.getParameter("endTime");
		// Both inputs carry only hour and minute, so a new range has no seconds, unlike the stored
		// end times.
		Date startDate = DateUtils.parseDate(startStr, new String[] { "HH:mm" });
		Date endDate = DateUtils.parseDate(endStr, new String[] { "HH:mm" });

		// Each flag starts true and is cleared by any compared meal that overlaps in that way; all
		// three must stay true for "success".
		boolean forStart = true;
		boolean forEnd = true;
		boolean startAndEnd = true;

		boolean available = Boolean.parseBoolean(request.getParameter("available"));
		// 如果当前的餐段状态为不生效，则直接返回成功
		if (!available) {
			response.getWriter().write("success");
		} else {
			// 根据id 到数据库中查找其他生效的餐段
			List<PosMeal> mealList = biz.getHistoryAvailableMeal(id);
			if (mealList.size() == 0) {
				response.getWriter().write("success");
			} else {
				for (PosMeal meal : mealList) {
					Date hisStartTime = meal.getStartTime();
					Date hisEndTime = meal.getEndTime();
					// 判断前端返回的startDate endDate 和原来的startDate
					// endDate的时间比较
					if (startDate.getTime() >= hisStartTime.getTime()
							&& startDate.getTime() <= hisEndTime.getTime()) {
						forStart = false;
					}
					if (endDate.getTime() >= hisStartTime.getTime()
							&& endDate.getTime() <= hisEndTime.getTime()) {
						forEnd = false;
					}
					if (startDate.getTime() <= hisStartTime.getTime()
							&& endDate.getTime() >= hisEndTime.getTime()) {
						startAndEnd = false;
					}
				}
				if (forStart && forEnd && startAndEnd) {
					response.getWriter().write("success");
				} else {
					response.getWriter().write("invalid");
				}

			}
		}
		return null;
	}

	public PosMeal getPosMeal() {
		return posMeal;
	}

	public void setPosMeal(PosMeal posMeal) {
		this.posMeal = posMeal;
	}
}
