<%@ include file="/pos/head.jspf" %>
<h1>Dining hall</h1>
<form method="post" action="posDiningHallAction!edit.action">
<input type="hidden" name="posDiningHall.id" value="${tempPosDiningHall.id}"/>
<input type="hidden" name="posDiningHall.createTime" value="${empty tempPosDiningHall.createTime ? '' : dateTime.format(tempPosDiningHall.createTime)}"/>
<input type="hidden" name="posDiningHall.createOperator" value="${tempPosDiningHall.createOperator}"/>
<label>Code <input name="posDiningHall.code" value="${tempPosDiningHall.code}"/></label><br/>
<label>Name <input name="posDiningHall.name" value="${tempPosDiningHall.name}"/></label><br/>
<label>Remark <input name="posDiningHall.remark" value="${tempPosDiningHall.remark}"/></label><br/>
<button>Save</button></form>
</body></html>
