/*
 * Holds one usm_group row as mutable String fields, alongside constants that name the table's
 * columns, their zero-based positions and their sizes. The static createInstance builds a group
 * from a map keyed by the COL_* names. createMapping and createArray go the other way, producing
 * such a map or a fixed-length array ordered by the INDEX_COL_* positions. The localized name and
 * description are looked up in the "resourcebundles/systemGroups" bundle and fall back to the
 * stored values. toString, hashCode and equals read the fields directly and tolerate nulls.
 */
package com.pridaria.auth.data;

import com.galrotor.afc.utils.i18n.I18nUtility;

import java.util.HashMap;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

public class USMGroup
{
   private static final Logger logger = Logger.getLogger(USMGroup.class);

   // Constants -----------
   public static final String LINE_SEPARATOR = "\n";
   public static final String ALL_USERS = "All Users";

   // Constants for database column names in usm_group ----
   public static final String TABLE_NAME = "usm_group";

   /**
    * These names are the keys createMapping writes and createInstance reads, so renaming one
    * changes both directions of the map conversion at once.
    */
   public static final String COL_GROUP_ID = "group_id";
   public static final String COL_GROUP_NAME = "group_name";
   public static final String COL_GROUP_DESC = "group_desc";
   public static final String COL_CREATE_DATE = "create_date";
   public static final String COL_UPDATE_DATE = "update_date";
   public static final String COL_CREATE_BY = "create_by";
   public static final String COL_UPDATE_BY = "update_by";
   public static final String COL_DEACTIVATED = "deactivated";
   public static final String COL_PARENT_GROUP = "parent_group_id";
   public static final String COL_SYSTEM_DEFINED = "system_defined";
   public static final String COL_DISPLAY_NAME = "display_name";
   public static final String COL_PARTITION_ID = "partition_id";

   // ------------ End of database column mappings

   // Index of db columns starting from 0
   public static final int INDEX_COL_GROUP_ID = 0;
   /**
    * These are the positions createArray writes to. NB_COL must stay one more than the highest
    * index (11 gives 12), or createArray throws ArrayIndexOutOfBoundsException.
    */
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


   // Number of columns.
   public static final int NB_COL = 12;

   // Constants for column SIZE -------------
   public static final int COL_GROUP_ID_LENGTH = 10;
   public static final int COL_GROUP_NAME_LENGTH = 64;
   public static final int COL_GROUP_DESC_LENGTH = 256;
   public static final int COL_DEACTIVATED_LENGTH = 5;
   public static final int COL_PARENT_GROUP_LENGTH = 10;
   public static final int COL_PARTITION_ID_LENGTH = 10;

   // ------------ End of database column mappings

   public static final int ACTIVE = 0;
   /**
    * The deactivated field is a String, so comparing it with these int values needs a conversion
    * on the caller's side.
    */
   public static final int DEACTIVATED = 1;

   /**
    * Constants for the SYSTEM_DEFINED column mappings that are stored in the database.
    */
   public class SystemDefined
   {
      /**
       * This value corresponds to the user created group in the USM interface.
       */
      public static final int USER_DEFINED = 0;
      /**
       * The String forms match the String-typed systemDefined field, so getSystemDefined() can be
       * compared with equals without parsing.
       */
      public final static String USER_DEFINED_AS_STRING = "0";

      /**
       * This value corresponds to predefined groups such as ALL_USERS.
       */
      public static final int SYSTEM_DEFINED = 1;
      public final static String SYSTEM_DEFINED_AS_STRING = "1";
   }

   /**
    * Fields start as empty strings rather than null, so a new group prints and maps without nulls.
    * createInstance can still store null for any key missing from its map, which is why hashCode
    * and equals check for null.
    */
   private String groupId= "";
   private String groupName= "";
   private String groupDesc= "";
   private String createDate= "";
   private String createBy= "";
   private String updateDate= "";
   private String updateBy= "";
   private String deactivated= "";
   private String parentGroup= "";
   private String systemDefined= "";
   private String displayName= "";
   private String partitionId = "";

   /**
    * Looks up the group name using the translation table.
    * @param groupName -- the name of the group as stored in the database.
    * @return the localized group name.
    */
   public static String getLocalizedGroupName(String groupName)
   {
      // String concatenation turns a null groupName into the text "null" here instead of throwing.
      logger.trace("Entering getLocalizedGroupName("+groupName+")...");

      // The bundle key is the stored name plus ".Name", so "All Users" is looked up as "All
      // Users.Name". A null name yields "null.Name".
      String key = groupName + ".Name";
      String result = "";

      try
      {
         // When the lookup throws MissingResourceException, the raw stored name is returned, so
         // untranslated groups still display something. Any other exception propagates to the
         // caller.
         result = I18nUtility.createMsg(key, "resourcebundles/systemGroups");
      }
      catch (MissingResourceException e)
      {
         result = groupName;
      }

      return result;
   }

   public USMGroup()
   {
      super();
   }

   public String getGroupId()
   {
      return groupId;
   }
   public void setGroupId(String groupId)
   {
      this.groupId = groupId;
   }
   public String getGroupName()
   {
      return groupName;
   }
   public void setGroupName(String groupName)
   {
      this.groupName = groupName;
   }

   /**
    * Performs a look up of the group name based on the translation table.
    * @return the localized group name.
    */
   public String getLocalizedGroupName()
   {
      logger.trace("Entering USMGroup.getLocalizedGroupName()...");
      // Delegates to the static lookup with this instance's groupName, so both forms share one key
      // scheme and one fallback.
      return getLocalizedGroupName(this.groupName);
   }

   public String getGroupDesc()
   {
      return groupDesc;
   }
   public void setGroupDesc(String groupDesc)
   {
      this.groupDesc = groupDesc;
   }

   /**
    * Looks up the group description using the translation table.
    * @return the localized group description.
    */
   public String getLocalizedGroupDesc()
   {
      logger.trace("Entering USMGroup.getLocalizedGroupDesc()...");

      // The description key is built from groupName, not from groupDesc. For a group named "All
      // Users" the key is "All Users.Desc", so a translation applies to every group with that name
      // regardless of its stored description.
      String key = this.groupName + ".Desc";
      String result = "";

      try
      {
         result = I18nUtility.createMsg(key, "resourcebundles/systemGroups");
      }
      catch (MissingResourceException e)
      {
         // With no translation, the stored description is returned unchanged, which may be an
         // empty string or null.
         result = this.groupDesc;
      }

      return result;
   }

   public String getCreateDate()
   {
      return createDate;
   }
   public void setCreateDate(String createDate)
   {
      this.createDate = createDate;
   }
   public String getCreateBy()
   {
      return createBy;
   }
   public void setCreateBy(String createBy)
   {
      this.createBy = createBy;
   }
   public String getUpdateDate()
   {
      return updateDate;
   }
   public void setUpdateDate(String updateDate)
   {
      this.updateDate = updateDate;
   }
   public String getUpdateBy()
   {
      return updateBy;
   }
   public void setUpdateBy(String updateBy)
   {
      this.updateBy = updateBy;
   }
   public String getDeactivated()
   {
      return deactivated;
   }
   public void setDeactivated(String deactivated)
   {
      this.deactivated = deactivated;
   }
   public String getParentGroup()
   {
      return parentGroup;
   }
   public void setParentGroup(String parentGroup)
   {
      this.parentGroup = parentGroup;
   }


   public String getDisplayName()
   {
      return displayName;
   }
   public void setDisplayName(String displayName)
   {
      this.displayName = displayName;
   }
   /**
    * Returns null for a null group. Otherwise it returns an array of NB_COL slots, each filled at
    * its INDEX_COL_* position, so the order of the assignments below does not matter. For example,
    * the group name lands at result[1] and the partition ID at result[11].
    */
   public static String[] createArray(USMGroup group)
   {
      if (null == group)
      {
         return null;
      }
      String[] result = new String[USMGroup.NB_COL];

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
    * Returns null for a null group. Otherwise it returns a raw HashMap holding one entry per field
    * under its COL_* name, twelve entries in all, with null field values kept as null map values.
    * Feeding the result to createInstance rebuilds the same field values.
    */
   public static HashMap createMapping(USMGroup group)
   {
      if (null == group)
      {
         return null;
      }
      HashMap result = new HashMap();

      result.put(USMGroup.COL_DEACTIVATED, group.getDeactivated());
      result.put(USMGroup.COL_GROUP_ID, group.getGroupId());
      result.put(USMGroup.COL_GROUP_NAME, group.getGroupName());
      result.put(USMGroup.COL_PARENT_GROUP, group.getParentGroup());
      result.put(USMGroup.COL_SYSTEM_DEFINED, group.getSystemDefined());

      result.put(USMGroup.COL_GROUP_DESC, group.getGroupDesc());
      result.put(USMGroup.COL_CREATE_BY, group.getCreateBy());
      result.put(USMGroup.COL_UPDATE_BY, group.getUpdateBy());
      result.put(USMGroup.COL_CREATE_DATE, group.getCreateDate());
      result.put(USMGroup.COL_UPDATE_DATE, group.getUpdateDate());

      result.put(USMGroup.COL_DISPLAY_NAME, group.getDisplayName());
      result.put(USMGroup.COL_PARTITION_ID, group.getPartitionId());

      return result;
   }

   /**
    * A null or empty map yields null rather than an empty group. Each field is set from its key,
    * so a key absent from a non-empty map replaces the "" default with null. A value that is not a
    * String throws ClassCastException at its cast.
    */
   public static USMGroup createInstance(HashMap valueMap)
   {
      if (null == valueMap || 0 == valueMap.size())
      {
         return null;
      }
      USMGroup result = new USMGroup();

      result.setGroupName((String) valueMap.get(USMGroup.COL_GROUP_NAME));
      result.setGroupId((String) valueMap.get(USMGroup.COL_GROUP_ID));
      result.setGroupDesc((String) valueMap.get(USMGroup.COL_GROUP_DESC));
      result.setCreateBy((String) valueMap.get(USMGroup.COL_CREATE_BY));
      result.setCreateDate((String) valueMap.get(USMGroup.COL_CREATE_DATE));
      result.setUpdateBy((String) valueMap.get(USMGroup.COL_UPDATE_BY));
      result.setUpdateDate((String) valueMap.get(USMGroup.COL_UPDATE_DATE));
      result.setDeactivated((String) valueMap.get(USMGroup.COL_DEACTIVATED));
      result.setParentGroup((String) valueMap.get(USMGroup.COL_PARENT_GROUP));
      result.setSystemDefined((String) valueMap.get(USMGroup.COL_SYSTEM_DEFINED));
      result.setDisplayName((String) valueMap.get(USMGroup.COL_DISPLAY_NAME));
      result.setPartitionId((String) valueMap.get(USMGroup.COL_PARTITION_ID));

      return result;
   }

   public String getPartitionId()
   {
      return partitionId;
   }

   public void setPartitionId(String partitionId)
   {
      this.partitionId = partitionId;
   }

   /**
    * Determines if the partition ID was set.
    *
    * @return true if the partition ID was set, false otherwise.
    */
   public boolean isPartitionIdSet()
   {
      // The test is string-based. It is false for null, for "", and for the exact text "0", and
      // true for anything else. For example, "3" gives true, "0" gives false, and "00" gives true.
      return (null != this.partitionId && 0 != this.partitionId.length() && !"0".equals(this.partitionId));
   }

   /**
    * Gets handler for the system defined of this Class group instance.
    * @return <CODE>String</CODE>the system defined
    */
   public String getSystemDefined()
   {
      return this.systemDefined;
   }

   /**
    * Sets handler for the systemDefined of this Class group instance.
    * @param systemDefined <code>String</code> the systemDefined to be set.
    */
   public void setSystemDefined(String systemDefined)
   {
      this.systemDefined = systemDefined;
   }

   public String toString()
   {
      // The capacity of 50 is only an initial hint; the buffer grows as the twelve labelled lines
      // are appended.
      StringBuffer infoSb = new StringBuffer(50);

      // Each field goes on its own tab-indented line ending in LINE_SEPARATOR. A null field prints
      // as "null".
      infoSb.append("USMGroup: ").append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tGroup ID         : ").append(getGroupId()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tGroup name       : ").append(getGroupName()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tGroup Description: ").append(getGroupDesc()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tCreate date      : ").append(getCreateDate()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tCreate by        : ").append(getCreateBy()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tUpdate date      : ").append(getUpdateDate()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tUpdate by        : ").append(getUpdateBy()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tParent group     : ").append(getParentGroup()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tDisplay name     : ").append(getDisplayName()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tDeactivated      : ").append(getDeactivated()).append(USMGroup.LINE_SEPARATOR);
      infoSb.append("\tPartition ID     : ").append(getPartitionId()).append(USMGroup.LINE_SEPARATOR);

      return infoSb.toString();
   }

   @Override
   public int hashCode()
   {
      // Folds the fields in a fixed order, each step multiplying the running value by 31 and
      // adding the field's hash, with null contributing 0. For one step starting from 1, a
      // createBy hash h gives 31 + h. Overflow simply wraps.
      final int PRIME = 31;
      int result = 1;
      result = PRIME * result + ((createBy == null) ? 0 : createBy.hashCode());
      result = PRIME * result + ((createDate == null) ? 0 : createDate.hashCode());
      result = PRIME * result + ((deactivated == null) ? 0 : deactivated.hashCode());
      result = PRIME * result + ((displayName == null) ? 0 : displayName.hashCode());
      result = PRIME * result + ((groupDesc == null) ? 0 : groupDesc.hashCode());
      result = PRIME * result + ((groupId == null) ? 0 : groupId.hashCode());
      result = PRIME * result + ((groupName == null) ? 0 : groupName.hashCode());
      result = PRIME * result + ((parentGroup == null) ? 0 : parentGroup.hashCode());
      result = PRIME * result + ((systemDefined == null) ? 0 : systemDefined.hashCode());
      result = PRIME * result + ((updateBy == null) ? 0 : updateBy.hashCode());
      result = PRIME * result + ((updateDate == null) ? 0 : updateDate.hashCode());
      result = PRIME * result + ((partitionId == null) ? 0 : partitionId.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      // The identity check returns early. A null argument or any class other than exactly
      // USMGroup, including a subclass, gives false. After that, fields are compared in turn with
      // null-aware equality, and the first mismatch returns false.
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      if (getClass() != obj.getClass())
      {
         return false;
      }
      final USMGroup other = (USMGroup) obj;
      if (createBy == null)
      {
         if (other.createBy != null)
         {
            return false;
         }
      }
      else if (!createBy.equals(other.createBy))
      {
         return false;
      }
      if (createDate == null)
      {
         if (other.createDate != null)
         {
            return false;
         }
      }
      else if (!createDate.equals(other.createDate))
      {
         return false;
      }
      if (deactivated == null)
      {
         if (other.deactivated != null)
         {
            return false;
         }
      }
      else if (!deactivated.equals(other.deactivated))
      {
         return false;
      }
      if (displayName == null)
      {
         if (other.displayName != null)
         {
            return false;
         }
      }
      else if (!displayName.equals(other.displayName))
      {
         return false;
      }
      if (groupDesc == null)
      {
         if (other.groupDesc != null)
         {
            return false;
         }
      }
      else if (!groupDesc.equals(other.groupDesc))
      {
         return false;
      }
      if (groupId == null)
      {
         if (other.groupId != null)
         {
            return false;
         }
      }
      else if (!groupId.equals(other.groupId))
      {
         return false;
      }
      if (groupName == null)
      {
         if (other.groupName != null)
         {
            return false;
         }
      }
      else if (!groupName.equals(other.groupName))
      {
         return false;
      }
      if (parentGroup == null)
      {
         if (other.parentGroup != null)
         {
            return false;
         }
      }
      else if (!parentGroup.equals(other.parentGroup))
      {
         return false;
      }
      if (updateBy == null)
      {
         if (other.updateBy != null)
         {
            return false;
         }
      }
      else if (!updateBy.equals(other.updateBy))
      {
         return false;
      }
      if (updateDate == null)
      {
         if (other.updateDate != null)
         {
            return false;
         }
      }
      else if (!updateDate.equals(other.updateDate))
      {
         return false;
      }
      if (partitionId == null)
      {
         if (other.partitionId != null)
         {
            return false;
         }
      }
      else if (!partitionId.equals(other.partitionId))
      {
         return false;
      }
      return true;
   }
}
