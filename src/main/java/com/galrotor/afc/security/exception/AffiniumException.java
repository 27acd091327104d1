package com.galrotor.afc.security.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains Custom Exception implementation
 *
 */
public class AffiniumException extends Exception {

    /** class serial id */
    private static final long serialVersionUID = 7;
    /** Error exception type*/
    public static final int ERROR   = 1;
    /** Warning exception type*/
    public static final int WARNING   = 2;
    /** Info exception type*/
    public static final int INFO   = 3;

    /** Private variable for exceptionType*/
    private int exceptionType = ERROR;

    private List<String> vErrorMessages = null;

    /**
     * Creates a new instance of <code>AffiniumException</code> with a single error message.
     * @param exceptionType integer
     * @param errorMessage String
     */
    public AffiniumException(int exceptionType, String errorMessage) {
    	if (vErrorMessages == null){
    		vErrorMessages = new ArrayList<String>();
    	}

    	vErrorMessages.add(errorMessage);

    	setExceptionType(exceptionType);
    	setVErrorMessages(vErrorMessages);

    }

    public AffiniumException(int exceptionType, List<String> vErrorMessages) {

    	setExceptionType(exceptionType);
    	setVErrorMessages(vErrorMessages);

    }
	/**
	 * @return the exceptionType
	 */
	public int getExceptionType() {
		return exceptionType;
	}
	/**
	 * @return the vErrorMessages
	 */
	public List<String> getVErrorMessages() {
		return vErrorMessages;
	}

	@Override
	public String getMessage()  {
		if (this.vErrorMessages == null || this.vErrorMessages.isEmpty()) {
			return null;
		} else {
			return this.vErrorMessages.get(0);
		}
	}
    /**
     * Method to Set exceptionType
     * @param exceptionType integer
     */
	public void setExceptionType(int exceptionType) {
		this.exceptionType = exceptionType;
	}

	/**
	 * Method to set the error messages
	 * @param vErrorMessages List
	 */
	public void setVErrorMessages(List<String> vErrorMessages) {
		this.vErrorMessages = vErrorMessages;
	}
}
