<%@ include file="/pos/head.jspf" %>
<h1>Manual consumption</h1>
<p>Card model: ${cardModel}</p>
<form method="post" action="posHandConsumeAction!edit.action">
<label>Device id <input name="posDeviceId" value=""/></label><br/>
<label>Card number <input name="posHandConsume.cardNo" value=""/></label><br/>
<label>System card number <input name="posHandConsume.cardSysNo" value=""/></label><br/>
<label>Money <input name="posHandConsume.money" value=""/></label><br/>
<label>Time (yyyy-MM-dd HH:mm:ss) <input name="posHandConsume.dateTime" value=""/></label><br/>
<label>Meal id <input name="posHandConsume.posMeal.id" value=""/></label><br/>
<label>Read from card: system card number <input name="SysID" value=""/></label><br/>
<label>serial <input name="CardMark" value=""/></label><br/>
<label>balance (cents) <input name="Banlance" value=""/></label><br/>
<label>sub-purse balance (cents) <input name="PosMoney_Sub" value="0"/></label><br/>
<button>Save</button></form>
</body></html>
