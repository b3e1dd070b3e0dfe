package com.zk.pos.entity;

import java.io.Serializable;

/**
 * @ClassName: PosAllowanceCardLock
 * @Description: 记录卡的最大补助批次号
 */
public class PosAllowanceCardLock implements Serializable
{
	private static final long serialVersionUID=1L;
	
	private PosCardManage posCardManage;
	  
    private Integer id;  
    
    
    
    private Integer maxBatchNo=0;//最大批次号
    
    

	private Integer version;//版本号
    
    /** 
     * @return id 
     */  
    public Integer getId() {  
        return id;  
    }  
  
    /** 
     * @param id 要设置的 id 
     */  
    public void setId(Integer id) {  
        this.id = id;  
    }





	/**
	 * @return maxBatchNo
	 */
	public Integer getMaxBatchNo() {
		return maxBatchNo;
	}



	/**
	 * @param maxBatchNo 要设置的 maxBatchNo
	 */
	public void setMaxBatchNo(Integer maxBatchNo) {
		this.maxBatchNo = maxBatchNo;
	}



	/**
	 * @return posCardManage
	 */
	public PosCardManage getPosCardManage() {
		return posCardManage;
	}



	/**
	 * @param posCardManage 要设置的 posCardManage
	 */
	public void setPosCardManage(PosCardManage posCardManage) {
		this.posCardManage = posCardManage;
	}
	/**
	 * @return version
	 */
	public Integer getVersion() {
		return version;
	}



	/**
	 * @param version 要设置的 version
	 */
	public void setVersion(Integer version) {
		this.version = version;
	}	
    
  
}
