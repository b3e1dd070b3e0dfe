/*
 * Holds one consumption terminal's identity, network details and consumption settings, plus its
 * links to an area, a dining hall and six child record sets, as a serializable bean with plain
 * getters and setters. The child sets start out as empty HashSet instances, so a new device can be
 * iterated or added to without a null check. Equality and hashing ignore identity data such as
 * serial number, alias, address and online state. They compare only the id and the consumption
 * settings. Any field added to hashCode must also be compared in equals, or two equal devices
 * could hash differently.
 */
package com.zk.pos.entity;

import com.zk.base.entity.BaseArea;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * PosDevice entity.
 */
public class PosDevice implements Serializable {

	// Fields

	private static final long serialVersionUID = 1L;
	/**
	 * Primary key, used in both equals and hashCode together with the settings fields, so two rows
	 * with the same id but different settings are not equal.
	 */
	private Integer id;// 主键
	private Integer useType;// 消费方式
	private String devAlias;// 设备别名
	/**
	 * Not used by equals or hashCode: devices that differ only in serial number, alias, address,
	 * port, firmware, push version or online state still compare equal when their id and settings
	 * match.
	 */
	private String sn;// 序列号(系统设备编号)
	private String fwVersion;// 固件版本
	private String pushVersion;// push版本
	private String ipAddress;// 服务器IP
	private Integer ipPort;// 端口号
	private String deviceName;// 设备类型字符串
	/**
	 * The area and dining hall references are never read by equals or hashCode, so comparing two
	 * devices never touches these related objects.
	 */
	private BaseArea baseArea;// 外键--区域ID
	private Date lastActivityTime;// 设备时间
	private Boolean isRecordComplete;// 是否撤消数据记录
	private Integer beParsedFilesCount;// 待处理数据文件数量
	private Integer beParsedCmdCount;// 待处理命令数量
	/**
	 * This is a boxed Boolean, so it can hold null as well as true or false, and using a null
	 * value directly in an if condition throws NullPointerException.
	 */
	private Boolean state;// 状态，在线/离线
	private Boolean isAccounting ;// 是否启用记账
	
	/**
	 * checkWhiteList is compared in equals but not mixed into hashCode, so devices that differ
	 * only here hash the same and are told apart only by equals.
	 */
	private Boolean checkWhiteList;// 是否检查消费人员白名单
	private Boolean checkOperate;// 是否检查操作员权限
	private Boolean isAdd;//是否启用分时补助
	private Boolean isClear;//是否清除连续消费次数
	private Boolean isPressOk;//是分时补助是否按OK确定款项
	
	private Integer consumeMode;// 计次消费方式，
	private Integer cashType;// 消费方式设置
	private Integer favorable;// 最小扣款次数
	/**
	 * maxAmount, fixAmount and timePrice are compared with Double.equals, which compares bit
	 * patterns: 0.0 and -0.0 differ, and a value computed as 0.1 + 0.2 does not equal one set as
	 * 0.3.
	 */
	private Double  maxAmount;// 最小扣款金额

	/*快速消费参数*/
	private Double  fixAmount;// 固定金额(元)
	private Integer cashMode;// 扣款方式
	private Double  timePrice;//计时单价
	
	/*长按消费*/
	private Integer longTime;//长按时间(秒)
	
	/*印章id*/
	private Integer stampId;
	private Integer allowStampId;
	private Integer fullStampId;
	
	//关系放射
	private PosDiningHall posDiningHall;//食堂名称
	
	/**
	 * The getters return these live sets as they are, so adding to a returned set changes this
	 * device directly, and the setters store the caller's set object itself.
	 */
	private Set<PosHandConsume> posHandConsumeSet = new HashSet<PosHandConsume>();//手动消费放射
	
	private Set<PosSplitTime> posSplitTimeSet = new HashSet<PosSplitTime>();// 一个设备对应多个PosSplitTime表，区分消费餐别
	
	private Set<PosCardKind> posCardKindSet = new HashSet<PosCardKind>();// 一个设备对应多个卡种
	
	private Set<PosKeyValue> posKeyValueSet = new HashSet<PosKeyValue>();// 设备参数设置相关表
	
	private Set<PosStoreDetail> posStoreDetailSet = new HashSet<PosStoreDetail>();//储值机操作记录表
	
	private Set<PosMeal> posMealSet = new HashSet<PosMeal>();
	

	/**
	 * Combines fourteen fields in a fixed order, each step multiplying the running value by 31 and
	 * adding the field's hash, or 0 for null, with int overflow wrapping. Example: if every hashed
	 * field is null except id = 5, the value is 31^6 after the six fields before id, becomes 31^7
	 * + 5 at id, and is then multiplied by 31 seven more times.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash depends on mutable fields, so changing any of them while the device sits in a
		// HashSet or is a HashMap key leaves it in the wrong bucket, and later lookups or removals
		// miss it.
		int result = 1;
		result = prime * result
				+ ((cashMode == null) ? 0 : cashMode.hashCode());
		result = prime * result
				+ ((cashType == null) ? 0 : cashType.hashCode());
		result = prime * result
				+ ((checkOperate == null) ? 0 : checkOperate.hashCode());
		result = prime * result
				+ ((consumeMode == null) ? 0 : consumeMode.hashCode());
		result = prime * result
				+ ((favorable == null) ? 0 : favorable.hashCode());
		result = prime * result
				+ ((fixAmount == null) ? 0 : fixAmount.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((isAccounting == null) ? 0 : isAccounting.hashCode());
		result = prime * result + ((isAdd == null) ? 0 : isAdd.hashCode());
		result = prime * result + ((isClear == null) ? 0 : isClear.hashCode());
		result = prime * result
				+ ((longTime == null) ? 0 : longTime.hashCode());
		result = prime * result
				+ ((maxAmount == null) ? 0 : maxAmount.hashCode());
		result = prime * result
				+ ((timePrice == null) ? 0 : timePrice.hashCode());

		result = prime * result
				+ ((useType == null) ? 0 : useType.hashCode());
		return result;
	}

	/**
	 * Two field values count as matching when both are null or the first one's equals accepts the
	 * second, and the method returns false at the first mismatch. The getClass test means an
	 * instance of any subclass never equals a plain PosDevice, even with identical fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PosDevice other = (PosDevice) obj;
		if (cashMode == null) {
			if (other.cashMode != null)
				return false;
		} else if (!cashMode.equals(other.cashMode))
			return false;
		if (cashType == null) {
			if (other.cashType != null)
				return false;
		} else if (!cashType.equals(other.cashType))
			return false;
		if (checkOperate == null) {
			if (other.checkOperate != null)
				return false;
		} else if (!checkOperate.equals(other.checkOperate))
			return false;
		if (checkWhiteList == null) {
			if (other.checkWhiteList != null)
				return false;
		} else if (!checkWhiteList.equals(other.checkWhiteList))
			return false;
		if (consumeMode == null) {
			if (other.consumeMode != null)
				return false;
		} else if (!consumeMode.equals(other.consumeMode))
			return false;
		if (favorable == null) {
			if (other.favorable != null)
				return false;
		} else if (!favorable.equals(other.favorable))
			return false;
		if (fixAmount == null) {
			if (other.fixAmount != null)
				return false;
		} else if (!fixAmount.equals(other.fixAmount))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (isAccounting == null) {
			if (other.isAccounting != null)
				return false;
		} else if (!isAccounting.equals(other.isAccounting))
			return false;
		if (isAdd == null) {
			if (other.isAdd != null)
				return false;
		} else if (!isAdd.equals(other.isAdd))
			return false;
		if (isClear == null) {
			if (other.isClear != null)
				return false;
		} else if (!isClear.equals(other.isClear))
			return false;
		if (longTime == null) {
			if (other.longTime != null)
				return false;
		} else if (!longTime.equals(other.longTime))
			return false;
		if (maxAmount == null) {
			if (other.maxAmount != null)
				return false;
		} else if (!maxAmount.equals(other.maxAmount))
			return false;
		if (timePrice == null) {
			if (other.timePrice != null)
				return false;
		} else if (!timePrice.equals(other.timePrice))
			return false;
		if (useType == null) {
			if (other.useType != null)
				return false;
		} else if (!useType.equals(other.useType))
			return false;
		
		// isPressOk, like checkWhiteList, takes part only in equals and not in hashCode.
		if (isPressOk == null) {
			if (other.isPressOk != null)
				return false;
		} else if (!isPressOk.equals(other.isPressOk))
			return false;
		// Reached only when all sixteen compared fields match; two nulls count as a match.
		return true;
	}

	public Integer getAllowStampId() {
		return allowStampId;
	}

	public void setAllowStampId(Integer allowStampId) {
		this.allowStampId = allowStampId;
	}

	public Integer getFullStampId() {
		return fullStampId;
	}

	public void setFullStampId(Integer fullStampId) {
		this.fullStampId = fullStampId;
	}

	public String getPushVersion() {
		return pushVersion;
	}

	public void setPushVersion(String pushVersion) {
		this.pushVersion = pushVersion;
	}

	// Property accessors
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDevAlias() {
		return devAlias;
	}

	public void setDevAlias(String devAlias) {
		this.devAlias = devAlias;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Integer getIpPort() {
		return ipPort;
	}

	public void setIpPort(Integer ipPort) {
		this.ipPort = ipPort;
	}

	public BaseArea getBaseArea() {
		return baseArea;
	}

	public void setBaseArea(BaseArea baseArea) {
		this.baseArea = baseArea;
	}

	public Date getLastActivityTime() {
		return lastActivityTime;
	}

	public void setLastActivityTime(Date lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	/**
	 * Because the Boolean getter uses the getIs prefix, JavaBeans introspection names the property
	 * isRecordComplete rather than recordComplete; the same applies to isAdd, isClear, isPressOk
	 * and isAccounting.
	 */
	public Boolean getIsRecordComplete() {
		return isRecordComplete;
	}

	public void setIsRecordComplete(Boolean isRecordComplete) {
		this.isRecordComplete = isRecordComplete;
	}

	public Integer getBeParsedFilesCount() {
		return beParsedFilesCount;
	}

	public void setBeParsedFilesCount(Integer beParsedFilesCount) {
		this.beParsedFilesCount = beParsedFilesCount;
	}

	public Integer getBeParsedCmdCount() {
		return beParsedCmdCount;
	}

	public void setBeParsedCmdCount(Integer beParsedCmdCount) {
		this.beParsedCmdCount = beParsedCmdCount;
	}

	public Boolean getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(Boolean isAdd) {
		this.isAdd = isAdd;
	}

	public Boolean getCheckWhiteList() {
		return checkWhiteList;
	}

	public void setCheckWhiteList(Boolean checkWhiteList) {
		this.checkWhiteList = checkWhiteList;
	}

	public Boolean getIsClear() {
		return isClear;
	}

	public void setIsClear(Boolean isClear) {
		this.isClear = isClear;
	}

	public Boolean getIsPressOk() {
		return isPressOk;
	}

	public void setIsPressOk(Boolean isPressOk) {
		this.isPressOk = isPressOk;
	}

	public Boolean getCheckOperate() {
		return checkOperate;
	}

	public void setCheckOperate(Boolean checkOperate) {
		this.checkOperate = checkOperate;
	}

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}


	public Integer getUseType() {
		return useType;
	}

	public void setUseType(Integer useType) {
		this.useType = useType;
	}

	public Integer getCashType() {
		return cashType;
	}

	public void setCashType(Integer cashType) {
		this.cashType = cashType;
	}

	public Integer getFavorable() {
		return favorable;
	}

	public void setFavorable(Integer favorable) {
		this.favorable = favorable;
	}

	public Double getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(Double maxAmount) {
		this.maxAmount = maxAmount;
	}

	public Integer getCashMode() {
		return cashMode;
	}

	public void setCashMode(Integer cashMode) {
		this.cashMode = cashMode;
	}

	/**
	 * Non-null unless a caller passed null to the setter, since the field starts as an empty set.
	 */
	public Set<PosHandConsume> getPosHandConsumeSet() {
		return posHandConsumeSet;
	}

	public void setPosHandConsumeSet(Set<PosHandConsume> posHandConsumeSet) {
		this.posHandConsumeSet = posHandConsumeSet;
	}

	public Set<PosSplitTime> getPosSplitTimeSet() {
		return posSplitTimeSet;
	}

	public void setPosSplitTimeSet(Set<PosSplitTime> posSplitTimeSet) {
		this.posSplitTimeSet = posSplitTimeSet;
	}

	public Set<PosCardKind> getPosCardKindSet() {
		return posCardKindSet;
	}

	public void setPosCardKindSet(Set<PosCardKind> posCardKindSet) {
		this.posCardKindSet = posCardKindSet;
	}

	public Set<PosKeyValue> getPosKeyValueSet() {
		return posKeyValueSet;
	}

	public void setPosKeyValueSet(Set<PosKeyValue> posKeyValueSet) {
		this.posKeyValueSet = posKeyValueSet;
	}

	public PosDiningHall getPosDiningHall() {
		return posDiningHall;
	}

	public void setPosDiningHall(PosDiningHall posDiningHall) {
		this.posDiningHall = posDiningHall;
	}

	public Boolean getIsAccounting() {
		return isAccounting;
	}

	public void setIsAccounting(Boolean isAccounting) {
		this.isAccounting = isAccounting;
	}

	public Integer getConsumeMode() {
		return consumeMode;
	}

	public void setConsumeMode(Integer consumeMode) {
		this.consumeMode = consumeMode;
	}

	public Integer getLongTime() {
		return longTime;
	}

	public void setLongTime(Integer longTime) {
		this.longTime = longTime;
	}

	public Set<PosStoreDetail> getPosStoreDetailSet() {
		return posStoreDetailSet;
	}

	public void setPosStoreDetailSet(Set<PosStoreDetail> posStoreDetailSet) {
		this.posStoreDetailSet = posStoreDetailSet;
	}

	public Double getFixAmount() {
		return fixAmount;
	}

	public void setFixAmount(Double fixAmount) {
		this.fixAmount = fixAmount;
	}

	public Double getTimePrice() {
		return timePrice;
	}

	public void setTimePrice(Double timePrice) {
		this.timePrice = timePrice;
	}

	public Set<PosMeal> getPosMealSet() {
		return posMealSet;
	}

	/**
	 * Replacing the set drops this device's reference to the previous set, so code still holding
	 * the old set no longer sees changes made through this device.
	 */
	public void setPosMealSet(Set<PosMeal> posMealSet) {
		this.posMealSet = posMealSet;
	}

	public Integer getStampId() {
		return stampId;
	}

	public void setStampId(Integer stampId) {
		this.stampId = stampId;
	}
}
