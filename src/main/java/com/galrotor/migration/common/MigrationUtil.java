package com.galrotor.migration.common;

/**
 * This is the implementation for the Utility of the migrational tool across multiple DB&OS 
 */
public class MigrationUtil 
{     	
	private static MigLogger logger = null;

	static
	{
    	try
    	{
    		logger = (MigLogger)MigLogger.getLogger(MigrationUtil.class);
    	}
    	catch(Exception e)
    	{
    		// If getLogger throws, logger is still null here, so this line raises a
    		// NullPointerException and the class fails to initialise.
    		logger.error(e, e);
    	}
	}
	
	/**
	 * Retrieves the boolean value of the system property.
	 * @param propName Name Of the System Property as String
	 * @return Value of the property else defaulted to false
	 */
	public static boolean getSystemPropertyAsBool(String propName)
	{
		boolean status = false;
		
		String property = System.getProperty(propName);
		
		if(property != null && !property.equals(""))
		{
			// Matching ignores case, and any value other than yes, true or one, such as "1" or
			// "on", gives false without an error being logged.
			status = property.equalsIgnoreCase("YES")	|| property
					.equalsIgnoreCase("TRUE") || property
					.equalsIgnoreCase("ONE");
		}
		else
		{
			logger.error("Property " + propName + " value not set. Defaulting to false value.");
		}
		
		return status;
	}
    
	/**
	 * Retrieves the String value of the system property.
	 * @param propName Name Of the System Property as String
	 * @return Value of the property
	 */
    public static String getSystemPropertyAsString(String propName)
    {
		return System.getProperty(propName);
    }
}
