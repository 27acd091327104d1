package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.management.security.datamodel.impl.GroupImpl;
import com.galrotor.management.security.datamodel.impl.PolicyImpl;
import com.galrotor.management.security.datamodel.impl.RoleImpl;
import com.galrotor.management.security.datamodel.impl.RolePermissionsBean;
import com.pridaria.auth.server.CallContext;
import com.galrotor.manager.web.auth.util.FormatData;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Responsible for transforming datamodel objects into ASM format resultset XML
 * (rsAlias) using property mappers.
 * 
 * <br><br>Usage of class:
 * <ul>
 * <li>Create a UserImpl object
 * <li>Get a PropertyMapper for UserImpl by calling
 * PropertyMapperManager.getManager().getPropertyMapper(UserImpl.class)
 * <li>Create a List of UserImpls to pass to this class
 * <li>Call ResultSetXmlOutputter.getResultSetXML("rsUser", listOfUsers);
 * </ul>
 * 
 */
public class ResultSetXmlOutputter
{

    /**
     * Column skipped for policies, roles and groups when the caller's version is below 1.
     */
    private static final String DISPLAY_NAME = "display_name";

    /**
     * Column skipped for RolePermissionsBean rows when the caller's version is below 1.
     */
    private static final String POLICYDISPLAY_NAME = "policyDisplayName";
    
                
    /**
     * Writes all rows.
     */
    public static String getResultSetXML(String rsAlias, Collection dataModelObjects)
    {
    	// Integer.MAX_VALUE means no practical row limit.
    	return ResultSetXmlOutputter.getResultSetXML(rsAlias, dataModelObjects, Integer.MAX_VALUE);
    	
    }

    /**
     * Convert the datamodel objects into the ASM Resultset xml using property
     * mappers.
     * 
     * @param rsAlias the root tag name
     * @param dataModelObjects the Collection of datamodel objects
     * @param maxRows the maximum number of rows to write
     * @return the XML for an ASM Resultset
     */
    public static String getResultSetXML(String rsAlias, Collection dataModelObjects, int maxRows)
    {
        // Collects the whole document in memory.
        StringBuffer builder = new StringBuffer();
        // Shared mapper registry.
        PropertyMapperManager factory = PropertyMapperManager.getManager();
        // Mapper cached from the previous row.
        PropertyMapper mapper =  null;
        // Class of the previous row, used to avoid repeated lookups.
        Class lastClass = null;

        // Version of the current call, read once for all rows.
        int version = CallContext.getVersion();
        // generate start and end select tags
        builder.append("<" + rsAlias + ">");

        // generate start rows tag
        builder.append("<statusCode>0</statusCode>");
        // The status is always 0 and OK; failures are not reported through this method.
        builder.append("<statusMessage><![CDATA[OK]]></statusMessage>");
        // Opening rows tag.
        builder.append("<rows>");

        // generate all of the row elements
        Iterator rowScan = dataModelObjects.iterator();
        // maxRows counts down once per row; zero or a negative value yields an empty rows element.
        for( ; rowScan.hasNext() && maxRows > 0; --maxRows)
        {
        	
            // The next object to write.
            Object obj = rowScan.next();
            // Its runtime class, used to pick a mapper.
            Class thisClass = obj.getClass();
            // Reset for each row.
            boolean noDisplayName = false;
            // Reset for each row.
            boolean noPolicyDisplay = false;
        	// The mapper is looked up again only when the class changes; an unregistered class
        	// gives null and a NullPointerException below.
        	if (!thisClass.equals(lastClass))
        	{
       			// Finds the mapper for the new class.
       			mapper = factory.getPropertyMapper(thisClass);
				// Remembers the class for the next row.
				lastClass = thisClass;
        	}
    		// older clients do not know the display name columns
    		if (version < 1)
    		{
        		// Only these three implementation classes lose display_name.
        		noDisplayName = (obj instanceof PolicyImpl) ||(obj instanceof RoleImpl) ||(obj instanceof GroupImpl); 
        		// Only RolePermissionsBean loses policyDisplayName.
        		noPolicyDisplay = obj instanceof RolePermissionsBean;
    		}
            
            // Opening tag for this row.
            builder.append("<row>");
            // Columns come out in HashMap order.
            Iterator colScan = mapper.getEntrySet().iterator();
            while (colScan.hasNext())
            {
            	// One property-to-column pair.
            	Map.Entry mapEntry = (Map.Entry) colScan.next();
            	// The property to read.
            	ObjectProperty objectProperty = (ObjectProperty) mapEntry.getKey();
            	// The column it is written to.
            	DbColumn dbColumn = (DbColumn) mapEntry.getValue();
            	// Column name used for the skip test and the output.
            	String dbColumnName = dbColumn.getColumnName();
            	// && binds tighter than ||, so each flag pairs with its own column name.
            	if ((noDisplayName && dbColumnName.equals(DISPLAY_NAME))
            			|| noPolicyDisplay && dbColumnName.equals(POLICYDISPLAY_NAME))
            	{
            		// Skips this column for older callers.
            		continue;
            	}
                
                // Column names and types are written without escaping.
                builder.append("<column name=\"" + dbColumnName + "\" datatype=\""
                        + dbColumn.getDataType() + "\"");
                // Reads the property by reflection.
                Object value = objectProperty.getValue(obj);
                // A null value becomes an empty, self-closed column element.
                if (value == null)
                {
                    // Closes the empty column element.
                    builder.append("/>");
                }
                else
                {
                	// Date values are converted to the ASM format before they are written.
                	if (value instanceof Date)
                	{
                		// Attempts the date conversion.
                		try
                		{
                			// On failure the original Date is kept and written using toString.
                			value = FormatData.formatDateBaseToASM(
                			value);
                		}
                		catch ( Exception e )
                		{
                			// The error is printed and the row is still written.
                			e.printStackTrace();
                		}
                	}
                	// A value containing "]]>" would end the CDATA section early.
                	builder.append("><![CDATA[" + value.toString() + "]]></column>"); 
                }
            }
            // Closing tag for this row.
            builder.append("</row>"); // end row tag
        }
        // Closes rows and the root element.
        builder.append("</rows></" + rsAlias + ">"); 
        // Returns the finished XML.
        return builder.toString();

    }

}
