<%@ include file="/pos/head.jspf" %>
<h1>Correct consumption</h1>
<p>Card model: ${cardModel}</p>
<p>System card number: ${selectSysCardNo}</p>
<p>Money: ${selectMoney}</p>
<form method="post" action="posTransactionAction!edit.action">
<input type="hidden" name="selectSysCardNo" value="${selectSysCardNo}"/>
<input type="hidden" name="selectMoney" value="${selectMoney}"/>
<input type="hidden" name="selectHallId" value="${selectHallId}"/>
<input type="hidden" name="selectPosMeal" value="${selectPosMeal}"/>
<input type="hidden" name="selectDevSerialNum" value="${selectDevSerialNum}"/>
<label>Card number <input name="posHandConsume.cardNo" value=""/></label><br/>
<label>Card serial number <input name="posHandConsume.cardSerialNo" value=""/></label><br/>
<label>Time (yyyy-MM-dd HH:mm:ss) <input name="posHandConsume.dateTime" value=""/></label><br/>
<label>Correct money <input name="posHandConsume.money" value=""/></label><br/>
<label>Read from card: system card number <input name="SysID" value=""/></label><br/>
<label>serial <input name="CardMark" value=""/></label><br/>
<label>balance (cents) <input name="Banlance" value=""/></label><br/>
<label>sub-purse balance (cents) <input name="PosMoney_Sub" value="0"/></label><br/>
<button>Save</button></form>
</body></html>
