<%@ include file="/pos/head.jspf" %>
<h1>Choose card holder</h1>
<form method="post" action="posForSubsidyAction!getAll.action">
<label>Personnel number <input name="personPin" value=""/></label><br/>
<label>Name <input name="personName" value=""/></label><br/>
<label>Last name <input name="personLastName" value=""/></label><br/>
<label>Department <input name="deptName" value=""/></label><br/>
<label>Rows <input name="pager.pageSize" value="20"/></label><br/>
<label>From row <input name="pager.posStart" value="0"/></label><br/>
<button>Search</button></form>
</body></html>
