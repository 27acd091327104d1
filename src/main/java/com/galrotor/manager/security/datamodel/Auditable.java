package com.galrotor.manager.security.datamodel;

import java.util.Date;

/**
 * interface that metadata subclasses need to implement for
 * audit purpose.
 *
 */
public interface Auditable {

	/**
	 * all type definitions restrict valid values to
	 * USER_DEFINED, SYSTEM_DEFINED, SYNCHED.
	 */
	public static final int USER_DEFINED = 0;
	/**
	 * SYSTEM_DEFINED and SYNCHED mark records that were not created by users; 0, 1 and 2 are the
	 * only values the type comment allows.
	 */
	public static final int SYSTEM_DEFINED = 1;
	public static final int SYNCHED = 2;

	/**
	 * 
	 * @return create date
	 */
    public Date getCreateDate();

    /**
     * 
     * @param createDate the create date
     */
    public void setCreateDate(Date createDate);
    
	/**
	 * 
	 * @return create user id
	 */
    public long getCreateBy();
    
    /**
     * 
     * @param createBy the create user id
     */
    public void setCreateBy(long createBy);
	/**
	 * 
	 * @return update date
	 */
    public Date getUpdateDate();
    /**
     * 
     * @param updateDate the update date
     */
    public void setUpdateDate(Date updateDate);

    /**
     * 
     * @return update user id
     */
    public long getUpdateBy();
    
    /**
     * 
     * @param updateBy the update user id
     */
    public void setUpdateBy(long updateBy);
}
