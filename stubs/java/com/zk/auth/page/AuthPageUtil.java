// Stand-in for the host platform: the auth module's grid paging helper (request -> pager -> query -> JSON page)
package com.zk.auth.page;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.bean.PagerBean;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ApplicationContextUtil;

import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class AuthPageUtil {

	/** Upper bounds of date ranges that the POS paging utilities read from the condition map. */
	public static final List<String> DATE_BOUNDS = Arrays.asList("issueDate", "checkTime", "posTime");
	/** A list definition value: "<bean name or class>#<method>(<row property>)". */
	private static final Pattern COLUMN = Pattern.compile("([\\w.$]+)#(\\w+)\\((\\w+)\\)");
	/** The modules' list definitions ("<action>.<column>" = formatter), read once from every *-grid.properties. */
	private static Properties gridColumns;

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

	/**
	 * Writes {"total":N,"posStart":S,"rows":[...]}, each row the simple bean properties of a list element plus
	 * the columns the list definitions name for this action, each the formatter's result for a row property.
	 */
	public void putPagerDataToResponse(HttpServletRequest request, HttpServletResponse response, PagerBean pager,
			String packageName) throws Exception {
		List<Object[]> columns = getGridColumns(request);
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
			for (Object[] column : columns) {
				Object value = new BeanWrapperImpl(bean).getPropertyValue((String) column[3]);
				Method method = (Method) column[2];
				value = method.getParameterCount() == 2 ? method.invoke(column[1], value, request)
						: method.invoke(column[1], value);
				row.put((String) column[0], value == null ? JSONObject.NULL : value);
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

	/**
	 * The formatted columns of the requested action (the URI part after the last '/' and before '!'):
	 * {column, target (Spring bean, else a new instance of the class), method, row property}.
	 */
	private static List<Object[]> getGridColumns(HttpServletRequest request) throws Exception {
		synchronized (AuthPageUtil.class) {
			if (gridColumns == null) {
				Properties all = new Properties();
				for (Resource resource : new PathMatchingResourcePatternResolver()
						.getResources("classpath*:*-grid.properties")) {
					try (InputStream in = resource.getInputStream()) {
						all.load(in);
					}
				}
				gridColumns = all;
			}
		}
		String action = request.getRequestURI();
		action = action.substring(action.lastIndexOf('/') + 1);
		if (action.indexOf('!') >= 0) {
			action = action.substring(0, action.indexOf('!'));
		}
		List<Object[]> columns = new ArrayList<Object[]>();
		for (String key : gridColumns.stringPropertyNames()) {
			if (!key.startsWith(action + ".")) {
				continue;
			}
			Matcher m = COLUMN.matcher(gridColumns.getProperty(key).trim());
			if (!m.matches()) {
				throw new IllegalArgumentException("List definition " + key + ": " + gridColumns.getProperty(key));
			}
			ApplicationContext context = ApplicationContextUtil.getContext();
			Object target = context.containsBean(m.group(1)) ? context.getBean(m.group(1))
					: Class.forName(m.group(1)).getDeclaredConstructor().newInstance();
			Method method = null;
			for (Method candidate : target.getClass().getMethods()) {
				if (candidate.getName().equals(m.group(2)) && candidate.getParameterCount() > 0
						&& candidate.getParameterTypes()[0] == Object.class) {
					method = candidate;
				}
			}
			if (method == null) {
				throw new IllegalArgumentException("List definition " + key + ": no method " + m.group(2));
			}
			columns.add(new Object[] { key.substring(action.length() + 1), target, method, m.group(3) });
		}
		return columns;
	}

	private static Integer toInt(String text, Integer otherwise) {
		try {
			return text == null ? otherwise : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
