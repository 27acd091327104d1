package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.HashMap;

/**
* Abstract base class for data filtering client operations. Clients of 
* the object model of the data filtering system may extend this base class
* in order to add new programmatic operations.
*/
public abstract class Operation {

    /**
    * Main method that executes this operation. This may simply add data 
    * filters, data configurations, fields, etc. depending on the 
    * implementation.
    */
    public abstract void execute(DfInterface df) throws AMSCheckedException;

    /**
    * Associates an object type and temporary id with the actual id of the
    * object, so that later operations can look up the actual id with
    * lookupActualId. The mapping is shared by all operations.
    */
    public final void mapActualId(Class clazz, long tempId, long actualId) {
        IdMapKey key = new IdMapKey(clazz, tempId);
        Long value = new Long(actualId);
        idMap.put(key, value);
    }


    /**
    * Returns the actual id mapped to the given class and temporary id.
    * Throws a RuntimeException if no id has been mapped.
    */
    public final long lookupActualId(Class clazz, long tempId) {
        IdMapKey key = new IdMapKey(clazz, tempId);
        Long value = (Long) idMap.get(key);
        if (value == null) {
            String msg = "Unknown id '"+tempId+"' for object of type '"+
                clazz.getName()+"'";
            throw new RuntimeException(msg);
        }
        return value.longValue();
    }

    /**
    * Gets a human-readable alias for this operation. The default 
    * implementation takes the name of the class minus package and anonymous
    * class information.
    */
    public String getAlias() {
        String alias = getClass().getName();
        int pos = alias.lastIndexOf("."); 
        if(pos > 0) {
          alias = alias.substring(pos + 1);
        }    
        pos = alias.lastIndexOf("$");
        if(pos > 0) {
          alias = alias.substring(pos + 1);
        }
        return alias;
    }

    private static final HashMap idMap = new HashMap();

    private static class IdMapKey {

        private final String className;
        private final long id;

        public IdMapKey(Class clazz, long id) {
            this.id = id;
            this.className = clazz.getName();
        }

        public int hashCode() {
            return new Long(id).hashCode() ^ className.hashCode();
        }

        public boolean equals(Object orhs) {
            if (this == orhs) return true;
            if (!(orhs instanceof IdMapKey)) return false;
            IdMapKey rhs = (IdMapKey) orhs;
            return className.equals(rhs.className) && id == rhs.id;
        }
    }
}
