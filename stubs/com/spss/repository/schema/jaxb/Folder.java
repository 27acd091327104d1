/*
 * Stand-in for com.spss.repository.schema.jaxb.Folder, a schema type of the SPSS content
 * repository web-service client: a repository folder, which can hold other resources.
 */
package com.spss.repository.schema.jaxb;

public class Folder extends Resource {
}
