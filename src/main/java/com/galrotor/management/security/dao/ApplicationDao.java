package com.galrotor.management.security.dao;

import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.Application;

import java.util.List;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link Application} objects.
 *
 */
public interface ApplicationDao extends AsmDao 
{
	    /**
	     * Selects a single application using its application Id.
	     *  
	     * 
	     * @param applicationId The (internal) application ID.
	     * 
	     * @return The <code>Application</code> with the target ID, or {@code null} if no
	     *         application-level has the target ID.
	     */

	    Application getApplication(long applicationId) throws DatamodelException, DbAccessException;
	    /**
	     * Selects a single application ID using its application name.
	     * 
	     * @param applicationName The application name.
	     * 
	     * @return The application ID of the <code>Application</code> with the target name, or
	     *         {@code 0} if the application-level is not found.
	     */
	    long getApplicationId(String applicationName) throws DatamodelException, DbAccessException;

	  
	    /**
	     * Selects all registered Applications.
	     * 
	     * 
	     * @return A <code>List</code> of <code>Application</code>s, which may be empty if no
	     *         applications are registered.
	     */
	    List getAllApplications() throws DbAccessException;

}
