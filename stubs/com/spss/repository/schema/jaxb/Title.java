/*
 * Stand-in for com.spss.repository.schema.jaxb.Title, a schema type of the SPSS content
 * repository web-service client: the title of a resource, which is also its name in its folder.
 */
package com.spss.repository.schema.jaxb;

public class Title {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
