package com.galrotor.management.common;

import com.galrotor.management.common.util.ImplFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances of IASMAccess.
 * 
 *
 */
public class ASMAccessFactory {

	/**
	 * The implementation class must declare a public constructor taking four String parameters in
	 * this order: server URL, id, user name, partition name.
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
			cls = ImplFactory.getImplClass(IASMAccess.class);
			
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
		// Only one of CONSTRUCTOR and EXCEPTION is set at the end of this block, and newInstance
		// relies on that. A failure is kept rather than thrown so the class still loads, and the
		// same failure is reported again on every call.
		CONSTRUCTOR = tmpConstructor;
		EXCEPTION = tmpException;		
	}

	/**
	 * Creates an instance of IASMAccess that can be used for authentication
	 * 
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
	public static IASMAccess newInstance(String serverUrl, String id,
			String userName, String partitionName)			
			throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException {
		// A failure kept from class loading is rethrown with its own checked type when it has one.
		// Anything else is wrapped in a RuntimeException.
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
		// Exceptions thrown by the implementation constructor reach the caller wrapped in
		// InvocationTargetException.
		return (IASMAccess) CONSTRUCTOR.newInstance(new Object[] { 
				serverUrl, id, userName, partitionName });
	}

	/**
	 * Creates an instance of IASMAccess that can be used in 
	 * a non-authenticated mode
	 * 
	 * @param serverUrl
	 * @param id
	 * @return
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static IASMAccess newInstance(String serverUrl, String id)
			throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException {
		// Passing null for the user name and the partition is what makes the instance
		// non-authenticated. The implementation constructor must accept nulls in those two
		// positions.
		return newInstance(serverUrl, id, null, null);
	}

}
