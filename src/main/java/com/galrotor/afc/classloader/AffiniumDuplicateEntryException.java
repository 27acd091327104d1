package com.galrotor.afc.classloader;

/**
 * @summary AffiniumDuplicateEntryException
 * 
 * PURPOSE: PUBLIC METHODS: This class represents the duplicate entry
 * 
 */
public class AffiniumDuplicateEntryException extends Exception {
    
	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -6056862853537239018L;

    /**
     * The constuctor for Duplicate entry exception
     * 
     * @param message
     */
    public AffiniumDuplicateEntryException(String message) {
        super(message);
    }

}
