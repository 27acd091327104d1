package com.galrotor.manager.security.datamodel;

/**
 * :: Base interface :: base interface for all meta data elements
 * 
 */
public interface Base {

	/**
	 * @return Returns the id.
	 */
	public long getId();

	/**
	 * @return Returns the idAsString.
	 */
	public String getIdAsString();
	/**
	 * @param id The id to set.
	 */
	public void setId(long id);

	/**
	 * @return Returns the name.
	 */
	public String getName();

	/**
	 * @param name The name to set.
	 */
	public void setName(String name);

	/**
	 * @return Returns the description.
	 */
	public String getDescription();

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description);

	/**
	 * @return Returns the systemDefined.
	 */
	public int getSystemDefined();

	/**
	 * @param systemDefined The systemDefined to set.
	 */
	public void setSystemDefined(int systemDefined);
}
