/*
 * Serializable bean for one logged operation: when it happened, which module and object it
 * touched, a flag, free-text content and the operator's name. The convenience constructor fills
 * all of these in one call and takes the operator name from the given user. The no-argument
 * constructor leaves every field null, to be filled through the setters.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.util.Date;
import com.zk.auth.entity.AuthUser;

/**
 * PosLogRecord entity: operation log line.
 */
public class PosLogRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private Date operateTime;// 操作时间
	private String objectId;// 模块编号 PosConstUtil.POS_MODEL_ID
	private String objectName;
	private String flag;// 0 新增, 1 修改, 2 删除
	private String content;
	private String operatorName;// 操作人

	public PosLogRecord() {
	}

	/**
	 * Sets every field except id, and keeps only the user's username, not the user object itself.
	 */
	public PosLogRecord(Date operateTime, String objectId, String objectName, String flag, String content,
			AuthUser user) {
		this.operateTime = operateTime;
		this.objectId = objectId;
		this.objectName = objectName;
		this.flag = flag;
		this.content = content;
		// A null user leaves operatorName null instead of throwing, so the record can still be
		// built when no user is known.
		if (user != null) {
			this.operatorName = user.getUsername();
		}
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
}
