<%@ include file="/pos/head.jspf" %>
<h1>Operation log</h1>
<p>Module: ${modelId}</p>
<form method="post" action="posLogRecordAction!getAll.action">
<input type="hidden" name="modelId" value="${modelId}"/>
<label>Rows <input name="pager.pageSize" value="20"/></label><br/>
<label>From row <input name="pager.posStart" value="0"/></label><br/>
<button>Show</button></form>
</body></html>
