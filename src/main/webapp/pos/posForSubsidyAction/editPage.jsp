<%@ include file="/pos/head.jspf" %>
<h1>Card holder</h1>
<form method="post" action="posForSubsidyAction!edit.action">
<label>Card id <input name="entity.id" value=""/></label><br/>
<label>System card number <input name="entity.sysCardNo" value=""/></label><br/>
<label>Card number <input name="entity.cardNo" value=""/></label><br/>
<label>Personnel number <input name="entity.personPin" value=""/></label><br/>
<label>Name <input name="entity.personName" value=""/></label><br/>
<button>Save</button></form>
</body></html>
