<%@ include file="/pos/head.jspf" %>
<h1>Goods</h1>
<form method="post" action="posStoreDetailAction!edit.action">
<input type="hidden" name="posStoreDetail.id" value="${tempPosStoreDetail.id}"/>
<input type="hidden" name="posStoreDetail.createTime" value="${empty tempPosStoreDetail.createTime ? '' : dateTime.format(tempPosStoreDetail.createTime)}"/>
<input type="hidden" name="posStoreDetail.createOperator" value="${tempPosStoreDetail.createOperator}"/>
<label>Code <input name="posStoreDetail.code" value="${tempPosStoreDetail.code}"/></label><br/>
<label>Name <input name="posStoreDetail.name" value="${tempPosStoreDetail.name}"/></label><br/>
<label>Brand code <input name="posStoreDetail.brandCode" value="${tempPosStoreDetail.brandCode}"/></label><br/>
<label>Price <input name="posStoreDetail.price" value="${tempPosStoreDetail.price}"/></label><br/>
<label>Discount <input name="posStoreDetail.sale" value="${tempPosStoreDetail.sale}"/></label><br/>
<button>Save</button></form>
</body></html>
