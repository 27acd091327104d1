/*
 * Carries one row of the usm_object table as plain strings and converts it to and from a HashMap
 * keyed by the column-name constants. createInstance fills a new object from such a map, and
 * createMapping builds a map back from an object. The data has no shared state or required call
 * order beyond the map keys matching the constants.
 */
package com.galrotor.manager.web.auth.data;

import java.io.Serializable;
import java.util.HashMap;

public class USMObject implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form stable; changing it makes earlier
     * serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8265749413012125590L;

    /**
     * These names serve as the map keys in both conversion methods, so they must match the keys
     * used by whatever fills or reads those maps.
     */
    public static final String TABLE_NAME      = "usm_object";
    public static final String COL_OBJ_NAME    = "obj_name";
    public static final String COL_OBJ_ID      = "obj_id";
    public static final String COL_OBJ_TYPE    = "objtype_name";
    public static final String COL_OBJ_DESC    = "obj_desc";
    public static final String COL_CREATE_DATE = "create_date";
    public static final String COL_UPDATE_DATE = "update_date";
    public static final String COL_CREATE_BY   = "create_by";
    public static final String COL_UPDATE_BY   = "update_by";
    public static final String COL_APP_DATA    = "app_data";
    public static final String COL_SOURCE      = "source";
   
    /**
     * Every field, including the dates, is a String stored exactly as given; no setter parses,
     * trims or validates its value.
     */
    protected String _objName;
    protected String _objId;
    protected String _objDesc;
    protected String _objType;
    protected String _appData;
    protected String _createDate;
    protected String _updateDate;
    protected String _createBy;
    protected String _updateBy;
    
    public void setObjId(String objId){
        _objId = objId;
    }
    
    public String getObjId(){
        return _objId;
    }
    
    public void setObjName(String objName){
        _objName = objName;
    }
    
    public String getObjName(){
        return _objName;
    }
    
    public void setObjDesc(String objDesc){
        _objDesc = objDesc;
    }
    
    public String getObjDesc(){
        return _objDesc;
    }
    
    public void setObjType(String objType){
        _objType = objType;
    }
    
    public String getObjType(){
        return _objType;
    }
    
    public void setAppData(String appData){
        _appData = appData;
    }
    
    public String getAppData(){
        return _appData;
    }
    
    public void setCreateDate(String createDate){
        _createDate = createDate;
    }
    
    public String getCreateDate(){
        return _createDate;
    }
    
    public void setUpdateDate(String updateDate){
        _updateDate = updateDate;
    }
    
    public String getUpdateDate(){
        return _updateDate;
    }
    
    public void setCreateBy(String createBy){
        _createBy = createBy;
    }
    
    public String getCreateBy(){
        return _createBy;
    }
    
    public void setUpdateBy(String updateBy){
        _updateBy = updateBy;
    }
    
    public String getUpdateBy(){
        return _updateBy;
    }
    
    /**
     * Returns null for a null or empty map; otherwise each field takes the value under its column
     * key, and any missing key leaves that field null. A non-String value makes the cast throw
     * ClassCastException. For example, a map holding only obj_id "42" yields an object with objId
     * "42" and all other fields null.
     */
    public static USMObject createInstance(HashMap valueMap){
        USMObject obj = null;
        
        if(valueMap == null || valueMap.size() == 0)
            return null;
        
        obj = new USMObject();
        obj.setObjId((String) valueMap.get(USMObject.COL_OBJ_ID));
        obj.setAppData((String) valueMap.get(USMObject.COL_APP_DATA));
        obj.setCreateBy((String) valueMap.get(USMObject.COL_CREATE_BY));
        obj.setObjDesc((String) valueMap.get(USMObject.COL_OBJ_DESC));
        obj.setObjType((String) valueMap.get(USMObject.COL_OBJ_TYPE));
        obj.setObjName((String) valueMap.get(USMObject.COL_OBJ_NAME));
        obj.setCreateDate((String) valueMap.get(USMObject.COL_CREATE_DATE));
        obj.setUpdateBy((String) valueMap.get(USMObject.COL_UPDATE_BY));
        obj.setUpdateDate((String) valueMap.get(USMObject.COL_UPDATE_DATE));
        
        return obj;
    }
    
    /**
     * Returns null for a null object; otherwise only non-null fields become entries, so an absent
     * key means null. Object with objId "42" and objName "root" gives a two-entry map. Neither
     * date field is ever written to the map.
     */
    public static HashMap createMapping(USMObject usmObj){
        
        if(usmObj == null)
            return null;
        
        HashMap result = new HashMap();
        if(usmObj.getAppData() != null) result.put(USMObject.COL_APP_DATA, usmObj.getAppData());
        if(usmObj.getCreateBy() != null) result.put(USMObject.COL_CREATE_BY, usmObj.getCreateBy());
        if(usmObj.getObjDesc() != null) result.put(USMObject.COL_OBJ_DESC, usmObj.getObjDesc());
        if(usmObj.getObjId() != null) result.put(USMObject.COL_OBJ_ID, usmObj.getObjId());
        if(usmObj.getObjName() != null) result.put(USMObject.COL_OBJ_NAME, usmObj.getObjName());
        if(usmObj.getObjType() != null) result.put(USMObject.COL_OBJ_TYPE, usmObj.getObjType());
        if(usmObj.getUpdateBy() != null) result.put(USMObject.COL_UPDATE_BY, usmObj.getUpdateBy());
        
        return result;
    }
}
