package com.galrotor.manager.utils.i18n;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.i18n.dao.DbResourceBundleDao;
import com.galrotor.manager.utils.i18n.datamodel.DbResourceBundle;
import com.galrotor.manager.utils.i18n.datamodel.impl.DbResourceBundleImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * This class manages DbResourceBundle class which is used for managing the resource bundles
 * retrieved from database.
 * 
 */
public class DbResourceBundleManager implements InitializingBean, ApplicationContextAware {
	/** this is the name of dbresourcebundleManager bean*/
    public static final String DB_RESOURCE_BUNDLE_MANAGER_BEAN = "DbResourceBundleManager";

    /** This is the DbResourceBundleManager instance which is retrived using {@link ApplicationContext} class*/
    private static DbResourceBundleManager dbResourceBundleManager = null;

    /** this is the logger object */
    private static Logger logger = Logger.getLogger(DbResourceBundleManager.class);

    /** The dao instance used to get the resource bundle from the database*/
    private DbResourceBundleDao dbResourceBundleDao;

    /** this is the context of spring application*/
    private static ApplicationContext appContext;

    /** instanced the class */
    protected DbResourceBundleManager() {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager()...");
    }

    /** Sets the dbResourceDundledao instance*/
    public void setDbResourceBundleDao(DbResourceBundleDao dbResourceBundleDao) {
        this.dbResourceBundleDao = dbResourceBundleDao;
    }

    /** Returns the dbResourceDundledao instance */
    protected DbResourceBundleDao getDbResourceBundleDao() {
        return dbResourceBundleDao;
    }

    /** Sets the application context instance*/
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.setApplicationContext()...");
        // This is kept static so that the static getInstance can reach the context; the last
        // context that is set wins.
        appContext = applicationContext;
    }

    /** Called after spring application is already set to DbResourceBundleManager instance*/
    public void afterPropertiesSet() throws Exception {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.afterPropertiesSet()...");
        Assert.notNull(appContext, "DbResourceBundleManager.afterPropertiesSet(): appContext cannot be null");
        Assert.notNull(dbResourceBundleDao, "DbResourceBundleManager.afterPropertiesSet(): dbResourceBundleDao cannot be null");
    }

    /** This retirves the DbResourceBundleManager from the Application Context.*/
    public static DbResourceBundleManager getInstance() {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.getInstance()...");
        // The bean is looked up lazily and cached; on failure it stays null, and the next call
        // tries again. Before setApplicationContext, appContext is null and the exception is
        // caught here.
        if (dbResourceBundleManager == null) {
            try {
                dbResourceBundleManager = (DbResourceBundleManager) appContext.getBean(DB_RESOURCE_BUNDLE_MANAGER_BEAN);
            } catch (Exception e) {
                logger.error("Cannot get the instance of DbResourceBundleManager, cause: " + e.getMessage() + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
                dbResourceBundleManager = null;
            }
            if(logger.isDebugEnabled())
            	logger.debug("DbResourceBundleManager: " + dbResourceBundleManager);
        }
        return dbResourceBundleManager;
    }

    /** 
     * Returns the DBResource bundle object constructed by setting the input parameters.
     * @param name The name of the bundlepropertie
     * @param locale The locale of the bundlepropertie
     * @param application THe application of the bundlepropertie
     * @param bundleProperties the bungleproperty file content.
     * */
    public DbResourceBundle makeDbResourceBundle(String name, Locale locale, Integer application, String bundleProperties) {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.makeDbResourceBundle("+name+", "+locale+", "+
            					  application+", "+bundleProperties+")...");
        // An empty or null name is rejected, since the name is the lookup key used by
        // getDbResourceBundleByName.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name parameter must be specified");
        }
        DbResourceBundle dbResourceBundle = null;
        DbResourceBundleImpl dbResourceBundleImpl = new DbResourceBundleImpl();
        try {
            dbResourceBundleImpl.setName(name);
            dbResourceBundleImpl.setLocale(locale);
            dbResourceBundleImpl.setApplication(application);
            dbResourceBundleImpl.setBundleProperties(bundleProperties);
        } catch (Exception e) {
        	logger.error("error in makeDbResourceBundle:", e);
        }
        dbResourceBundle = dbResourceBundleImpl;
        
        return dbResourceBundle;
    }

    /** Retrives the DBResource bundle object form the database, given the id
     * @param id Identifier of the database resource bundle object
     * */
    public DbResourceBundle getDbResourceBundle(long id) throws DbAccessException {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.getDbResourceBundle("+id+")...");
    	DbResourceBundle dbResourceBundle = dbResourceBundleDao.getDbResourceBundle(id);
        if(logger.isDebugEnabled())
        	logger.debug("dbResourceBundle: " + dbResourceBundle);
        
        return dbResourceBundle;
    }
    
    /** Retrives the DBResource Bundle object from the database
     * @param name name of the resource bundle object in the database
     * */
    public DbResourceBundle getDbResourceBundleByName(String name) throws DbAccessException {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.getDbResourceBundleByName("+name+")...");
        
    	DbResourceBundle dbResourceBundle = dbResourceBundleDao.getDbResourceBundleByName(name);
        if(logger.isDebugEnabled())
        	logger.debug("dbResourceBundle: " + dbResourceBundle);
        
        return dbResourceBundle;
    }

    /** Persisit/Adds the Database Resource bundle object to the database
     * @param dbResourceBundle The object to be persisted 
     * */
    public void addDbResourceBundle(DbResourceBundle dbResourceBundle) throws DbAccessException {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.addDbResourceBundle("+dbResourceBundle+")...");
        dbResourceBundleDao.addDbResourceBundle(dbResourceBundle);
    }

    /** Edit function used to update the dbresourcbundle object
     * @param dbResourceBundle The object to be updated.
     */
    public void editDbResourceBundle(DbResourceBundle dbResourceBundle) throws DbAccessException {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.editDbResourceBundle("+dbResourceBundle+")...");
        dbResourceBundleDao.editDbResourceBundle(dbResourceBundle);
    }

    /** This function delete the dbresource bundle object from the database.
     * @param id THe id of dbREsourcebundle object to be deleted from the database.
     * */
    public void deleteDbResourceBundle(long id) throws DbAccessException {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.deleteDbResourceBundle("+id+")...");
        
    	dbResourceBundleDao.deleteDbResourceBundle(id);
    }

    /** This function is used to import the properties from the file system ro database.
     * @param localizedPropertiesFile The properties file which will be imported from the filesystem.
     * @param name The name of the objcet to be persisted in the database
     * @param locale the locale associated with the object.
     * @param applicationId the application id associated with the object.
     * @param overwrite Flag that determines whether the file to be overwritten or not.
     * */
    public void importDbResourceBundle(File localizedPropertiesFile, String name, Locale locale, Integer applicationId, boolean overwrite) throws DbAccessException, IOException  {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.importDbResourceBundle("+localizedPropertiesFile+", "+
    				         name+", "+locale+", "+applicationId+")...");
        //Get the bundle properties from the file
        StringBuilder fileStringBuilder = new StringBuilder(4096);
        // FileReader uses the platform default charset, unlike the UTF-8 reader used for interact
        // files.
        BufferedReader reader = new BufferedReader(new FileReader(localizedPropertiesFile));
        char[] buffer = new char[4096];
        int numRead = 0;
        while ((numRead = reader.read(buffer)) != -1) {
            fileStringBuilder.append(buffer, 0, numRead);
        }
        // This close is not in a finally block, so an IOException during the read leaves the file
        // open.
        reader.close();
        String bundleProperties = fileStringBuilder.toString();
        
        //Construct the resource bundle
        DbResourceBundle dbResourceBundle = makeDbResourceBundle(name, locale, applicationId, bundleProperties);
        
        // Deleting an existing bundle of the same name before adding it stops duplicates from
        // building up; without overwrite, a second import adds another row.
        if (overwrite) {
        	//Delete the old entry from the database if overwrite flag is set to true.
        	DbResourceBundle rb = dbResourceBundleDao.getDbResourceBundleByName(dbResourceBundle.getName());
            if (rb != null) dbResourceBundleDao.deleteDbResourceBundle(rb.getId());
        }
        
        //Add the DbResourcebundle to database
        dbResourceBundleDao.addDbResourceBundle(dbResourceBundle);
    }
    
    /**
     * This function is used to import the properties from the file system ro database considering the encoding 
     * of the file.
     * @param localizedPropertiesFile The properties file which will be imported from the filesystem.
     * @param applicationId the application id associated with the object.
     * @param overwrite Flag that determines whether the file to be overwritten or not.
     */
    public void importDbResourceBundle(File localizedPropertiesFile, Integer applicationId, boolean overwrite) throws DbAccessException, IOException  {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.importDbResourceBundle("+localizedPropertiesFile+", "+applicationId+")...");
        //Get the bundle properties from the file
       
        String bundleProperties = null;
        
        // Only interact bundles are read as UTF-8; all other applications are read with the
        // platform default charset.
        if (applicationId!=null && applicationId.equals(ApplicationEnum.interact.getAppId())) {
        	// On a read error this returns null, and the import is then stopped with an IOException.
        	bundleProperties = readUTF8PropertyFile(localizedPropertiesFile);
        	if (bundleProperties == null) {
        		throw new IOException("Error while reading the file in UTF-8 encoding: " + localizedPropertiesFile);
        	}
        } else {
        	bundleProperties = readPropertyFile(localizedPropertiesFile);
        } 
        
        // 	Determine locale and property file basename from file path
        String canonicalPath = localizedPropertiesFile.getCanonicalPath();
        
        // Unlike the class loader, this searches without a trailing dot, so any earlier
        // "resourcebundles" in the path is the one used.
        int indexStart = canonicalPath.indexOf("resourcebundles");
        if (indexStart<0) {
            indexStart = 0;
        } else {
            indexStart = indexStart + "resourcebundles".length() + 1;
        }
        int indexEnd = canonicalPath.lastIndexOf(".properties");
        if (indexEnd<0) indexEnd = canonicalPath.length();
        canonicalPath = canonicalPath.substring(indexStart, indexEnd);
        
        // This turns the path into a dotted name; for example, "com/x/msgs_fr_CA" becomes
        // "com.x.msgs_fr_CA", which splits into [com.x.msgs, fr, CA].
        String name = canonicalPath.replace(File.separatorChar, '.');
        // Package parts containing underscores also split here and can shift the tokens that are
        // taken as the locale.
        String[] nameTokens = name.split("_");
        
        int length = nameTokens.length;
        String country = "";
        String countrySave = "";
        String language = "";
        String languageSave = "";
        boolean isLanguageSet = false;
        
        //Parse name tokens to get country and language
        if (length >= 3) {
            country = nameTokens[length-1];
            language = nameTokens[length-2];
        } else if (length == 2) {
            language = nameTokens[length-1];
        }
        
        
        // A two-letter country is kept only if it is an ISO country; otherwise, if it is an ISO
        // language code, it becomes the language instead.
        if (country.length() == 2) {
            String[] contryCodes = Locale.getISOCountries();
            countrySave = country;
            country = "";
            for (String code : contryCodes) {
                if ( code.equalsIgnoreCase(countrySave) ) { 
                    country = countrySave;
                    break;
                }
            }
            if (country.length()==0) {
                String[] languageCodes = Locale.getISOLanguages();
                for (String code : languageCodes) {
                    if ( code.equalsIgnoreCase(countrySave) ) { 
                        language = countrySave;
                        isLanguageSet = true;
                        break;
                    }
                }
            }
        } else {
            country = "";
        }
        
        // A language is kept only if it is a valid two-letter ISO code; anything else becomes
        // empty.
        if (! isLanguageSet) {
            if (language.length() == 2) {
                String[] languageCodes = Locale.getISOLanguages();
                languageSave = language;
                language = "";
                for (String code : languageCodes ) {
                    if ( code.equalsIgnoreCase(languageSave) ) { 
                        language = languageSave;
                        break;
                    }
                }
            } else {
                language = "";
            }
        }
        
        // If no language is found but a country is, the country code moves into the language slot,
        // so "msgs_xx_US" gives the locale "US" with an empty country.
        if (language.length()==0 && country.length()==2) {
            String tmp = language;
            language = country;
            country = tmp;
        }
        
        // Two empty strings give the root locale, which is the case for base bundles with no
        // suffix.
        Locale locale = new Locale(language, country);
        
        //Construct the resource bundle
        DbResourceBundle dbResourceBundle = makeDbResourceBundle(name, locale, applicationId, bundleProperties);
        
        if (overwrite) {
        	//Delete the old entry from the database if overwrite flag is set to true.
        	DbResourceBundle rb = dbResourceBundleDao.getDbResourceBundleByName(dbResourceBundle.getName());
            // The match is by name only, so a bundle under another application with the same name
            // is also deleted.
            if (rb != null) dbResourceBundleDao.deleteDbResourceBundle(rb.getId());
        }
        
        //Add the DbResourcebundle to database
        dbResourceBundleDao.addDbResourceBundle(dbResourceBundle);
    }
    
    /**
     * Function to read the Property file whose encoding is in UTF-8
     * @param localizedPropertiesFile THe UTF-8 File to be read
     * @return bundlepropertyFile returns the content of the file as string.
     */
    private String readUTF8PropertyFile(File localizedPropertiesFile){
    	logger.debug("Reading the propertyfile in uft-8. FileName: "+ localizedPropertiesFile);
    	 String bundleProperties = null;
        try{
        	 StringBuilder fileStringBuilder = new StringBuilder(2048);
             BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(localizedPropertiesFile),"UTF-8"));
             char[] buffer = new char[2048];
             int numRead = 0;
             while ((numRead = reader.read(buffer)) != -1) {
                 fileStringBuilder.append(buffer, 0, numRead);
             }
             reader.close();
             bundleProperties = fileStringBuilder.toString();
        } catch (IOException e){
        	logger.error("Error while reading the file in UTF-8 encoding."+e.getMessage());
        }
        logger.debug("Successfyly read file in uft-8. FileName: "+ localizedPropertiesFile);
        return bundleProperties;
    }
    
    /**
     * Function that reads the property file with default encoding schemes 
     * @param localizedPropertiesFile The properties file which will be imported from the filesystem.
     * @return returns the content of the file as string.
     * @throws FileNotFoundException
     * @throws IOException
     */
    private String readPropertyFile(File localizedPropertiesFile)throws FileNotFoundException,IOException{
    	logger.debug("Reading the propertyfile with default encoding. FileName: "+ localizedPropertiesFile);
    	StringBuilder fileStringBuilder = new StringBuilder(2048);
        BufferedReader reader = new BufferedReader(new FileReader(localizedPropertiesFile));
        char[] buffer = new char[2048];
        int numRead = 0;
        while ((numRead = reader.read(buffer)) != -1) {
            fileStringBuilder.append(buffer, 0, numRead);
        }
        reader.close();
        String bundleProperties = fileStringBuilder.toString();
        logger.debug("Successfyly read file  with default encoding. FileName: "+ localizedPropertiesFile);
        return bundleProperties;
    	
    }
    
    /**
     * This function is used to import the properties using the directory and application id.
     * @param rootDirPath The path to be traversed for existing properties files to be loaded
     * @param applicationId the application id associated with the property file
     * @param overwrite it presents whether the existing resource to be overwritten or not
     */
    public void importDbResourceBundles(String rootDirPath, Integer applicationId, boolean overwrite) throws DbAccessException, IOException {
    	if(logger.isTraceEnabled())
    		logger.trace("Entering DbResourceBundleManager.importDbResourceBundles("+rootDirPath+", "+applicationId+")...");
        importBundleFile(rootDirPath, applicationId, overwrite);
    }

    /**
     * This function imports all the files of the given directory
     * @param filePath the path of the file to be loaded
     * @param applicationId THe application id associated with the properties file
     * @param overwrite it specifies whether the properties file has to overwritten or not.
     */
    private void importBundleFile(String filePath, Integer applicationId, boolean overwrite) throws DbAccessException, IOException {
        File file = new File(filePath);
        if (!file.isDirectory()) {
            // Only .properties files, matched case-insensitively, are imported, and other files
            // are skipped.
            if (file.getName().toLowerCase().endsWith(".properties")) {
                importDbResourceBundle(file, applicationId, overwrite);
            }
            return;
        }
        // list() returns null on an I/O error or if access is denied, and that directory is then
        // skipped silently.
        String[] filelists = file.list();
        if (filelists !=null) {
            for (int i=0; i<filelists.length; i++) {
                // Recursion follows subdirectories to any depth; one failing file stops the rest
                // of the walk, because exceptions propagate.
                importBundleFile(filePath + File.separator + filelists[i], applicationId, overwrite);
            }
        }
    }
}
