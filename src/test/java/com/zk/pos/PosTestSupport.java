package com.zk.pos;

import com.zk.common.util.ApplicationContextUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit.jupiter.SpringExtension;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Starts the program's Spring context (host stand-in and module) on PostgreSQL and Redis, and calls
 * actions the way the Struts dispatcher does: request parameters bound onto the action, then the method.
 */
@ExtendWith(SpringExtension.class)
@WebAppConfiguration
@ContextConfiguration(locations = "classpath:host-context.xml", initializers = PosTestSupport.Init.class)
public abstract class PosTestSupport {

	/**
	 * Runs before the context refreshes, so beans that reach the context through
	 * ApplicationContextUtil during startup already find it.
	 */
	public static class Init implements ApplicationContextInitializer<ConfigurableApplicationContext> {
		@Override
		public void initialize(ConfigurableApplicationContext context) {
			ApplicationContextUtil.setContext(context);
		}
	}

	@Autowired
	protected ApplicationContext context;

	@Autowired
	protected org.hibernate.SessionFactory sessionFactory;
	@Autowired
	protected org.springframework.transaction.PlatformTransactionManager transactionManager;

	/** Stores rows the way a user or device would have left them (one transaction). */
	protected void save(Object... rows) {
		// All rows share one transaction, so a failure on any row rolls back the rows before it.
		// saveOrUpdate inserts rows that have no id and updates those that do, so an object can be
		// saved, changed and saved again.
		new org.springframework.transaction.support.TransactionTemplate(transactionManager).execute(status -> {
			for (Object row : rows) {
				sessionFactory.getCurrentSession().saveOrUpdate(row);
			}
			return null;
		});
	}

	/** An unsaved card kind, complete as the card-kind screen saves it (limits, discount, first batch time). */
	protected com.zk.pos.entity.PosCardKind cardKind(int useDate) {
		com.zk.pos.entity.PosCardKind kind = new com.zk.pos.entity.PosCardKind();
		// Random code from 1000 up to 1999999999, and a name from unique, so repeated runs on the
		// shared database rarely collide.
		kind.setCode(java.util.concurrent.ThreadLocalRandom.current().nextInt(1000, 2000000000));
		kind.setName(unique("KIND"));
		kind.setDiscount(0);
		kind.setLessMoney(0d);
		kind.setMaxMoney(9999d);
		kind.setUseDate(useDate);
		// Takes the first batch time from getAll, so at least one must exist, or get(0) throws
		// IndexOutOfBoundsException.
		kind.setPosBatchTime(context.getBean(com.zk.pos.biz.IPosBatchTimeBiz.class).getAll().get(0));
		return kind;
	}

	/** A name no other test run has used, so tests do not depend on what the shared database holds. */
	protected static String unique(String prefix) {
		// Nanosecond clock in base 36, upper-cased; for example, 1000000 ns becomes "LFLS". Two
		// calls within the same clock tick return the same string.
		return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
	}

	/** Calls {@code bean!method.action} with name/value pairs; returns the written response. */
	protected Result call(String bean, String method, String... params) throws Exception {
		// The URL only mirrors the bean!method.action form; the bean and method are looked up
		// directly below, not parsed from this path.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/" + bean + "!" + method + ".action");
		// Every call runs as the admin user, found by username and placed in the session under
		// "user". The request is then bound to the thread, so code reading RequestContextHolder
		// sees it.
		request.getSession().setAttribute("user",
				((com.zk.auth.biz.IAuthUserBiz) context.getBean(com.zk.auth.biz.IAuthUserBiz.class)).findUniqueBy("username", "admin"));
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The bean is looked up by name. It must implement ServletRequestAware and
		// ServletResponseAware, or the casts below throw ClassCastException.
		Object action = context.getBean(bean);
		((ServletRequestAware) action).setServletRequest(request);
		((ServletResponseAware) action).setServletResponse(response);
		BeanWrapperImpl wrapper = new BeanWrapperImpl(action);
		// Auto-growing lets a path such as pager.pageSize create the missing pager object instead
		// of failing on a null nested property.
		wrapper.setAutoGrowNestedPaths(true);
		// Date properties accept only yyyy-MM-dd HH:mm:ss, and an empty string becomes null. A
		// date in another format raises a TypeMismatchException, which the catch below swallows,
		// leaving the property unchanged.
		wrapper.registerCustomEditor(java.util.Date.class, new org.springframework.beans.propertyeditors.CustomDateEditor(
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), true));
		// params is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
		// last name. Every pair is added to the request, but only names that resolve to a writable
		// property are bound; any other parameter reaches the action only through the request.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
			if (wrapper.isWritableProperty(params[i])) {
				try {
					wrapper.setPropertyValue(params[i], params[i + 1]);
				} catch (org.springframework.beans.TypeMismatchException e) {
					// like Struts: a value that does not convert leaves the property as it was
				}
			}
		}
		// Finds only public no-argument methods. The invocation sits in the innermost link of the
		// chain, so the host filters run around it.
		Method m = action.getClass().getMethod(method);
		Object[] view = new Object[1];
		// One-element arrays let the lambda hand the view and any exception back, since a lambda
		// can only capture effectively final locals.
		Exception[] failure = new Exception[1];
		javax.servlet.FilterChain chain = (req, res) -> {
			try {
				view[0] = m.invoke(action);
			} catch (Exception e) {
				// Exceptions are held rather than thrown, because FilterChain.doFilter declares
				// only IOException and ServletException. An exception thrown by the action arrives
				// as an InvocationTargetException wrapping the real cause.
				failure[0] = e;
			}
		};
		List<javax.servlet.Filter> filters = hostFilters();
		// Wrapping from the last filter back to the first makes the first web.xml filter the
		// outermost. With filters A and B, the call runs A, then B, then the action.
		for (int i = filters.size() - 1; i >= 0; i--) {
			javax.servlet.Filter filter = filters.get(i);
			javax.servlet.FilterChain next = chain;
			chain = (req, res) -> filter.doFilter(req, res, next);
		}
		chain.doFilter(request, response);
		// Rethrown only after the chain returns, so every filter finishes its own work even when
		// the action failed.
		if (failure[0] != null) {
			throw failure[0];
		}
		// A null return from the action gives a null view; the body is whatever the action and the
		// filters wrote to the response.
		return new Result(view[0] == null ? null : view[0].toString(), response.getContentAsString(), request);
	}

	private static List<javax.servlet.Filter> hostFilters;

	/** The filters that the host's web.xml maps to every request ("/*"), in its order, around the Struts dispatcher. */
	private List<javax.servlet.Filter> hostFilters() throws Exception {
		if (hostFilters == null) {
			List<javax.servlet.Filter> filters = new ArrayList<>();
			// The path is relative to the working directory, so the tests must run from the
			// directory that holds stubs/webapp.
			org.w3c.dom.Document web = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.File("stubs/webapp/WEB-INF/web.xml"));
			org.w3c.dom.NodeList mappings = web.getElementsByTagName("filter-mapping");
			org.w3c.dom.NodeList declared = web.getElementsByTagName("filter");
			for (int i = 0; i < mappings.getLength(); i++) {
				org.w3c.dom.Element mapping = (org.w3c.dom.Element) mappings.item(i);
				if (!"/*".equals(text(mapping, "url-pattern"))) {
					continue;
				}
				String name = text(mapping, "filter-name");
				// Every declaration with the matching name is created through its no-argument
				// constructor and initialised with a mock config on the context's ServletContext.
				// A name with no declaration adds nothing.
				for (int j = 0; j < declared.getLength(); j++) {
					org.w3c.dom.Element filter = (org.w3c.dom.Element) declared.item(j);
					if (name.equals(text(filter, "filter-name"))) {
						javax.servlet.Filter instance = (javax.servlet.Filter) Class.forName(text(filter, "filter-class")).getDeclaredConstructor().newInstance();
						instance.init(new org.springframework.mock.web.MockFilterConfig(
								((org.springframework.web.context.WebApplicationContext) context).getServletContext(), name));
						filters.add(instance);
					}
				}
			}
			hostFilters = filters;
		}
		return hostFilters;
	}

	/** The exported sheet: one map (header -> cell text) per row. */
	protected static List<java.util.Map<String, String>> sheet(Result result) throws Exception {
		List<java.util.Map<String, String>> rows = new ArrayList<>();
		// ISO-8859-1 maps each char from 0 to 255 back to one byte, so the workbook bytes come
		// through intact only if the body text was decoded with that same charset.
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(
				new java.io.ByteArrayInputStream(result.body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)))) {
			org.apache.poi.ss.usermodel.Sheet sheet = book.getSheetAt(0);
			org.apache.poi.ss.usermodel.Row head = sheet.getRow(0);
			// Row 0 is the header. Each later row becomes a map keyed by header text, in column
			// order. A sheet with no header row yields an empty list, and a missing row in between
			// makes getRow return null, which throws NullPointerException.
			for (int r = 1; head != null && r <= sheet.getLastRowNum(); r++) {
				java.util.Map<String, String> row = new java.util.LinkedHashMap<>();
				for (org.apache.poi.ss.usermodel.Cell c : head) {
					org.apache.poi.ss.usermodel.Cell cell = sheet.getRow(r).getCell(c.getColumnIndex());
					// Missing cells become empty strings; other cells use Cell.toString, so a
					// numeric 9 reads as "9.0". Header cells must be text, or getStringCellValue
					// throws.
					row.put(c.getStringCellValue(), cell == null ? "" : cell.toString());
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static String text(org.w3c.dom.Element element, String tag) {
		// Uses the first element with the tag; if the tag is absent, item(0) is null and the call
		// throws NullPointerException.
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/**
	 * Immutable result of one call. It holds the action's return value as text, the response body,
	 * and the request, so tests can inspect what the action stored on it.
	 */
	public static class Result {
		public final String view;
		public final String body;
		public final MockHttpServletRequest request;

		Result(String view, String body, MockHttpServletRequest request) {
			this.view = view;
			this.body = body;
			this.request = request;
		}
	}
}
