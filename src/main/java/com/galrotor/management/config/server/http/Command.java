/*
 * Holds the request fields that every configuration command shares and declares the two execute
 * forms that subclasses supply. One form returns a Category and the other writes the HTTP
 * response. Subclasses name themselves through getCmd, which toString also uses.
 */
package com.galrotor.management.config.server.http;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.config.Category;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public abstract class Command
{
	protected String protocolVersion;
	protected String suiteName;
	protected String applicationName;
	protected String categoryPath;

	public Command(String suiteName, String applicationName, String categoryPath, String protocolVersion)
	{
		this.protocolVersion = protocolVersion;
		this.suiteName = suiteName;
		this.applicationName = applicationName;
		this.categoryPath = StringUtil.nonNull(categoryPath);

		// Only one leading slash is removed: "/a/b" becomes "a/b", while "//a" becomes "/a".
		if(this.categoryPath.startsWith("/"))
		{
			this.categoryPath = categoryPath.substring(1);
		}
	}

	public abstract String getCmd(); 

	public String getProtocolVersion() { return protocolVersion;}
	public String getSuiteName() {return suiteName;}
	public String getApplicationName() {return applicationName;}
	public String getCategoryPath() {return categoryPath;}

	public abstract Category execute() throws ConfigurationServletException;
	public abstract void execute(HttpServletResponse rsp) throws IOException, ConfigurationServletException;

	public String toString()
	{
		// Because getCmd is abstract, the cmd value in this text is the concrete command's own
		// name.
		return "{cmd=" + getCmd() + ", protocolVersion=" + protocolVersion + ", suiteName=" + suiteName + ", applicationName=" + applicationName + ", categoryPath=" + categoryPath + "}";
	}
}
