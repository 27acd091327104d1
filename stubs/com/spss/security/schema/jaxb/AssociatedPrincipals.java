/*
 * Stand-in for com.spss.security.schema.jaxb.AssociatedPrincipals, a schema type of the SPSS
 * security web-service client (not served by any package registry): the principals (groups, roles)
 * a principal is associated with.
 */
package com.spss.security.schema.jaxb;

import java.util.ArrayList;
import java.util.List;

public class AssociatedPrincipals {

    private final List<PrincipalInfo> principalInfo = new ArrayList<PrincipalInfo>();

    /**
     * The live list: entries are added to it directly.
     */
    public List<PrincipalInfo> getPrincipalInfo() {
        return principalInfo;
    }
}
