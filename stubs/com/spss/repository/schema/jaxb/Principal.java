/*
 * Stand-in for com.spss.repository.schema.jaxb.Principal, a schema type of the SPSS content
 * repository web-service client: a user or group of the security directory, as named in an access
 * control list.
 */
package com.spss.repository.schema.jaxb;

public class Principal {

    private String id;

    private boolean isGroup;

    private String displayName;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public boolean isIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
