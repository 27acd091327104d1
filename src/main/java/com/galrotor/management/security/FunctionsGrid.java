/*
 * Keeps one shared instance, created when the class loads. Every query method returns null and
 * populateGrid has an empty body, so initialize, which only calls populateGrid, changes no state.
 * Callers of these methods must handle a null result.
 */
package com.galrotor.management.security;

import com.galrotor.management.security.datamodel.Function;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class that represents the grid of all 
 * functions available for roles
 * 
 * Accessed through a singleton instance
 * 
 */

public class FunctionsGrid 
{
	/**
     * Logging object
     */
	private static final Logger logger=
            Logger.getLogger(FunctionsGrid.class);
	private static FunctionsGrid gridInstance_ = new FunctionsGrid();
	
	protected FunctionsGrid()
	{
	}
	
	public static FunctionsGrid getInstance()
	{	
	    return gridInstance_;
	}
	
	protected void initialize()
	{
	    populateGrid();
	}
	
	protected void populateGrid()
	{
	    
	}
	
	/**
	 * Returns null for any function and role pair.
	 */
	protected Function getFunctionForRole(long functionId, long roleId)
	{
	    return null;
	}
	
	public List getFunctionsForRole(long roleId)
	{
	    return null;
	}
	
	public List getFunctionsAcrossRoles(long functionId, List roleIdList)
	{
		return null;
	}
	
	public Function getFunction(long functionId)
	{
	    return null;    
	}
	
	/**
	 * Returns null rather than an empty set, even for an empty role list.
	 */
	public Set getFunctionIdSetForRoles(List roleIdList)
	{
	    return null;
	}	
}
