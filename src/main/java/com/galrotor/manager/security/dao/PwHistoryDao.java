package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.PwHistory;

import java.util.List;

/**
 * This interface is the DAO for PwHistory Entity
 *
 */
public interface PwHistoryDao
{
	
	/**
	 * This method adds a PwHistory instance to the system
	 * 
	 * @param pwHistory the PwHistory object to add
	 * 
	 * @throws DbAccessException
	 */
	public void addPwHistory(PwHistory pwHistory) throws DbAccessException;

	/**
	 * This method finds the password whose userId and pwSeqNumber match the given params
	 * 
	 * @param userId PwHistory objects whose userId matches the given identifier
	 * @param pwSeqNumber the PwHistory object whose seq number matches the given identifier
	 * 
	 * @return PwHistory object defined by the given parameters
	 * 
	 * @throws DbAccessException
	 */
	public PwHistory getPwHistoryByUserIdAndSeqNum(
			long userId, long pwSeqNumber) throws DbAccessException;
	
	/**
	 * This method returns a list of PwHistory objects whose userId matches the given identifier
	 * 
	 * @param userId PwHistory objects whose userId matches the given identifier
	 * 
	 * @return a list of matching PwHistory objects
	 * 
	 * @throws DbAccessException
	 */
    public List<PwHistory> getAllPwHistoryByUserId(long userId) throws DbAccessException;

	/**
	 * This method returns all the PwHistory objects in the system
	 * 
	 * @return a list of all PwHistory objects
	 * 
	 * @throws DbAccessException
	 */
	public List<PwHistory> getAllPwHistory() throws DbAccessException;
	
    /**
     * This method edits the given PwHistory object in the system
     * 
     * @param pwHistory the PwHistory object to edit
     * 
     * @throws DbAccessException
     */
	public void editPwHistory(PwHistory pwHistory) throws DbAccessException;


	/**
	 * This method deletes the PwHistory object whose userId and pwSeqNumber match those provided
	 * 
	 * @param userId PwHistory object whose user ID matches the given identifier
	 * @param pwSeqNumber the PwHistory object whose password seq. number matches the given identifier
	 * 
	 * @throws DbAccessException
	 */
	void deletePwHistory(long userId, long pwSeqNumber)
			throws DbAccessException;

	
}
