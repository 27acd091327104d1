package com.galrotor.manager.common.util;

import java.lang.reflect.Method;

/**
 * Helpers for the httpproxy mechanism: both sides name a method by the same signature string.
 */
public class ProxyUtil {

    private ProxyUtil() {
    }

    /**
     * Returns the signature of a method as sent in the "method" request header: the method name
     * followed by the class names of its parameter types, for example
     * <code>getValue(java.lang.String,int)</code>. Overloaded methods get distinct signatures.
     */
    public static String getSignature(Method method) {
        StringBuilder buffer = new StringBuilder(method.getName());
        buffer.append('(');
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                buffer.append(',');
            }
            buffer.append(types[i].getName());
        }
        buffer.append(')');
        return buffer.toString();
    }
}
