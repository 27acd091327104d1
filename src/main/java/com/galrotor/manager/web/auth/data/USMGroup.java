package com.galrotor.manager.web.auth.data;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

/**
 * Holder for one usm_group row, convertible to and from a column-keyed map, a fixed-index array
 * and a security Role.
 */
public class USMGroup implements Serializable{
	
	private static final long serialVersionUID = -5592933069335949879L;
	private static Logger logger = Logger.getLogger( USMGroup.class );
	public static final String LINE_SEPARATOR = "\n";
	
	/**
	 * Well known USMGroup for all users.
	 */
	public static final String ALL_USERS = "All Users";

	/**
	 * The column name of the usm_group table
	 */
	public static final String TABLE_NAME			= "usm_group";
	public static final String COL_GROUP_ID			= "group_id";
	public static final String COL_GROUP_NAME		= "group_name";
	public static final String COL_ROLE_NAME		= "role_name";
	public static final String COL_GROUP_DESC		= "group_desc";
	public static final String COL_ROLE_DESC		= "role_desc";
	public static final String COL_CREATE_DATE		= "create_date";
	public static final String COL_UPDATE_DATE		= "update_date";
	public static final String COL_CREATE_BY		= "create_by";
	public static final String COL_UPDATE_BY		= "update_by";
	public static final String COL_DEACTIVATED		= "deactivated";
	public static final String COL_PARENT_GROUP		= "parent_group_id";
	public static final String COL_PARENT_ROLE		= "parent_role_id";
	public static final String COL_SYSTEM_DEFINED	= "system_defined";
	public static final String COL_DISPLAY_NAME		= "display_name";
	public static final String COL_PARTITION_ID		= "partition_id";
	
	/**
	 * Column index for each column in the group arrays.
	 * 
	 * The index name is the column name prefixed with INDEX_, for example, INDEX_COL_GROUP_DESC
	 * works on group_desc column in usm_group table. 
	 * 
	 * Note: to make it easy to get the value from the arrays, the groups information is stored twice:
	 * as arrays & as HashMaps.
	 *
	 * NB_COL identifies the maximum number of columns.
	 */
	// Important, index starts from 0
	public static final int INDEX_COL_GROUP_ID = 0;
	public static final int INDEX_COL_GROUP_NAME = 1;
	public static final int INDEX_COL_GROUP_DESC = 2;
	public static final int INDEX_COL_CREATE_DATE = 3;
	public static final int INDEX_COL_UPDATE_DATE = 4;
	public static final int INDEX_COL_CREATE_BY = 5;
	public static final int INDEX_COL_UPDATE_BY = 6;
	public static final int INDEX_COL_DEACTIVATED = 7;
	public static final int INDEX_COL_PARENT_GROUP = 8;
	public static final int INDEX_COL_SYSTEM_DEFINED = 9;
	public static final int INDEX_COL_DISPLAY_NAME = 10;
	public static final int INDEX_COL_PARTITION_ID = 11;
	// Total number of columns
	public static final int NB_COL = 12;

	/**
	 * Define the column size
	 */
	public static final int COL_GROUP_ID_LENGTH = 10;
	public static final int COL_GROUP_NAME_LENGTH = 64;
	public static final int COL_GROUP_DESC_LENGTH = 256;
	public static final int COL_DEACTIVATED_LENGTH = 5;
	public static final int COL_PARENT_GROUP_LENGTH = 10;
	public static final int COL_PARTITION_ID_LENGTH = 10;

	/**
	 * Active group
	 */
	public static final int ACTIVE = 0;
	/**
	 * Deactivated group
	 */
	public static final int DEACTIVATED = 1;

	/**
	 * System defined
	 */
	public static class SystemDefined {
		/**
		 * A user defined group
		 */
		public static final int USER_DEFINED = 0;
		public static final String USER_DEFINED_AS_STRING = "0";
		/**
		 * A system defined(default) group
		 */
		public static final int SYSTEM_DEFINED = 1;
		public static final String SYSTEM_DEFINED_AS_STRING = "1";
	}

	private String groupId = "";
	private String groupName = "";
	private String groupDesc = "";
	private String createDate = "";
	private String createBy = "";
	private String updateDate = "";
	private String updateBy = "";
	private String deactivated = "";
	private String parentGroup = "";
	private String systemDefined = "";
	private String displayName = "";
	private String partitionId = "";

	/**
	 * A shared instance created eagerly at class load; the constructor stays public, so other
	 * instances can still be made.
	 */
	protected static USMGroup instance = new USMGroup();

	public USMGroup() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering USMGroup()...");
		}
	}

	/**
	 * Singleton
	 * @return the shared instance
	 */
	public static USMGroup getInstance() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering USMGroupgetInstance()...");
		}
		return (instance);
	}

	public static String getLocalizedGroupName(String groupName) {
		// Resource key is the raw name plus ".Name"; for example "All Users" looks up "All
		// Users.Name". A null name gives the key "null.Name".
		String key = groupName + ".Name";
		String result = "";
		try {
			result = I18nUtility.createMsg(key, null, "resourcebundles/systemGroups");
		} catch (MissingResourceException e) {
			// A group with no bundle entry, such as a user-created one, falls back to its stored
			// name.
			result = groupName;
		}
		return result;
	}

	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Get the local group name
	 * @return localized group name
	 */
	public String getLocalizedGroupName() {
		return getLocalizedGroupName(groupName);
	}

	/**
	 * @return the groupDesc
	 */
	public String getGroupDesc() {
		return groupDesc;
	}

	/**
	 * @param groupDesc the groupDesc to set
	 */
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	/**
	 * Get the local group desc
	 * @return localized group desc
	 */
	public String getLocalizedGroupDesc() {
		// Uses the same name-based key pattern as the name lookup, but falls back to the stored
		// description instead of the name.
		String key = groupName + ".Desc";
		String result;
		try {
			result = I18nUtility.createMsg(key, null, "resourcebundles/systemGroups");
		} catch (MissingResourceException e) {
			result = groupDesc;
		}
		return result;
	}

	/**
	 * Get the local group Desc
	 * @return localized group desc
	 */
	public static String getLocalizedGroupDesc(String groupName) {
		// With no description given, the group name itself serves as the fallback text.
		return getLocalizedGroupDesc(groupName, groupName);
	}
	
	public static String getLocalizedGroupDesc(String groupName, String groupDescription) {
		String key = groupName + ".Desc";
		String result;
		try {
			result = I18nUtility.createMsg(key, null, "resourcebundles/systemGroups");
		} catch (MissingResourceException e) {
			result = groupDescription;
		}
		return result;
	}

	/**
	 * @return the createDate
	 */
	public String getCreateDate() {
		return createDate;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * @return the createBy
	 */
	public String getCreateBy() {
		return createBy;
	}

	/**
	 * @param createBy the createBy to set
	 */
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	/**
	 * @return the updateDate
	 */
	public String getUpdateDate() {
		return updateDate;
	}

	/**
	 * @param updateDate the updateDate to set
	 */
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * @return the updateBy
	 */
	public String getUpdateBy() {
		return updateBy;
	}

	/**
	 * @param updateBy the updateBy to set
	 */
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	/**
	 * @return the deactivated
	 */
	public String getDeactivated() {
		return deactivated;
	}

	/**
	 * @param deactivated the deactivated to set
	 */
	public void setDeactivated(String deactivated) {
		this.deactivated = deactivated;
	}

	/**
	 * @return the parentGroup
	 */
	public String getParentGroup() {
		return parentGroup;
	}

	/**
	 * @param parentGroup the parentGroup to set
	 */
	public void setParentGroup(String parentGroup) {
		this.parentGroup = parentGroup;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Store the group information as an array
	 * @param group the usm group
	 * @return array data group information
	 */
	public static String[] createArray(USMGroup group) {
		// Null in, null out; every slot is filled, so the array has no null entries unless a
		// getter returns null.
		if (group == null) return null;
		String[] result = new String[NB_COL];

		result[USMGroup.INDEX_COL_DEACTIVATED] = group.getDeactivated();
		result[USMGroup.INDEX_COL_GROUP_ID] = group.getGroupId();
		result[USMGroup.INDEX_COL_GROUP_NAME] = group.getGroupName();
		result[USMGroup.INDEX_COL_PARENT_GROUP] = group.getParentGroup();
		result[USMGroup.INDEX_COL_GROUP_DESC] = group.getGroupDesc();
		result[USMGroup.INDEX_COL_CREATE_DATE] = group.getCreateDate();
		result[USMGroup.INDEX_COL_UPDATE_DATE] = group.getUpdateDate();
		result[USMGroup.INDEX_COL_CREATE_BY] = group.getCreateBy();
		result[USMGroup.INDEX_COL_UPDATE_BY] = group.getUpdateBy();
		result[USMGroup.INDEX_COL_SYSTEM_DEFINED] = group.getSystemDefined();
		result[USMGroup.INDEX_COL_DISPLAY_NAME] = group.getDisplayName();
		result[USMGroup.INDEX_COL_PARTITION_ID] = group.getPartitionId();

		return result;
	}

	/**
	 * Store the group information as a map.
	 * @param group the usm group
	 * @return map data group information
	 */
	public static HashMap createMapping(USMGroup group) {
		// Keys are the COL_* column names, so the map has the layout createInstance reads back.
		if (group == null) return null;
		HashMap result = new HashMap();

		result.put(USMGroup.COL_DEACTIVATED, group.getDeactivated());
		result.put(USMGroup.COL_GROUP_ID, group.getGroupId());
		result.put(USMGroup.COL_GROUP_NAME, group.getGroupName());
		result.put(USMGroup.COL_PARENT_GROUP, group.getParentGroup());
		result.put(USMGroup.COL_SYSTEM_DEFINED, group.getSystemDefined());
		result.put(USMGroup.COL_GROUP_DESC, group.getGroupDesc());
		result.put(USMGroup.COL_CREATE_DATE, group.getCreateDate());
		result.put(USMGroup.COL_UPDATE_DATE, group.getUpdateDate());
		result.put(USMGroup.COL_CREATE_BY, group.getCreateBy());
		result.put(USMGroup.COL_UPDATE_BY, group.getUpdateBy());
		result.put(USMGroup.COL_DISPLAY_NAME, group.getDisplayName());
		result.put(USMGroup.COL_PARTITION_ID, group.getPartitionId());

		return result;
	}

	/**
	 * Create USM Group instance with the given data.
	 * @param valueMap key-value pairs for the member variables
	 * @return USMGroup instance, null if no data is provided.
	 */
	public static USMGroup createInstance(HashMap valueMap) {
		// A null or empty map gives null; missing keys leave the field null rather than "".
		if (valueMap == null || valueMap.size() == 0)
			return null;

		USMGroup result = new USMGroup();

		result.setGroupName((String)valueMap.get(COL_GROUP_NAME));
		result.setGroupId((String)valueMap.get(COL_GROUP_ID));
		result.setGroupDesc((String)valueMap.get(COL_GROUP_DESC));
		result.setCreateBy((String)valueMap.get(COL_CREATE_BY));
		result.setCreateDate((String)valueMap.get(COL_CREATE_DATE));
		result.setUpdateBy((String)valueMap.get(COL_UPDATE_BY));
		result.setUpdateDate((String)valueMap.get(COL_UPDATE_DATE));
		result.setDeactivated((String)valueMap.get(COL_DEACTIVATED));
		result.setParentGroup((String)valueMap.get(USMGroup.COL_PARENT_GROUP));
		result.setSystemDefined((String) valueMap.get(COL_SYSTEM_DEFINED));
		result.setDisplayName((String) valueMap.get(COL_DISPLAY_NAME));
		result.setPartitionId((String) valueMap.get(COL_PARTITION_ID));
		
		return result;
	}

	/**
	 * Create usm Group from security context object Role
	 * @param role security role
	 * @return USMGroup group object, null if role is null
	 */
	public USMGroup createInstance(Role role) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering createIntance(" + role +")..."); 
		}
		if (role == null)
			return null;

		USMGroup usmGroup = new USMGroup();
		usmGroup.setGroupName(role.getName());
		// Numeric Role values are turned into Strings to match the String fields read from
		// database maps.
		usmGroup.setGroupId(new Long(role.getId()).toString());
		usmGroup.setGroupDesc(role.getDescription());
		usmGroup.setCreateBy(new Long(role.getCreateBy()).toString());
		usmGroup.setUpdateBy(new Long(role.getUpdateBy()).toString());
		usmGroup.setSystemDefined(new Integer(role.getSystemDefined()).toString());
		usmGroup.setDisplayName(role.getDisplayName());

		if (logger.isDebugEnabled()) {
			logger.debug("usmGroup: " + usmGroup);
		}

		return usmGroup;
	}

	/**
	 * Gets the partition ID to which the group belongs
	 * 
	 * @return the partition ID
	 */
	public String getPartitionId() {
		return partitionId;
	}

	/**
	 * Sets the partition ID for this group
	 * 
	 * @param partitionId the partition ID
	 */
	public void setPartitionId(String partitionId) {
		this.partitionId = partitionId;
	}

	/**
	 * Determines if the partition ID is set for this group
	 * 
	 * @return boolean true if the partition is set, false otherwise
	 */
	public boolean isPartitionIdSet() {
		// An ID of "0" counts as not set, the same as null or empty.
		return ((partitionId != null) && (partitionId.length() != 0) && !"0".equals(partitionId));
	}

	/**
	 * @return the systemDefined
	 */
	public String getSystemDefined() {
		return systemDefined;
	}

	/**
	 * @param systemDefined the systemDefined to set
	 */
	public void setSystemDefined(String systemDefined) {
		this.systemDefined = systemDefined;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer infoSb = new StringBuffer( 50 );

		infoSb.append("USMGroup: " ).append( LINE_SEPARATOR )
		.append( "\tGroup ID         : " ).append( getGroupId() ).append( LINE_SEPARATOR )
		.append( "\tGroup name       : " ).append( getGroupName() ).append( LINE_SEPARATOR)
		.append( "\tGroup Description: " ).append( getGroupDesc() ).append( LINE_SEPARATOR)
		.append( "\tCreate date      : " ).append( getCreateDate() ).append( LINE_SEPARATOR )
		.append( "\tCreate by        : " ).append( getCreateBy() ).append( LINE_SEPARATOR )
		.append( "\tUpdate date      : " ).append( getUpdateDate() ).append( LINE_SEPARATOR )
		.append( "\tUpdate by        : " ).append( getUpdateBy() ).append( LINE_SEPARATOR)
		.append( "\tParent group     : " ).append( getParentGroup() ).append( LINE_SEPARATOR)
		.append( "\tDisplay name     : " ).append( getDisplayName()).append( LINE_SEPARATOR )
		.append( "\tDeactivated      : " ).append( getDeactivated() ).append( LINE_SEPARATOR)
		.append( "\tPartition ID     : " ).append( getPartitionId() ).append( LINE_SEPARATOR );

		return infoSb.toString();

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result
				+ ((createBy == null) ? 0 : createBy.hashCode());
		result = PRIME * result
				+ ((createDate == null) ? 0 : createDate.hashCode());
		result = PRIME * result
				+ ((deactivated == null) ? 0 : deactivated.hashCode());
		result = PRIME * result
				+ ((displayName == null) ? 0 : displayName.hashCode());
		result = PRIME * result
				+ ((groupDesc == null) ? 0 : groupDesc.hashCode());
		result = PRIME * result + ((groupId == null) ? 0 : groupId.hashCode());
		result = PRIME * result
				+ ((groupName == null) ? 0 : groupName.hashCode());
		result = PRIME * result
				+ ((parentGroup == null) ? 0 : parentGroup.hashCode());
		result = PRIME * result
				+ ((systemDefined == null) ? 0 : systemDefined.hashCode());
		result = PRIME * result + ((updateBy == null) ? 0 : updateBy.hashCode());
		result = PRIME * result
				+ ((updateDate == null) ? 0 : updateDate.hashCode());
		result = PRIME * result
				+ ((partitionId == null) ? 0 : partitionId.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		USMGroup other = (USMGroup) obj;
		if (createBy == null) {
			if (other.createBy != null)
				return false;
		} else if (!createBy.equals(other.createBy))
			return false;
		if (createDate == null) {
			if (other.createDate != null)
				return false;
		} else if (!createDate.equals(other.createDate))
			return false;
		if (deactivated == null) {
			if (other.deactivated != null)
				return false;
		} else if (!deactivated.equals(other.deactivated))
			return false;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		if (groupDesc == null) {
			if (other.groupDesc != null)
				return false;
		} else if (!groupDesc.equals(other.groupDesc))
			return false;
		if (groupId == null) {
			if (other.groupId != null)
				return false;
		} else if (!groupId.equals(other.groupId))
			return false;
		if (groupName == null) {
			if (other.groupName != null)
				return false;
		} else if (!groupName.equals(other.groupName))
			return false;
		if (parentGroup == null) {
			if (other.parentGroup != null)
				return false;
		} else if (!parentGroup.equals(other.parentGroup))
			return false;
		if (updateBy == null) {
			if (other.updateBy != null)
				return false;
		} else if (!updateBy.equals(other.updateBy))
			return false;
		if (updateDate == null) {
			if (other.updateDate != null)
				return false;
		} else if (!updateDate.equals(other.updateDate))
			return false;
		if (partitionId == null) {
			if (other.partitionId != null)
				return false;
		} else if (!partitionId.equals(other.partitionId))
			return false;
		return true;
	}
	
}
