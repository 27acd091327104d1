/*
 * Stand-in for com.spss.security.schema.jaxb.PrincipalInfo, a schema type of the SPSS security
 * web-service client (not served by any package registry): the id, display name and kind of one
 * principal.
 */
package com.spss.security.schema.jaxb;

public class PrincipalInfo {

    private String id;
    private String displayName;
    private boolean isUser;
    private boolean isGroup;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public boolean isIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }
}
