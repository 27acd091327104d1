/*
 * Base for Command implementations that holds two settings: whether a failure counts as an error,
 * true by default, and a shared state table that the caller supplies.
 */
package com.galrotor.migration.common;

import java.util.Hashtable;

public abstract class AbstractCommand implements Command
{
    private boolean errorOnFailFlag = true;
    private Hashtable<Object, Object> hashTable = null;
    
	 public AbstractCommand()
	 {
	 }

	@Override
	public void setErrorWhenFailed(boolean errorOnFail)
	{
		errorOnFailFlag = errorOnFail;
	}
	
	@Override
	public boolean isErrorWhenFailed()
	{
		return errorOnFailFlag;
	}
	
	/**
	 * @see com.galrotor.migration.common.Command#setSharedState(java.util.Hashtable)
	 */
	@Override
	public void setSharedState(Hashtable<Object, Object> hashTable)
	{
		// Stores the reference, not a copy, so commands given the same table see each other's
		// entries; getSharedState returns null until this is called.
		this.hashTable = hashTable;
	}

	/**
	 * @see com.galrotor.migration.common.Command#getSharedState()
	 */
	@Override
	public Hashtable<Object, Object> getSharedState()
	{
		return hashTable;
	}
}
