/*
 * Partition entity whose ID is the inherited audited-entity ID, plus a system-defined flag that
 * starts as USER_DEFINED.
 */
package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.Partition;

public class PartitionImpl extends AuditedEntityImpl implements Partition
{
	private int _systemDefined = USER_DEFINED;

  	public long getPartitionID() {
    	return getID();
  	}

  	public void setPartitionID( long partitionID ) {
    	setID( partitionID );
  	}

	public int getSystemDefined()
	{
	    return _systemDefined;
	}

	/**
	 * Accepts only SYSTEM_DEFINED or USER_DEFINED; any other value throws IllegalArgumentException
	 * before the field is changed.
	 */
	public void setSystemDefined( int systemDefined )
	{
	    if ( systemDefined != SYSTEM_DEFINED && systemDefined != USER_DEFINED )
	    {
	        throw new IllegalArgumentException( "Invalid systemDefined property value: " + systemDefined );
	    }
	    _systemDefined = systemDefined;
	}
}
