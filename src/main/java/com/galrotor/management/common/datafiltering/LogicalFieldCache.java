package com.galrotor.management.common.datafiltering;

import com.galrotor.management.common.datafiltering.exceptions.UndefinedLogicalFieldIdException;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* A caching mechanism to store Logical Fields for a KB.
*/
public class LogicalFieldCache {
    /**
     * Keys are Long ids; lookups with Integer or other key types never hit.
     */
    private HashMap map = new HashMap();
    private DfInterface dfInterface = null;

    /**
     * @param dfInterface <code>DfInterface</code> used to retrieve Logical
     * Fields not already present in the cache
     */
    public LogicalFieldCache(DfInterface dfInterface) {
        this.dfInterface = dfInterface;
    }

    /**
     * 
     * @param logicalFieldId logical field ID
     * @return <code>LogicalField</code> instance for the field with the given id. Will read the logical field from the DB schema if it is not already cached.
     * @throws <code>UndefinedLogicalFieldIdException</code> if there is no logical field for the given id.
     */
    public LogicalField getLogicalField(long logicalFieldId) throws AMSCheckedException {
        // Boxes the primitive id so it matches the Long keys in the map.
        return getLogicalField(new Long(logicalFieldId));
    }

    /**
     * 
     * @param logicalFieldId logical field ID
     * @return <code>LogicalField</code> instance for the field with the given id. Will read the logical field from the DB schema if it is not already cached.
     * @throws <code>UndefinedLogicalFieldIdException</code> if there is no logical field for the given id.
     */
    @SuppressWarnings("unchecked")
    public LogicalField getLogicalField(Long logicalFieldId) throws AMSCheckedException {
        LogicalField result = null;

        // A miss here always goes to the data filtering interface, since this method never stores
        // what it fetches.
        result = (LogicalField) map.get(logicalFieldId);

        if (result == null) {
            ArrayList notCached = new ArrayList();
            notCached.add(logicalFieldId);

            try {
                List fieldList = dfInterface.getLogicalFieldsById(notCached);
                // Takes the first returned field only; an empty result throws
                // IndexOutOfBoundsException.
                result = (LogicalField) fieldList.get(0);
            } catch (UndefinedLogicalFieldIdException e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * 
     * @param logicalFieldIds list of logical field ids
     * @return list of <code>LogicalField</code> instances for given field ids
     * @throws <code>UndefinedLogicalFieldIdException</code> if there is no
     * logical field for a given id
     */
    @SuppressWarnings("unchecked")
    public List getCachedLogicalFields(List logicalFieldIds) throws AMSCheckedException {
        ArrayList result = new ArrayList();
        ArrayList notCached = new ArrayList();

        // Cached fields are added to the result first and fetched ones after, so the result order
        // can differ from the order of the ids asked for.
        for (int i = 0; i < logicalFieldIds.size(); i++) {
            /**
             * We optimize the access to the DB by caching
             */
            Long key = (Long) logicalFieldIds.get(i);
            LogicalField logicalField = (LogicalField) map.get(key);

            if (logicalField == null) {
                notCached.add(key);
            } else {
                result.add(logicalField);
            }
        }

        // Skips the remote call entirely when every id is already cached, including for an empty
        // input list.
        if (notCached.size() == 0) {
            return result;
        }

        try {
            List fieldList = dfInterface.getLogicalFieldsById(notCached);

            for (int i = 0; i < fieldList.size(); i++) {
                LogicalField logicalField = (LogicalField) fieldList.get(i);

                result.add(logicalField);
                // Fetched fields are cached under their own id, so later calls for those ids avoid
                // the remote lookup.
                map.put(new Long(logicalField.getId()), logicalField);
            }

            return result;
        } catch (UndefinedLogicalFieldIdException e) {
            throw e;
        }
    }
}
