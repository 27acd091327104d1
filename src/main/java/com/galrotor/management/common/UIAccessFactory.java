package com.galrotor.management.common;

import com.galrotor.management.common.util.ImplFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances of IUIAccess
 * 
 */
public class UIAccessFactory {

	/**
	 * Same four-String constructor contract as ASMAccessFactory, resolved here against IUIAccess.
	 */
	private static final Class[] CONSTRUCTOR_SIGNATURE = new Class[] {
			String.class, String.class, String.class, String.class };

	private static final Constructor CONSTRUCTOR;
	
	private static final Exception EXCEPTION;
	
	static {
		Class cls = null;
		Constructor tmpConstructor = null;
		Exception tmpException = null;
		try {
			cls = ImplFactory.getImplClass(IUIAccess.class);
			
		} catch (Exception e) {
			tmpException = e;
		}
		if (cls != null) {
			try {
				tmpConstructor = cls.getConstructor(CONSTRUCTOR_SIGNATURE);
			} catch(SecurityException se) {
				tmpException = se;
			} catch(NoSuchMethodException nsme) {
				tmpException = nsme;
			}
		}
		// Exactly one of CONSTRUCTOR and EXCEPTION ends up non-null. Class loading never fails
		// here; the failure is reported on each newInstance call.
		CONSTRUCTOR = tmpConstructor;
		EXCEPTION = tmpException;		
	}

	/**
	 * Creates a UIAccess object for the specified user in order to perform authentication
	 * @param serverUrl
	 * @param id
	 * @param userName
	 * @param partitionName
	 * @return
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static IUIAccess newInstance(String serverUrl, String id,
			String userName, String partitionName)			
			throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException {
		// Rethrows the stored failure, keeping its checked type when it is ClassNotFoundException
		// or NoSuchMethodException. Other checked failures are wrapped in a RuntimeException.
		if (CONSTRUCTOR == null) {
			if (EXCEPTION instanceof ClassNotFoundException) {
				throw (ClassNotFoundException) EXCEPTION;
			} else if (EXCEPTION instanceof NoSuchMethodException) {
				throw (NoSuchMethodException) EXCEPTION;
			} else if (EXCEPTION instanceof RuntimeException) {
				throw (RuntimeException) EXCEPTION;
			}
			throw new RuntimeException(EXCEPTION.getMessage(), EXCEPTION);			
		}
		return (IUIAccess) CONSTRUCTOR.newInstance(new Object[] { serverUrl,
				id, userName, partitionName });
	}

	/**
	 * Returns a UIAccess instance
	 * @param serverUrl
	 * @param id
	 * @return
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static IUIAccess newInstance(String serverUrl, String id)
			throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException {
		// Null user name and partition select the non-authenticated variant of the implementation.
		return newInstance(serverUrl, id, null, null);
	}

}
