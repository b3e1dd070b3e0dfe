<%@ include file="/pos/head.jspf" %>
<h1>Batch time</h1>
<p>Start: ${startTime}</p>
<p>End: ${endTime}</p>
<p>Valid: ${isValid}</p>
<form method="post" action="posBatchTimeAction!edit.action">
<input type="hidden" name="posBatchTime.id" value="${tempPosBatchTime.id}"/>
<label>Code <input name="posBatchTime.code" value="${tempPosBatchTime.code}"/></label><br/>
<label>Name <input name="posBatchTime.name" value="${tempPosBatchTime.name}"/></label><br/>
<label>Time segment id <input name="posBatchTime.tsId" value="${tempPosBatchTime.tsId}"/></label><br/>
<label>Valid <select name="posBatchTime.isValid"><option ${tempPosBatchTime.isValid ? 'selected' : ''}>true</option><option ${tempPosBatchTime.isValid ? '' : 'selected'}>false</option></select></label><br/>
<label>Start (HH:mm) <input name="startTime" value="${startTime.substring(0,5)}"/></label><br/>
<label>End (HH:mm) <input name="endTime" value="${endTime.substring(0,5)}"/></label><br/>
<button>Save</button></form>
</body></html>
