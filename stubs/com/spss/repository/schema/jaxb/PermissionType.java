/*
 * Stand-in for com.spss.repository.schema.jaxb.PermissionType, a schema type of the SPSS content
 * repository web-service client: the permission an access control entry grants.
 */
package com.spss.repository.schema.jaxb;

public enum PermissionType {
    READ,
    WRITE
}
