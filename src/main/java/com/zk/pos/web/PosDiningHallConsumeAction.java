/*
 * Serves dining-hall consumption statistics. getAll streams paged data through
 * PosTransactionHallingUtil. export parses a packed queryConditions string, fetches rows from the
 * biz layer, trims them by exportType and passes them to exportNew. For a ranged export the slice
 * goes to recountSummary, which overwrites the slice's last row with a totals row built from the
 * rows before it. Any failure in export sets exportResult to 2 and rethrows the exception wrapped
 * in a RuntimeException.
 */
package com.zk.pos.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosDiningHallConsumeBiz;
import com.zk.pos.util.PosTransactionHallingUtil;
import com.zk.pos.vo.PosDiningHallConsume;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosDiningHallConsumeAction extends
		ExportCrudAction<PosDiningHallConsume, IPosDiningHallConsumeBiz> {

	@Override
	public String getAll() {
		PosTransactionHallingUtil posTransactionHallingUtil = new PosTransactionHallingUtil();
		try {

			// The helper writes the paging data straight to the response. Returning null means no
			// view follows, and an exception is only printed, so the client receives no error
			// body.
			posTransactionHallingUtil.responsePagerData(request, response,
					pager, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@LogProp
	public  String export() throws Exception {
		try {
			// A missing queryConditions parameter makes split throw, which lands in the catch at
			// the end and marks the export as failed.
			String queryConditions = request.getParameter("queryConditions");
			String[] str = queryConditions.split("&");
			String diningHallName = "";
			String start = "";
			String end = "";
			String sortName = "";
			String sortOrder = "";

			// The first segment is never read, and the segment count picks the layout. 3 means
			// start, end. 4 means start, end, hall. 5 means start, end, sortName, sortOrder. Any
			// other count means hall, start, end, sortName, sortOrder. For example,
			// "a&start=S&end=E&hall=H" has 4 segments, so hall is H.
			if (str.length == 4) {
				String[] hallQuery = str[3].split("=");
				// Only the hall name is URL-decoded, as UTF-8. A segment with nothing after '='
				// gives a one-element array, and index 1 then throws.
				diningHallName = URLDecoder.decode(hallQuery[1], "UTF-8");
				String[] startQuery = str[1].split("=");
				String[] endQuery = str[2].split("=");
				start = startQuery[1];
				end = endQuery[1];

			} else if (str.length == 3) {
				String[] startQuery = str[1].split("=");
				String[] endQuery = str[2].split("=");
				start = startQuery[1];
				end = endQuery[1];
			} else if (str.length == 5) {
				String[] startQuery = str[1].split("=");
				String[] endQuery = str[2].split("=");
				String[] sortNameQuery = str[3].split("=");
				String[] sortOrderQuery = str[4].split("=");
				start = startQuery[1];
				end = endQuery[1];
				sortName = sortNameQuery[1];
				sortOrder = sortOrderQuery[1];
			} else {
				String[] hallQuery = str[1].split("=");
				diningHallName = URLDecoder.decode(hallQuery[1], "UTF-8");
				String[] startQuery = str[2].split("=");
				String[] endQuery = str[3].split("=");
				start = startQuery[1];
				end = endQuery[1];

				String[] sortNameQuery = str[4].split("=");
				String[] sortOrderQuery = str[5].split("=");
				sortName = sortNameQuery[1];
				sortOrder = sortOrderQuery[1];
			}
			// 空格
			start = start.replace("%20", " ");
			// Start and end are never URL-decoded, so the encoded space between the date and time
			// parts is restored here by hand.
			end = end.replace("%20", " ");

			List<PosDiningHallConsume> posDiningHallConsumeList = biz
					.getDiningHallConsumeList(diningHallName, start, end,
							sortOrder, sortName);

			List<PosDiningHallConsume> newPosDiningHallConsume = new ArrayList<PosDiningHallConsume>();
			// exportType 1 exports every row and 3 exports a slice. Any other value keeps the
			// empty list, so exportNew receives no rows.
			int exportType = Integer.parseInt(request
					.getParameter("exportType"));
			int startNum = 0;
			int endNum = 0;
			if (exportType == 1) {
				startNum = 0;
				endNum = posDiningHallConsumeList.size();
				newPosDiningHallConsume = posDiningHallConsumeList.subList(
						startNum, endNum);
			} else if (exportType == 3) {
				// recordstart is 1-based, hence the minus one to get a list index.
				startNum = Integer.parseInt(request.getParameter("recordstart")) - 1;
				if (Integer.parseInt(request.getParameter("recordcount")) == 0) {
					newPosDiningHallConsume = null;
				} else if (Integer.parseInt(request.getParameter("recordstart")) > posDiningHallConsumeList
						.size() - 1) {
					// A zero count, or a start past the last index, passes null instead of a list
					// to exportNew.
					newPosDiningHallConsume = null;
				} else {
					// The slice ends one row after startNum + recordcount, and recountSummary then
					// overwrites that extra last row with totals. Example: size 10, recordstart 3,
					// recordcount 2 gives startNum 2. Since 9 > 4, endNum is 5, and subList(2,5)
					// holds indices 2 to 4. Index 4 becomes the total of indices 2 and 3.
					if (posDiningHallConsumeList.size() - 1 > startNum
							+ Integer.parseInt(request.getParameter("recordcount"))) {
						endNum = startNum
								+ Integer.parseInt(request
										.getParameter("recordcount")) + 1;
					} else {
						endNum = posDiningHallConsumeList.size();
					}
					// subList returns a view, so the set call in recountSummary also writes into
					// posDiningHallConsumeList.
					newPosDiningHallConsume = posDiningHallConsumeList
							.subList(startNum, endNum);
					newPosDiningHallConsume = recountSummary(newPosDiningHallConsume);
				}
			}

			return exportNew(newPosDiningHallConsume,null,null,null);

		} catch (Exception e) {
			super.exportResult = 2;
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sums every row except the last and replaces the last with a totals row. The counts are
	 * Integer sums, and the money fields are Double sums that are rounded only once, when the
	 * totals row is built. An empty list skips both the loop (size - 1 is -1) and the replacement,
	 * so it is returned unchanged. A single-row list runs no iterations, so its only row becomes a
	 * totals row of zeros.
	 */
	private List<PosDiningHallConsume> recountSummary(
			List<PosDiningHallConsume> diningHallConsumeList) {
		Integer sumConTimes = 0;
		Double sumSuppleTotal = 0D;
		Double sumConsumTotal = 0D;

		Integer sumErrorTimes = 0;
		Integer sumOrderTimes = 0;
		Integer sumActualTimes = 0;

		Integer suppleTimes = 0;
		Integer accountTimes = 0;
		Double sumAccountTotal = 0D;
		Double sumErrorTotal = 0D;

		Double sumEquipTotal = 0D;
		Double sumSysTotal = 0D;
		Double sumContainAccTotal = 0D;
		PosDiningHallConsume diningHallConsume = null;
		// 最后一项留作合计行，不参与累加
		for (int i = 0; i < diningHallConsumeList.size() - 1; i++) {
			diningHallConsume = diningHallConsumeList.get(i);
			sumConTimes = sumConTimes + diningHallConsume.getConTimes();
			sumSuppleTotal = sumSuppleTotal
					+ diningHallConsume.getSuppleTotal().doubleValue();
			sumConsumTotal = sumConsumTotal
					+ diningHallConsume.getConsumTotal().doubleValue();

			sumErrorTimes = sumErrorTimes + diningHallConsume.getErrorTimes();
			sumErrorTotal = sumErrorTotal + diningHallConsume.getErrorTotal().doubleValue();
			sumOrderTimes = sumOrderTimes + diningHallConsume.getOrderTimes();
			sumActualTimes = sumActualTimes
					+ diningHallConsume.getActualTimes();

			sumEquipTotal = sumEquipTotal + diningHallConsume.getEquipTotal().doubleValue();
			sumSysTotal = sumSysTotal + diningHallConsume.getSysTotal().doubleValue();

			suppleTimes = suppleTimes + diningHallConsume.getSuppleTimes();
			accountTimes = accountTimes + diningHallConsume.getAccountTimes();
			sumAccountTotal = sumAccountTotal
					+ diningHallConsume.getAccountTotal().doubleValue();

			sumContainAccTotal = sumContainAccTotal
					+ diningHallConsume.getContainAccTotal().doubleValue();

		}

		if (diningHallConsumeList.size() > 0) { // 以合计行替换最后一项
			PosDiningHallConsume diningHallConsumeSum = new PosDiningHallConsume();
			// The label comes from the message resource key pos_counttable_total, followed by a
			// colon.
			diningHallConsumeSum.setDiningHallName(ApplicationContextUtil
					.getValue("pos_counttable_total") + ":");
			diningHallConsumeSum.setConTimes(sumConTimes);
			// new BigDecimal(double) keeps the exact binary value, and setScale(2, HALF_UP) rounds
			// it to two decimals. For example, 0.1 + 0.2 summed as 0.30000000000000004 becomes
			// 0.30.
			diningHallConsumeSum.setSuppleTotal(new BigDecimal(sumSuppleTotal)
					.setScale(2, BigDecimal.ROUND_HALF_UP));
			diningHallConsumeSum.setConsumTotal(new BigDecimal(sumConsumTotal)
					.setScale(2, BigDecimal.ROUND_HALF_UP));
			diningHallConsumeSum.setErrorTimes(sumErrorTimes);
			diningHallConsumeSum.setErrorTotal(new BigDecimal(sumErrorTotal).setScale(
					2, BigDecimal.ROUND_HALF_UP));
			diningHallConsumeSum.setOrderTimes(sumOrderTimes);
			diningHallConsumeSum.setActualTimes(sumActualTimes);
			diningHallConsumeSum.setSuppleTimes(suppleTimes);
			diningHallConsumeSum.setAccountTimes(accountTimes);
			diningHallConsumeSum.setAccountTotal(new BigDecimal(sumAccountTotal)
					.setScale(2, BigDecimal.ROUND_HALF_UP));
			diningHallConsumeSum.setContainAccTotal(new BigDecimal(sumContainAccTotal)
					.setScale(2, BigDecimal.ROUND_HALF_UP));
			diningHallConsumeSum.setEquipTotal(new BigDecimal(sumEquipTotal).setScale(
					2, BigDecimal.ROUND_HALF_UP));
			diningHallConsumeSum.setSysTotal(new BigDecimal(sumSysTotal).setScale(2,
					BigDecimal.ROUND_HALF_UP));
			// The totals row takes the last position, so the list size stays the same as the
			// input.
			diningHallConsumeList.set(diningHallConsumeList.size() - 1,
					diningHallConsumeSum);
		}
		return diningHallConsumeList;
	}
}
