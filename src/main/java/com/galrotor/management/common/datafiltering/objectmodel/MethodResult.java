package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * The value returned by a method called through the method invoker servlet (written out as XML
 * by XmlSerializer).
 */
public class MethodResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private Object result;

    public MethodResult(Object result) {
        this.result = result;
    }
}
