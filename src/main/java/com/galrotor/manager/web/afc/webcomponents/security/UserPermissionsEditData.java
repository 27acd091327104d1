/*
 * Reads the edited user or group and its chosen role ids from request parameters in the
 * constructor. submitToAsm then hands that list to the IUIAccess instance obtained from
 * AsmFactory, mapping either a group or a user according to the flag. Construction must come
 * first, since it fills every field that submitToAsm reads.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.afc.exceptions.BaseUncheckedException;
import com.galrotor.management.common.IUIAccess;

import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspTagException;

public class UserPermissionsEditData
{
	private IUIAccess m_asm;		
	private long m_targetId;
	private boolean m_targetIsGroup;
	private List m_roleIds;
	
	public UserPermissionsEditData(ServletContext servletContext, ServletRequest servletRequest)
        throws JspTagException
	{
        // Get an Asm instance.
        m_asm = AsmFactory.Create(servletRequest);
        
        //Get the user or group to update 
        String idAsString = servletRequest.getParameter(SecurityConstants.TARGETIDKEY);
        // A missing or non-numeric id makes parseLong throw NumberFormatException, which is
        // unchecked and so escapes the constructor despite its declared JspTagException.
        m_targetId = Long.parseLong(idAsString);
        
        //Is the target a group? 
        String boolAsString = servletRequest.getParameter(SecurityConstants.TARGETISGROUPKEY);
        // A missing flag yields false, so the target is handled as a user.
        m_targetIsGroup = Boolean.valueOf(boolAsString);
         
        //Get the role ids to update.
        m_roleIds = new Vector();
        String[] vals = servletRequest.getParameterValues(SecurityConstants.ROLES);
        // With no role parameter the list stays empty, so submitToAsm maps the target to no roles.
        // Values keep request order and duplicates, so "5", "9", "5" gives [5, 9, 5].
        if (vals != null)
        {
        	for (int i=0; i < vals.length; i++)
        	{
        		long roleId = Long.parseLong(vals[i]);
        		m_roleIds.add(new Long(roleId));
        	}
        }                             
	}
		
    /**
     * Returns the target id whether it names a user or a group; the group flag is not consulted.
     */
    public long getUserId()
    {
        return m_targetId;
    }
    
    public int getPolicyRoleCount()
    {
        return m_roleIds.size();
    }

    public long getRoleId(int index)
    {
    	return ((Long)m_roleIds.get(index)).longValue();
    }

    public void submitToAsm() 
    {
		try
		{
			if (m_targetIsGroup) 
			{
				m_asm.mapGroupToRoles(m_targetId, m_roleIds);
			}
			else
			{
				m_asm.mapUserToRoles(m_targetId, m_roleIds);
			}
		}
		catch (Exception e) 
		{
			throw new AsmUpdateRolesException();
		}    		
    }
    
    static class AsmClientConnectException extends BaseUncheckedException {
        private static final long serialVersionUID = 7L;
        public AsmClientConnectException() {
        }
    }

    static class AsmUpdateRolesException extends BaseUncheckedException {
        private static final long serialVersionUID = 7L;
        public AsmUpdateRolesException() {
        }
    }

        
    
}
