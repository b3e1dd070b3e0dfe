<%@ include file="/pos/head.jspf" %>
<h1>Choose person</h1>
<form method="post" action="posPersonAction!getAll.action">
<label>Personnel number <input name="persPerson.pin" value=""/></label><br/>
<label>Name <input name="persPerson.name" value=""/></label><br/>
<label>Rows <input name="pager.pageSize" value="20"/></label><br/>
<label>From row <input name="pager.posStart" value="0"/></label><br/>
<button>Search</button></form>
</body></html>
