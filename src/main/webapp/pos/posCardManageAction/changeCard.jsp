<%@ include file="/pos/head.jspf" %>
<h1>Change card</h1>
<p>Person: ${tempPosCardManage.personPin} ${tempPosCardManage.personName} ${tempPosCardManage.personLastName}</p>
<p>Department: ${tempPosCardManage.deptName}</p>
<p>Card number: ${tempPosCardManage.cardNo}</p>
<p>System card number: ${tempPosCardManage.sysCardNo}</p>
<p>Status: ${tempPosCardManage.cardStatus}</p>
<p>Balance: ${tempPosCardManage.blance}</p>
</body></html>
