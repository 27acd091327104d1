package com.pridaria.auth.data;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.security.datamodel.impl.PartitionImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Class for definition of usm_partition table
 *
 */

public class USMPartition  extends PartitionImpl
{

   // column names
   public static final String COL_PARTITION_ID ="partition_id";
   public static final String COL_PARTITION_NAME="partition_name";
   public static final String COL_PARTITION_DESC="partition_desc";
   public static final String COL_CREATE_DATE="create_date";
   public static final String COL_CREATE_BY="create_by";
   public static final String COL_UPDATE_DATE="update_date";
   public static final String COL_UPDATE_BY="update_by";


   /**
    * Name constant for the default partition; nothing in this class applies it on its own.
    */
   public static final String DEFAULT_PARTITION="partition1";

   public static final String LINE_SEPARATOR = "\n";

   /**
    * Instantiates a new partition instance from the information contained in the value map,
    * keyed by the COL_* column names of this class.
    * @param valueMap a hash map containing the partition information.
    * @return the partition instance, or null for a null or empty map.
    */
   public static USMPartition createInstance(HashMap valueMap)
   {
      if (null == valueMap || 0 == valueMap.size())
      {
         return null;
      }
      USMPartition result = new USMPartition();
      // The partition ID must be present and numeric: a missing value or one like "abc" throws
      // NumberFormatException and no instance is returned.
      result.setPartitionID(Long.parseLong((String)valueMap.get(USMPartition.COL_PARTITION_ID)));
      result.setName((String)valueMap.get(USMPartition.COL_PARTITION_NAME));
      result.setDescription((String)valueMap.get(USMPartition.COL_PARTITION_DESC));
      
      // A bad create date is logged and skipped, leaving that date unset, while the other fields
      // are still filled.
      try {
    	  String createDateString = (String)valueMap.get(USMPartition.COL_CREATE_DATE);
    	  if (!StringUtil.isEmpty(createDateString)) {
    		  result.setCreateDate(formatDateASMToBase2(createDateString));
    	  }    	  
      } catch (Exception e) {e.printStackTrace();}
      String createByString = (String)valueMap.get(USMPartition.COL_CREATE_BY);
      // A non-numeric creator ID is not caught here and makes the whole method throw
      // NumberFormatException.
      if (!StringUtil.isEmpty(createByString)) result.setCreateBy(Long.valueOf(createByString));
      
      try {
    	  String updateDateString = (String)valueMap.get(USMPartition.COL_UPDATE_DATE);    	  
    	  if (!StringUtil.isEmpty(updateDateString)) {
    		  result.setUpdateDate( formatDateASMToBase2(updateDateString));
    	  }    	  
      } catch (Exception e) {e.printStackTrace();}
      String updateByString = (String)valueMap.get(USMPartition.COL_UPDATE_BY);
      if (!StringUtil.isEmpty(updateByString)) result.setUpdateBy(Long.valueOf(updateByString));

   
      return result;
   }
   
   // Parses a date stored as "MM dd yyyy HH:mm:ss"; returns null if it can't be parsed.
   private static Date formatDateASMToBase2(String dateStr) {

	      Date lRet = null;
	      // A new formatter is made on each call because SimpleDateFormat instances keep mutable
	      // state between parses.
	      SimpleDateFormat sdfASM = new SimpleDateFormat("MM dd yyyy HH:mm:ss");

	      try {
	    	  // For example, "03 15 2010 14:05:00" parses to 15 March 2010 at 14:05:00 local time.
	    	  lRet = sdfASM.parse(dateStr);
	      } catch (ParseException pe) {
	         pe.printStackTrace();
	      }

	      return lRet;
	   }

   /**
    * Prepares a string with information about the instance.
    */
   public String toString()
   {
      StringBuffer infoSb = new StringBuffer(50);

      infoSb.append("USMPartition: ").append(USMPartition.LINE_SEPARATOR);
      infoSb.append("\tPartition ID:          ").append(getPartitionID()).append(USMPartition.LINE_SEPARATOR);
      infoSb.append("\tPartition Name:        ").append(getName()).append(USMPartition.LINE_SEPARATOR);
      infoSb.append("\tPartition Description: ").append(getDescription()).append(USMPartition.LINE_SEPARATOR);
      // System defined is printed although createInstance never sets it from the map.
      infoSb.append("\tSystem defined:        ").append(getSystemDefined()).append(USMPartition.LINE_SEPARATOR);

      return infoSb.toString();
   }

   

}
