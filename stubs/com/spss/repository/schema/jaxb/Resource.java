/*
 * Stand-in for com.spss.repository.schema.jaxb.Resource, a schema type of the SPSS content
 * repository web-service client: what every repository resource has, its title and its access
 * control list.
 */
package com.spss.repository.schema.jaxb;

public abstract class Resource {

    private Title title;

    private AccessControlList accessControlList;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public void setAccessControlList(AccessControlList accessControlList) {
        this.accessControlList = accessControlList;
    }
}
