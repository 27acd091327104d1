package com.galrotor.management.common.datafiltering.objectmodel;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.management.common.objectsecurity.objectmodel.DataObject;
import com.galrotor.management.common.objectsecurity.objectmodel.Namespace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * Wrapper class for XStream XML driver. Provides convenience methods specific to
 * objects in the DataFiltering package XML elements.
 * 
 */

public class XmlSerializer {
    /** Logger */
    private static Logger logger = Logger.getLogger( XmlSerializer.class );
    
    /**
     * Constructor
     * This is a protected constructor to prevent the default public constructor from being used.
     */
    protected XmlSerializer(){
    	logger.warn("This is XMLSerializer Initialisation");
    }
    
    /**
     * Constructs an object (or object graph) from XML using the DomDriver
     * 
     * @param inputStream
     * @return object
     */
    public static Object Decode(InputStream inputStream) {
        Object output = null;

        // Every call builds a fresh XStream, so aliases and allowed types are always those set up
        // in createXStream, and nothing is shared between callers.
        final XStream xStream = createXStream( new DomDriver());            // Instantiate XML parser with security framework

        // Only types under com.galrotor plus the XStream defaults are allowed, so XML naming any
        // other class fails here instead of producing an object.
        output = xStream.fromXML( inputStream);                             // Deserialize XML

        return output;
    }

    /**
     * Writes the XML representation for an object (or object graph) using the DomDriver
     * 
     * @param object
     *            object to serialize
     * @param outputStream
     *            stream receiving the object in an XML format
     * 
     * @throws IOException
     */
    public static void Encode( Object object, OutputStream outputStream)
                throws IOException {
        OutputStreamWriter writer = null;

        final XStream xStream = createXStream( new DomDriver());            // Instantiate XML parser with security framework

        // The writer is UTF-8 so the bytes match the encoding named in the declaration written
        // just below.
        writer = new OutputStreamWriter( outputStream, "UTF-8");
        // XStream writes no XML declaration of its own, so this header has to go out before the
        // object body.
        writer.write( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xStream.toXML( object, writer);
    }

    /**
     * Construct custom-configured XStream instance.  New alias to class mappings
     * should be added in this method.
     * 
     * If a null driver is passed in, the method will use the default provided by
     * the XStream.
     * 
     * @param domDriver - driver to use.  Leave null for default.
     * @return configured XStream instance
     */
    protected static XStream createXStream(DomDriver domDriver) {
        // Both branches set up the same security, so either driver gives the same type allow-list.
        XStream xStream = null;
        if (domDriver == null) {
            xStream = new XStream();
            // @formatter:off
            logger.info("XStream Security Framework Initialization started");
            XStream.setupDefaultSecurity(xStream);                                                                   // Security Fix - Initialize
            // "com.galrotor*.**" matches any package whose name starts with com.galrotor, including all
            // sub-packages, so classes aliased below can be read back.
            xStream.allowTypesByWildcard(new String[] { "com.galrotor*.**" });
            logger.info("XStream Security Framework Initialization complete");
            // @formatter:on
        } else {
            xStream = new XStream(  domDriver);
            // @formatter:off
            logger.info("XStream Security Framework Initialization started");
            XStream.setupDefaultSecurity(xStream);
            xStream.allowTypesByWildcard(new String[] { "com.galrotor*.**" });
            logger.info("XStream Security Framework Initialization complete");
            // @formatter:on
        }

        // New aliases can be added here
        addClassAlias( Audience.class, xStream);
        // Each alias maps a simple class name to a class, for example "DataFilter" to its full
        // name. Two classes with the same simple name would collide, and the later mapping would
        // win.
        addClassAlias( AudienceTableAssociation.class, xStream);
        addClassAlias( AudienceField.class, xStream);
        addClassAlias( DataConfiguration.class, xStream);
        addClassAlias( DataFilter.class, xStream);
        addClassAlias( DataTable.class, xStream);
        addClassAlias( FieldConstraint.class, xStream);
        addClassAlias( LogicalField.class, xStream);
        addClassAlias( TableField.class, xStream);
        addClassAlias( AudienceTableAssociation.class, xStream);

        // The object-security model types use the same short-name aliasing, so their XML tags
        // carry no package names.
        addClassAlias(Namespace.class, xStream);
        addClassAlias(com.galrotor.management.common.objectsecurity.objectmodel.DataObject.class, xStream);
        addClassAlias(com.galrotor.management.common.objectsecurity.objectmodel.Assignment.class, xStream);

        // Required for generic method call support.
        addClassAlias( com.galrotor.management.common.datafiltering.objectmodel.MethodInvocation.class, xStream);
        addClassAlias( com.galrotor.management.common.datafiltering.objectmodel.MethodResult.class, xStream);
        addClassAlias( com.galrotor.management.common.datafiltering.objectmodel.MethodError.class, xStream);

        return xStream;
    }

    /**
     * Add alias with simple class name to class mapping to xStream object
     * 
     * @param claz
     * @param xStream
     * @return new alias
     */
    protected static String addClassAlias( Class<?> claz, XStream xStream){
        // For example, "a.b.Outer$Inner" first becomes "Outer$Inner" after the last dot, then
        // "Inner" after the last '$'.
        String alias = claz.getName();
        int pos = alias.lastIndexOf( ".");
        // Using pos > 0 rather than >= 0 leaves a name that starts with the separator unchanged.
        if( pos > 0){
            alias = alias.substring( pos + 1);
        }
        pos = alias.lastIndexOf( "$");
        if( pos > 0){
            alias = alias.substring( pos + 1);
        }
        xStream.alias( alias, claz);

        return alias;
    }
}
