package com.pridaria.auth.data;

import java.util.HashMap;

/**
 * Class for definition of table <i>usm_object</i>
 */
public class USMObject
{

   // table name
   public static final String TABLE_NAME = "usm_object";

   // column names
   public static final String COL_OBJ_NAME = "obj_name";
   public static final String COL_OBJ_ID = "obj_id";
   /**
    * The stored column is objtype_name, so the object's type is held by name rather than by type
    * ID.
    */
   public static final String COL_OBJ_TYPE = "objtype_name";
   public static final String COL_OBJ_DESC = "obj_desc";
   public static final String COL_CREATE_DATE = "create_date";
   public static final String COL_UPDATE_DATE = "update_date";
   public static final String COL_CREATE_BY = "create_by";
   public static final String COL_UPDATE_BY = "update_by";
   /**
    * Application data is kept as a plain string; this class does not interpret it.
    */
   public static final String COL_APP_DATA = "app_data";
   /**
    * No field of this class holds the source column; createInstance and createMapping both leave
    * it out.
    */
   public static final String COL_SOURCE = "source";

   /**
    * Sets the object id of this USMObject instance.
    * @param objId the object id to be set.
    */
   public void setObjId(String objId)
   {
      this._objId = objId;
   }

   /**
    * Returns the object id of this USMObject instance.
    *
    * @return <CODE>String</CODE>   the object id.
    */
   public String getObjId()
   {
      return this._objId;
   }

   /**
    * Sets the object name of this USMObject instance.
    * @param objName the object name to be set.
    */
   public void setObjName(String objName)
   {
      this._objName = objName;
   }

   /**
    * Returns the object name of this USMObject instance.
    *
    * @return <CODE>String</CODE>   the object name.
    */
   public String getObjName()
   {
      return this._objName;
   }

   /**
    * Sets the object description of this USMObject instance.
    * @param objDesc the object description to be set.
    */
   public void setObjDesc(String objDesc)
   {
      this._objDesc = objDesc;
   }

   /**
    * Returns the object description of this USMObject instance.
    * @return <CODE>String</CODE> the object description
    */
   public String getObjDesc()
   {
      return this._objDesc;
   }


   /**
    * Sets the object type of this USMObject instance.
    * @param objType the object type to be set.
    */
   public void setObjType(String objType)
   {
      this._objType = objType;
   }

   /**
    * Returns the object type of this USMObject instance.
    *
    * @return <CODE>String</CODE>   the object type.
    */
   public String getObjType()
   {
      return this._objType;
   }

   /**
    * Sets the application data of this USMObject instance.
    * @param appData the application data to be set.
    */
   public void setAppData(String appData)
   {
      this._appData = appData;
   }

   /**
    * Returns the application data of this USMObject instance.
    *
    * @return <CODE>String</CODE>   the application data.
    */
   public String getAppData()
   {
      return this._appData;
   }

   /**
    * Sets the createDate of this USMObject instance.
    * @param createDate the createDate to be set.
    */
   public void setCreateDate(String createDate)
   {
      this._createDate = createDate;
   }

   /**
    * Returns the createDate of this USMObject instance.
    * @return <CODE>String</CODE> the createDate
    */
   public String getCreateDate()
   {
      return this._createDate;
   }

   /**
    * Sets the updateDate of this USMObject instance.
    * @param updateDate the updateDate to be set.
    */
   public void setUpdateDate(String updateDate)
   {
      this._updateDate = updateDate;
   }

   /**
    * Returns the updateDate of this USMObject instance.
    * @return <CODE>String</CODE> the updateDate
    */
   public String getUpdateDate()
   {
      return this._updateDate;
   }

   /**
    * Sets the createBy of this USMObject instance.
    * @param createBy the createBy to be set.
    */
   public void setCreateBy(String createBy)
   {
      this._createBy = createBy;
   }

   /**
    * Returns the createBy of this USMObject instance.
    * @return <CODE>String</CODE> the createBy
    */
   public String getCreateBy()
   {
      return this._createBy;
   }

   /**
    * Sets the updateBy of this USMObject instance.
    * @param updateBy the updateBy to be set.
    */
   public void setUpdateBy(String updateBy)
   {
      this._updateBy = updateBy;
   }

   /**
    * Returns the updateBy of this USMObject instance.
    * @return <CODE>String</CODE> the updateBy
    */
   public String getUpdateBy()
   {
      return this._updateBy;
   }

   /**
    * Creates an object instance from the values of the hash map.
    * @return <CODE>USMObject</CODE> Object with assigned info, or null for a null or empty map.
    */
   public static USMObject createInstance(HashMap valueMap)
   {
      // Keys that are missing from the map leave the matching field null.
      if (null == valueMap || 0 == valueMap.size())
         return null;
      USMObject  result = new USMObject();

      // The map values must be Strings, otherwise the cast throws ClassCastException.
      result.setObjId((String)valueMap.get(USMObject.COL_OBJ_ID));
      result.setAppData((String)valueMap.get(USMObject.COL_APP_DATA));
      result.setCreateBy((String)valueMap.get(USMObject.COL_CREATE_BY));
      result.setObjDesc((String)valueMap.get(USMObject.COL_OBJ_DESC));
      result.setObjType((String)valueMap.get(USMObject.COL_OBJ_TYPE));
      result.setObjName((String)valueMap.get(USMObject.COL_OBJ_NAME));
      result.setCreateDate((String)valueMap.get(USMObject.COL_CREATE_DATE));
      result.setUpdateBy((String)valueMap.get(USMObject.COL_UPDATE_BY));
      result.setUpdateDate((String)valueMap.get(USMObject.COL_UPDATE_DATE));
      return result;
   }

   /**
    * Maps the non-null fields of the object to their column names.
    * @return <CODE>HashMap</CODE> Object with assigned info.
    */
   public static HashMap createMapping(USMObject object)
   {
      if (null == object)
         return null;
      // Only the fields tested below are added, so a key left out of the map stays absent rather
      // than mapped to null.
      HashMap result = new HashMap();

      if (null != object.getAppData())
         result.put(USMObject.COL_APP_DATA, object.getAppData());
      if (null != object.getCreateBy())
         result.put(USMObject.COL_CREATE_BY, object.getCreateBy());
      if (null != object.getObjDesc())
         result.put(USMObject.COL_OBJ_DESC, object.getObjDesc());
      if (null != object.getObjId())
         result.put(USMObject.COL_OBJ_ID, object.getObjId());
      if (null != object.getObjName())
         result.put(USMObject.COL_OBJ_NAME, object.getObjName());
      if (null != object.getObjType())
         result.put(USMObject.COL_OBJ_TYPE, object.getObjType());
      // The create and update dates are never added to this map, even when they are set.
      if (null != object.getUpdateBy())
         result.put(USMObject.COL_UPDATE_BY, object.getUpdateBy());

      return result;
   }


   // protected attributes
   protected String _objName;
   /**
    * All fields start as null, unlike USMGroup whose fields start as empty strings.
    */
   protected String _objId;
   protected String _objDesc;
   protected String _objType;
   protected String _appData;
   protected String _createDate;
   protected String _updateDate;
   protected String _createBy;
   protected String _updateBy;


}
