<%@ include file="/pos/head.jspf" %>
<h1>Replace lost card</h1>
<p>Card model: ${cardModel}</p>
<form method="post" action="posCardManageAction!rechargeCard.action">
<label>Person id <input name="id_personId" value=""/></label><br/>
<label>Card number <input name="entity.cardNo" value=""/></label><br/>
<label>System card number <input name="entity.sysCardNo" value=""/></label><br/>
<label>Card kind id <input name="entity.posCardKind.id" value=""/></label><br/>
<label>Privilege (0 ordinary, 1 management, 2 operator) <input name="entity.cardPrivage" value="0"/></label><br/>
<label>Balance <input name="entity.blance" value=""/></label><br/>
<label>Card cost <input name="entity.cardCost" value=""/></label><br/>
<label>Management fee <input name="entity.mngCost" value=""/></label><br/>
<label>Password <input name="entity.password" value=""/></label><br/>
<label>Sub-purse balance (card model 2) <input name="subBlance" value="0"/></label><br/>
<button>Replace</button></form>
</body></html>
