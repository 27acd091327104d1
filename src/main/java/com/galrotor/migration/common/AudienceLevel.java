package com.galrotor.migration.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class collects and keeps track of the cid fields and user
 * defined fields for a given audience level.
 */
public class AudienceLevel {

    static MigLogger logger = (MigLogger) MigLogger.getLogger(AudienceLevel.class);

    // The data type field types:
    public static final int CID = 0;
    /**
     * CID and USERDEF pick one column group, and BOTH picks the CID columns followed by the user
     * defined ones.
     */
    public static final int USERDEF = 1;
    public static final int BOTH = 2;
    // constants to identify table types:
    public static final int NONE = 0;	// NONE only for single table aud
    public static final int CH = 1;
    public static final int RH = 2;
    public static final int DTL = 3;

    // Audience level name:
    public String name;
    // Table names
    public boolean tablesMapped = false;
    public String chTable;
    public String rhTable;
    public String dtlTable;

    // The lists of cid and userdefined columns:
    public List<String> cidFields;
    // Map to help switch from one aud to another:
    public TableMappingContainer map;
    /**
     * A null list here is different from an empty one, and callers that iterate it must check for
     * null first.
     */
    public List<String> chUserdefColumns;   // null indicates no CH lvl cols.
    public List<String> rhUserdefColumns;   // null indicates never dtl'd
    public List<String> dtlUserdefColumns;  // null indicates no PKG level

    public long packageID = 0l;
    public long responsePackID = 0l;

    // getMappedStringList:  Returns the defined columns as a comma delimited list.
    public String getMappedStringList(int colType, int tblType, int tableIdx)
    {
        String prefix = map.getPrefix();
        StringBuffer sb = new StringBuffer("");

        if (colType == AudienceLevel.CID || colType == AudienceLevel.BOTH) {
            formColumnNameList(sb, prefix, tableIdx, cidFields, true);
        }

        // The separator is added only when both the cid and the user defined lists add columns.
        List<String> userdefCols = getUserdefColumns(tblType);
        if (colType == AudienceLevel.BOTH && sb.length() > 0 && userdefCols != null && !userdefCols.isEmpty()) {
            sb.append(", ");
        }

        if ((colType == AudienceLevel.USERDEF || colType == AudienceLevel.BOTH) && userdefCols != null) {
            // Every column is written as fully qualified, with TCOL, regardless of colType.
            formColumnNameList(sb, prefix, tableIdx, userdefCols, true);
        }

        return sb.toString();
    }

    // Fill an array of strings with columns.  Begins the fill at startIdx.
    // Returns false if the space available isn't large enough to
    // hold all of the columns.
    public boolean fillColumnStringArray(String[] array, int startIdx, int colType, int tblType)
    {
        boolean stat = true;
        int idx = startIdx;

        if (colType == AudienceLevel.CID || colType == AudienceLevel.BOTH) {
            // Cid columns fill first and the user defined ones follow right after them. If the cid
            // columns don't fit, the user defined fill is skipped and false is returned.
            stat = fillStringArrayWithList(array, idx, cidFields);
            if (stat) {
                idx += cidFields.size();
            }
        }
        if (stat && (colType == AudienceLevel.USERDEF ||
            colType == AudienceLevel.BOTH)) {
            List<String> colList = getUserdefColumns(tblType);
            stat = fillStringArrayWithList(array, idx, colList);
        }

        return stat;
    }

    // A subroutine of fillColumnStringArray
    protected boolean fillStringArrayWithList(String[] array, int startIdx, List<String> stringList)
    {
        boolean stat = false;
        // The list must fit in the slots from startIdx onward. For example, 3 items at startIdx 2
        // need an array length of at least 5. A null array or list returns false and writes
        // nothing.
        if (array != null && stringList != null && (stringList.size() - 1 + startIdx) < array.length) {
            Iterator<String> listIter = stringList.iterator();
            int idx = startIdx;
            while (listIter.hasNext()) {
                array[idx++] = listIter.next();
            }
            stat = true;
        }
        return stat;
    }

    // Generates and appends a comma delimited list of the parameters
    // in the column names argument
    // sb - (i/o) the list to append the columns to
    // prefix, tableIdx - used to form {prefix.TCOLn.name}
    // columnNames - (i) list to be appended
    // fullyQualify - (i) if true, use {TCOL0.xxx}; otherwise, {COL0.xxx}
    protected void formColumnNameList(StringBuffer sb, String prefix, int tableIdx,
                                      List<String> columnNames, boolean fullyQualify)
    {
        if (columnNames.size() != 0) {
            Iterator<String> colIter = columnNames.iterator();
            while (colIter.hasNext()) {
                formColumnName(sb, prefix, tableIdx, colIter.next(), fullyQualify);
                sb.append(", ");
            }
            // Each name gets a trailing ", ", so the last two characters are cut off. An empty
            // list appends nothing.
            int len = sb.length();
            sb.delete(len - 2, len);
        }
    }

    // Generates a {COLx.name} or {TCOLx.name} and appends it to sb.
    // sb - (i/o) the string to append the column to
    // prefix, tableIdx - used to form {prefix.TCOLn.name}
    // columnName - (i) column being appended
    // fullyQualify - (i) if true, use {TCOL0.xxx}; otherwise, {COL0.xxx}
    protected void formColumnName(StringBuffer sb, String prefix,int tableIdx,
                                  String columnName, boolean fullyQualify)
    {
        String keyword;
        if (fullyQualify) {
            keyword = ".TCOL";
        } else {
            keyword = ".COL";
        }
        // For prefix "P", tableIdx 1 and column "Name", this appends "{P.TCOL1.Name}".
        sb.append("{").append(prefix).append(keyword).append(tableIdx);
        sb.append(".").append(columnName).append("}");
    }

    // Converts a List<String> to a string containing the items separated
    // by commas.
    public static String listToString(List<String> list)
    {
         StringBuffer sb = new StringBuffer();
         int length;

         if(list != null) {
             Iterator<String> iter = list.iterator();
             while (iter.hasNext()) {
                 String item = iter.next();
                 sb.append(item).append(",");
             }
             length = sb.length();

             // Only the final comma is removed, so a null or empty list gives "". Null items show
             // up as "null".
             if(length > 0) {
                 sb.deleteCharAt(length-1);
             }
         }


         return sb.toString();
    }

    public static String stringArrayToString(String[] array)
    {
        if (array == null) {
            return "";
        } else {
            return listToString(Arrays.asList(array));
        }
    }

    // returns the number of columns:
    public int getNumCols(int colType, int tblType)
    {
        if (colType == AudienceLevel.CID) {
            return cidFields.size();
        } else if (colType == AudienceLevel.USERDEF) {
            return getUserdefColumns(tblType).size();
        }

        // BOTH and any unknown colType return 0 rather than a sum.
        return 0;
    }

    // Looks up the mapped user defined columns of the given table type,
    // sorts them and drops the cid fields before storing them.  When
    // isOverRide is set, the cid columns are added to the table map.
    public boolean lookupUserdefColumns(int tblType, String[] colNames,
        boolean isOverRide, boolean mapColName)
    {
        boolean stat = true;
        List<String> list = null;
        // An unknown tblType looks up columns with the empty table name.
        String tableName = "";

        // Get the table name:
        if (tblType == CH) {
        	tableName = chTable;
        } else if (tblType == RH) {
        	tableName = rhTable;
        } else if (tblType == DTL) {
        	tableName = dtlTable;
        }

        // Look up the mapped column names:
        list = map.getMappedColumnNameList(tableName, colNames);

        if (list == null) {
            stat = false;
        }

        // The remapping for the user defined columns is complete.  Now
        // we'll reset the versions that don't contain the cid:
        if (stat) {
        	// The list is sorted before the cid columns are removed, so the stored user defined
        	// list comes out in sorted order. The list returned by the map is sorted and changed
        	// in place.
        	Collections.sort(list);
        	logger.debug("usercols, WITH cid: " + listToString(list));
            removeListFromList(list, cidFields);
            logger.debug("usercols, SANS cid: " + listToString(list));
            setUserdefColumns(tblType, list);
        }

        // Regenerate map if necc.
        if (stat && isOverRide) {
            String[] cidColArray = new String[cidFields.size()];
            cidFields.toArray(cidColArray);

            if (mapColName)
            		stat = map.mapNAddTableColumns(tableName, cidColArray);
            	else
            		stat = map.addTableColumns(tableName, cidColArray);
        }

        return stat;
    }

    // Returns the indicated user defined column list
    protected List<String> getUserdefColumns(int tblType)
    {
        if (tblType == CH) {
            return chUserdefColumns;
        } else if (tblType == RH) {
            return rhUserdefColumns;
        } else if (tblType == DTL) {
            return dtlUserdefColumns;
        } else {
            return null;
        }
    }

    // Sets the indicated user defined column list.
    protected void setUserdefColumns(int tblType, List<String> list)
    {
        if (tblType == CH) {
            chUserdefColumns = list;
        } else if (tblType == RH) {
            rhUserdefColumns = list;
        } else if (tblType == DTL) {
            dtlUserdefColumns= list;
        } // No error on invalid type
    }

    // Removes from list any elements that appear in exclusions (ignoring case).
    // Note that exclusions may contain values not in list.
    protected void removeListFromList(List<String> list, List<String> exclusions)
    {
        Iterator<String> colIter;

        colIter = list.iterator();
        // The removal goes through the iterator, which keeps iteration valid while the list
        // shrinks. The comparison ignores case, so "CustID" removes "custid".
        while (colIter.hasNext()) {
            String column = colIter.next();
            Iterator<String> omIter = exclusions.iterator();
            while (omIter.hasNext()) {
                String omitCol = omIter.next();
                if (column.equalsIgnoreCase(omitCol)) {
                    colIter.remove();
                    break;
                }
            }
        }
    }

    // Returns true if otherAudience's cid fields are compatible with this.
    // Basically, the names must be the same.  This is not a true compat check.
    public boolean isAudienceCompatible(AudienceLevel otherAudience)
    {
        boolean result = true;

        // Only the names are compared, and a null name on this object throws.
        if (!this.name.equals(otherAudience.name)) {
            result = false;
        }

        return result;
    }


    // Returns true if otherAudience's user defined fields are compatible with this.
    // All the fields in otherAudience must also exist in this.
    // Again, this isn't a true compat. check.  What we're interested in
    // here is column names only
    public boolean areColumnsCompatible(int thisTblType, AudienceLevel otherAudience, int otherTblType)
    {
        List<String> myList = this.getUserdefColumns(thisTblType);
        List<String> otherList = otherAudience.getUserdefColumns(otherTblType);
        boolean retval;

        if (myList != null && otherList != null) {
            // This check is one way and case sensitive, so this object may hold extra columns that
            // the other lacks.
            retval = myList.containsAll(otherList);
            if (!retval) {
                // Detailed log output:
                logger.debug("Other Audience: " + otherAudience.getName());
                logger.debug("This list: " + AudienceLevel.listToString(myList));
                logger.debug("  should contain this list: " + AudienceLevel.listToString(otherList));
            }
        } else {
            logger.debug("areColumnsCompatible: One of the column lists is null.");
            retval = false;
        }

        return retval;
    }

    // Debug routine
    public String getName()
    {
        return name;
    }
}
