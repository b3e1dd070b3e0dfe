<%@ include file="/pos/head.jspf" %>
<h1>Person</h1>
<form method="post" action="posPersonAction!edit.action">
<label>Id <input name="entity.id" value=""/></label><br/>
<label>Personnel number <input name="entity.pin" value=""/></label><br/>
<label>Name <input name="entity.name" value=""/></label><br/>
<label>Last name <input name="entity.lastName" value=""/></label><br/>
<button>Save</button></form>
</body></html>
