package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * The exception thrown by a method called through the method invoker servlet, as its class
 * name, message and stack trace text (written out as XML by XmlSerializer).
 */
public class MethodError implements Serializable {
    private static final long serialVersionUID = 1L;

    private String exceptionClass;
    private String message;
    private String stackTrace;

    public MethodError(Throwable throwable) {
        if (throwable != null) {
            exceptionClass = throwable.getClass().getName();
            message = throwable.getMessage();
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            stackTrace = sw.toString();
        }
    }

    public String toString() {
        return exceptionClass + ": " + message;
    }
}
