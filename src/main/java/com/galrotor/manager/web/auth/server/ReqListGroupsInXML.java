/*
 * Answers the ListGroupsInXML request by building the group tree as one XML string, logging it at
 * debug level and returning it unchanged; the request parameters are never read.
 */
package com.galrotor.manager.web.auth.server;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqListGroupsInXML extends RequestInterface
{
	private final static Logger logger =
		Logger.getLogger(ReqListGroupsInXML.class);

    public ReqListGroupsInXML ()
    {
    	super("ListGroupsInXML");
    }

    public String process (HashMap parameters) throws Exception
    {
        GroupsXMLTree g = new GroupsXMLTree(-1);
        String groupsXmlTree = g.getXMLString();
        logger.debug("Groups XML Tree: " + groupsXmlTree);
        return groupsXmlTree;
    }
}
