/*
 * Stand-in for com.spss.security.schema.jaxb.NewRoleDefinition, a schema type of the SPSS security
 * web-service client (not served by any package registry): a role to create, with the ids of the
 * actions it allows.
 */
package com.spss.security.schema.jaxb;

import java.util.ArrayList;
import java.util.List;

public class NewRoleDefinition {

    private String name;
    private final List<String> actionID = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The live list: entries are added to it directly.
     */
    public List<String> getActionID() {
        return actionID;
    }
}
