<%@ include file="/pos/head.jspf" %>
<h1>Allowance record</h1>
<p>Card model: ${cardModel}</p>
<p>Person: ${tempPosAllowanceLogRecord.personPin} ${tempPosAllowanceLogRecord.personName}</p>
<p>Card no.: ${tempPosAllowanceLogRecord.cardNo}</p>
<form method="post" action="posAllowanceLogRecordAction!edit.action">
<input type="hidden" name="entity.id" value="${tempPosAllowanceLogRecord.id}"/>
<label>System card numbers (comma-separated, new records only) <input name="no_cardNo" value=""/></label><br/>
<label>Money <input name="entity.money" value="${tempPosAllowanceLogRecord.money}"/></label><br/>
<label>Valid date (yyyy-MM-dd) <input name="entity.validDate" value="${tempPosAllowanceLogRecord.validDate.toString().substring(0,10)}"/></label><br/>
<label>Remark <input name="entity.remark" value="${tempPosAllowanceLogRecord.remark}"/></label><br/>
<label>Start date (yyyy-MM-dd, card model 2) <input name="entity.startDate" value="${tempPosAllowanceLogRecord.startDate.toString().substring(0,10)}"/></label><br/>
<label><input type="checkbox" name="entity.isClear" value="true" ${tempPosAllowanceLogRecord.isClear ? 'checked' : ''}/> Clearing allowance (card model 2)</label><br/>
<button>Save</button></form>
</body></html>
