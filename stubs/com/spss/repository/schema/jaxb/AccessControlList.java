/*
 * Stand-in for com.spss.repository.schema.jaxb.AccessControlList, a schema type of the SPSS
 * content repository web-service client: the owner of a resource, how its permissions pass on to
 * the resources below it (poe) and its access control entries.
 */
package com.spss.repository.schema.jaxb;

import java.util.ArrayList;
import java.util.List;

public class AccessControlList {

    private String poe;

    private Principal owner;

    private final List<AccessControlEntry> accessControlEntry = new ArrayList<AccessControlEntry>();

    public void setPoe(String poe) {
        this.poe = poe;
    }

    public void setOwner(Principal owner) {
        this.owner = owner;
    }

    /**
     * The live list of entries: entries are added to it directly.
     */
    public List<AccessControlEntry> getAccessControlEntry() {
        return accessControlEntry;
    }
}
