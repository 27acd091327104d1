package com.galrotor.migration.framework.input;

/**
 * Reads configuration/data information from a specific location. Subclasses
 * implement different types of inputs (like databases, files of various kinds,
 * etc.)
 */
public abstract class InputAdapter 
{
	/**
	 * Set by the constructor and exposed through getName().
	 */
	protected String name = null;


	/**
	 * Constructor.
	 */
	public InputAdapter(String name) 
	{
		this.name = name;
	}

	/**
	 * @return the name of this input
	 */
	public String getName() 
	{
		return name;
	}
}
