/*
 * Stand-in for com.spss.repository.schema.jaxb.Identifier, a schema type of the SPSS content
 * repository web-service client (not served by any package registry): the base of the values
 * that identify a repository resource.
 */
package com.spss.repository.schema.jaxb;

public abstract class Identifier {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
