/*
 * Turns a collection of objects into an XML result-set string that starts with a success status
 * header, in one of two forms. The verbose form writes one column element per property. The
 * compressed form writes one header of column names, then one semicolon-joined CDATA value per
 * row. PropertyMapperManager supplies the mapper for an object's class, and each mapper entry
 * pairs an ObjectProperty that reads a value with a DbColumn that names and types it.
 * CallContext.getVersion(), read at the start of each build, decides through isSuppressed which
 * display-name columns are dropped, and Date values pass through FormatData before any text goes
 * through XMLCreator.cdataText.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.management.security.datamodel.impl.GroupImpl;
import com.galrotor.management.security.datamodel.impl.PolicyImpl;
import com.galrotor.management.security.datamodel.impl.RoleImpl;
import com.galrotor.management.security.datamodel.impl.RolePermissionsBean;
import com.galrotor.manager.web.auth.server.CallContext;
import com.galrotor.manager.web.auth.server.XMLCreator;
import com.galrotor.manager.web.auth.util.FormatData;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * All members are static; each build keeps its own buffer, mapper and flags, so calls share only
 * the logger.
 */
public class ResultSetXmlOutputter
{

    private static final Logger logger = Logger.getLogger(ResultSetXmlOutputter.class);

    /*
    * A string constant representing the display_name column.
    */
    private static final String DISPLAY_NAME = "display_name";

    /*
    * A string constant representing the policyDisplayName column.
    */
    private static final String POLICYDISPLAY_NAME = "policyDisplayName";

    /**
     * Verbose output with no row cap; Integer.MAX_VALUE is never reached by a real collection.
     */
    public static String getResultSetXML(String resultName, Collection objects)

    {
        String resultSet=getResultSetXML(resultName, objects, Integer.MAX_VALUE);
       
        if(logger.isTraceEnabled()) {
            logger.trace("ResultSetXmlOutputter.getResultSetXML(): resultSet: " + resultSet);
        }
        return resultSet;
    }
    

    /**
     * Only the exact string "1" selects the compressed form; null, "0" or any other value falls
     * back to the verbose form, in both cases with no row cap.
     */
    public static String getResultSetXML(String resultName, Collection objects, String sendCompressedResponse) {
    	
    	String resultSet="";
    	if(sendCompressedResponse!=null &&  sendCompressedResponse.equals("1")){
    		// Elapsed milliseconds are logged at debug level; with trace on, the whole XML string
    		// is logged too, which can be large.
    		final long sTime = System.currentTimeMillis();
    		logger.debug(" Started processing request with sendCompressedResponse at "+ new Date());
        	resultSet=getResultSetXMLCompressed(resultName, objects, Integer.MAX_VALUE);
        	logger.debug(" Time taken for Compressed response for "+ resultName+" is : "+ (System.currentTimeMillis() - sTime));
    		if(logger.isTraceEnabled()) {
                logger.trace("ResultSetXmlOutputter.getResultSetXMLCompressed(): resultSet: " + resultSet);
            }
    	}else{
    		final long sTime = System.currentTimeMillis();
    		logger.debug(" Started processing request at "+ new Date());
        	 resultSet=getResultSetXML(resultName, objects, Integer.MAX_VALUE);
        	 logger.debug(" Time taken for response for "+ resultName+" is : "+ (System.currentTimeMillis() - sTime));
        	 
        	if(logger.isTraceEnabled()) {
                logger.trace("ResultSetXmlOutputter.getResultSetXML: resultSet: " + resultSet);
            }
        }
    	
    	return resultSet;
    }
    /**
     * howMany is decremented once per written row, so zero or a negative value yields an empty
     * rows element with the status header still present.
     */
    public static String getResultSetXML(String resultName, Collection objects, int howMany)
    // outputs the XML for a resultset consisting of a collection of identically-typed objects;
    // it caps output at howMany rows.
    {
        StringBuffer builder=new StringBuffer();
        // Mappers are fetched per class, and the version is read once per build, so every row in
        // one call uses the same version rules.
        PropertyMapperManager factory=PropertyMapperManager.getManager();
        PropertyMapper mapper=null;  // we won't know the object type until runtime.
        Class lastClass=null;

        int version = CallContext.getVersion();
        boolean noDisplayName = false;
        boolean noPolicyDisplay = false;
        
        // resultName is used as the element name unescaped, and the status is always 0/OK because
        // nothing here reports failure.
        builder.append("<"+resultName+">");
        builder.append("<statusCode>0</statusCode>");
        builder.append("<statusMessage><![CDATA[OK]]></statusMessage>");
        builder.append("<rows>");
        Iterator it = objects.iterator();
        while (it.hasNext() && howMany > 0)
        {
            Object obj = it.next();

            Class thisClass = obj.getClass();
            // The mapper lookup and the suppression flags are redone only when the class differs
            // from the previous object's, so a run of same-class objects reuses them. Mixed
            // classes work because the flags are reset here. A null element would fail at
            // getClass().
            if (!thisClass.equals(lastClass))
            {
                noDisplayName = false;
                noPolicyDisplay = false;
                mapper = factory.getPropertyMapper(thisClass);
                lastClass = thisClass;
                // Versions below 1 get no display_name / policyDisplayName columns
                if(version < 1) {
	                // Policy, role and group objects lose display_name, and role-permission beans
	                // lose policyDisplayName; other classes keep every column.
	                noDisplayName = ((obj instanceof PolicyImpl) || (obj instanceof RoleImpl) || (obj instanceof GroupImpl));
	                noPolicyDisplay=(obj instanceof RolePermissionsBean);
                }
            }
            builder.append("<row>");
            // Columns are written in the mapper's entry-set order, which is also the order the
            // compressed form relies on.
            Iterator it2=mapper.getEntrySet().iterator();
            while (it2.hasNext())
            {
                Map.Entry item = (Map.Entry) it2.next();
                ObjectProperty op = (ObjectProperty) item.getKey();
                DbColumn col = (DbColumn) item.getValue();
                String dbColumnName = col.getColumnName();
                // Skip the columns older output versions don't know about
                if(!isSuppressed(dbColumnName, noDisplayName, noPolicyDisplay))
                {
                	builder.append("<column name=\""+dbColumnName+"\" datatype=\""+col.getDataType()+"\"");
                
                	Object value = op.getValue(obj);
                	// A null value still yields a column element, self-closed with its name and
                	// datatype, so readers can tell a null from a missing column.
                	if (value == null)
                	{
                		builder.append("/>");
                	}
                	else 
                	{
                		// If formatting throws, the stack trace is printed and the original Date
                		// is written through its toString.
                		if(value instanceof Date){
                			try{
                				value=FormatData.formatDateBaseToASM(value);
                			}catch (Exception e) {
								e.printStackTrace();
							}
                		}
                		// Values go into CDATA with any CDATA end sequence split across sections, and
                		// the element and column names are concatenated as given, so they must
                		// already be valid XML names.
                		builder.append("><![CDATA["+XMLCreator.cdataText(value.toString())+"]]></column>");
                	}
                }
            }
            builder.append("</row>");
            howMany--;
        }
        builder.append("</rows></"+resultName+">");
      
        if(logger.isTraceEnabled()) {
            logger.trace("ResultSetXmlOutputter.getResultSetXML(): builder: " + builder);
        }
        return builder.toString();
    }
    
    
    /*
     * This method will generate the compressed XML which contains only one
     * column element which specifies all the column names. Each row element contains one 
     * CDATA element which contains all the values of the columns in it.
     * 
     * Returns a Compressed XML string
     */
    public static String getResultSetXMLCompressed(String resultName, Collection objects, int howMany)
    {
    	// Only the first object decides the mapper and the suppression flags. Every later row is
    	// read with that first class's mapper, so the collection is expected to hold one class.
    	final long sTime = System.currentTimeMillis();
    	logger.debug(" In getResultSetXMLCompressed() at "+ new Date());
        StringBuffer builder=new StringBuffer();
        PropertyMapperManager factory=PropertyMapperManager.getManager();
        PropertyMapper mapper=null;  // we won't know the object type until runtime.
        Class lastClass=null;

        int version = CallContext.getVersion();
        boolean noDisplayName = false;
        boolean noPolicyDisplay = false;
        
        builder.append("<"+resultName+">");
        builder.append("<statusCode>0</statusCode>");
        builder.append("<statusMessage><![CDATA[OK]]></statusMessage>");
        Iterator it = objects.iterator();
        // The header comes from the first object only. With an empty collection or a howMany of
        // zero or less, mapper stays null, and the rows loop below must not run, which its own
        // howMany and hasNext checks ensure.
        if (it.hasNext() && howMany > 0)
        {
            Object obj = it.next();

            Class thisClass = obj.getClass();
            if (!thisClass.equals(lastClass))
            {
                noDisplayName = false;
                noPolicyDisplay = false;
                mapper = factory.getPropertyMapper(thisClass);
                lastClass = thisClass;
                // Versions below 1 get no display_name / policyDisplayName columns
                if(version < 1) {
	                noDisplayName = ((obj instanceof PolicyImpl) || (obj instanceof RoleImpl) || (obj instanceof GroupImpl));
	                noPolicyDisplay=(obj instanceof RolePermissionsBean);
                }
            }
            builder.append("<column>");
            builder.append("<![CDATA[");
            Iterator it2=mapper.getEntrySet().iterator();
            while (it2.hasNext())
            {
                Map.Entry item = (Map.Entry) it2.next();
                ObjectProperty op = (ObjectProperty) item.getKey();
                DbColumn col = (DbColumn) item.getValue();
                String dbColumnName = col.getColumnName();
                // Skip the columns older output versions don't know about
                if(!isSuppressed(dbColumnName, noDisplayName, noPolicyDisplay))
                {
                	// The header skips the suppressed columns, and the rows below skip the same
                	// ones.
                	builder.append(dbColumnName);
                
                	Object value = op.getValue(obj);

                	// The separator depends on whether any mapper entry follows, not whether
                	// another written column follows. For example, columns id,name give "id;name".
                	if(it2.hasNext()){
                		builder.append(";");
                	}
                }
            }
            
        }
        builder.append("]]>");
        builder.append("</column>");
        builder.append("<rows>");
        // A fresh iterator walks the collection a second time, so the collection must yield the
        // same objects in the same order twice.
        Iterator it1 = objects.iterator();
        while (it1.hasNext() && howMany > 0)
        {
            Object obj = it1.next();

            Class thisClass = obj.getClass();
            builder.append("<row>");
            builder.append("<![CDATA[");
            // Values follow the header's column order. For example, with columns id,name and an
            // object whose id is 5 and name is null, the row is "5;", so a null becomes an empty
            // field between separators.
            Iterator it2=mapper.getEntrySet().iterator();
            while (it2.hasNext())
            {
                Map.Entry item = (Map.Entry) it2.next();
                ObjectProperty op = (ObjectProperty) item.getKey();
                DbColumn col = (DbColumn) item.getValue();
                String dbColumnName = col.getColumnName();
                // The same flags as the header are applied here, so each row has the same fields
                // as the header.
                if(isSuppressed(dbColumnName, noDisplayName, noPolicyDisplay))
                {
                	continue;
                }

                Object value = op.getValue(obj);
            	// As in the verbose form, a failed format leaves the Date to be written by its
            	// toString.
            	if(value instanceof Date){
            		try{
            			value=FormatData.formatDateBaseToASM(value);
            		}catch (Exception e) {
						e.printStackTrace();
					}
            	}
            	if(value!=null){
            		// Values are not escaped for semicolons, so a value containing ";" adds an
            		// extra apparent field for a reader that splits on it.
            		builder.append(XMLCreator.cdataText(value.toString()));
            	}
                	
                if(it2.hasNext()){
                	builder.append(";");
                }
            }
            builder.append("]]>");
            builder.append("</row>");
            // The row cap counts rows only; the header above is written once regardless of
            // howMany.
            howMany--;
        }
        builder.append("</rows></"+resultName+">");
      
        logger.debug(" Time taken for getResultSetXMLCompressed() for "+ resultName+" is : "+ (System.currentTimeMillis() - sTime));
        if(logger.isTraceEnabled()) {
            logger.trace("ResultSetXmlOutputter.getResultSetXML(): builder: " + builder);
        }
        return builder.toString();
    }

    /*
     * Whether a column is left out for older output versions: display_name when noDisplayName,
     * policyDisplayName when noPolicyDisplay.
     */
    private static boolean isSuppressed(String column, boolean noDisplayName, boolean noPolicyDisplay)
    {
        // Names are compared exactly and case-sensitively, and a column is dropped only when its
        // flag is set, so with both flags false every column passes.
        return (noDisplayName && column.equals(DISPLAY_NAME)) ||
        		(noPolicyDisplay && column.equals(POLICYDISPLAY_NAME));
    }
}
