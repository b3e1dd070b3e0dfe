<%@ include file="/pos/head.jspf" %>
<h1>Edit device</h1>
<p>Card model: ${cardModel}</p>
<form method="post" action="posDeviceAction!edit.action">
<input type="hidden" name="posDevice.id" value="${tempPosDevice.id}"/>
<input type="hidden" name="posDevice.fwVersion" value="${tempPosDevice.fwVersion}"/>
<input type="hidden" name="posDevice.ipAddress" value="${tempPosDevice.ipAddress}"/>
<input type="hidden" name="posDevice.ipPort" value="${tempPosDevice.ipPort}"/>
<input type="hidden" name="posDevice.deviceName" value="${tempPosDevice.deviceName}"/>
${empty tempPosDevice.isRecordComplete ? '' : '<input type="hidden" name="posDevice.isRecordComplete" value="' += tempPosDevice.isRecordComplete += '"/>'}
<input type="hidden" name="posDevice.beParsedFilesCount" value="${tempPosDevice.beParsedFilesCount}"/>
<input type="hidden" name="posDevice.beParsedCmdCount" value="${tempPosDevice.beParsedCmdCount}"/>
${empty tempPosDevice.state ? '' : '<input type="hidden" name="posDevice.state" value="' += tempPosDevice.state += '"/>'}
<input type="hidden" name="posDevice.stampId" value="${tempPosDevice.stampId}"/>
<input type="hidden" name="posDevice.allowStampId" value="${tempPosDevice.allowStampId}"/>
<input type="hidden" name="posDevice.fullStampId" value="${tempPosDevice.fullStampId}"/>
<input type="hidden" name="posDevice.lastActivityTime" value="${empty tempPosDevice.lastActivityTime ? '' : dateTime.format(tempPosDevice.lastActivityTime)}"/>
${empty tempPosDevice.baseArea ? '' : '<input type="hidden" name="posDevice.baseArea.id" value="' += tempPosDevice.baseArea.id += '"/>'}
<label>Serial number <input name="posDevice.sn" value="${tempPosDevice.sn}"/></label><br/>
<label>Name <input name="posDevice.devAlias" value="${tempPosDevice.devAlias}"/></label><br/>
<label>Use (0 consumer, 1 cashier, 2 subsidy: card model 1) <input name="posDevice.useType" value="${tempPosDevice.useType}"/></label><br/>
<label>Dining hall id <input name="posDevice.posDiningHall.id" value="${tempPosDevice.posDiningHall.id}"/></label><br/>
<label>Consume mode <input name="posDevice.consumeMode" value="${tempPosDevice.consumeMode}"/></label><br/>
<label>Fixed amount <input name="posDevice.fixAmount" value="${tempPosDevice.fixAmount}"/></label><br/>
<label>Time unit <input name="posDevice.longTime" value="${tempPosDevice.longTime}"/></label><br/>
<label>Price per hour <input name="posDevice.timePrice" value="${tempPosDevice.timePrice}"/></label><br/>
<label>Cash mode (1 fixed, else free) <input name="posDevice.cashMode" value="${tempPosDevice.cashMode}"/></label><br/>
<label>Cash type (1 top up, else refund) <input name="posDevice.cashType" value="${tempPosDevice.cashType}"/></label><br/>
<label>Favourable <input name="posDevice.favorable" value="${tempPosDevice.favorable}"/></label><br/>
<label>Card maximum <input name="posDevice.maxAmount" value="${tempPosDevice.maxAmount}"/></label><br/>
<label><input type="checkbox" name="posDevice.checkOperate" value="true" ${tempPosDevice.checkOperate ? 'checked' : ''}/> Check operator card</label><br/>
<label><input type="checkbox" name="posDevice.checkWhiteList" value="true" ${tempPosDevice.checkWhiteList ? 'checked' : ''}/> Whitelist</label><br/>
<label><input type="checkbox" name="posDevice.isAccounting" value="true" ${tempPosDevice.isAccounting ? 'checked' : ''}/> Accounting</label><br/>
<label><input type="checkbox" name="posDevice.isAdd" value="true" ${tempPosDevice.isAdd ? 'checked' : ''}/> Add allowance</label><br/>
<label><input type="checkbox" name="posDevice.isClear" value="true" ${tempPosDevice.isClear ? 'checked' : ''}/> Clear allowance</label><br/>
<label><input type="checkbox" name="posDevice.isPressOk" value="true" ${tempPosDevice.isPressOk ? 'checked' : ''}/> Confirm allowance with OK</label><br/>
<button>Save</button></form>
</body></html>
