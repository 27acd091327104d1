/*
 * Stand-in for com.spss.repository.schema.jaxb.AccessControlEntry, a schema type of the SPSS
 * content repository web-service client: one permission granted to one principal.
 */
package com.spss.repository.schema.jaxb;

public class AccessControlEntry {

    private PermissionType permission;

    private Principal principal;

    public void setPermission(PermissionType permission) {
        this.permission = permission;
    }

    public void setPrincipal(Principal principal) {
        this.principal = principal;
    }
}
