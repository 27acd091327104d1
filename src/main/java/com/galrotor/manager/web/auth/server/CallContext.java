/*
 * Holds details of the current call per thread: application name, caller user and partition,
 * version and locale. init stores them on the calling thread, the static getters read them back on
 * that thread only, and clear resets them. Values set on one thread are never seen by another.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.utils.i18n.LocaleHelper;

import java.util.Locale;

public class CallContext 
{
	private static ThreadLocal ctxApplicationName = new ThreadLocal() 
    {
    	protected Object initialValue() 
    	{
    		return null;
    	}
    };
	
	public static String getApplicationName() 
	{
		return (String)ctxApplicationName.get();
	}

	private static ThreadLocal ctxVersionString = new ThreadLocal() 
	{
		protected Object initialValue() 
		{
			return null;
		}
	};
	
	public static int getVersion()
	{
		// Needs init on this thread first; before that, or after clear, the stored Integer is null
		// and calling intValue on it throws NullPointerException.
		return ((Integer)ctxVersionString.get()).intValue();
	}

	private static ThreadLocal ctxCallerUserName = new ThreadLocal() 
	{
		protected Object initialValue() 
		{
			return null;
		}
	};
	
	public static String getCallerUserName() 
	{
		return (String)ctxCallerUserName.get();
	}

	private static ThreadLocal ctxCallerPartitionName = new ThreadLocal() 
	{
		protected Object initialValue() 
		{
			return null;
		}
	};
	
	public static String getCallerPartitionName() 
	{
		return (String)ctxCallerPartitionName.get();
	}

	private static ThreadLocal ctxLocale = new ThreadLocal() 
	{
		protected Object initialValue() 
		{
			return null;
		}
	};
	
	public static Locale getContextLocale() 
	{
		return (Locale)ctxLocale.get();
	}
	
	public static void init(String appName, String callerUserName, String callerPartitionName, 
			                int version, String localeStr) 
	{
		ctxApplicationName.set(appName);
		ctxCallerUserName.set(callerUserName);
		ctxCallerPartitionName.set(callerPartitionName);
		ctxVersionString.set(new Integer(version));

		Locale loc = null;
		
		// A null or empty locale string stores a null locale rather than a default one.
		if (localeStr != null && !localeStr.equals("")) 
		{
			loc = LocaleHelper.getLocale(localeStr);
		}
		
		ctxLocale.set(loc);
	}

	/**
	 * Clear context.
	 */
	public static void clear() 
	{
		ctxApplicationName.set(null);
		ctxCallerUserName.set(null);
		ctxCallerPartitionName.set(null);
		ctxVersionString.set(null);
	}
}
