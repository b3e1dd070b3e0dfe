<%@ include file="/pos/head.jspf" %>
<h1>Approve allowances</h1>
<p>Personnel numbers: ${selectedPin}</p>
<p>Names: ${selectedName}</p>
<form method="post" action="posAllowanceLogRecordAction!batchCheck.action">
<input type="hidden" name="ids" value="${ids}"/>
<button>Approve</button></form>
</body></html>
