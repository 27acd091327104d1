package com.galrotor.management.security;

import com.ibatis.dao.client.DaoException;
import com.galrotor.management.security.dao.AsmDao;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.galrotor.manager.web.auth.util.NameValidator;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Singleton that groups multi-step policy, role and permission changes into one DAO transaction.
 */
public class AsmManager {
	private static Logger logger=Logger.getLogger(AsmManager.class.getName());
	private static final AsmManager theManager=new AsmManager();
	private final AsmDao asmDao;
	
	    
	    protected AsmManager()
	    {
	        asmDao=DaoFactory.getAsmDao();
	    }
	    
	    /**
	     * Gets an instance of this manager object
	     * @return an instance of the AsmManager Object
	     */
	    public static AsmManager getManager(){
	        return theManager;
	    }
        
        /**
         * Submits a policy with its roles as a transaction
         * @param policy The policy to submit to the database, including roles
         * @param roles All roles that should be for that policy, including new ones
         */
        public void submitPolicyWithItsRoles(Policy policy, Role[] roles) throws Exception 
        {
        	PolicyManager policyManager=PolicyManager.getManager();
        	RoleManager roleManager=RoleManager.getManager();
        	
        	//Validate the policy name
        	policy.setName(NameValidator.validate(policy.getName()));
        	
        	// Every manager call inside this try runs in this transaction; endTransaction in
        	// finally rolls back anything not committed.
        	asmDao.startTransaction();
            try {
            	
            	
        		// Looked up before the new-policy check, so for id -1 this lookup still runs and
        		// its result is used only on the edit path.
        		Policy oldPolicy = policyManager.getPolicy(policy.getID());
        		// An ID of -1 marks a policy that has not been stored yet.
        		boolean isNewPolicy = (policy.getID() == -1);
        		
    			//If a new policy, add it and get default roles
    			if (isNewPolicy) {
    				
    				//Set the policy level
    				policy.setPolicyLevel(Policy.POLICY_LEVEL_LOCAL);
    				
    				//Add the new policy
    				policyManager.addPolicy(policy);
    				
    				//Add default roles
    				Role[] standardRoles = policyManager.getStandardPolicyRoleTemplates();
    				for (int i = 0; i < standardRoles.length; i++) {
    					// Relies on addPolicy having filled in the policy ID; container type 2
    					// marks a policy container, matching submitRoles.
    					standardRoles[i].setContainerId((int) policy.getPolicyID());
    					standardRoles[i].setContainerType(Role.ROLE_CONTAINER_POLICY);
    					roleManager.addRole(standardRoles[i]);
    				}   				
				
    				//If the policy exists, edit it in the database if needed
				} else {	
					//If the policy data has been changed, update the database
					if (!policy.getName().equals(oldPolicy.getName()) ||
						!policy.getDescription().equals(oldPolicy.getDescription())) {
						// Changes are copied onto the stored copy so fields not submitted keep
						// their database values.
						oldPolicy.setName(policy.getName());
						oldPolicy.setDescription(policy.getDescription());
						policyManager.editPolicy(oldPolicy);						
					}
					
				}
				
				//Get old roles for policy
				List oldRoles = new Vector();
				// A new policy has no stored roles, so the empty list makes every submitted role
				// count as new.
				if (!isNewPolicy)
					oldRoles = roleManager.getRolesByPolicy(policy.getID());
				
				//Edit new/changed roles, delete removed roles
				for (int i = 0; i < roles.length; i++) { //for each of the submitted roles
					
					//See if the role is new
					Role oldRole = findOldRole(roles[i].getRoleID(), oldRoles);
					Role newRole = roles[i];
					
					//Validate the role name
					newRole.setName(NameValidator.validate(newRole.getName()));
					
					// No stored role with this ID means the submitted role is inserted under this
					// policy.
					if (oldRole == null) { 
						
						//If a new role, add it to the database
						newRole.setContainerId((int) policy.getPolicyID());
						// Roles created here are always tied to the policy container type 2,
						// whatever the caller set.
						newRole.setContainerType(Role.ROLE_CONTAINER_POLICY);
						roleManager.addRole(newRole);
						
					} else { //If role exists, update it if changed
						
						//If the role data has been changed, update the database
						if (!newRole.getName().equals(oldRole.getName()) ||
							!newRole.getDescription().equals(oldRole.getDescription())) {
							
							//Only custom roles are edited
							if (oldRole.getType() == Role.ROLE_TYPE_USERDEFINED) {													
								
								// Only type 0 roles are changed; edits to roles of any other type
								// are silently ignored.
								oldRole.setName(newRole.getName());
								oldRole.setDescription(newRole.getDescription());
								roleManager.editRole(oldRole);								
							}
						}
						
					}
				}
				
				//Remove any old roles that weren't submitted
				for (int i = 0; i < oldRoles.size(); i++) {
					// A stored role missing from the submission is deleted, so the roles array
					// must list every role to keep, not just changed ones.
					Role oldRole = (Role)oldRoles.get(i);
					Role submittedRole = findSubmittedRole(oldRole.getID(), roles);
					if (submittedRole == null) { //If this was not submitted, delete it
						// Only type 0 roles are removed; other types survive even when left out of
						// the submission.
						if (oldRole.getType() == Role.ROLE_TYPE_USERDEFINED) { //Don't delete default roles								
							roleManager.deleteRole(oldRole.getID());
						}
					}
				}
				
				//If we reach this point, there were no problems, do the changes!
				asmDao.commitTransaction();
				
            } catch (DaoException de) {
            	// Only DaoException is logged here; other exceptions still propagate and the
            	// transaction is still ended without commit.
            	logger.error("Error submitting policy with roles");
            	logger.debug("Stack Trace:\n",de);
            	throw de;
            } finally {
                asmDao.endTransaction();
            }
            
        }
        
        /**
         * Submits roles as a transaction
         * @param containerType The container type (policy or partition)
         * @param containerId The container id (policy or partition)
         * @param roles All roles that should be for that container, including new ones.
         */
        public void submitRoles(long containerType,
        						long containerId, 
        						Role[] roles) throws Exception 
        {
        	// Same add/edit/delete reconciliation as submitPolicyWithItsRoles, for either a policy
        	// or a partition container.
        	RoleManager roleManager=RoleManager.getManager();
        	
        	asmDao.startTransaction();
            try {
            	
				//Get old roles for policy or partition
				List oldRoles = new Vector();
				// Container type 2 is a policy and 1 a partition; any other value aborts before
				// any change is made.
				if (containerType == Role.ROLE_CONTAINER_POLICY)
					oldRoles = roleManager.getRolesByPolicy(containerId);
				else if (containerType == Role.ROLE_CONTAINER_PARTITION)
					oldRoles = roleManager.getRolesByPartition(containerId);
				else throw new Exception("Invalid Role ContainerType");
				
				//Edit new/changed roles, delete removed roles
				for (int i = 0; i < roles.length; i++) { //for each of the submitted roles
					
					//See if the role is new
					Role oldRole = findOldRole(roles[i].getRoleID(), oldRoles);
					Role newRole = roles[i];
					
					//Validate the role name
					newRole.setName(NameValidator.validate(newRole.getName()));
					
					if (oldRole == null) { //If a new role, add it to the database
						
						newRole.setContainerId((int) containerId);
						// The long container type and id are narrowed to int for storage.
						newRole.setContainerType((int) containerType);
						roleManager.addRole(newRole);
						
					} else { //If role exists, update it if changed
						
						//If the role data has been changed, update the database
						if (!newRole.getName().equals(oldRole.getName()) ||
							!newRole.getDescription().equals(oldRole.getDescription())) {
							
							//Only custom roles are edited
							if (oldRole.getType() == Role.ROLE_TYPE_USERDEFINED) {													
								
								// Only type 0 roles are edited; changes to other role types are
								// dropped without error.
								oldRole.setName(newRole.getName());
								oldRole.setDescription(newRole.getDescription());
								roleManager.editRole(oldRole);								
							}
						}
						
					}
				}
				
				//Remove any old roles that weren't submitted
				for (int i = 0; i < oldRoles.size(); i++) {
					Role oldRole = (Role)oldRoles.get(i);
					Role submittedRole = findSubmittedRole(oldRole.getID(), roles);
					if (submittedRole == null) { //If this was not submitted, delete it
						if (oldRole.getType() == Role.ROLE_TYPE_USERDEFINED) { //Don't delete default roles								
							// Unsubmitted type 0 roles are deleted; other role types are kept.
							roleManager.deleteRole(oldRole.getID());
						}
					}
				}
				
				//If we reach this point, there were no problems, do the changes!
				asmDao.commitTransaction();
				
            } catch (Exception e) {
            	// Every exception is logged and rethrown; finally then ends the uncommitted
            	// transaction.
            	logger.error("Error submitting roles");
            	logger.debug("Stack Trace:\n",e);
            	throw e;
            } finally {
                asmDao.endTransaction();
            }
            
        }
        
        /**
         * Removes all posted permissions in the database, then adds
         * back the ones that are not in the default state
         * @param permissions All permissions that should be set.
         */
        public void submitPermissions(PermissionBean[] permissions) {
        	
        	// Delete-then-insert: all submitted permissions are removed and only those not in
        	// state 2 are written back, so state 2 means "no stored row".
        	FunctionManager functionManager = FunctionManager.getManager();
        	asmDao.startTransaction();
            try {
            	
            	//Delete all the posted permissions
            	functionManager.removeFunctionPermissions(permissions);
            	
            	//Now count the ones that are default
            	int defaultCount = 0;
            	for (int i = 0; i < permissions.length; i++) {
                    // Counted first so the result array can be sized exactly; e.g. 5 permissions
                    // with 2 in state 2 give an array of 3.
                    if (permissions[i].getPermissionState() == PermissionBean.DEFAULT_PERMISSION) {
                        defaultCount++;
                    }
            	}
            	
            	//Build the array of non-default permissions
            	PermissionBean[] nonDefaultPermissions = new PermissionBean[permissions.length - defaultCount];
            	int nonDefaultCount = 0;
            	for (int i = 0; i < permissions.length; i++) {
            		
            		//If not DEFAULT, add it to the non-default set, otherwise, don't.
              		if (permissions[i].getPermissionState() != PermissionBean.DEFAULT_PERMISSION)
            		{
            			nonDefaultPermissions[nonDefaultCount] = permissions[i];
            			nonDefaultCount++;
            		}
            	}
            	
            	//Add the non-default permissions
            	functionManager.addFunctionPermissions(nonDefaultPermissions);
            	
            	//If we reach this point, there were no problems, do the changes!
            	asmDao.commitTransaction();
            	
            } catch (Exception excp) {
            	// Errors are logged and rethrown unchecked; finally then ends the uncommitted
            	// transaction.
            	logger.error("Error submitting permissions");
            	logger.debug("Stack Trace:\n",excp);
            	if (excp instanceof RuntimeException) throw (RuntimeException) excp;
            	throw new RuntimeException("Error submitting permissions", excp);
            } finally {
                asmDao.endTransaction();
            }
            
        }
        
        
        /**
         * Helper method for finding an equivalent old role, matching on ID
         * @param id The roleID to search for
         * @param oldRoles The list of old roles
         * @return Returns a incarnation of the old role if it was found, null otherwise
         */
        private Role findOldRole(long id, List oldRoles) {
        	// Linear search; the first stored role with a matching role ID wins.
        	for (int i = 0; i < oldRoles.size(); i++) {
        		Role oldRole = (Role)oldRoles.get(i);
        		if (oldRole.getRoleID() == id)
        			return oldRole;
        	}
        	return null;
        }
        
        /**
         * Helper method for finding an equivalent submitted role, matching on ID
         * @param id The roleID to search for
         * @param submittedRoles The list of submitted roles
         * @return Returns a incarnation of the submitted role if it was found, null otherwise
         */
        private Role findSubmittedRole(long id, Role[] submittedRoles) {
        	// Linear search over the submission; returns the first matching role ID.
        	for (int i = 0; i < submittedRoles.length; i++) {
        		Role submittedRole = submittedRoles[i];
        		if (submittedRole.getRoleID() == id)
        			return submittedRole;
        	}
        	return null;
        }

}
