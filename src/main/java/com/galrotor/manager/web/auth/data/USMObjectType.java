/*
 * Represents one object-type row as four String fields and builds it from a HashMap keyed by the
 * COL_ constants.
 */
package com.galrotor.manager.web.auth.data;

import java.io.Serializable;
import java.util.HashMap;

public class USMObjectType implements Serializable {

    private static final long serialVersionUID = 2944910585138448955L;

    /**
     * A fixed object type name value, separate from the column-name constants below.
     */
    public static final String TYPE_IXSESSION = "IXSession";
    
    public static final String TABLE_NAME       = "usm_object_type";
    public static final String COL_OBJTYPE_ID   = "objtype_id";
    public static final String COL_OBJTYPE_NAME = "objtype_name";
    public static final String COL_OBJTYPE_DESC = "objtype_desc";
    public static final String COL_APP_NAME     = "app_name";

    protected String _objtypeId;
    protected String _objtypeName;
    protected String _objtypeDesc;
    protected String _appName;

    public void setObjtypeId(String objId){
        _objtypeId = objId;
    }

    public String getObjtypeId(){
        return _objtypeId;
    }

    public void setObjtypeDesc(String objDesc){
        _objtypeDesc = objDesc;
    }

    public String getObjtypeDesc(){
        return _objtypeDesc;
    }

    public void setObjtypeName(String objName){
        _objtypeName = objName;
    }

    public String getObjtypeName(){
        return _objtypeName;
    }

    public void setAppName(String appName){
        _appName = appName;
    }

    public String getAppName(){
        return _appName;
    }

    /**
     * Returns null for a null or empty map. Otherwise every field is read with a String cast, so a
     * missing key leaves that field null and a non-String value throws ClassCastException. Unlike
     * USMObject, there is no reverse conversion to a map.
     */
    public static USMObjectType createInstance(HashMap valueMap){
        USMObjectType obj = null;

        if(valueMap == null || valueMap.size() == 0)
            return null;

        obj = new USMObjectType();
        obj.setObjtypeDesc((String) valueMap.get(USMObjectType.COL_OBJTYPE_DESC));
        obj.setObjtypeName((String) valueMap.get(USMObjectType.COL_OBJTYPE_NAME));
        obj.setObjtypeId((String) valueMap.get(USMObjectType.COL_OBJTYPE_ID));
        obj.setAppName((String) valueMap.get(USMObjectType.COL_APP_NAME));

        return obj;
    }

}
