// Stand-in for the host platform: base of the module actions (Struts 2 action with CRUD defaults and AJAX writers)
package com.zk.common.web;

import com.opensymphony.xwork2.ActionSupport;
import com.zk.auth.page.AuthPageUtil;
import com.zk.common.bean.PagerBean;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.PageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class CrudAction<T, B extends IBaseBiz<T>> extends ActionSupport
		implements ServletRequestAware, ServletResponseAware {

	protected HttpServletRequest request;
	protected HttpServletResponse response;
	/** Form-bound ("entity.x") and the query example of getAll. */
	protected T entity;
	@Autowired
	protected B biz;
	@Autowired
	protected ICommonGenericBiz commonGenericBiz;
	protected PagerBean pager = new PagerBean();
	protected String retStr = "ok";
	protected String msgStr = "${common_op_succeed}";
	protected String ids;
	protected Integer id;
	/** Validation answer written by isExist-style handlers: true (free) unless a lookup finds a clash. */
	protected boolean isExist = true;
	protected Logger logger = Logger.getLogger(getClass());

	/** Instantiates entity from the entity type argument of the nearest parameterized superclass. */
	@SuppressWarnings("unchecked")
	protected CrudAction() {
		Type type = getClass().getGenericSuperclass();
		while (type instanceof Class && type != Object.class) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				try {
					entity = (T) ((Class<?>) arg).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Paged grid data for entity as example, with the pager's conditions and the user's permissions. */
	public String getAll() {
		try {
			new AuthPageUtil().responsePagerData(request, response, pager, commonGenericBiz, entity, null);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** The edit page, with the stored row of id (if any) as request attribute "entity". */
	public String getById() {
		if (id != null) {
			entity = biz.get(id);
			request.setAttribute("entity", entity);
		}
		return "editPage";
	}

	public String edit() {
		biz.merge(entity);
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String del() {
		biz.deleteByIds(ids.split(","));
		writerRetResult(retStr, msgStr);
		return null;
	}

	/** Writes {"ret": retStr, "msg": msgStr} with ${key} tokens localised. */
	protected void writerRetResult(String retStr, String msgStr) {
		try {
			JSONObject json = new JSONObject();
			json.put("ret", retStr);
			json.put("msg", msgStr == null ? "" : PageUtil.i18n(msgStr));
			response.setContentType("application/json;charset=UTF-8");
			getPrintWriter().write(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes true or false. */
	protected void writerRetResult(boolean result) {
		getPrintWriter().write(String.valueOf(result));
	}

	/** Writes String.valueOf(content) with ${key} tokens localised. */
	protected void printWriter(Object content) {
		getPrintWriter().write(PageUtil.i18n(String.valueOf(content)));
	}

	/** The response writer, UTF-8 (text/html unless a content type is set). */
	protected PrintWriter getPrintWriter() {
		try {
			if (response.getContentType() == null) {
				response.setContentType("text/html;charset=UTF-8");
			}
			response.setCharacterEncoding("UTF-8");
			return response.getWriter();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}

	public PagerBean getPager() {
		return pager;
	}

	public void setPager(PagerBean pager) {
		this.pager = pager;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
