<%@ include file="/pos/head.jspf" %>
<% if (request.getParameter("id") != null) {
	request.setAttribute("person", com.zk.common.util.ApplicationContextUtil.getBean(com.zk.pos.biz.IPosPersonBiz.class)
			.get(Integer.valueOf(request.getParameter("id"))));
} %>
<h1>Person</h1>
<form method="post" action="posPersonAction!edit.action">
<label>Id <input name="entity.id" value="${person.id}"/></label><br/>
<label>Personnel number <input name="entity.pin" value="${person.pin}"/></label><br/>
<label>Name <input name="entity.name" value="${person.name}"/></label><br/>
<label>Last name <input name="entity.lastName" value="${person.lastName}"/></label><br/>
<input type="hidden" name="entity.personType" value="${person.personType}"/>
${empty person.dept ? '' : '<input type="hidden" name="entity.dept.id" value="' += person.dept.id += '"/>'}
<button>Save</button></form>
</body></html>
