/*
 * Declares get/set pairs for an attribute definition: a primitive long id, a name, an int dataType
 * code, and create and update dates.
 */
package com.galrotor.manager.notification.datamodel;

import java.util.Date;

public interface AlertAttribute {
    public Date getCreateDate();

    public void setCreateDate(Date createDate);

    public long getId();

    public void setId(long id);

    public String getName();

    public void setName(String name);

    public int getDataType();

    public void setDataType(int dataType);

    public Date getUpdateDate();

    public void setUpdateDate(Date updateDate);
    
}
