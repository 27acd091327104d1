package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.Application;

/**
 * This interface is the DAO for Application Entity
 */
public interface ApplicationDao
{

	/**
	 * Add an application to the system
	 *
	 * @param application
	 * 
	 * @throws DbAccessException
	 */
	public void addApplication( Application application ) throws DbAccessException;
	
	/**
	 * This method returns Application for given Id
	 * 
	 * @param applicationId
	 * @return
	 */
	public Application getApplication(long applicationId) throws DbAccessException;

	/**
	 * This method returns Application for given name
	 * 
	 * @param name Application Name
	 * @return
	 */
	public Application getApplicationByName(String name) throws DbAccessException;
	
	/**
	 * This method edits the application properties. 

	 * @param application
	 */
	public void editApplication(Application application) throws DbAccessException;
	
    /**
     * Delete application from the database based on the application Id
     *
     * @param applicationId
     */
    public void deleteApplication(long applicationId) throws DbAccessException;

}
