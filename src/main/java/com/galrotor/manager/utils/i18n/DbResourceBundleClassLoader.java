package com.galrotor.manager.utils.i18n;

import com.galrotor.manager.utils.i18n.datamodel.DbResourceBundle;

import java.io.InputStream;

import org.apache.log4j.Logger;

/** 
 * This subclass of ClassLoader provides an implementation getResourcesAsStream method
 * and is used to use in places in AMS. 
 * 
 */
public class DbResourceBundleClassLoader extends ClassLoader {

    /**
     * The name of the system property files(Means the property files will be retrived from file system)
     */
    private static final String[] PROPERTIES_FILE_SYSTEM_LIST = { "ams_errors" };
    /**
     * THe Logger
     */
     private static Logger logger = Logger.getLogger(DbResourceBundleClassLoader.class);
    /**
     * This overrided method returns the bundleProperties property file 
     *  from either file system or database
     * @param name the name of the property file to be retrived from either file system or 
     *  database. 
     */
    @Override
    public InputStream getResourceAsStream(String name) 
    {
    	// The trace guard avoids building the concatenated message when tracing is off.
    	if( logger.isTraceEnabled())
    		logger.trace("getResourceAsStream ()..."+ name );
       
        try {
            // Check for errors resource bundle. 
            if(name != null){
            	// A match on any substring of the name, not only the file name, forces the
            	// file-system path and skips the database lookup.
            	for(int i = 0; i< PROPERTIES_FILE_SYSTEM_LIST.length;i++)
                {
            		if (name.contains(PROPERTIES_FILE_SYSTEM_LIST[i]) ) {
            			if( logger.isTraceEnabled())
            				logger.trace("getResourceAsStream () loading the {"+name+"} resource file from file system ");
            			return getClassLoader().getResourceAsStream(name);
            		}
            	}
            	
            }
           	
            DbResourceBundleManager rbm = DbResourceBundleManager.getInstance();
            // A null name gets past the check above and fails here; the catch below then falls
            // back to the file system.
            String dbBundleName = name.replace('/', '.');
            
            int indexStart = 0;
            int indexTmp = dbBundleName.indexOf("resourcebundles.");
            
            // This strips everything up to and including "resourcebundles."; for example,
            // "x/resourcebundles/a/b_en.properties" becomes "a.b_en".
            if (indexTmp>=0) indexStart = indexTmp + "resourcebundles".length() + 1;
            
            // This index is taken from name, not from dbBundleName, which is only valid because
            // the replace keeps the length the same; a missing ".properties" gives -1 and makes
            // substring throw, which leads to the fallback.
            int indexEnd = name.lastIndexOf(".properties");
            
            // Names are lowercased before the lookup, so stored names must be lowercase to be
            // found.
            dbBundleName = dbBundleName.substring(indexStart, indexEnd).toLowerCase();
            
            DbResourceBundle rb = rbm.getDbResourceBundleByName(dbBundleName);
            // this is where resource bundle is retrieved from database
            if (rb != null) {
            	 if( logger.isTraceEnabled())
            		 logger.trace("getResourceAsStream () loading the {"+name+"} resource file from database");
                return rb.getBundlePropertiesAsStream();
            } else {
            	if( logger.isTraceEnabled())
            		logger.trace("in else getResourceAsStream () loading the {"+name+"} resource file from file system");
                return getClassLoader().getResourceAsStream(name);
            }
        } catch (Throwable ex) {
     		if( logger.isTraceEnabled())
     			logger.trace("in Exception Bloack loading the {"+name+"} resource file from file system");
            // Any failure, including a database error or a missing manager, degrades to the
            // classpath instead of propagating.
            return getClassLoader().getResourceAsStream(name);
        }
    }
    
    /**
     * ResourceBundle (Java 9 and later) loads properties through getResource rather than
     * getResourceAsStream: the file-system bundles are found through the same class loader.
     */
    @Override
    public java.net.URL getResource(String name) {
        return getClassLoader().getResource(name);
    }

    /**
     * Function that returns the classLoader instnace
     */
    private ClassLoader getClassLoader() {
        // The context loader is preferred so that web-app resources resolve; the system loader
        // covers threads that have no context loader set.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = ClassLoader.getSystemClassLoader();
        }
        return cl;
    }
}
