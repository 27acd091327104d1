package com.galrotor.manager.notification.service.client;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Utility class to parse a string returned by a ResourceBundle. The parse is
 * successful when the string contains arguments as defined in {@link MessageFormat}.
 * If an invalid argument is encountered i.e. characters are not numeric, it 
 * is ignored. 
 *
 */
class RbMessageParser {

	/**
	 * Constructor for parsing the ResourceBundle string. 
	 * 
	 * @param msg Resource Bundle string.
	 */
	public RbMessageParser(String msg) {
		// A null message is kept as the empty string, so parsing it finds no arguments.
		if(msg != null)
			this.msg = msg;
	}//end constructor
		
	/**
	 * API to get the location of next argument starting from current index.
	 */
	private void	getNextArg()
	{
		boolean found = false;
		
		// start looking from current location
		int startIndex = currentIndex;
		
		if(currentIndex < msg.length())
		{
			while(startIndex < msg.length() && !found)
			{
				
				// first get the location of start indicator
				startIndex = msg.indexOf(ARG_START_INDICATOR, startIndex);
	
				// now the corresponding end indicator.
				int endIndex  = msg.indexOf(ARG_END_INDICATOR, startIndex);
				
				// Stops at an opening brace that has no closing brace after it.
				if(startIndex >= 0 && endIndex > 0 && endIndex > startIndex)
				{
					// strip of argument number
					String argNumStr = msg.substring(startIndex + 1, endIndex);
					
					int	argumentNum = -1;
					 
					try 
					{	// try to get argument number
					
						// Non-numeric content such as "{name}" fails to parse and is skipped, and
						// the search resumes after its closing brace.
						argumentNum = Integer.parseInt(argNumStr);
						
						found = true;
						   
						// save the values
						
						currentArgumentNumber = argumentNum;
						
						currentArgumentStartLocation = startIndex;
						
						currentArgumentEndLocation = endIndex;
						
						if(logger.isTraceEnabled())
							logger.trace("argument [" + argumentNum + "] appears at [" 
								+ startIndex +  "] and ends at [" + endIndex + "]");
						
					} 
					catch (NumberFormatException e) 
					{	// ignore this argument and keep searching 
					}
				} 
				else
					break;
				
				// start looking from next index
				startIndex = endIndex + 1;
				
			}//end while
		}//end if
		
		if(!found)
		{
			currentIndex	=	msg.length();
			currentArgumentNumber 		 = -1;
			currentArgumentStartLocation = -1;
			currentArgumentEndLocation = -1;
		}
		else
		{
			// The next search starts just past this argument's closing brace.
			currentIndex = startIndex;
		}
		
	}//end getNextArg
	
	/**
	 * Advances the parser; callers loop until it returns -1 and read the locations between calls.
	 */
	public int getNextArgumentNum()
	{
		getNextArg();
		
		return(getArgumentNum());
	}
	
	public int getArgumentNum()
	{
		return(currentArgumentNumber);
	}
	
	public int getArgumentStartLocation()
	{
		return(currentArgumentStartLocation);
	}
	
	public int getArgumentEndLocation()
	{
		return(currentArgumentEndLocation);
	}
	
	private String	msg = "";
	
	private int	currentIndex = 0;
	
	private int currentArgumentNumber  		= -1;
	private int currentArgumentStartLocation = -1;
	private int currentArgumentEndLocation = -1;
	
	private final String ARG_START_INDICATOR = "{";
	private final String ARG_END_INDICATOR   = "}";

	private final Logger logger = Logger.getLogger(RbMessageParser.class);
	
	// for testing
	public static void main(String[] args) 
	{
		String msg = "SAMPLE {0} with argument numbers {2} not in sequence {1}";
		String msg1 = "SAMPLE {2} with argument numbers {4} missing {6}";
		String msg2 = "";
		String msg3 = "SAMPLE WITH NOT ARGS";
		String msg4 = null;
		
		printResults(msg);
		printResults(msg1);
		printResults(msg2);
		printResults(msg3);
		printResults(msg4);
		
		Object[] argList = {null, null};
		
		System.out.println(MessageFormat.format("Sample {0} with null {1} args", argList));
		
	}
	
	private static void printResults(String msg)
	{
		System.out.println("Parsing message : [" + msg + "]");
		
		RbMessageParser rbmp = new RbMessageParser(msg);
		 
		while(rbmp.getNextArgumentNum() != -1)
		{
			System.out.println("\t Next Argument num [" + rbmp.getArgumentNum() + 
				"], location [" + rbmp.getArgumentStartLocation() + "]");
		}
	}

}//end class
