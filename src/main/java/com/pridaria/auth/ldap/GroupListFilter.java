package com.pridaria.auth.ldap;

import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <code>GroupListFilter</code> provides methods to check group names
 * against the groups known in ASM.
 */
public class GroupListFilter {
    
    /**
     * Logger
     */
    private static Logger logger = Logger.getLogger(GroupListFilter.class.getName());
    
    /**
     * local list of groups in ASM
     */
    protected HashMap<String,USMGroup> _groupList = new HashMap<String,USMGroup>();

    /**
     *  Constructor
     */
    public GroupListFilter() throws Exception {
        logger.trace("Entering GroupListFilter()...");
        loadGroupList();   
    }
    
    /**
     * loads the in-memory group list from the ASM db
     * 
     * @throws Exception exception
     */
    protected void loadGroupList()  throws Exception {
        logger.trace("Entering loadGroupList()...");
        DBConnector dbconnector = null;
        DBConnection conn = null;
        ResultSet  rs = null;
        
        SQLCaller sqlCaller = new SQLCaller();
        sqlCaller.setServer(Configuration.getDataSourceType());
        
        try {
            dbconnector = new DBConnector();
            conn = dbconnector.getConnection();

            rs = sqlCaller.execute(Configuration.getApiXml(), 
                                                conn.conn, "ListAllGroups", null);
            if (rs != null) {
                USMGroup group = null;
                while (rs.next()) {
                    group = new USMGroup();
                    group.setGroupId(rs.getString("group_id"));
                    group.setGroupName(rs.getString("group_name"));
                    group.setGroupDesc(rs.getString("group_desc"));
                    group.setCreateDate(rs.getString("create_date"));
                    group.setUpdateDate(rs.getString("update_date"));
                    group.setCreateBy(rs.getString("create_by"));
                    group.setUpdateBy(rs.getString("update_by"));
                    group.setDeactivated(rs.getString("deactivated"));
                    group.setParentGroup(rs.getString("parent_group_id"));
                    group.setPartitionId(rs.getString("partition_id"));
                    // note: group names are not case sensitive
                    _groupList.put(group.getGroupName().toUpperCase(), group);
                }
            }
        } finally {
            //Free the connection
            if (dbconnector != null && conn != null){
                dbconnector.releaseConnection(conn);            
            }
            sqlCaller.cleanUp();         
        }
    }
    
    /**
     * validate all the given groups
     * @param groups  
     * @return ArrayList of valid USMGroup
     * @throws InvalidASMGroupReferenceException if none of the groups is valid
     */
    public ArrayList <USMGroup> validateGroups(ArrayList <String> groups)
        throws InvalidASMGroupReferenceException {
        logger.trace("Entering validateGroups(" + groups + ")...");
        ArrayList <USMGroup> result = new ArrayList <USMGroup> ();

        String group = null;
        for(int i =0 ; i < groups.size(); i++) {
            group = groups.get(i);
            if ( groupExistsInASM(group) ) {
                result.add(_groupList.get(group.toUpperCase()));
            } else {
                logger.debug("The [" + group + "] from the AM Group mapping doesn't exist in AM!");
            }
        }
        if ( result.size() == 0 ) {
            throw new 
                InvalidASMGroupReferenceException("The following group list is not valid in AM:" + groups);
        }
        return result;
    }
    
    /**
     * checks if the given group exists in ASM
     * @param groupName name to validate
     * @return true if found
     */
    public boolean groupExistsInASM(String groupName) {
        logger.trace("Entering groupExistsInASM(" + groupName + ")...");
        if ( _groupList.get(groupName.toUpperCase()) == null ) {
            return false;
        }
        return true;
    }

    /**
     * dump the list of groups information
     * @see java.lang.Object#toString()
     * 
     * @return list of groups
     */
    public String toString() {
        StringBuffer infoSb = new StringBuffer(50);
        infoSb.append("Groups list: ");
        Set<String> keys = _groupList.keySet();
        Iterator<String> keysIterator = keys.iterator();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            USMGroup uasmGroup = _groupList.get(key);
            infoSb.append("keys:")
                  .append(key)
                  .append("=")
                  .append(uasmGroup)
                  .append("\n");
        }
        return infoSb.toString();
    }
}
