package com.galrotor.management.common.objectsecurity.objectmodel;

import java.io.Serializable;

/**
 * A simple assignment class, linking a dataobject to a principal
 * 
 *
 */
public class Assignment implements Serializable{
	/**
	 * Keep this value when adding compatible fields, so instances serialized before the change can
	 * still be read.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every id defaults to 0 until it is set, so an unset assignment can't be told apart from one
	 * whose ids are really 0.
	 */
	private long namespaceId = 0;
	private long dataObjectId = 0;
	private long principalId = 0;
	
	/* principalType = integer. 1=user, 2=group, 3=role, see PrincipalType */
	private int principalType = 0;
	
	public long getNamespaceId() {
		return namespaceId;
	}

	public void setNamespaceId(long namespaceId) {
		this.namespaceId = namespaceId;
	}
	
	public long getDataObjectId() {
		return dataObjectId;
	}

	public void setDataObjectId(long dataObjectId) {
		this.dataObjectId = dataObjectId;
	}

	
	public long getPrincipalId() {
		return principalId;
	}

	/**
	 * The value may be a user, group or role id, as chosen by principalType.
	 */
	public void setPrincipalId(long principalId) {
		this.principalId = principalId;
	}

	/**
	 * Returns 0 when no type has been set, which matches none of the PrincipalType constants.
	 */
	public int getPrincipalType() {
		return principalType;
	}

	public void setPrincipalType(int principalType) {
		this.principalType = principalType;
	}
	
	/**
	 * Constants to represent the allowable principal types
	 */
	public class PrincipalType {
        /** principal type indicating user is being referenced by principal ID */
        public static final int USER = 1;                                             
        
        
        /** principal type indicating group is being referenced by principal ID */ 
	    public static final int GROUP = 2;
        
	    /** principal type indicating role is being referenced by principal ID */
	    public static final int ROLE = 3;
	}

}
