<%@ include file="/pos/head.jspf" %>
<h1>Return card without the card</h1>
<p>Card model: ${cardModel}</p>
<p>Balance: ${blance}</p>
<form method="post" action="posCardManageAction!posOpNoneRetreatCardOp.action">
<input type="hidden" name="ids" value="${param.ids}"/>
<label>Refund the balance (0 yes, 1 no) <input name="isRefund" value="0"/></label><br/>
<button>Return</button></form>
</body></html>
