<%@ include file="/pos/head.jspf" %>
<h1>Price key</h1>
<form method="post" action="posKeyValueAction!edit.action">
<input type="hidden" name="posKeyValue.id" value="${tempPosKeyValue.id}"/>
<input type="hidden" name="posKeyValue.createTime" value="${empty tempPosKeyValue.createTime ? '' : dateTime.format(tempPosKeyValue.createTime)}"/>
<label>Code <input name="posKeyValue.code" value="${tempPosKeyValue.code}"/></label><br/>
<label>Price <input name="posKeyValue.price" value="${tempPosKeyValue.price}"/></label><br/>
<button>Save</button></form>
</body></html>
