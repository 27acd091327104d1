package com.galrotor.management.security;

import com.ibatis.dao.client.DaoException;

/**
 * Exception thrown when DAO attempts to delete a system-defined object that it is not allowed to.
 *
 */
public class SystemDefinedDeleteException extends DaoException
{
	/**
	 * Serialization identity; changing it breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = 7L;

	public SystemDefinedDeleteException(String msg)
	{
		super(msg);
	}
}
