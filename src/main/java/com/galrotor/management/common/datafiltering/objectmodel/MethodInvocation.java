package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * A method call sent as XML to the method invoker servlet: the method name and its arguments
 * in order.
 */
public class MethodInvocation implements Serializable {
    private static final long serialVersionUID = 1L;

    private String methodName;
    private Object[] orderedArguments = new Object[0];

    public String getMethodName() {
        return methodName;
    }

    /**
     * @return the arguments, never null.
     */
    public Object[] getOrderedArguments() {
        return orderedArguments == null ? new Object[0] : orderedArguments;
    }
}
