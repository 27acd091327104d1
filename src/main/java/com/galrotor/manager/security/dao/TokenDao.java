package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.Token;

/**
 * This interface is the DAO for Token Entity
 *
 */
public interface TokenDao
{
	/**
	 * This method adds one token to the system
	 *
	 * @param pToken the token to add
	 *
	 * @throws DbAccessException
	 */
	public void addToken( Token pToken ) throws DbAccessException;
	
	/**
	 * This method adds one token for Offer app to the system. This is mainly for getting access token
	 * for different offer app. 
	 * 
	 * @param pToken the token to add
	 * 
	 * @throws DbAccessException
	 */
	public void addTokenForOfferApp(Token pToken) throws DbAccessException;

	/**
	 * This method returns the token whose value matches the given identifier
	 *
	 * @param tokenValue the value of the token to find
	 *
	 * @return token whose value matches the passed identifier
	 * or null if not found
	 */
	public Token getToken( String tokenValue ) throws DbAccessException;

    /**
     * This method edits the token in the system
     *
     * @param pToken The token to edit
     *
     * @throws DbAccessException
     */
	public void editToken( Token pToken ) throws DbAccessException;

    /**
     * This method deletes the token whose value matches the given identifier
     *
     * @param tokenValue The token value to delete
     *
     * @throws DbAccessException
     */
	public void deleteToken( String tokenValue ) throws DbAccessException;

    /**
     * This method deletes the token from the system
     *
     * @param pToken Token object to delete
     *
     * @throws DbAccessException
     */
	public void deleteToken( Token pToken ) throws DbAccessException;
}
