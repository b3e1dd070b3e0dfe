<%@ include file="/pos/head.jspf" %>
<h1>Collect device records</h1>
<p>Device: ${devicesName}</p>
<form method="post" action="posDeviceAction!collectDataOnline.action">
<input type="hidden" name="devIds" value="${devids}"/>
<label>Records (0 consumer, 1 cashier, 2 subsidy) <input name="get_records" value="0"/></label><br/>
<button>Collect</button></form>
</body></html>
