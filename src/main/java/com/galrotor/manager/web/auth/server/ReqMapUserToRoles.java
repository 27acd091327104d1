/*
 * Handles the MapUserToRoles action: it decodes role_id, an XML-serialized list, with XStream and
 * passes it with the numeric user id to RoleManager.mapUserToRoles. It then returns an encoded OK
 * result container.
 */
package com.galrotor.manager.web.auth.server;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;
import java.util.List;

public class ReqMapUserToRoles
    extends RequestInterface 
{
	public ReqMapUserToRoles() {
		super("MapUserToRoles");
	}
	
	public String process(HashMap parameters) throws Exception {

	    String userId    = (String) parameters.get("user_id");
	    String roleIdsAsXml = (String) parameters.get("role_id");

	    XStream decoder = new XStream(new DomDriver());
	    // setupDefaultSecurity applies XStream's default type permissions before the XML from the
	    // request is decoded.
	    XStream.setupDefaultSecurity(decoder);
	    // The decoded object must be a List, or the cast throws ClassCastException.
	    List roleIds = (List)decoder.fromXML(roleIdsAsXml);
	    
	    RoleManager roleManager = RoleManager.getManager();
	    roleManager.mapUserToRoles(Long.parseLong(userId),roleIds);
		
	    ResultContainer result = new ResultContainer(null, this.getAction(), 0L, "OK");

	    return result.Encode();
	}
}
