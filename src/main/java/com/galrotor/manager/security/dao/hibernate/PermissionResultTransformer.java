/*
 * Turns each (permission, state) row of a query into a clone of the permission carrying that
 * state, and passes the finished list through unchanged.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.impl.PermissionImpl;

import java.util.List;

import org.hibernate.transform.ResultTransformer;

public class PermissionResultTransformer implements ResultTransformer{

	private static final long serialVersionUID = -758480005262434197L;

	public Object transformTuple(Object[] objects, String[] aliases) {
		Object permission = objects[0];
		Object state = objects[1];
		
		// Any other column types yield a null element, and every row needs at least two columns.
		if(permission instanceof Permission && state instanceof Integer){
			
			PermissionImpl permissionImpl = (PermissionImpl)permission;
			permissionImpl.setPermissionState(((Integer)state).intValue());
			
			return permissionImpl.clone();
		}
		return null;
	}

	public List transformList(List list) {
		return list;
	}

	/**
	 * hashCode and equals depend only on the class, so every instance equals every other and
	 * hashes alike.
	 */
	@Override
    public int hashCode()
    {
        return PermissionResultTransformer.class.getName().hashCode();
    }
    
    @Override
    public boolean equals(Object other)
    {
        return ((other != null) 
            && (PermissionResultTransformer.class.isInstance(other)));
    }

}
