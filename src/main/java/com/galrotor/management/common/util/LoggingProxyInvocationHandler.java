package com.galrotor.management.common.util;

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
 * This will automatically log each call made on an object, along with the
 * return value (or exception thrown).  Any methods which return another object
 * through an interface return type will also be logged.
 * Example use: The following creates a proxy to myObject with calls logged to LOGGER at
 * Level.INFO:
 * <code>
 * LoggingProxyInvocationHandler.getProxyInstance( MyObjectInterface.class, myObject, LOGGER, Level.INFO);
 * </code>
 *
 */
public class LoggingProxyInvocationHandler implements Serializable, InvocationHandler {
    private static final long serialVersionUID = 1L;
    private static final String CLASS_NAME = LoggingProxyInvocationHandler.class.getName();

    /**
     * Return a proxy instance which logs calls made to the target interface, or the target itself
     * if it is already a proxy or the level is not enabled.
     */
    public static Object getProxyInstance(final Class intf, final Object target, final Logger logger, final Level level){
        if(target instanceof Proxy){
            // A target that is already a Proxy is returned as is, so its own handler is never
            // wrapped a second time.
            return target;  //cannot log a proxy
        }
        if( logger.isEnabledFor( level)){
            return new LoggingProxyInvocationHandler( intf, target, logger, level).getProxyInstance();
        }

        return target;
    }
    
    /**
     * Get string representation of an object argument
     * @param arg
     * @return string representation
     */
    private static String toString(final Object arg){
        if(arg == null){
            return "<null>";
        }
        if(arg instanceof String){
            // Strings are quoted so that empty strings and values with spaces stay readable in the
            // log.
            return '\"' + ((String) arg) + '\"';
        }

        return arg.toString();
    }
    
    /**
     * Get string representation of the method call for logging
     * @param method
     * @param args
     * @return 
     */
    private static String getSignature(final Method method, final Object[] args){
        // The starting capacity of 72 is only a sizing hint; the buffer grows as needed.
        StringBuffer buffer = new StringBuffer(72);

        buffer.append(method.getName());
        buffer.append('(');

        if(args != null){
            for(int i = 0; i < args.length; i++){
                if(i != 0){
                    buffer.append(',');
                }
                buffer.append(LoggingProxyInvocationHandler.toString(args[i]));
            }
        }

        buffer.append(')');

        return buffer.toString();
    }

    /**
     * Find all the interfaces implemented by a class
     * @param interfaces
     * @param cls
     */
    private static void getInterfaces(final Set interfaces, final Class cls){
        // Only interfaces declared directly are added here. Interfaces that those interfaces
        // extend are not added.
        Class[] intfs = cls.getInterfaces();

        for(int i = 0; i < intfs.length; i++){
            interfaces.add(intfs[i]);
        }

        final Class superClass = cls.getSuperclass();
        if(superClass != null){
            // Walks up the superclasses so that interfaces declared on parent classes are proxied
            // too.
            getInterfaces(interfaces, superClass);
        }
    }

    private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

    private final String idTag;
    private final Object target;
    private final Object proxyObject;
    private final String proxyClassName;
    private final Logger logger;
    private final Level level;

    private static Class[] getInterfaces(final Class cls){
        // A LinkedHashSet drops duplicates and keeps declaration order, which decides which
        // interface wins when method signatures clash.
        final Set interfaces = new LinkedHashSet();
        getInterfaces(interfaces, cls);
        return (Class[]) interfaces.toArray(EMPTY_CLASS_ARRAY);
    }

    private LoggingProxyInvocationHandler(final Class interf, final Object target, final Logger logger, final Level level, final LoggingProxyInvocationHandler parent, final String caller){
        // Rejects targets that don't implement the interface that was asked for.
        if(!interf.isInstance(target)){
            throw new IllegalArgumentException(target + " is not an instance of " + interf.getName());
        }
        // Nested proxies chain their tags with '/', so a returned object is logged under its
        // parent's path, for example "A@1f/B@2c".
        this.idTag = (parent == null ? "" : parent.idTag + '/') + interf.getName() + '@' + Integer.toHexString(System.identityHashCode(target));
        this.target = target;
        final Class cls = target.getClass();
        final Class[] interfaces = getInterfaces(cls);
        // The proxy implements every interface of the target's class, not only interf, so callers
        // can cast to any of them.
        this.proxyObject = Proxy.newProxyInstance(cls.getClassLoader(), interfaces, this);
        this.proxyClassName = proxyObject.getClass().getName();
        this.logger = logger;
        this.level = level;
        // log this instance's creation
        logger.log(level, idTag + caller + "<proxy>(" + target + ')');
    }

    private LoggingProxyInvocationHandler(final Class intf, final Object target, final Logger logger, final Level level){
        // getCaller is evaluated here, so the stack still contains the caller of getProxyInstance.
        this(intf, target, logger, level, null, getCaller());
    }

    /**
     * Returns the proxy instance for the underlying interface.
     */
    public Object getProxyInstance(){
        return proxyObject;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable{
        final String caller = getProxyCaller();
        final String line = idTag + caller + getSignature(method, args);

        logger.log(level, line);
        
        try{
            // The call goes to the real target, not to the proxy, which avoids infinite recursion
            // through invoke.
            Object result = method.invoke(target, args);

            if(result != null){
                logger.log(level, line + " -> " + toString(result));
                //generate proxy's for any interfaces
                final Class interf = method.getReturnType();
                // Interface-typed results are wrapped so that calls on returned objects are logged
                // too. Class-typed results are returned unwrapped.
                if(interf.isInterface()){
                    result = new LoggingProxyInvocationHandler(interf, result, logger, level, this, caller).getProxyInstance();
                }
            }
            else if(method.getReturnType() != Void.TYPE){
                logger.log(level, line + " -> <null>");
            }
            else{
                logger.log(level, line + " -> <void>");
            }

            return result;
        }
        catch(Throwable e){
            Throwable t = e;

            if(t instanceof InvocationTargetException){
                // Unwraps reflection's wrapper, so callers receive the target's original
                // exception.
                t = t.getCause();
            }

            logger.log(level, line + " <EXCEPTION> " + t.getMessage(), t);

            throw t;
        }
    }

    private static String getCaller(){
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        // Starts at index 2 to skip getCaller and the constructor that called it. It then skips
        // frames from this class until it reaches outside code.
        for(int i = 2; i < stackTrace.length; i++){
            String className = stackTrace[i].getClassName();
            if(!CLASS_NAME.equals(className)){
                return " @ " + stackTrace[i] + ": ";
            }
        }
        return " @ <unknown caller>: ";
    }

    private String getProxyCaller(){
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        boolean foundProxy = false;
        // Finds the proxy class's frame, then returns the first frame after it that doesn't belong
        // to the proxy, which is the code that called the proxy.
        for(int i = 2; i < stackTrace.length; i++){
            String className = stackTrace[i].getClassName();
            if(foundProxy){
                if(!proxyClassName.equals(className)){
                    return " @ " + stackTrace[i] + ": ";
                }
            }
            else{
                foundProxy = proxyClassName.equals(className);
            }
        }
        return " @ <unknown caller>: ";
    }
}
