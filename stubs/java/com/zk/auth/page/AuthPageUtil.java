// Stand-in for the host platform: the auth module's grid paging helper (request -> pager -> query -> JSON page)
package com.zk.auth.page;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.bean.PagerBean;
import com.zk.common.biz.generic.ICommonGenericBiz;

import java.beans.PropertyDescriptor;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.BeanUtils;

public class AuthPageUtil {

	/** Upper bounds of date ranges that the POS paging utilities read from the condition map. */
	private static final List<String> DATE_BOUNDS = Arrays.asList("issueDate", "checkTime", "posTime");

	/** Auth filter (unless a "type" parameter is sent), request parameters, query by example, JSON page. */
	public void responsePagerData(HttpServletRequest request, HttpServletResponse response, PagerBean pager,
			ICommonGenericBiz commonGenericBiz, Object object, String packageName) throws Exception {
		if (request.getParameter("type") == null && pager.getIsAuthFilter()) {
			pager.putConnectHql(getAuthConnectHql(object.getClass()));
		}
		putRequestParamToPager(request, pager);
		commonGenericBiz.findByExample(object, pager, null, null);
		putPagerDataToResponse(request, response, pager, packageName);
	}

	/** The current user's department filter for entityClass, unqualified (" and deptId in (...)") or "". */
	public String getAuthConnectHql(Class<?> entityClass) {
		return AuthPermUtil.getFilterHqlByUser(entityClass, null);
	}

	/**
	 * pager.pageSize (else count), posStart (else pager.posStart), sortName/sortOrder, every non-empty
	 * "filter:<form>.<prop>" into the filter map as prop, and date-range upper bounds ("filter:<prop>"
	 * without a form prefix, or a bare issueDate/checkTime/posTime) into the condition map.
	 */
	public void putRequestParamToPager(HttpServletRequest request, PagerBean pager) {
		Integer size = toInt(request.getParameter("pager.pageSize"), toInt(request.getParameter("count"), null));
		if (size != null) {
			pager.setPageSize(size);
		}
		Integer start = toInt(request.getParameter("posStart"), toInt(request.getParameter("pager.posStart"), null));
		if (start != null) {
			pager.setPosStart(start);
		}
		String sortName = request.getParameter("sortName");
		if (sortName != null && sortName.matches("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)*")) {
			pager.setOrderBy(sortName);
			pager.setOrderType("desc".equalsIgnoreCase(request.getParameter("sortOrder")) ? "desc" : "asc");
		}
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			String value = request.getParameter(name);
			if (value == null || value.isEmpty()) {
				continue;
			}
			if (name.startsWith("filter:")) {
				String prop = name.substring("filter:".length());
				int dot = prop.indexOf('.');
				if (dot > 0) {
					pager.getFilterMap().put(prop.substring(dot + 1), value);
				} else {
					pager.getConditionParamMap().put(prop, value);
				}
			} else if (DATE_BOUNDS.contains(name)) {
				pager.getConditionParamMap().put(name, value);
			}
		}
	}

	/** Writes {"total":N,"posStart":S,"rows":[...]}, each row the simple bean properties of a list element. */
	public void putPagerDataToResponse(HttpServletRequest request, HttpServletResponse response, PagerBean pager,
			String packageName) throws Exception {
		JSONArray rows = new JSONArray();
		SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		for (Object bean : pager.getList() == null ? Arrays.asList() : (List<?>) pager.getList()) {
			JSONObject row = new JSONObject();
			for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(bean.getClass())) {
				Class<?> type = pd.getPropertyType();
				if (pd.getReadMethod() == null || type == null || type == Class.class || !(type.isPrimitive()
						|| type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
						|| Date.class.isAssignableFrom(type) || type.isEnum())) {
					continue;
				}
				Object value = pd.getReadMethod().invoke(bean);
				if (value instanceof Date) {
					value = (value instanceof java.sql.Time ? time : dateTime).format((Date) value);
				} else if (value instanceof Enum) {
					value = ((Enum<?>) value).name();
				}
				row.put(pd.getName(), value == null ? JSONObject.NULL : value);
			}
			rows.put(row);
		}
		JSONObject page = new JSONObject();
		page.put("total", pager.getTotalCount());
		page.put("posStart", pager.getPosStart());
		page.put("rows", rows);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(page.toString());
	}

	private static Integer toInt(String text, Integer otherwise) {
		try {
			return text == null ? otherwise : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
