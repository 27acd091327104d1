/*
 * Stand-in for com.spss.security.schema.jaxb.ActionList, a schema type of the SPSS security
 * web-service client (not served by any package registry): the actions the security directory
 * knows.
 */
package com.spss.security.schema.jaxb;

import java.util.ArrayList;
import java.util.List;

public class ActionList {

    private final List<ActionDetail> actionDetail = new ArrayList<ActionDetail>();

    /**
     * The live list: entries are added to it directly.
     */
    public List<ActionDetail> getActionDetail() {
        return actionDetail;
    }
}
