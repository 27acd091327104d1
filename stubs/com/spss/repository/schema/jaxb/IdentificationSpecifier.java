/*
 * Stand-in for com.spss.repository.schema.jaxb.IdentificationSpecifier, a schema type of the
 * SPSS content repository web-service client: names the resource a call is about.
 */
package com.spss.repository.schema.jaxb;

public class IdentificationSpecifier {

    private Identifier identifier;

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }
}
