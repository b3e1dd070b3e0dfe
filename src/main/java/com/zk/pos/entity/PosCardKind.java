/*
 * Describes a cardholder category. It holds a discount, daily, per-meal and per-transaction
 * spending caps, a minimum deduction, a card validity period, the meals and devices it applies to,
 * and audit data. Most methods are plain accessors. getPosMealName and getPosDeviceSn instead
 * rebuild their text from posMealSet and posDeviceSet on every call, write it into the backing
 * field and then return it. Both sets start as empty HashSets, so those two getters work on a
 * freshly built object.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * @ClassName: PosCardKind
 * @Description: 持卡人类别实体类
 */
public class PosCardKind implements Serializable
{	
	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer code; // 代码
	private String name; // 名称
	private Integer discount; // 折扣
	private PosBatchTime posBatchTime;
	private Double dateMaxMoney; // 日最高金额
	private Integer dateMaxCount; // 日最高次数
	private Double perMaxMoney; // 单次最高金额
	
	private Double mealMaxMoney; // 餐最高金额
	private Integer mealMaxCount; // 餐最高次数
	private Double lessMoney;					// 扣款最低金额
	private Double maxMoney;				// 持卡人类别最高上限金额
	/**
	 * If setPosMealSet replaces this with null, getPosMealName throws NullPointerException when it
	 * iterates.
	 */
	private Set<PosMeal> posMealSet = new HashSet<PosMeal>(); // 餐
	/**
	 * A cache that getPosMealName overwrites. A value stored through setPosMealName is never
	 * returned by the getter, which always rebuilds from posMealSet.
	 */
	private String posMealName;
	private Integer useDate; // 卡有效期
	/**
	 * Returned and replaced as the live set, so adding to what getPosDeviceSet returns changes
	 * this category directly.
	 */
	private Set<PosDevice> posDeviceSet = new HashSet<PosDevice>(); // 持卡人类别所属的设备
	/**
	 * Although the name suggests serial numbers, getPosDeviceSn fills this from each device's
	 * alias. As with posMealName, a value set directly is overwritten on the next get.
	 */
	private String posDeviceSn; // 持卡人类别所属的设备名
	private String createOperator; // 创建者
	private String changeOperator; // 修改者
	private String deleteOperator; // 删除者
	private Date createTime; // 创建时间
	private Date changeTime; // 修改时间
	private Date deleteTime; // 删除时间
	private Integer status; // 状态
	private Integer useFingerprint; // 是否使用指纹机
	private String remark; // 备注
	
	public Integer getId()
	{
		return id;
	}
	
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public Integer getCode()
	{
		return code;
	}
	
	public void setCode(Integer code)
	{
		this.code = code;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public Integer getDiscount()
	{
		return discount;
	}
	
	public void setDiscount(Integer discount)
	{
		this.discount = discount;
	}
	
	public Integer getDateMaxCount()
	{
		return dateMaxCount;
	}
	
	public void setDateMaxCount(Integer dateMaxCount)
	{
		this.dateMaxCount = dateMaxCount;
	}
	
	public Double getDateMaxMoney()
	{
		return dateMaxMoney;
	}
	
	public void setDateMaxMoney(Double dateMaxMoney)
	{
		this.dateMaxMoney = dateMaxMoney;
	}
	
	
	public Double getPerMaxMoney()
	{
		return perMaxMoney;
	}
	
	public void setPerMaxMoney(Double perMaxMoney)
	{
		this.perMaxMoney = perMaxMoney;
	}
	
	
	public Double getMealMaxMoney()
	{
		return mealMaxMoney;
	}
	
	public void setMealMaxMoney(Double mealMaxMoney)
	{
		this.mealMaxMoney = mealMaxMoney;
	}
	
	public Double getLessMoney()
	{
		return lessMoney;
	}
	
	public void setLessMoney(Double lessMoney)
	{
		this.lessMoney = lessMoney;
	}
	
	public Double getMaxMoney()
	{
		return maxMoney;
	}
	
	public void setMaxMoney(Double maxMoney)
	{
		this.maxMoney = maxMoney;
	}
	
	public Integer getMealMaxCount()
	{
		return mealMaxCount;
	}
	
	public void setMealMaxCount(Integer mealMaxCount)
	{
		this.mealMaxCount = mealMaxCount;
	}
	
	public Integer getUseDate()
	{
		return useDate;
	}
	
	public void setUseDate(Integer useDate)
	{
		this.useDate = useDate;
	}
	
	public PosBatchTime getPosBatchTime()
	{
		return posBatchTime;
	}
	
	public void setPosBatchTime(PosBatchTime posBatchTime)
	{
		this.posBatchTime = posBatchTime;
	}
	
	public Set<PosDevice> getPosDeviceSet()
	{
		return posDeviceSet;
	}
	
	public Set<PosMeal> getPosMealSet()
	{
		return posMealSet;
	}
	
	public void setPosMealSet(Set<PosMeal> posMealSet)
	{
		this.posMealSet = posMealSet;
	}
	
	public String getPosMealName()
	{
		// Joins meal names with commas in the set's iteration order, which is unspecified for a
		// HashSet. Meals named A and B give "A,B" or "B,A", and a null name appears as the text
		// null.
		StringBuilder sb = new StringBuilder();
		for (PosMeal posMeal : posMealSet) {
			sb.append(posMeal.getName()+",");
		}
		// Strips the trailing comma. An empty set leaves the builder empty, and the check prevents
		// deleting from it, so the result is "".
		if(sb.length()>=1)
			sb.deleteCharAt(sb.length()-1);
		posMealName = sb.toString();
		return posMealName;
	}
	
	public void setPosMealName(String posMealName)
	{
		this.posMealName = posMealName;
	}
	
	public void setPosDeviceSet(Set<PosDevice> posDeviceSet)
	{
		this.posDeviceSet = posDeviceSet;
	}
	
	public String getPosDeviceSn()
	{
		StringBuilder sb = new StringBuilder();
		// Same join as getPosMealName, built from device aliases. Two devices aliased X and Y give
		// "X,Y" in set order, and an empty set gives "".
		for(PosDevice device : posDeviceSet) {
			sb.append(device.getDevAlias()+",");
		}
		if(sb.length()>=1)
			sb.deleteCharAt(sb.length()-1);
		posDeviceSn = sb.toString();
		return this.posDeviceSn;
	}
	
	public void setPosDeviceSn(String posDeviceSn)
	{
		this.posDeviceSn = posDeviceSn;
	}
	
	public String getCreateOperator()
	{
		return createOperator;
	}
	
	public void setCreateOperator(String createOperator)
	{
		this.createOperator = createOperator;
	}
	
	public String getChangeOperator()
	{
		return changeOperator;
	}
	
	public void setChangeOperator(String changeOperator)
	{
		this.changeOperator = changeOperator;
	}
	
	public String getDeleteOperator()
	{
		return deleteOperator;
	}
	
	public void setDeleteOperator(String deleteOperator)
	{
		this.deleteOperator = deleteOperator;
	}
	
	public Date getCreateTime()
	{
		return createTime;
	}
	
	public void setCreateTime(Date createTime)
	{
		this.createTime = createTime;
	}
	
	public Date getChangeTime()
	{
		return changeTime;
	}
	
	public void setChangeTime(Date changeTime)
	{
		this.changeTime = changeTime;
	}
	
	public Date getDeleteTime()
	{
		return deleteTime;
	}
	
	public void setDeleteTime(Date deleteTime)
	{
		this.deleteTime = deleteTime;
	}
	
	public Integer getStatus()
	{
		return status;
	}
	
	public void setStatus(Integer status)
	{
		this.status = status;
	}
	
	public Integer getUseFingerprint()
	{
		return useFingerprint;
	}
	
	public void setUseFingerprint(Integer useFingerprint)
	{
		this.useFingerprint = useFingerprint;
	}
	
	public String getRemark()
	{
		return remark;
	}
	
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	
}
