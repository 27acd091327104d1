package com.galrotor.manager.common.util;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is for debugging.
 * This class constructs a 'logging proxy' object, that is, an object that implements
 * the interfaces of a target object and logs a 'before call' message with arguments
 * converted to strings before calling a specified method, and an 'after call' message
 * with the return value or exception message converted to a string.  All calls are
 * passed through to the encapsulated object.
 */
public class LoggingProxyInvocationHandler implements Serializable, InvocationHandler
{
	/**
	 * If logger is enabled for level, then get a proxy instance to intf for a specified target
	 * object.  Any calls to any method in the target object are logged according to level
	 * then passed through to the target object.  If logger is not enabled for level, then
	 * return the target.
	 * @param intf the interface for the proxy object, usually
	 * <code>target.getClass().getInterfaces()[0]</code>.
	 * @param target the target object referenced by the proxy object.
	 * @param logger the logger to which to log.
	 * @param level the level at which to log.
	 * @return a logging proxy object to target or target.
	 */
	public static Object getProxyInstance(Class intf, Object target, Logger logger, Level level)
	{
		if (target instanceof Proxy)
		{
			// Argh!  No double-proxies!
			return target;
		} 
		else if (logger.isEnabledFor(level))
		{
			return new LoggingProxyInvocationHandler(intf, target, logger, level).getProxyInstance();
		} 
		else 
		{
			return target;
		}
	}

	/**
	 * Utility method to figure out how to print basic object stuff.
	 * @param arg the object to print as a string.
	 * @return a string suitable for printing in a log message.
	 */
	private static String toString(Object arg)
	{
		if (arg == null) 
		{
			return "<null>";
		} 
		else if (arg instanceof String) 
		{
			return "\"" + arg + "\"";
		} 
		else 
		{
			return arg.toString();
		}
	}

	/**
	 * Utility method to get a method signature.
	 * @param method the method to sign.
	 * @param args the argument objects bound to the method.
	 * @return the method signature.
	 */
	private static String getSignature(Method method, Object[] args)
	{
		StringBuffer buffer = new StringBuffer(72);
		buffer.append(method.getName());
		buffer.append('(');
		if (args != null)
		{
			for (int i=0; i<args.length; i++)
			{
				if (i != 0) 
				{
					buffer.append(',');
				}
				buffer.append(toString(args[i]));
			}
		}
		buffer.append(')');

		return buffer.toString();
	}

	/**
	 * Utility method to find all of the interfaces implemented by cls.
	 * @param	interfaces is the set to which to add all interfaces found implemented by cls.
	 * @param	cls the class for which to find all implemented interfaces
	 */
	private static void getInterfaces(Set interfaces, Class cls)
	{
		// Get the interfaces directly implemented by the class.
		// This array should contain no duplicates.
		Class[] intfs = cls.getInterfaces();
		
		// Add the interfaces implemented by the class.
		for (int i=0; i<intfs.length; i++) 
		{
			interfaces.add(intfs[i]);
		}

		// Get the interfaces implemented by any superclasses.
		Class superClass = cls.getSuperclass();
		if (superClass != null) 
		{
			getInterfaces(interfaces, superClass);
		}
	}

	private static final long serialVersionUID = 1L;
	
	/** An array used by <code>getInterfaces()</code>. */
	private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

	/**
	 * An id tag that uniquely identifies this LoggingProxyInvocationHandler object.
	 **/
	private final String idTag;
	/** The object on which to invoke real methods. */
	private final Object target;
	/** The object that calls are made on. */
	private final Object proxyObject;
	/** The proxyObject's class. */
	private final String proxyClassName;
	/** The logger to which to log. */
	private final Logger logger;
	/** The level at which to log. */
	private final Level level;

	/**
	 * Utility method to find all of the interfaces implemented by cls.
	 * @param cls
	 * @return an array of classes, each being an interface implemented by cls.
	 */
	private static Class[] getInterfaces(Class cls)
	{
		// Find interfaces directly implemented and inherited (from
		// superclasses).  Use a set to remove any duplicates.
		Set interfaces = new LinkedHashSet();
		getInterfaces(interfaces, cls);
		
		// Convert the set to an array of classes.
		return (Class[])interfaces.toArray(EMPTY_CLASS_ARRAY);
	}
	
	/**
	 * Construct a logging proxy invocation handler given an interface, a target object to
	 * be encapsualted by the invocation handler, a logger to which to log, and the a level
	 * at which to log.  This constructor is private; see <code>getProxyInstance()</code>.
	 * @param	intf the interface for the proxy object, usually
	 * <code>target.getClass().getInterfaces()[0]</code>.
	 * @param	target the target object on which all calls will be invoked.
	 * @param	logger the logger to which to log.
	 * @param	level the level at which to log.
	 * @param	parent
	 * @param	caller
	 */
	private LoggingProxyInvocationHandler(Class intf, Object target, Logger logger, Level level, LoggingProxyInvocationHandler parent, String caller)
	{
		// target must be an instance of intf.
		if (!intf.isInstance(target))
		{
			throw new IllegalArgumentException(target + " is not an instance of " + intf.getName());
		}
		
		// Compute an ID tag.
		this.idTag = (parent == null ? "" : parent.idTag + "/") + intf.getName() + '@' + Integer.toHexString(System.identityHashCode(target));

		// Save the state of the logging proxy invocation handler.
		this.target = target;
		
		// Get an instance.
		Class cls = target.getClass();
		Class[] interfaces = getInterfaces(cls);
		this.proxyObject = Proxy.newProxyInstance(cls.getClassLoader(), interfaces, this);
		
		// Get the name of the proxy object's class.
		this.proxyClassName = this.proxyObject.getClass().getName();
		this.logger = logger;
		this.level = level;
		
		// Log that the proxy was constructed.
		logger.log(level, idTag + caller + "<proxy>(" + target + ")");
	}
	
	/**
	 * Construct a logging proxy invocation handler given an interface, a target object to
	 * be encapsualted by the invocation handler, a logger to which to log, and the a level
	 * at which to log.  This constructor is private; see <code>getProxyInstance()</code>.
	 * @param intf the interface for the proxy object, usually
	 * <code>target.getClass().getInterfaces()[0]</code>.
	 * @param target the target object on which all calls will be invoked.
	 * @param logger the logger to which to log.
	 * @param level the level at which to log.
	 */
	private LoggingProxyInvocationHandler(Class intf, Object target, Logger logger, Level level)
	{
		this(intf, target, logger, level, null, getCaller());
	}
	
	/**
	 * Get the proxy instance for this invocation handler.
	 * @return the proxy instance for this invocation handler.
	 */
	public Object getProxyInstance()
	{
		return this.proxyObject;
	}

	/**
	 * Log a 'before call' message, invoke the method on an target object referenced by the proxy
	 * object,m and log an 'after call' message with the return value or exception message converted
	 * to a string, then return the return value or throw the exception, respectively.
	 * @param proxy the proxy object on which the call was made.
	 * @param method the method to invoke on the target object.
	 * @param args the arguments to be bound to method.
	 * @return the value returned by method, wrapped in a logging proxy if the return type is an interface.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		// Method complete signature
		String caller = getProxyCaller();
		String line = idTag + caller + getSignature(method, args);
		logger.log(level, line);
		
		try 
		{
			// Perform the method invocation.
			Object result = method.invoke(target, args);
			if (result != null)
			{
				// Log the return value.
				logger.log(level, line + " -> " + toString(result));
				// If the result is an interface, the wrap it as well.
				Class intf = method.getReturnType();
				if (intf.isInterface()) 
				{
					result = new LoggingProxyInvocationHandler(intf, result, logger, level, this, caller).getProxyInstance();
				}
			} 
			else if (method.getReturnType() != Void.TYPE) 
			{
				// Null/unknown return value
				logger.log(level, line + " -> <null>");
			} 
			else
			{
				// No return value
				logger.log(level, line + " -> <void>");
			}
			return result;
		} 
		catch (Throwable e)
		{
			// An exception occurred trying to execute the method.
			Throwable t = e;
			if (t instanceof InvocationTargetException) 
			{
				t = t.getCause();
			}
			logger.log(level, line + " <EXCEPTION> " + t.getMessage(), t);
			throw t;
		}
	}
	
	private static final String CLASS_NAME = LoggingProxyInvocationHandler.class.getName();
	/**
	 * Try to get the name of the calling class for debugging purposes.
	 * @return the caller
	 */
	private static String getCaller()
	{
		StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
		for (int i=2; i<stackTrace.length; i++)
		{
			String className = stackTrace[i].getClassName();
			if (!CLASS_NAME.equals(className)) 
			{
				return " @ " + stackTrace[i] + ": ";
			}
		}
		return " @ <unknown caller>: ";
	}
	
	/**
	 * Try to get the name of the calling class for debugging purposes.
	 * @return the caller
	 */
	private String getProxyCaller()
	{
		StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
		boolean foundProxy = false;
		for (int i=2; i<stackTrace.length; i++)
		{
			String className = stackTrace[i].getClassName();
			if (foundProxy) 
			{
				if (!this.proxyClassName.equals(className)) 
				{
					return " @ " + stackTrace[i] + ": ";
				}
			} 
			else
			{
				foundProxy = this.proxyClassName.equals(className);
			}
		}
		return " @ <unknown caller>: ";
	}

}
