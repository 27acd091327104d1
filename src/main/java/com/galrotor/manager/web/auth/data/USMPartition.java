/*
 * Builds a partition from a HashMap of String column values and renders it as multi-line text. The
 * id and user ids are parsed into longs and the date strings into java.util.Date. createInstance
 * fills the inherited PartitionImpl setters and hands date strings to formatDateASMToBase2, and
 * toString reads the values back through the inherited getters.
 */
package com.galrotor.manager.web.auth.data;

import com.galrotor.management.security.datamodel.impl.PartitionImpl;
import com.galrotor.manager.utils.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The class extends from PartitionImpl.
 * Make sure that \n character is used for moving lines
 * need to take care when displaying string using html.
 *
 */
public class USMPartition extends PartitionImpl implements Serializable
{
    private static final long serialVersionUID = 6162275972469272425L;

    public static final String COL_PARTITION_ID = "partition_id";
    public static final String COL_PARTITION_NAME = "partition_name";
    public static final String COL_PARTITION_DESC = "partition_desc";
    public static final String COL_CREATE_DATE = "create_date";
    public static final String COL_CREATE_BY = "create_by";
    public static final String COL_UPDATE_DATE = "update_date";
    public static final String COL_UPDATE_BY = "update_by";

    public static final String DEFAULT_PARTITION = "partition1";
    public static final String  LINE_SEPARATOR = "\n";

    //Default constructor
    public USMPartition()
    {
        super();
    }

    /**
     * Create an USMPartition instance via a map
     */
    public static USMPartition createInstance(HashMap resultMap)
    {
        if (resultMap == null || resultMap.size() == 0){
            return null;
        }

        USMPartition partition = new USMPartition();

        // The id is parsed without a guard, so a missing or non-numeric partition_id makes
        // createInstance throw NumberFormatException instead of returning a partial partition.
        partition.setPartitionID(Long.parseLong((String) resultMap.get(COL_PARTITION_ID)));
        partition.setName((String) resultMap.get(COL_PARTITION_NAME));
        partition.setDescription((String) resultMap.get(COL_PARTITION_DESC));

        // Any exception in this block, such as one from a non-String value, is printed and
        // swallowed. The create date is left unset while the rest of the partition is still
        // filled.
        try{
            String createDate = (String) resultMap.get(COL_CREATE_DATE);
            if (!StringUtil.isEmpty(createDate))
            {
                partition.setCreateDate(formatDateASMToBase2(createDate));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        String createBy = (String) resultMap.get(COL_CREATE_BY);
        if (!StringUtil.isEmpty(createBy)){
            // Unlike the dates, a non-numeric create_by is not caught, so Long.valueOf throws
            // NumberFormatException out of createInstance.
            partition.setCreateBy(Long.valueOf(createBy));
        }

        try{
            String updateDate = (String) resultMap.get(COL_UPDATE_DATE);

            if (!StringUtil.isEmpty(updateDate)){
                partition.setUpdateDate(formatDateASMToBase2(updateDate));
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        String updateBy = (String) resultMap.get(COL_UPDATE_BY);
        if (!StringUtil.isEmpty(updateBy)){
            partition.setUpdateBy(Long.valueOf(updateBy));
        }

        return partition;
    }

    /**
     * Format the date String to Date format
     */
    private static Date formatDateASMToBase2(String aASMDateStr)
    {
        Date lRet = null;
        // Expects a two-digit month, a two-digit day and a four-digit year separated by spaces,
        // then 24-hour time. A new formatter per call means no SimpleDateFormat instance is shared
        // between threads. The formatter is lenient by default, so an out-of-range field such as
        // month 13 rolls into the next year rather than failing.
        SimpleDateFormat sdfASM = new SimpleDateFormat("MM dd yyyy HH:mm:ss");

        try
        {
            lRet = sdfASM.parse(aASMDateStr);
        }
        catch (ParseException pe)
        {
            pe.printStackTrace();
        }
        // On a ParseException the trace is printed and null is returned, so the caller sets a null
        // date.
        return lRet;
    }


    /**
     * Display USMPartition object
     */
    @Override
    public String toString()
    {
        // The capacity of 50 is only an initial size; the buffer grows for longer text. Each line
        // ends with the fixed \n separator, not the platform one.
        StringBuffer infoSb = new StringBuffer(50);
        infoSb.append("USMPartition: ").append(LINE_SEPARATOR)
            .append("\tPartition ID:          ").append(getPartitionID()).append(LINE_SEPARATOR)
            .append("\tPartition Name:        ").append(getName()).append(LINE_SEPARATOR)
            .append("\tPartition Description: ").append(getDescription()).append(LINE_SEPARATOR)
            .append("\tSystem defined:        ").append(getSystemDefined()).append(LINE_SEPARATOR);

        return infoSb.toString();
    }

}
