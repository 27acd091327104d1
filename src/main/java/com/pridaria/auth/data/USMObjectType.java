package com.pridaria.auth.data;

import java.util.HashMap;

/**
 * Class for definition of table <i>usm_object_type </i>
 */
public class USMObjectType
{

   /**
    * Object type name constant, compared against values of the objtype_name column.
    */
   public static final String TYPE_IXSESSION = "IXSession";

   // table name
   public static final String TABLE_NAME = "usm_object_type";

   // column names
   public static final String COL_OBJTYPE_ID = "objtype_id";
   public static final String COL_OBJTYPE_NAME = "objtype_name";
   public static final String COL_OBJTYPE_DESC = "objtype_desc";
   public static final String COL_APP_NAME = "app_name";


   /**
    * Sets the objectTypeId of this USMObjectType instance.
    * @param objtypeId the objectTypeId to be set.
    */
   public void setObjtypeId(String objtypeId)
   {
      this._objtypeId = objtypeId;
   }

   /**
    * Returns the objectTypeId of this USMObjectType instance.
    * @return <CODE>String</CODE> the ObjectTypeId
    */
   public String getObjtypeId()
   {
      return this._objtypeId;
   }

   /**
    * Sets the objectTypeDesc of this USMObjectType instance.
    * @param objtypeDesc the objectTypeDesc to be set.
    */
   public void setObjtypeDesc(String objtypeDesc)
   {
      this._objtypeDesc = objtypeDesc;
   }

   /**
    * Returns the objectTypeDesc of this USMObjectType instance.
    * @return <CODE>String</CODE> the ObjectType Desc.
    */
   public String getObjtypeDesc()
   {
      return this._objtypeDesc;
   }


   /**
    * Sets the objectTypeName of this USMObjectType instance.
    * @param objtypeName the objectTypeName to be set.
    */
   public void setObjtypeName(String objtypeName)
   {
      this._objtypeName = objtypeName;
   }

   /**
    * Returns the objectTypeName of this USMObjectType instance.
    * @return <CODE>String</CODE> the object type name.
    */
   public String getObjtypeName()
   {
      return this._objtypeName;
   }

   /**
    * Sets the application name of this USMObjectType instance.
    * @param appName the appName to be set.
    */
   public void setAppName(String appName)
   {
      this._appName = appName;
   }

   /**
    * Returns the application name of this USMObjectType instance.
    * @return <CODE>String</CODE> the app Name used.
    */
   public String getAppName()
   {
      return this._appName;
   }

   /**
    * Creates an object type instance from the hash map returned by a select operation.
    * @param valueMap hashmap with values from database.
    * @return the object type instance, or null for a null or empty map.
    */
   public static USMObjectType createInstance(HashMap valueMap)
   {
      // Keys that are missing from the map leave the matching field null.
      if (null == valueMap || 0 == valueMap.size())
         return null;
      USMObjectType  result = new USMObjectType();
      result.setObjtypeDesc((String)valueMap.get(USMObjectType.COL_OBJTYPE_DESC));
      result.setObjtypeName((String)valueMap.get(USMObjectType.COL_OBJTYPE_NAME));
      // The ID is kept as a string, the same way it arrives in the value map.
      result.setObjtypeId((String)valueMap.get(USMObjectType.COL_OBJTYPE_ID));
      result.setAppName((String)valueMap.get(USMObjectType.COL_APP_NAME));
      return result;
   }

   // protected attributes

   protected String _objtypeId;
   protected String _objtypeName;
   protected String _objtypeDesc;
   protected String _appName;

}
