/*
 * Holds one instance, created when the class loads and returned by getInstance; replaceVariables
 * hands back the value it receives.
 */
package com.galrotor.management.config;

/**
 * @exclude
 */
public class VariableManager
{
	private static final VariableManager theInstance;
	static 
	{
		theInstance = new VariableManager();
	}
	
	public static VariableManager getInstance()
	{
	    return theInstance;
	}
	
	public String replaceVariables(String value, String configurationName)
	{
		return value;
	}
}
