/*
 * Stand-in for com.spss.security.schema.jaxb.PrincipalData, a schema type of the SPSS security
 * web-service client (not served by any package registry): what the directory holds about one
 * principal: its name, its info and its associated principals.
 */
package com.spss.security.schema.jaxb;

public class PrincipalData {

    private String name;
    private PrincipalInfo principalInfo;
    private AssociatedPrincipals associatedPrincipals;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PrincipalInfo getPrincipalInfo() {
        return principalInfo;
    }

    public void setPrincipalInfo(PrincipalInfo principalInfo) {
        this.principalInfo = principalInfo;
    }

    public AssociatedPrincipals getAssociatedPrincipals() {
        return associatedPrincipals;
    }

    public void setAssociatedPrincipals(AssociatedPrincipals associatedPrincipals) {
        this.associatedPrincipals = associatedPrincipals;
    }
}
