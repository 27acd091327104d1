package com.galrotor.manager.web.auth.server;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ReqMapGroupsToRole extends RequestInterface
{

    public ReqMapGroupsToRole()
    {
        super("MapGroupsToRole");
    }

    public String process(HashMap parameters) throws Exception
    {
        String roleId = (String) parameters.get("role_id");
        String groupIdsAsXml = (String) parameters.get("group_id");

        // group_id carries an XML-serialized List of group ids, as role_id does for MapUserToRoles.
        XStream decoder = new XStream(new DomDriver());
        XStream.setupDefaultSecurity(decoder);
        List groupIds = (List) decoder.fromXML(groupIdsAsXml);

        // each group is given the role; a mapping it already has is written once
        RoleManager roleManager = RoleManager.getManager();
        List roleIds = Collections.singletonList(Long.valueOf(roleId));
        for (int i = 0; i < groupIds.size(); i++)
        {
            roleManager.mapGroupToRoles(((Long) groupIds.get(i)).longValue(), roleIds, roleIds);
        }

        ResultContainer result = new ResultContainer(null, this.getAction(), 0L, "OK");
        return result.Encode();
    }
}
