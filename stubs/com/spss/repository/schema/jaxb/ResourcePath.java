/*
 * Stand-in for com.spss.repository.schema.jaxb.ResourcePath, a schema type of the SPSS content
 * repository web-service client: identifies a resource by its path from the repository root,
 * e.g. "/" or "/partition1".
 */
package com.spss.repository.schema.jaxb;

public class ResourcePath extends Identifier {
}
