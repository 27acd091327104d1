/*
 * Stand-in for com.spss.security.schema.jaxb.ModifiedPrincipal, a schema type of the SPSS security
 * web-service client (not served by any package registry): a change to an existing principal: a
 * new password and the full new list of associated principals.
 */
package com.spss.security.schema.jaxb;

import java.util.ArrayList;
import java.util.List;

public class ModifiedPrincipal {

    private String principalID;
    private String userPassword;
    private final List<String> associatedPrincipalID = new ArrayList<String>();

    public String getPrincipalID() {
        return principalID;
    }

    public void setPrincipalID(String principalID) {
        this.principalID = principalID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * The live list: entries are added to it directly.
     */
    public List<String> getAssociatedPrincipalID() {
        return associatedPrincipalID;
    }
}
