<%@ include file="/pos/head.jspf" %>
<h1>Log entry</h1>
<form method="post" action="posLogRecordAction!edit.action">
<input type="hidden" name="entity.id" value="${entity.id}"/>
<label>Time (yyyy-MM-dd HH:mm:ss) <input name="entity.operateTime" value="${empty entity.operateTime ? '' : dateTime.format(entity.operateTime)}"/></label><br/>
<label>Module <input name="entity.objectId" value="${entity.objectId}"/></label><br/>
<label>Object <input name="entity.objectName" value="${entity.objectName}"/></label><br/>
<label>Flag (0 add, 1 edit, 2 delete) <input name="entity.flag" value="${entity.flag}"/></label><br/>
<label>Content <input name="entity.content" value="${entity.content}"/></label><br/>
<label>Operator <input name="entity.operatorName" value="${entity.operatorName}"/></label><br/>
<button>Save</button></form>
</body></html>
