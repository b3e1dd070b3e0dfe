<%@ include file="/pos/head.jspf" %>
<h1>System parameters</h1>
<p>Sections: ${sectionList}</p>
<p>Whitelist: ${whiteList}</p>
<p>Switch time: ${switchTime}</p>
<p>Can change all: ${requestScope.param.toModify}</p>
<form method="post" action="posSystemParamAction!edit.action">
<label>High limit <input name="entity.highLimit" value="${requestScope.param.highLimit}"/></label><br/>
<label>System password <input name="entity.systemPassword" value="${requestScope.param.systemPassword}"/></label><br/>
<label>Card model (1 single, 2 double purse) <input name="entity.cardModel" value="${requestScope.param.cardModel}"/></label><br/>
<label>Consume order (0-3) <input name="entity.consumeOrder" value="${requestScope.param.consumeOrder}"/></label><br/>
<label>Monthly allowance (true/false) <input name="entity.monthAllow" value="${requestScope.param.monthAllow}"/></label><br/>
<label>Accuracy <input name="entity.accuracy" value="${requestScope.param.accuracy}"/></label><br/>
<label>Money unit <input name="entity.moneyDeclare" value="${requestScope.param.moneyDeclare}"/></label><br/>
<button>Save</button></form>
</body></html>
