package com.galrotor.manager.utils.datamodel.impl;

import com.galrotor.manager.utils.datamodel.Auditable;

import java.io.Serializable;
import java.util.Date;

/**
 * Creation and last update stamps of a persistent entity (the user ids may be unknown).
 */
public class AuditableImpl implements Auditable, Serializable {

	private static final long serialVersionUID = 1L;

	private Date createDate;
	private Long createBy;
	private Date updateDate;
	private Long updateBy;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getCreateBy() {
		return createBy;
	}

	public void setCreateBy(Long createBy) {
		this.createBy = createBy;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Long getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(Long updateBy) {
		this.updateBy = updateBy;
	}
}
