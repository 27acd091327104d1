package com.galrotor.spss.server.adapter.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class that hold the data of the SPSS Users in the Application
 */
@XmlRootElement(name = "spssuser")
public class SPSSUser { 
	/*the ID of the user in the Affinium User Table*/
	long asmUserId;
	/*the name that users log in with*/
	String spssUserName;
	/**
	 * Default Constructor 
	 */
	public SPSSUser()
	{
		 
	}
	/**
	 * Constructor
	 * @param amsUserId the ID of the user in the Affinium User Table
	 * @param spssUserName the user name that the user would log in with
	 */
	public SPSSUser (long amsUserId, String spssUserName)
	{ 
		asmUserId = amsUserId;
		this.spssUserName = spssUserName;
	}
	/**
	 * @return the asmUserId
	 */
	public long getAsmUserId() {
		return asmUserId;
	}
	/**
	 * @return the spssUserName
	 */
	public String getSpssUserName() {
		return spssUserName;
	}
	/**
	 * @param asmUserId the asmUserId to set
	 */
	public void setAsmUserId(long asmUserId) {
		this.asmUserId = asmUserId; 
	} 
	/**
	 * @param spssUserName the spssUserName to set
	 */
	public void setSpssUserName(String spssUserName) {
		this.spssUserName = spssUserName;
	}
	/**
	 * Returns a string representation of this class
	 */
	@Override
	public String toString ()
	{
		return asmUserId + ", " + spssUserName;
	}
}
