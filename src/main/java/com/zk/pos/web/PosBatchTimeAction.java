/*
 * Maintains batch time segments (a name, a start and end time, and a validity flag) and pushes
 * changes to every POS device. edit turns the form's HH:mm values into java.sql.Time and compares
 * the submitted flag with the stored row to choose a DELETE or UPDATE TIMESEG command. It sends
 * that command to each device, then merges. checkTimeseg is an overlap test a client can call
 * before saving. The listing methods keep one row per batch name and emit XML options or a JSON
 * tree.
 */
package com.zk.pos.web;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseCmdUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.DateUtils;
import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.entity.PosBatchTime;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.util.PosConstUtil;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.util.HtmlUtils;

@Controller
@Scope("prototype")
public class PosBatchTimeAction extends CrudAction<PosBatchTime, IPosBatchTimeBiz> {
    private PosBatchTime posBatchTime = new PosBatchTime();
    @Autowired
    private IPosLogRecordBiz posLogRecordBiz;
    @Autowired
    private IPosDeviceBiz posDeviceBiz;

    @Override
    public String getAll() {
        entity = posBatchTime;
        return super.getAll();
    }

    @LogRequest(requestParams = {"posBatchTime.code"})
    public String edit() {
        // The submitted validity is read before the stored row is loaded, so old and new flags can
        // be compared.
        boolean valid = posBatchTime.getIsValid();
        String startStr = request.getParameter("startTime");
        String endStr = request.getParameter("endTime");
        // The form sends HH:mm. Appending :00 and :59 makes the segment cover whole minutes, so
        // 08:00–08:30 is saved as 08:00:00–08:30:59. Any other format throws
        // IllegalArgumentException.
        posBatchTime.setStartTime(Time.valueOf(startStr + ":00"));
        posBatchTime.setEndTime(Time.valueOf(endStr + ":59"));

        // The stored row supplies the old flag and, for a delete, the old TsID and SegID.
        PosBatchTime bt = biz.load(posBatchTime.getId());
        boolean oldValid = bt.getIsValid();

        StringBuffer sb = new StringBuffer();
        // Valid to invalid sends a DELETE with the stored ids. If either flag is true, an UPDATE
        // is sent with the new values, times formatted HHmm (08:30:59 becomes 0830), fields
        // separated by tabs. If both flags are false, sb stays empty and no command is sent.
        if ((oldValid) && (!valid)) //存在->删除
            sb.append("DELETE TIMESEG TsID=" + bt.getTsId() + "\tSegID=" + bt.getCode());
        else if ((oldValid) || (valid)) //修改或者新增
        {
            sb.append("UPDATE TIMESEG SegID=" + posBatchTime.getCode() + "\tTsID=" + posBatchTime.getTsId() + "\tStart=" + DateUtils.dateToString(posBatchTime.getStartTime(), "HHmm"));
            sb.append("\tEnd=" + DateUtils.dateToString(posBatchTime.getEndTime(), "HHmm"));
            sb.append("\n");
        }

        // The same command goes to every device returned by posDeviceBiz.getAll, with identical
        // fixed arguments.
        if (sb.length() != 0) {
            List<PosDevice> posDeviceList = posDeviceBiz.getAll();
            for (PosDevice device : posDeviceList) {
                BaseCmdUtil.sendCmd("pos", device.getSn(), false, "3", sb.toString(), 60);
            }
        }

        // The merge comes after sending, so if sendCmd throws, the row is not saved.
        biz.merge(posBatchTime);

        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * With no id, this returns editPage for a new entry. Otherwise it exposes the row, its times
     * as HH:mm:ss strings and its flag as the string "true" or "false", and sets editPage. A
     * non-numeric id throws NumberFormatException.
     */
    public String getById() {
        String id = request.getParameter("id");
        if (("".equals(id)) || (id == null)) {
            return "editPage";
        }
        // The log record is created first but merged only after the attributes are set, so a
        // failed load saves no log entry.
        PosLogRecord posLogRecord = new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[1], "", PosConstUtil.POS_LOG_FLAG[1], "", AuthPermUtil.getCurrentUser());
        PosBatchTime tempPosBatchTime = biz.get(Integer.parseInt(id));

        Time startTime = tempPosBatchTime.getStartTime();
        Time endTime = tempPosBatchTime.getEndTime();
        request.setAttribute("tempPosBatchTime", tempPosBatchTime);
        String dateStartTime = DateUtils.dateToString(startTime, "HH:mm:ss");
        request.setAttribute("startTime", dateStartTime);
        String dateEndTime = DateUtils.dateToString(endTime, "HH:mm:ss");
        request.setAttribute("endTime", dateEndTime);

        String isValidString;

        if (tempPosBatchTime.getIsValid()) {
            isValidString = "true";
        } else {
            isValidString = "false";
        }
        request.setAttribute("isValid", isValidString);

        this.posLogRecordBiz.merge(posLogRecord);
        request.setAttribute("editPage", true);
        return "editPage";
    }

    /**
     * Writes "success" or "invalid" straight to the response. Both times are parsed as HH:mm on
     * the same base day as the stored Time values, so their millisecond values are comparable.
     */
    public String checkTimeseg() throws Exception {
        int id = Integer.parseInt(request.getParameter("posBatchTimeId"));
        String posBatchName = request.getParameter("posBatchName");
        String startStr = request.getParameter("startTime");
        String endStr = request.getParameter("endTime");
        Date startDate = DateUtils.parseDate(startStr, new String[]{"HH:mm"});
        Date endDate = DateUtils.parseDate(endStr, new String[]{"HH:mm"});
        boolean forStart = true;
        boolean forEnd = true;
        boolean startAndEnd = true;
        // parseBoolean returns false for null or any text other than "true" (case ignored), so a
        // missing flag skips the check and answers success.
        boolean valid = Boolean.parseBoolean(request.getParameter("available"));
        if (!valid) {
            response.getWriter().write("success");
        } else {
            List<PosBatchTime> batchList = biz.getHistoryIsValidBatch(posBatchName, id);
            if (batchList.size() == 0) {
                response.getWriter().write("success");
            } else {
                for (PosBatchTime batchTime : batchList) {
                    Date hisStartTime = batchTime.getStartTime();
                    Date hisEndTime = batchTime.getEndTime();
                    // Three inclusive tests per existing segment: new start inside it, new end
                    // inside it, or the new range enclosing it. For example, an existing
                    // 08:00:00–09:00:59 segment rejects a new one starting at 09:00.
                    if ((startDate.getTime() >= hisStartTime.getTime()) && (startDate.getTime() <= hisEndTime.getTime())) {
                        forStart = false;
                    }
                    if ((endDate.getTime() >= hisStartTime.getTime()) && (endDate.getTime() <= hisEndTime.getTime())) {
                        forEnd = false;
                    }
                    if ((startDate.getTime() <= hisStartTime.getTime()) && (endDate.getTime() >= hisEndTime.getTime())) {
                        startAndEnd = false;
                    }
                }
                if ((forStart) && (forEnd) && (startAndEnd))
                    response.getWriter().write("success");
                else {
                    response.getWriter().write("invalid");
                }
            }
        }
        return null;
    }

    /**
     * Keeps the first row of each name, in the order getAll("id", true) returns. list.contains is
     * a linear scan, so the work grows with the square of the row count.
     */
    public void getAllBatchTime() {
        List<PosBatchTime> batchTimeAllList = biz.getAll("id", true);
        List<PosBatchTime> batchTimeList = new ArrayList();
        List<String> list = new ArrayList();
        for (int i = 0; i < batchTimeAllList.size(); i++) {
            PosBatchTime posBatchTime = batchTimeAllList.get(i);
            String batchTimeName = posBatchTime.getName();
            if (!list.contains(batchTimeName)) {
                list.add(batchTimeName);
                batchTimeList.add(posBatchTime);
            }
        }
        response.setContentType("text/xml;charset=utf-8");
        response.setHeader("Cache-Control", "no-cache");
        StringBuffer result = new StringBuffer();
        result.append("<complete>");
        // Lists.transform returns a lazy view, so apply runs during the loop below. The escaped
        // name serves as both the option value and its text.
        List<String> options = Lists.transform(batchTimeList, new Function() {
            public String apply(Object input) {
                String name = HtmlUtils.htmlEscape(((PosBatchTime) input).getName(), "UTF-8");
                return "<option value=\"" + name + "\">" + name + "</option>";
            }
        });
        for (String option : options) {
            result.append(option);
        }
        result.append("</complete>");
        getPrintWriter().write(result.toString());
    }

    /**
     * Uses the same first-per-name deduplication over getOrderBatchTime. Output is a root with id
     * 0 whose item array holds {id, text}, where id belongs to the first row with that name.
     */
    public String getBatchTimeTreeJson() throws Exception {
        List<PosBatchTime> orderBatchTimeList = biz.getOrderBatchTime();
        List<PosBatchTime> batchTimeList = new ArrayList<>();
        List<String> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        JSONObject mainJsonObject = new JSONObject();
        for (int i = 0; i < orderBatchTimeList.size(); i++) {
            PosBatchTime posBatchTime = orderBatchTimeList.get(i);
            String batchTimeName = posBatchTime.getName();
            if (!list.contains(batchTimeName)) {
                list.add(batchTimeName);
                batchTimeList.add(posBatchTime);
            }
        }
        for (PosBatchTime batchTime : batchTimeList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", batchTime.getId());
            jsonObject.put("text", batchTime.getName());
            jsonArray.put(jsonObject);
        }

        mainJsonObject.put("id", 0);
        mainJsonObject.put("item", jsonArray);
        printWriter(mainJsonObject);
        return null;
    }

    public void getBatchTimeJson() {
        List<PosBatchTime> batchTimeAllList = biz.getAll("id", true);
        List<PosBatchTime> batchTimeList = new ArrayList();
        List<String> list = new ArrayList();
        for (int i = 0; i < batchTimeAllList.size(); i++) {
            PosBatchTime posBatchTime = batchTimeAllList.get(i);
            String batchTimeName = posBatchTime.getName();
            if (!list.contains(batchTimeName)) {
                list.add(batchTimeName);
                batchTimeList.add(posBatchTime);
            }
        }
    }

    public PosBatchTime getPosBatchTime() {
        return this.posBatchTime;
    }

    public void setPosBatchTime(PosBatchTime posBatchTime) {
        this.posBatchTime = posBatchTime;
    }
}
