<%@ include file="/pos/head.jspf" %>
<h1>Initialise card</h1>
<form method="post" action="posCardManageAction!getInitCardUrl.action">
<button>Get reader command</button></form>
</body></html>
