/*
 * Bean contract for a personalizable object type, identified by an Integer id and tied to an
 * application through the Integer app field, with a name, a description and timestamps.
 */
package com.galrotor.manager.personalization.datamodel;

import java.util.Date;

public interface ObjectType
{
	public Integer getId();

	public void setId(Integer id);

	public Integer getApp();

	public void setApp(Integer app);

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	public Date getCreateDate();

	public void setCreateDate(Date createDate);

	public Date getUpdateDate();

	public void setUpdateDate(Date updateDate);
}
