package com.galrotor.migration.common;

import java.util.Vector;

/** global container to store and manage errors and warnings for the Upgrade program  */
public class ErrorContainer
{
	static MigLogger logger = (MigLogger) MigLogger.getLogger(ErrorContainer.class);

	/** global container **/
	protected static ErrorContainer globalContainer = null;
	
	/** storage */
	protected Vector<ErrorItem> errors = new Vector<ErrorItem>();
	
	/** flag indicating if we have any warnings/errors  */
	protected boolean containsErrors = false;
	/**
	 * Fatal errors are tracked apart from ordinary errors because acceptErrors clears only
	 * containsErrors.
	 */
	protected boolean containsFatals = false;

	// constants for errors
	protected static final int ERRORTYPE_WARN = 1;
	protected static final int ERRORTYPE_USERABORT = 2;
	protected static final int ERRORTYPE_ERROR = 3;
	protected static final int ERRORTYPE_FATAL = 4;
	
	protected ErrorContainer()
	{}
	
	/** get container for errors */
	public static ErrorContainer getErrorContainer() 
	{
		// The container is created lazily on first request, and the same instance is returned from
		// then on.
		if (globalContainer == null) {
			globalContainer = new ErrorContainer();
		}
		return globalContainer;
	}
	
	/** add and item to the container */
	protected void addContainerItem(int errorType, String description)
	{
		ErrorItem item = new ErrorItem(errorType, description);
		errors.add(item);
	}
	
	/** print all errors in container */
	public void printContainerItems()
	{
		int size = errors.size();
		for (int i=0; i<size; i++) {
			ErrorItem item = errors.get(i);
			// Output goes straight to standard output, not to the logger. The type is printed as
			// its numeric constant, from 1 (warning) to 4 (fatal).
			System.out.println("ErrorContainer: type="+item.type+", desc="+item.description);
		}
	}

	/** add a warning to container */
	public void addWarning(String description) 
	{
		// Warnings are stored but set neither flag, so containsAnyError stays false after warnings
		// only.
		addContainerItem(ERRORTYPE_WARN, description);
		// leave containsFatals set to false
	}

	/** call when user aborts */
	public void addUserAbort()
	{
		addContainerItem(ERRORTYPE_USERABORT, "user abort");
		// set boolean for abort/error
		containsErrors = true;
	}
	
	/** add an error to container */
	public void addError(String description) 
	{
		addContainerItem(ERRORTYPE_ERROR, description);
		// set boolean for abort/error
		containsErrors = true;
	}
	
	/** add an fatal to container */
	public void addFatalError(String description) 
	{
		// This sets only containsFatals, so containsAnyError still reports true through its second
		// operand.
		addContainerItem(ERRORTYPE_FATAL, description);
		// set boolean for abort/error
		containsFatals = true;
	}
	
	/** clear error flag and ignore any container items */
	public void acceptErrors()
	{
		// set boolean for abort/error
		containsErrors = false;		
	}

	/** check if fatal errors have occurred */
	public boolean containsFatalErrors()
	{
		return containsFatals;
	}
	
	/** check if errors have occurred */
	public boolean containsAnyError()
	{
		// True if there is any error, user abort or fatal error that has not been cleared by
		// acceptErrors.
		return containsErrors || containsFatals;
	}

    /** allows the client to throw abort exception if abort flag has been set */
    public void checkAbortStatus(boolean isAborted) throws AbortException
    {
        // terminate subtask w/abort if flag set
        if (isAborted)
            throw new AbortException();
    }
	
	/** internal - contains one item corresponding to a recorded error of some kind */
	protected class ErrorItem 
	{
		/** type of error */
		public int type;
		/** error description */
		public String description;
		
		/** construct error description item */
		public ErrorItem(int type, String description)
		{
			this.type=type;
			this.description=description;
		}
	}
}
