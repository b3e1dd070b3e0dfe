<%@ include file="/pos/head.jspf" %>
<h1>Meal</h1>
<form method="post" action="posMealAction!edit.action">
<input type="hidden" name="posMeal.id" value="${tempPosMeal.id}"/>
<input type="hidden" name="posMeal.createTime" value="${empty tempPosMeal.createTime ? '' : dateTime.format(tempPosMeal.createTime)}"/>
<label>Code <input name="posMeal.code" value="${tempPosMeal.code}"/></label><br/>
<label>Name <input name="posMeal.name" value="${tempPosMeal.name}"/></label><br/>
<label>Available <select name="posMeal.available"><option ${tempPosMeal.available ? 'selected' : ''}>true</option><option ${tempPosMeal.available ? '' : 'selected'}>false</option></select></label><br/>
<label>Start (HH:mm) <input name="startTime" value="${startTime}"/></label><br/>
<label>End (HH:mm) <input name="endTime" value="${endTime}"/></label><br/>
<button>Save</button></form>
</body></html>
