/*
 * Stand-in for com.spss.security.schema.jaxb.ActionDetail, a schema type of the SPSS security
 * web-service client (not served by any package registry): one action that roles of the security
 * directory can be allowed, by its id.
 */
package com.spss.security.schema.jaxb;

public class ActionDetail {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
