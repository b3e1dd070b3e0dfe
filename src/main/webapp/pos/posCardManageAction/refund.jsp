<%@ include file="/pos/head.jspf" %>
<h1>Refund from card</h1>
<p>Card model: ${cardModel}</p>
<form method="post" action="posCardManageAction!topUp.action">
<input type="hidden" name="mode" value="refund"/>
<label>Money <input name="money" value=""/></label><br/>
<label>Read from card: system card number <input name="SysID" value=""/></label><br/>
<label>serial <input name="CardMark" value=""/></label><br/>
<label>balance (cents) <input name="Banlance" value=""/></label><br/>
<label>sub-purse balance (cents) <input name="PosMoney_Sub" value="0"/></label><br/>
<button>Refund</button></form>
</body></html>
