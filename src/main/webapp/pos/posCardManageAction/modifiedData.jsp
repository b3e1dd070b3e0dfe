<%@ include file="/pos/head.jspf" %>
<h1>Modify card data</h1>
<p>Card model: ${cardModel}</p>
<form method="post" action="posCardManageAction!modify.action">
<label>System card number <input name="sysCardNo" value=""/></label><br/>
<label>Password <input name="password" value=""/></label><br/>
<label>Issue date (yyyy-MM-dd) <input name="issueDate" value=""/></label><br/>
<label>Card kind id <input name="cardType" value=""/></label><br/>
<button>Save</button></form>
</body></html>
