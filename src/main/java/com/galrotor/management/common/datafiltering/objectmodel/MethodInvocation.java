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

    public MethodInvocation() {
    }

    public MethodInvocation(String methodName, Object[] orderedArguments) {
        this.methodName = methodName;
        setOrderedArguments(orderedArguments);
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * @return the arguments, never null.
     */
    public Object[] getOrderedArguments() {
        return orderedArguments == null ? new Object[0] : orderedArguments;
    }

    public void setOrderedArguments(Object[] orderedArguments) {
        this.orderedArguments = orderedArguments == null ? new Object[0] : orderedArguments;
    }
}
