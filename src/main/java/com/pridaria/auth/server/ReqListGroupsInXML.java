/*
 * Handles ListGroupsInXML by returning the group tree XML produced by GroupsXMLTree, after logging
 * it at debug level.
 */
package com.pridaria.auth.server;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqListGroupsInXML
	extends RequestInterface
{

	private static final Logger logger = Logger.getLogger(ReqListGroupsInXML.class);
	
	public ReqListGroupsInXML()
	{
		super("ListGroupsInXML");
	}

	//
	// process
	//

	public String process(HashMap parameters) throws Exception
	{

		// The string is returned unchanged, without the result-set wrapper the other handlers add.
		GroupsXMLTree g = new GroupsXMLTree();
		String groupsXmlTree = g.getXMLString();
		
		logger.debug("Groups XML Tree: " + groupsXmlTree);

		return groupsXmlTree;
	}
}
