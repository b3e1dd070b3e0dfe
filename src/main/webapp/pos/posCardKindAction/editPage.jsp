<%@ include file="/pos/head.jspf" %>
<h1>Card kind</h1>
<p>Devices: ${deviceIds}</p>
<p>Meals: ${mealIds}</p>
<form method="post" action="posCardKindAction!edit.action">
<input type="hidden" name="posCardKind.id" value="${tempPosCardKind.id}"/>
<input type="hidden" name="posCardKind.createOperator" value="${tempPosCardKind.createOperator}"/>
<input type="hidden" name="posCardKind.deleteOperator" value="${tempPosCardKind.deleteOperator}"/>
<input type="hidden" name="posCardKind.status" value="${tempPosCardKind.status}"/>
<input type="hidden" name="posCardKind.useFingerprint" value="${tempPosCardKind.useFingerprint}"/>
<input type="hidden" name="posCardKind.remark" value="${tempPosCardKind.remark}"/>
<input type="hidden" name="posCardKind.createTime" value="${empty tempPosCardKind.createTime ? '' : dateTime.format(tempPosCardKind.createTime)}"/>
<input type="hidden" name="posCardKind.deleteTime" value="${empty tempPosCardKind.deleteTime ? '' : dateTime.format(tempPosCardKind.deleteTime)}"/>
<label>Code <input name="posCardKind.code" value="${empty tempPosCardKind ? iCcardCode : tempPosCardKind.code}"/></label><br/>
<label>Name <input name="posCardKind.name" value="${tempPosCardKind.name}"/></label><br/>
<label>Discount <input name="posCardKind.discount" value="${tempPosCardKind.discount}"/></label><br/>
<label>Highest amount per use <input name="posCardKind.perMaxMoney" value="${tempPosCardKind.perMaxMoney}"/></label><br/>
<label>Highest amount per day <input name="posCardKind.dateMaxMoney" value="${tempPosCardKind.dateMaxMoney}"/></label><br/>
<label>Highest amount per meal <input name="posCardKind.mealMaxMoney" value="${tempPosCardKind.mealMaxMoney}"/></label><br/>
<label>Highest uses per day <input name="posCardKind.dateMaxCount" value="${tempPosCardKind.dateMaxCount}"/></label><br/>
<label>Highest uses per meal <input name="posCardKind.mealMaxCount" value="${tempPosCardKind.mealMaxCount}"/></label><br/>
<label>Lowest balance <input name="posCardKind.lessMoney" value="${tempPosCardKind.lessMoney}"/></label><br/>
<label>Highest balance <input name="posCardKind.maxMoney" value="${empty tempPosCardKind ? iCcardMaxMoney : tempPosCardKind.maxMoney}"/></label><br/>
<label>Valid days (0 = no limit) <input name="posCardKind.useDate" value="${tempPosCardKind.useDate}"/></label><br/>
<label>Batch time id <input name="posCardKind.posBatchTime.id" value="${tempPosCardKind.posBatchTime.id}"/></label><br/>
<label>Device ids (comma-separated) <input name="deviceIds" value="${empty tempPosCardKind ? '' : tempPosCardKind.posDeviceSet.stream().map(d -> d.id).reduce((a, b) -> a += ',' += b).orElse('')}"/></label><br/>
<label>Meal ids (comma-separated) <input name="mealIds" value="${empty tempPosCardKind ? '' : tempPosCardKind.posMealSet.stream().map(m -> m.id).reduce((a, b) -> a += ',' += b).orElse('')}"/></label><br/>
<button>Save</button></form>
</body></html>
