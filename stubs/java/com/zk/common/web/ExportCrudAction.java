// Stand-in for the host platform: base of the module actions that export grid data to an .xlsx file
package com.zk.common.web;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.util.ExportUtil;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.hibernate.proxy.HibernateProxyHelper;
import org.springframework.beans.BeanUtils;

public abstract class ExportCrudAction<T, B extends IBaseBiz<T>> extends CrudAction<T, B> {

	/** 2 = the export failed (set by subclasses). */
	protected Integer exportResult;
	/** Grid query string "&name=value&...". */
	protected String queryConditions;
	/** 1 = all rows, 3 = the current page (recordstart 1-based, recordcount rows). */
	protected Integer exportType;
	protected Integer recordstart;
	protected Integer recordcount;
	protected String hideColumn;

	/** Default export: every entity row matching the grid conditions and the user's permissions. */
	public String export() throws Exception {
		Class<?> type = entity.getClass();
		String hql = "from " + type.getSimpleName() + " e where 1=1" + AuthPermUtil.getFilterHqlByUser(type, "e");
		List data = getDataSource(ExportUtil.packageHQL(queryConditions, null, hql));
		if (Integer.valueOf(3).equals(exportType) && recordstart != null && recordcount != null) {
			int from = Math.min(Math.max(recordstart - 1, 0), data.size());
			data = data.subList(from, Math.min(from + Math.max(recordcount, 0), data.size()));
		}
		return exportNew(data, null, null, null);
	}

	/** All rows of the export HQL, unpaged. */
	protected List getDataSource(String hql) {
		return biz.find(hql);
	}

	/**
	 * Writes data as an .xlsx download: a header row of property names, then one row per element with
	 * its simple properties (String, number, Boolean, date, enum) in field order. fieldFormat "dateLong"
	 * = yyyy-MM-dd HH:mm:ss (other dates yyyy-MM-dd, times HH:mm:ss); valueLabels maps property ->
	 * "code=label" entries.
	 */
	protected String exportNew(List data, Map<String, String> fieldFormat, Map<String, List<String>> valueLabels,
			Object arg4) {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			if (data != null && !data.isEmpty()) {
				List<PropertyDescriptor> props = simpleProperties(
						HibernateProxyHelper.getClassWithoutInitializingProxy(data.get(0)));
				Row head = sheet.createRow(0);
				for (int c = 0; c < props.size(); c++) {
					head.createCell(c).setCellValue(props.get(c).getName());
				}
				for (int r = 0; r < data.size(); r++) {
					Row row = sheet.createRow(r + 1);
					for (int c = 0; c < props.size(); c++) {
						String name = props.get(c).getName();
						Object value = props.get(c).getReadMethod().invoke(data.get(r));
						String label = label(valueLabels == null ? null : valueLabels.get(name), value);
						if (label != null) {
							row.createCell(c).setCellValue(label);
						} else if (value instanceof Number) {
							row.createCell(c).setCellValue(((Number) value).doubleValue());
						} else if (value instanceof Date) {
							String pattern = value instanceof java.sql.Time ? "HH:mm:ss"
									: fieldFormat != null && "dateLong".equals(fieldFormat.get(name)) ? "yyyy-MM-dd HH:mm:ss"
											: "yyyy-MM-dd";
							row.createCell(c).setCellValue(new SimpleDateFormat(pattern).format((Date) value));
						} else if (value != null) {
							row.createCell(c).setCellValue(value.toString());
						}
					}
				}
			}
			String file = (data != null && !data.isEmpty() ? data.get(0) : entity).getClass().getSimpleName();
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + file + ".xlsx\"");
			OutputStream out = response.getOutputStream();
			workbook.write(out);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	private static String label(List<String> labels, Object value) {
		if (labels == null || value == null) {
			return null;
		}
		for (String entry : labels) {
			int eq = entry.indexOf('=');
			if (eq > 0 && entry.substring(0, eq).equals(String.valueOf(value))) {
				return entry.substring(eq + 1);
			}
		}
		return null;
	}

	/** Readable properties of simple type, in the declaration order of their fields (superclass first). */
	private static List<PropertyDescriptor> simpleProperties(Class<?> type) {
		Map<String, PropertyDescriptor> byName = new HashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(type)) {
			Class<?> t = pd.getPropertyType();
			if (pd.getReadMethod() != null && t != null && t != Class.class && (t.isPrimitive() || t == String.class
					|| Number.class.isAssignableFrom(t) || t == Boolean.class || Date.class.isAssignableFrom(t) || t.isEnum())) {
				byName.put(pd.getName(), pd);
			}
		}
		LinkedList<Class<?>> chain = new LinkedList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.addFirst(c);
		}
		List<PropertyDescriptor> props = new ArrayList<PropertyDescriptor>();
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				PropertyDescriptor pd = byName.remove(field.getName());
				if (pd != null) {
					props.add(pd);
				}
			}
		}
		return props;
	}

	public void setQueryConditions(String queryConditions) {
		this.queryConditions = queryConditions;
	}

	public void setExportType(Integer exportType) {
		this.exportType = exportType;
	}

	public void setRecordstart(Integer recordstart) {
		this.recordstart = recordstart;
	}

	public void setRecordcount(Integer recordcount) {
		this.recordcount = recordcount;
	}

	public void setHideColumn(String hideColumn) {
		this.hideColumn = hideColumn;
	}
}
