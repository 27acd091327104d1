package com.galrotor.afc.security;

import java.io.Serializable;
import java.security.Principal;

import org.apache.log4j.Logger;

/**
 * A subject principal implementation
 */
public class AffiniumUserPrincipal extends AffiniumUser implements 
															Principal, 
															Serializable {

	/** logger */
	private static final Logger logger = Logger.getLogger(AffiniumUserPrincipal.class);

	private static final long serialVersionUID = 7L;

	/**
	 *  The user represented by this principal
	 */
	private String _name;


	/**
	 * Constructor
	 * Creates a principal from a user identity
	 * @param name
	 * 
	 */
	public AffiniumUserPrincipal(String name) {
		// The superclass keeps the name too, so a null reaches it before the check below throws.
		super(name);
		logger.trace("Entering AffiniumUserPrincipal(" + name + ")...");
		if (name == null) {
			throw new NullPointerException("illegal null input");
		}

		this._name = name;
	}


	/**
	 * Gets the "Name" for this identity
	 * 
	 * @return _name
	 * 
	 */
	public String getName() { 
		logger.trace("Entering getName()...");
		return _name; 
	}

	/**
	 * Return a <i>String</i> representation of this object
	 * 
	 */
	public String toString() {
		return "AffiniumUserPrincipal:  " + this._name;
	}

	/**
	 * Compares this identity to another object
	 * 
	 * @param o
	 * @return true if they are the same, false otherwise
	 * 
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (this == o)
			return true;

		if (!(o instanceof AffiniumUserPrincipal))
			return false;

		AffiniumUserPrincipal that = (AffiniumUserPrincipal) o;
		// Equality and hash depend only on the name, ignoring all inherited user state.
		if (this.getName().equals(that.getName()))
			return true;
		return false;
	}

	/**
	 * Key method for looking up the identity
	 * 
	 * @return _name.hashCode()
	 * 
	 */
	public int hashCode() {
		return _name.hashCode();
	}

	/**
     * Returns this principal as an AffiniumUser.&nbsp; 
     * <p>
     * This is actually handy when we want to plug-in extra properties (or methods)
     * onto an explicit implementation of the AffiniumUser (as opposed to plugging 
     * these properties to the AffiniumUserPrincipal)
     * 
     * @return the AffiniumUser component
     * 
     */
	 public AffiniumUser getAffiniumUser() {
		 logger.trace("Entering getAffiniumUser()...");
    	return this;
     }

}
