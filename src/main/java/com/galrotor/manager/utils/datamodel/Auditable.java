package com.galrotor.manager.utils.datamodel;

import java.util.Date;

/**
 * Auditable interface for object audit, add date create and update field.
 * 
 * interface that a class can implement to provide auditing (i.e. createDate,updateDate,updateBy,CreateBy).
 * 
 */
public interface Auditable {
	/**
	 * The create and update user fields are Long ids, not names; every field may be null until it
	 * is set.
	 */
	public Date getCreateDate();
	public void setCreateDate(Date createDate);
	public Long getCreateBy();
	public void setCreateBy(Long createBy);
	public Date getUpdateDate();
	public void setUpdateDate(Date updateData);
	public Long getUpdateBy();
	public void setUpdateBy(Long updateBy);
	
}
