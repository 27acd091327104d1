/*
 * Stand-in for com.spss.security.schema.jaxb.PrincipalType, a schema type of the SPSS security
 * web-service client (not served by any package registry): the kind of principal to create.
 */
package com.spss.security.schema.jaxb;

public enum PrincipalType {
    USER,
    GROUP
}
