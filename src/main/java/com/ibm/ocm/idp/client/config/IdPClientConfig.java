/*
 * Constants shared across the client: separators and punctuation, with DOT joining a configuration
 * key to its partition suffix, and the action names, of which create and delete are sent by the
 * facade as the federated action.
 */
package com.ibm.ocm.idp.client.config;

/**
 * This is the configuration manager interface for the IdP client.
 */
public interface IdPClientConfig {

	public static final String PATH_SEPARATOR_FWD = "/";

	public static final String PATH_SEPARATOR_BKD = "\\";

	public static final String COLON = ":";

	public static final String DOT = ".";

	public static final String SEMICOLON = ";";

	public static final String EQUALS = "=";

	public static final String UNDERSCORE = "_";

	public static final String AT = "@";

	public static final String EMPTY_STRING = "";

	public static final String URL = "url";

	public static final String PORT = "port";

	public static final String CREATE = "create";

	public static final String VALIDATE = "validate";

	public static final String DELETE = "delete";

}
