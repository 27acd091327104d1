/*
 * Declares a notice target's access class (All, Permission or Group), each with a fixed int id,
 * plus accessors for the class as an enum, as its int id, and for a separate long id.
 */
package com.galrotor.manager.notification.datamodel;

public interface NoticeTarget {
	public enum TargetAccessClassEnum
	{
		All(0),
		Permission(1),
		Group(2);
		
		private int id;
		
		TargetAccessClassEnum(int id)
		{
			this.id = id;
		}
		
		public int getId()
		{
			return id;
		}
		
		/**
		 * Scans values() in order; an id with no match, such as 3, returns null.
		 */
		public static TargetAccessClassEnum getById(int targetAccessClassId)
		{
			TargetAccessClassEnum result = null;
			
			for(TargetAccessClassEnum accessClass : TargetAccessClassEnum.values())
			{
				if (accessClass.getId() == targetAccessClassId)
				{
					result = accessClass;
					break;
				}
			}
			
			return result;
		}
	}
	
	public TargetAccessClassEnum getTargetAccessClassEnum();
	
	public void setTargetAccessClassEnum(TargetAccessClassEnum tacEnum);
	
	public int getTargetAccessClass();

	public long getTargetAccessClassId();

	public void setTargetAccessClass(int targetAccessClass);

	public void setTargetAccessClassId(long targetAccessClassId);
}
