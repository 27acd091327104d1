/*
 * Stand-in for com.spss.security.schema.jaxb.NewPrincipal, a schema type of the SPSS security
 * web-service client (not served by any package registry): a user or group to create in a
 * provider, with its associated principals.
 */
package com.spss.security.schema.jaxb;

import java.util.ArrayList;
import java.util.List;

public class NewPrincipal {

    private String userID;
    private String userPassword;
    private String providerID;
    private PrincipalType type;
    private final List<String> associatedPrincipalID = new ArrayList<String>();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public PrincipalType getType() {
        return type;
    }

    public void setType(PrincipalType type) {
        this.type = type;
    }

    /**
     * The live list: entries are added to it directly.
     */
    public List<String> getAssociatedPrincipalID() {
        return associatedPrincipalID;
    }
}
