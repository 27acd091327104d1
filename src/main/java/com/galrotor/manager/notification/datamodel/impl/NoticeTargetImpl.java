/*
 * Pairs an access-class code with an id to say who a notice is aimed at. The code can be set
 * either as a raw int or through TargetAccessClassEnum. Equality and hashing use both fields, so a
 * Set of targets drops exact duplicates.
 */
package com.galrotor.manager.notification.datamodel.impl;

import com.galrotor.manager.notification.datamodel.NoticeTarget;

public class  NoticeTargetImpl  implements NoticeTarget {

	private int targetAccessClass;
	private long targetAccessClassId;
	
	public TargetAccessClassEnum getTargetAccessClassEnum() {
		return(TargetAccessClassEnum.getById(getTargetAccessClass()));
	}


 
	/**
	 * A null enum leaves the current code unchanged rather than clearing it.
	 */
	public void setTargetAccessClassEnum(TargetAccessClassEnum targetAccessClass) {
		if(targetAccessClass != null)
			setTargetAccessClass(targetAccessClass.getId());
	}


 
	public int getTargetAccessClass() {
		return targetAccessClass;
	}


 
	public void setTargetAccessClass(int targetAccessClass) {
		this.targetAccessClass = targetAccessClass;
	}


 
	public long getTargetAccessClassId() {
		return targetAccessClassId;
	}


 
	public void setTargetAccessClassId(long targetAccessClassId) {
		this.targetAccessClassId = targetAccessClassId;
	}


	/**
	 * Folds the 64-bit id into an int by XOR-ing its high and low halves before mixing it with the
	 * class code.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + targetAccessClass;
		result = prime * result
				+ (int) (targetAccessClassId ^ (targetAccessClassId >>> 32));
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses the exact runtime class, so a subclass instance never equals a NoticeTargetImpl
		// even with the same fields.
		if (getClass() != obj.getClass())
			return false;
		NoticeTargetImpl other = (NoticeTargetImpl) obj;
		if (targetAccessClass != other.targetAccessClass)
			return false;
		if (targetAccessClassId != other.targetAccessClassId)
			return false;
		return true;
	}


  

}
