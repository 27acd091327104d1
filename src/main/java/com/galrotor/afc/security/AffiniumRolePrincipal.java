/*
 * A role principal whose identity is only its trimmed name: equals and hashCode use the name
 * alone, so two principals with the same name but different roles or function maps are equal. The
 * Role and function map are optional data, attached after construction through setters and left
 * null until then.
 */
package com.galrotor.afc.security;

import com.galrotor.management.security.datamodel.Role;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

public class AffiniumRolePrincipal implements Principal, Serializable
{
	private static final long serialVersionUID = 7L;
	//~ instance fields ......................................................................................................................................................
    private String name_;
    private Role role_ = null;
    private Map functions_ = null;
    //~ constructors .........................................................................................................................................................
    public AffiniumRolePrincipal(String name)
    {
        // Trimming here makes " admin" and "admin" equal principals; a null name throws
        // NullPointerException.
        name_ = name.trim();
    }

    //~ methods ..............................................................................................................................................................
    public String getName()
    {
        return name_;
    }

    public String toString()
    {
        // Shows the attached Role, not the name, so this prints "AffiniumRolePrincipal:null"
        // before setRole is called.
        return new String("AffiniumRolePrincipal:" + role_);
    }

    public boolean equals(Object o)
    {

        if (o == null)
        {
            return false;
        }

        if (o == this)
        {
            return true;
        }

        if (!(o instanceof AffiniumRolePrincipal))
        {
            return false;
        }

        // Compares against the other principal's already-trimmed name, consistent with hashCode
        // below.
        if (((AffiniumRolePrincipal) o).getName().equals(name_))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        return name_.hashCode();
    }

    public void setRole(Role r)
    {
        role_ = r;
    }

    public Role getRole()
    {
        return role_;
    }

    public void setFunctionMap(Map funcMap)
    {
    	functions_ = funcMap;
    }

    public Map getFunctionMap()
    {
    	return functions_;
    }

}
