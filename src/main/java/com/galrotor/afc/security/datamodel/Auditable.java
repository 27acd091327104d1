package com.galrotor.afc.security.datamodel;

import java.util.Date;

public interface Auditable {

	/**
	 * This method returns the userid who created the object.
	 * 
	 * @return long - the userid who created the object.
	 */
	long getCreateBy();

	/**
	 * This method returns the userid who updated the object.
	 * 
	 * @return long - the userid who updated the object.
	 */
	long getUpdateBy();

	/**
	 * This method returns the Date created.
	 * 
	 * @return Date - the date the object was created
	 */
	Date getCreateDate();

	/**
	 * This method returns the Date updated.
	 * 
	 * @return Date - the date the object was updated.
	 */
	Date getUpdateDate();
	
}
