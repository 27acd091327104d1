package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.ApplicationManager;
import com.galrotor.manager.security.PermissionManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A class that produces a hierarchical set of categories containing functions, and includes
 * state information as to how each role must be interpreted for each of those functions.
 * This object is meant to be manipulated and displayed on a JSP, and is structured for
 * use by PermissionsTag.
 */
public class PermissionsData {

	/**
	 * 2 means a policy container and 1 a partition; the constructor rejects any other value.
	 */
	private final long roleContainerType;
    private final List containerRoles;
    private final List allFunctions;
    private List allCategories;
    private Map allPermissions = null;
    private final Application application;	// the application to be rendered.
	private final ApplicationNode applicationNode;
	
	public PermissionsData(long roleContainerType, long roleContainerId, String applicationName) 
	throws Exception
	{		
		//Save the container type
		this.roleContainerType = roleContainerType;
		
		//Create the lookup collections
        this.allPermissions = new HashMap();
        // Categories must be collected before the ApplicationNode is built, because its
        // constructor reads allCategories.
        this.allCategories = new ArrayList();
        
        //Get the application
		this.application = ApplicationManager.getInstance().getApplicationByName(applicationName);
		
		//Capture values needed to distill down function/role subsets
		long applicationId = this.application.getAppId();
		RoleManager roleManager = RoleManager.getInstance();

		//Retrieve all roles for the current container (2 = policy, 1 = partition).
        if (roleContainerType == Permission.PERMISSION_WITH_CONTAINER_TYPE_ROLE_POLICY) {
        	//Get the policy roles 
        	this.containerRoles = roleManager.listPolicyRoles(roleContainerId);
        	// setAllPermissions must run while containerRoles is filled and before any
        	// FunctionNode is built, because FunctionNode looks up each role's list in
        	// allPermissions.
        	setAllPermissions();
        }
        else if (roleContainerType == Permission.PERMISSION_WITH_CONTAINER_TYPE_ROLE_PARTITION) {
        	//Get the partition roles with excluding Application roles
            this.containerRoles = roleManager.listPartitionUserRolesExcludeAppsRoles(roleContainerId, applicationName);
            // Role equality decides whether the platform admin role is actually removed.
            this.containerRoles.remove(roleManager.getSystemDefinedRole ("platform_admin", roleManager.getDefaultPartitionId()));
            setAllPermissions();
        }
        else {
        	throw new Exception ("Invalid Role Container Type:" + roleContainerType);
        }
			
		//Order all roles: system and admin roles first, followed by user roles
		Vector allRoles = new Vector ();
		allRoles.addAll(getSystemRoles ());
		allRoles.addAll(getUserRoles ());
		// The list is reordered in place (system and admin roles of types 1 and 2, then user roles
		// of type 0), so getRoleIndex and FunctionNode share this one order. A role of any other
		// type is dropped.
		this.containerRoles.clear();
		this.containerRoles.addAll (allRoles);
		allRoles = null;

		//Retrieve all permissions
		PermissionManager permissionManager = PermissionManager.getInstance();
		this.allFunctions = permissionManager.getAllPermissions();
		
		Iterator iterator = this.allFunctions.iterator();

		while (iterator.hasNext())
        {
			Permission fn = (Permission) iterator.next();
			
			//Acquire application information
			int appId = -999;
			// Permissions that have no application get -999, which matches no real application ID.
			if( fn.getApplication() != null)
				appId = (int) fn.getApplication();
			
			//Create a list of distinct categories for the application
			if (!this.allCategories.contains(fn.getCategory()) 
				&& fn.getContainerType() == roleContainerType
				&& fn.getCategory()!=null
				&& appId==applicationId
			)
				this.allCategories.add(fn.getCategory());
			
			//Remove any permissions that are not of interest
			if (fn.getContainerType() != roleContainerType
				&& appId != applicationId
			)
				iterator.remove();
			else {
				//remove the platform admin permission
				Permission platformAdminPermission = permissionManager.getPermission(Permission.PERMISSION_PLATFORM_ADMINISTRATOR_ID); 
				if (fn.getId() == platformAdminPermission.getId())
					iterator.remove();
			}
		}

		// Sort Categories
		this.allCategories = sortCategories ();

		// Build the hierarchical structure of applications, categories and functions for display later.
		this.applicationNode = new ApplicationNode ();

		// Remove any categories that contain no functions.
		
		List categories = this.applicationNode.getCategories();
		
		// The loop walks backwards so that removing an item does not move the indexes still to be
		// visited.
		for (int i=categories.size()-1; i >= 0; i--)
		{
			CategoryNode c = (CategoryNode) categories.get(i);
			
			// getFunctionCount returns size plus one, so a count of 1 means the category has no
			// functions.
			if (c.getFunctionCount() == 1)	// the count is one more than the number of functions
				categories.remove (i);
		}
	}
	
	 /**
     * Sort the categories alphabetically.
     * @return An unmodifiable list which has had the order set by this method.
     */
    private List sortCategories() {
        //Sort the application permissions by category by alphabetical order
        Collections.sort(this.allCategories, new Comparator() 
        {
            @Override
            public int compare(Object o1, Object o2) {
                String category1 = (String) o1;
                String category2 = (String) o2;
                // String.compareTo compares character codes, so the order is case-sensitive and
                // upper case comes first: "Zeta" sorts before "alpha".
                return category1.compareTo(category2);
            }
        });

        return Collections.unmodifiableList(this.allCategories);
    }
    
    /**
     * Retrieve all permissions contained local to each role and store them in a map.
     * The map key is the role ID and the value contains the permissions for this role.
     */
    private void setAllPermissions() 
    throws DbAccessException
    {
        PermissionManager permissionManager = PermissionManager.getInstance();
        
    	//Get permissions for the role
        for (int i=0;i<this.containerRoles.size();i++) 
        {
            Role role = (Role)this.containerRoles.get(i);
            List permissions = permissionManager.getPermissionsForRole(role.getId());
            // The key is a Long; FunctionNode looks it up with the boxed role ID, so both sides
            // need the same boxed type.
            this.allPermissions.put(new Long(role.getId()), permissions);
        }
    }
    
    /**
     * Public mechanism for retrieving the loaded permission data as a hierarchical (tree) structure.
     * @return A Hierarchy of Application, Categories and Functions.  The Application node of the hierarchy
     * is returned.
     */
    public ApplicationNode getApplicationPermissions() {
        return this.applicationNode;
    }
    
    /**
     * @return List containing all roles within a container.
     */
    public List getRoles() {
        return this.containerRoles;
    }
    
    /**
     * @return List containing the category nodes of the application.
     */
    public List getCategories() {
        return this.applicationNode.getCategories();
    }
    
    
	public List getSystemRoles() {
		List result = new Vector();

		for( int i=0; i<this.containerRoles.size(); i++ )
		{
			Role role = (Role) this.containerRoles.get( i );

			// role types 1 and 2 are system and admin roles
			if( role.getType() == 1 || role.getType() == 2)
				result.add( role );
		}

		return result;
	}

	public List getUserRoles() {
		List result = new Vector();

		for( int i=0; i<this.containerRoles.size(); i++ )
		{
			Role role = (Role) this.containerRoles.get( i );

			// role type 0 is a user role
			if( role.getType() == 0 )
				result.add( role );
		}

		return result;
	}

	/**
	 * Retrieve the position of a role in the list of roles retrieved from
	 * the current role container.
	 * @param roleId  the role whose index is to be returned.
	 * @return The index of the role specified. 
	 */
	private int getRoleIndex (long roleId) {
		for (int i=0; i < this.containerRoles.size(); i++) {
			Role role = (Role) this.containerRoles.get(i);
			if (role.getId() == roleId)
				return i;
		}
		
		// Returns -1 when the role is not in the container, so FunctionNode.getPermissionState
		// then throws ArrayIndexOutOfBoundsException.
		return -1;
	}
	

    /** Represents all permissions for a container in a hierarchical structure. 
     * ApplicationNode is the top level node and it contains Category objects which themselves
     * contain Function objects which in turn contain the permission state for each 
     * role in the current role container.
     */
    public class ApplicationNode {

        private List categories = new Vector();

        public ApplicationNode() {
            // Loop through each category
            for (int i = 0; i < allCategories.size(); i++) {
                String c = (String) allCategories.get(i);
                CategoryNode rootCategory = new CategoryNode(c);
                this.categories.add(rootCategory);
            }
        }

        /**
         * @return A list containing all categories within an application.
         */
        public List getCategories() {
            return this.categories;
        }
    }
	
	/** Represents a collection of functions grouped by a specific category.
	 */
	public class CategoryNode 
	{
		private String category;	// This is the name of the category
		private long depth = 0;     // The category depth within the set	
		private Vector functions = new Vector();	// the vector of function objects
		
	    public CategoryNode (String category) {  
			this.depth = 0;
			this.category = category;

			for (int iFn = 0; iFn < allFunctions.size(); iFn++)
			{
				Permission fn = (Permission) allFunctions.get(iFn);

				// This keeps only functions of this container type, this category and this
				// application; functions with no application are skipped.
				if( fn.getContainerType() != roleContainerType || !category.equals( fn.getCategory() ) || fn.getApplication() == null || (int)fn.getApplication() != application.getAppId())
					continue;
				
				FunctionNode node = new FunctionNode( fn );
				functions.add( node );
			}
					
	    }
	    
	    public CategoryNode (String category, CategoryNode parent) {
	    	this (category);	// delegate to the single-argument constructor
	    	this.depth = parent.depth + 1;
	    }

		/**
		 * Retrieves the current depth within a set.
		 * @return The current depth.
		 */
		public long getDepth()							{ return this.depth; }

		/**
		 * Retrieves the name of the category.
		 * @return the category name.
		 */
	    public String getFunctionCategory ()			{ return this.category; }	// category for functions in the set
	    				

		public List getFunctions() 						{ return this.functions; }
		/**
		 * Returns the shared state when every function agrees and 3 when they differ. An empty
		 * category also gives 3: states 1,1 give 1, and 1,2 give 3.
		 */
		public long getPermissionState(long roleId) {
			long testedCount = 0;
			// 3 is the mixed state returned when functions differ
			long result = Permission.MULTISTATE;
			
			for (int iFn=0; iFn < functions.size(); iFn++)
			{
				FunctionNode fn = (FunctionNode)functions.get(iFn);
				testedCount++;
			
				if( testedCount == 1 )
					result = fn.getPermissionState(roleId);

				if (result != fn.getPermissionState(roleId))
					return Permission.MULTISTATE;
			}
			
			return result;
        }
	    
	    /**
	     * Gets the number of functions in this category plus one.
		 * @return The function count plus one. 
	     */
	    public long getFunctionCount () {
	    	return functions.size() + 1;
	    }
	}
	
	/** Represents a single function record.
	 */
	public class FunctionNode 
	{
		private Permission function;
		/**
		 * The array size is fixed when the node is built, so it lines up with containerRoles only
		 * if the roles are not changed afterwards.
		 */
		private long permissions [] = new long [containerRoles.size()];

		public FunctionNode(Permission function) 
		{
			this.function = function;
			
			// This loop maintains the order of states with the order of the roles.
			
			for (int iRole = 0; iRole < containerRoles.size(); iRole++)
			{ 
				// default state when the role has no entry for this function
				permissions [iRole] = Permission.PERMISSION_INHERITED;
				Role role = (Role) containerRoles.get(iRole);
				// The cast to ArrayList fails if getPermissionsForRole returns some other List
				// type. A role with no entry in the map gives null, which throws here.
				List rolePermissions = (ArrayList) allPermissions.get(role.getId());
				
				for (int iPerm = 0; iPerm < rolePermissions.size(); iPerm++)
				{
					Permission perm = (Permission) rolePermissions.get(iPerm);
						
					if (perm.getId() == function.getId())
					{
						// The state of the first matching permission wins; later duplicates are
						// ignored.
						permissions [iRole] = perm.getPermissionState();
						break;
					}
				}
			}
		}
		
		public Permission getFunction() {
			return this.function;
		}

		public long[] getPermissions() {
			return this.permissions;
		}
		public long getPermissionState(long roleId) {
			int roleIndex = getRoleIndex (roleId);
			return permissions[roleIndex];
		}
	}
}
