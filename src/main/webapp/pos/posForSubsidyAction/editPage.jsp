<%@ include file="/pos/head.jspf" %>
<% if (request.getParameter("id") != null) {
	request.setAttribute("card", com.zk.common.util.ApplicationContextUtil.getBean(com.zk.pos.biz.IPosCardManageBiz.class)
			.get(Integer.valueOf(request.getParameter("id"))));
} %>
<h1>Card holder</h1>
<form method="post" action="posForSubsidyAction!edit.action">
<label>Card id <input name="entity.id" value="${card.id}"/></label><br/>
<label>System card number <input name="entity.sysCardNo" value="${card.sysCardNo}"/></label><br/>
<label>Card number <input name="entity.cardNo" value="${card.cardNo}"/></label><br/>
<label>Personnel number <input name="entity.personPin" value="${card.personPin}"/></label><br/>
<label>Name <input name="entity.personName" value="${card.personName}"/></label><br/>
<input type="hidden" name="entity.isValid" value="${card.isValid}"/>
<input type="hidden" name="entity.cardPwd" value="${card.cardPwd}"/>
<input type="hidden" name="entity.cardStatus" value="${card.cardStatus}"/>
<input type="hidden" name="entity.blance" value="${card.blance}"/>
<input type="hidden" name="entity.mngCost" value="${card.mngCost}"/>
<input type="hidden" name="entity.cardCost" value="${card.cardCost}"/>
<input type="hidden" name="entity.password" value="${card.password}"/>
<input type="hidden" name="entity.cardPrivage" value="${card.cardPrivage}"/>
<input type="hidden" name="entity.cardSerialNum" value="${card.cardSerialNum}"/>
<input type="hidden" name="entity.createOperator" value="${card.createOperator}"/>
<input type="hidden" name="entity.personId" value="${card.personId}"/>
<input type="hidden" name="entity.deptId" value="${card.deptId}"/>
<input type="hidden" name="entity.personLastName" value="${card.personLastName}"/>
<input type="hidden" name="entity.deptName" value="${card.deptName}"/>
<input type="hidden" name="entity.deptCode" value="${card.deptCode}"/>
<input type="hidden" name="entity.issueDate" value="${empty card.issueDate ? '' : dateTime.format(card.issueDate)}"/>
<input type="hidden" name="entity.posDate" value="${empty card.posDate ? '' : dateTime.format(card.posDate)}"/>
${empty card.posCardKind ? '' : '<input type="hidden" name="entity.posCardKind.id" value="' += card.posCardKind.id += '"/>'}
<button>Save</button></form>
</body></html>
