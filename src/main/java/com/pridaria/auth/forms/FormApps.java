/*
 * Holds the state of an application/function access screen. It keeps the list of applications and
 * functions, the currently selected application and function, the groups mapped and not mapped to
 * the current selection, and an access map. Each setter stores the given reference directly and
 * each getter returns it, with no copying or validation. All fields start as null until a caller
 * populates them.
 */
package com.pridaria.auth.forms;

import com.pridaria.auth.data.USMApplication;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class FormApps extends Form
{
   private static final long   serialVersionUID    = 7L;
   public  static final String SESSION_NAME        = "Apps";
   /**
    * These application name constants are exposed for callers; nothing in this class compares
    * against them.
    */
   public  static final String CAMPAIGN_APP        = "Campaign";
   public  static final String ACO_APP             = "ACO";

   protected USMApplication[]      _apps = null;
   protected USMFunction[]         _functions = null;
   protected USMApplication        _currentApp = null;
   protected USMFunction           _currentFunction = null;
   /**
    * The mapped and unmapped group arrays are set independently, so the class does not keep them
    * disjoint or in sync with _currentFunction.
    */
   protected USMGroup[]            _mappedGroups = null;
   protected USMGroup[]            _unmappedGroups = null;
   /**
    * This is a raw HashMap, so the key and value types are fixed only by whoever calls
    * setAccessMap.
    */
   protected HashMap               _accessMap = null;

   public FormApps(HttpServletRequest request) {
      super(request);
   }

	public void setCurrentFunction(USMFunction function)
	{
		_currentFunction = function;
	}

	public USMFunction getCurrentFunction()
	{
		return _currentFunction;
	}

	public void setMappedGroups(USMGroup[] mappedGroups)
	{
		_mappedGroups = mappedGroups;
	}

	public USMGroup[] getMappedGroups()
	{
		return _mappedGroups;
	}

	public void setUnmappedGroups(USMGroup[] unmappedGroups)
	{
		_unmappedGroups = unmappedGroups;
	}

	public USMGroup[] getUnmappedGroups()
	{
		return _unmappedGroups;
	}

	public void setApps(USMApplication[] apps)
   {
      _apps = apps;
   }
	public USMApplication[] getApps()
   {
      return _apps;
   }
	public void setFunctions(USMFunction[] functions)
   {
      _functions = functions;
   }
	public USMFunction[] getFunctions()
   {
      return _functions;
   }
	public void setCurrentApp(USMApplication currentApp)
   {
      _currentApp = currentApp;
   }
	public USMApplication getCurrentApp()
   {
      return _currentApp;
   }
	public void setAccessMap(HashMap accessMap)
	{
	   _accessMap = accessMap;
	}
	public HashMap getAccessMap()
	{
	   return _accessMap;
	}

}
