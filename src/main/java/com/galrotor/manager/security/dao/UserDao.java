package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.User;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * This interface is the DataAccessObject for the User Entity primarily 
 * used for CRUD operations
 *
 */
public interface UserDao 
{
    /**
     * Spring bean name, so a rename must also change every lookup that uses this name.
     */
    public static final String USER_DAO_BEAN_NAME = "UserDao";
    
    /**
     * This method returns the User whose ID matches the given identifier
     *
     * @param userId the ID of the user to find
     *
     * @return the User whose ID matches the given identifier
     * @throws DbAccessException
     */
    public User getUser( long userId ) throws DbAccessException;
   
    /**
     * This method returns all users
     *
     * @return the list of all users
     * @throws DbAccessException
     */
    public List<User> getAllUsers() throws DbAccessException;

    /**
     * This method returns all disabled, active, or all users
     *
     * @param userStatuses user status criterion
     *
     * @return the list of users which match the given status criterion
     * @throws DbAccessException
     */
    public List<User> getAllUsersByStatus( Integer... userStatuses ) throws DbAccessException;

    /**
     * This method returns all disabled, active, or all users in the given partition
     *
     * @param partitionId the partition ID to use as criterion for the selection
     * @param userStatuses user status criterion
     *
     * @return the list of users which match the given userStatus and partitionId criteria
     * @throws DbAccessException
     */
    public List<User> getAllUsersByPartitionAndStatus( Long partitionId, Integer... userStatuses ) throws DbAccessException;

    /**
     * This method returns user counts based on status
     * 
     * @param userStatuses user status as array of int
     * @return number of users
     * @throws DbAccessException
     */
    public long getUserCountByStatus( Integer... userStatuses ) throws DbAccessException;
    
    /**
     * Partition-scoped overload; searchName narrows the count in the same way it narrows
     * getAllUsersPage.
     */
    public long getUserCountByStatus(Long partitionId, String searchName, Integer... userStatuses) throws DbAccessException;
    
    /**
     * This method returns the first User whose name matches the given name identfiers
     *
     * @param userName the name from which to identify the user
     *
     * @throws DbAccessException
     * @return the User whose name matched the given name
     */
    public User getUserByName( String userName ) throws DbAccessException;
    
    
    /**
     * This method returns the first User whose full name matches the given name
     *
     * @param fullName the user's full name  
     *
     * @throws DbAccessException
     * @return the User whose name matched the given name
     */
    public User getUserByFullName( String fullName ) throws DbAccessException;
    
    /**
     * This method returns a list of the first users whose name matches a name
     * included in the passed list of names. e.g. if the passed names are Bob and Joe,
     * the list will contain the first user Bob whose found, and the first user Joe whose found.
     *
     * @param userNames the names from which to identify the users
     *
     * @return the list of users (at most one per user name given) with names
     * matching those given
     * @throws DbAccessException
     */
    public Set<User> getUsersByName( Set<String> userNames ) throws DbAccessException;

    /**
     * This method returns all the users that a role contains
     *
     * @param roleId the role ID
     *
     * @return the list that contain the given role
     * @throws DbAccessException
     */
    public List<User> getUsersForRole( long roleId ) throws DbAccessException;
    
    /**
     * This method returns a paged list of users whose roles map matches a list of roles 
     * 
     * @param roleIds list of role IDs
     * @param startDate users created after <code>startDate</code> 
     * @param firstResult the first entity index in the returned result 
     * @param maxResults the maximum number of result returned
     * 
     * @return the list of users
     * @throws DbAccessException
     */
    public List<User> getUsersForRolesPage( Collection<Long> roleIds, Date startDate, int firstResult, int maxResults) throws DbAccessException;
    
    /**
     * Status here is a single int, unlike the varargs status filters elsewhere.
     */
    public List<User> getUsersForRolesByPartitionAndStatus( Collection<Long> roleIds, long partitionId, int status) throws DbAccessException; 
    
    
    /**
     * This method returns all the users that a role does not contain
     *
     * @param roleId the role ID
     *
     * @return the list that do not contain the given role
     * @throws DbAccessException
     */
    public List<User> getUsersOutOfRole( long roleId ) throws DbAccessException;
   
    /**
     * This method adds the given user to the system
     * @param user
     *
     * @throws DbAccessException
     */
    public void addUser( User user ) throws DbAccessException;
   
    /**
     * This method edits the given user in the system
     * @param user
     * @throws DbAccessException
     */
    public void editUser( User user ) throws DbAccessException;

    /**
     * This method deletes the user whose ID matches the given identifier
     *
     * @param userId
     *
     * @throws DbAccessException
     */
    public void deleteUser( long userId ) throws DbAccessException;
    
    /**
     * This method returns a paged list of all users in the system
     *
     * @param firstResult the first entity index in the returned result 
     * @param maxResults the maximum number of result returned
     * @param sortField the field name to do sort on
     * @param isAscending order of sorting
     * @param partitionId the partition ID to use as criterion for the selection
     * @param searchName the name to search for
     * @param userStatuses user status criterion
     * @return the entities
     * @throws DbAccessException
     */
    public List<User> getAllUsersPage( int firstResult, int maxResults, String sortField, boolean isAscending, Long partitionId, String searchName, Integer... userStatuses ) throws DbAccessException;
    
    /**
     * Name says active, but how active is defined rests on the implementation, not on the status
     * argument used by the other counts.
     */
    public long getActiveUserCount() throws DbAccessException;
}
