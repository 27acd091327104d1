/*
 * Stand-in for com.spss.repository.schema.jaxb.ResourceSpecifier, a schema type of the SPSS
 * content repository web-service client: carries a resource to or from the repository.
 */
package com.spss.repository.schema.jaxb;

public class ResourceSpecifier {

    private Resource resource;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
