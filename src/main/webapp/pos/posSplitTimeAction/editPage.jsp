<%@ include file="/pos/head.jspf" %>
<h1>Split time</h1>
<form method="post" action="posSplitTimeAction!edit.action">
<input type="hidden" name="posSplitTime.id" value="${tempPosSplitTime.id}"/>
<input type="hidden" name="posSplitTime.createTime" value="${empty tempPosSplitTime.createTime ? '' : dateTime.format(tempPosSplitTime.createTime)}"/>
<label>Code <input name="posSplitTime.code" value="${tempPosSplitTime.code}"/></label><br/>
<label>Name <input name="posSplitTime.name" value="${tempPosSplitTime.name}"/></label><br/>
<label>Fixed money <input name="posSplitTime.fixedMoney" value="${fixedMoney}"/></label><br/>
<label>Valid <select name="posSplitTime.isValid"><option ${tempPosSplitTime.isValid ? 'selected' : ''}>true</option><option ${tempPosSplitTime.isValid ? '' : 'selected'}>false</option></select></label><br/>
<label>Start (HH:mm) <input name="startTime" value="${startTime}"/></label><br/>
<label>End (HH:mm) <input name="endTime" value="${endTime}"/></label><br/>
<button>Save</button></form>
</body></html>
