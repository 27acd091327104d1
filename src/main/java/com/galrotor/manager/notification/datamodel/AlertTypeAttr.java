/*
 * Links one AlertType to one AlertAttribute, with its own long id and timestamps. Whether the
 * attribute is mandatory is held as an int, not a boolean.
 */
package com.galrotor.manager.notification.datamodel;

import java.util.Date;

public interface AlertTypeAttr {

	public long getId();

	public void setId(long id);

	public AlertType getAlertType();
	
	public void setAlertType(AlertType alertType);
	
	public AlertAttribute getAlertAttribute();
	
	public void setAlertAttribute(AlertAttribute alertAttribute);

	public int getIsMandatory();

	public void setIsMandatory(int mandatory);
	
	public Date getCreateDate();

	public void setCreateDate(Date createDate);

	public Date getUpdateDate();

	public void setUpdateDate(Date updateDate);
}
