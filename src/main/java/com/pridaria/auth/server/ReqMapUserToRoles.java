/*
 * Assigns roles to one user: role_id holds an XML-serialized list that XStream decodes, and the
 * role manager maps the parsed user_id to those roles. The reply is an encoded OK result with code
 * 0.
 */
package com.pridaria.auth.server;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;
import java.util.List;

public class ReqMapUserToRoles extends RequestInterface {

	public ReqMapUserToRoles() {
		super("MapUserToRoles");
	}
	
	
	public String process(HashMap parameters) throws Exception {
        
	    String userId = (String)parameters.get("user_id");
	    String roleIdsAsXml = (String)parameters.get("role_id");
	    
	    XStream decoder = new XStream(new DomDriver());
	    XStream.setupDefaultSecurity(decoder);
	    List roleIds = (List)decoder.fromXML(roleIdsAsXml);
	    
	    RoleManager roleManager = RoleManager.getManager();
	    // Long.parseLong throws NumberFormatException on a missing or non-numeric user_id, so no
	    // mapping happens.
	    roleManager.mapUserToRoles(Long.parseLong(userId), roleIds);
	    
	    ResultContainer result = new ResultContainer(null, this.getAction(), 0, "OK");
	    return result.Encode();        
	    
	   
	}
}
