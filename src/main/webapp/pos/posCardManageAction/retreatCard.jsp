<%@ include file="/pos/head.jspf" %>
<h1>Return card</h1>
<p>Card model: ${cardModel}</p>
<form method="post" action="posCardManageAction!retreatCard.action">
<label>System card number <input name="SysID" value=""/></label><br/>
<label>Refund money (cents) <input name="refundMoney" value=""/></label><br/>
<label>Card serial <input name="cardSerialNum" value=""/></label><br/>
<button>Return</button></form>
</body></html>
