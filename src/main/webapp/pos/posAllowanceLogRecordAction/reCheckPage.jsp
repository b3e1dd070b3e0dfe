<%@ include file="/pos/head.jspf" %>
<h1>Resend allowances</h1>
<p>Personnel numbers: ${selectedPin}</p>
<p>Names: ${selectedName}</p>
<form method="post" action="posAllowanceLogRecordAction!batchReCheck.action">
<input type="hidden" name="ids" value="${ids}"/>
<button>Resend</button></form>
</body></html>
