<%@ include file="/pos/head.jspf" %>
<h1>Clear device records</h1>
<p>Device: ${devicesName}</p>
<form method="post" action="posDeviceAction!clearPosData.action">
<input type="hidden" name="devIds" value="${devids}"/>
<label><input type="checkbox" name="optBox" value="consumer"/> Consumer records</label><br/>
<label><input type="checkbox" name="optBox" value="cashier"/> Cashier records</label><br/>
<label><input type="checkbox" name="optBox" value="subsidy"/> Subsidy records</label><br/>
<button>Clear</button></form>
</body></html>
