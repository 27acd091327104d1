/*
 * Policy entity whose ID is the base entity ID, adding partition ID, policy level and a
 * system-defined flag as plain longs that default to 0.
 */
package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.Policy;

public class PolicyImpl extends AuditedEntityImpl implements Policy
{
	private long partitionID;
	private long policyLevel;
	private long systemDefined;

  	public long getPolicyID() {
    	return getID();
  	}

  	public void setPolicyID(long policyID) {
    	setID(policyID);
  	}

	public long getPartitionID() {
		return this.partitionID;
   	}

   	public void setPartitionID(long partitionID) {
   		this.partitionID = partitionID;
	}

	public long getPolicyLevel() {
	    return this.policyLevel;
	}

	/**
	 * Stores any long as given; the interface's level constants are 0 for global and 1 for local.
	 */
	public void setPolicyLevel(long level) {
	    this.policyLevel = level;
	}

	/**
	 * Returns 0 until set, which matches USER_DEFINED.
	 */
	public long getSystemDefined() {
	  return this.systemDefined;
	}

	public void setSystemDefined(long def) {
	  this.systemDefined = def;
	}
	
}
