package com.galrotor.manager.configuration;

import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.ICategory;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.ConfigurationException;
import com.galrotor.manager.security.SuiteSecurityManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Full configuration manager API. The constants below define the fixed path layout that every
 * implementation and caller share.
 */
public interface IConfigurationManager extends IConfigMaster {

	/**
	 * 0 is the default environment and the default user. Values stored under these IDs are the
	 * defaults that user preferences override.
	 */
	long DEFAULT_ENV_ID = 0L;
	long DEFAULT_USER_ID = 0L;
	
	/**
	 * -1 is a sentinel meaning that no user check is performed. It must stay distinct from any
	 * real user ID and from DEFAULT_USER_ID.
	 */
	long NO_USER_CHECK_ID = -1L;

	/**
	 * A single '|' character. Element names must not contain it, or path splitting will break.
	 */
	String PATH_DELIMITER = "|";

	String SUITE_NAME = "Affinium";

	String SUITE_ELEMENT_NAME = "suite";

	String MANAGER_NAME = SuiteSecurityManager.MANAGER_APP_NAME;

	/**
	 * Evaluates to "Affinium|suite".
	 */
	String SUITE_ABSOLUTE_PATH = SUITE_NAME + PATH_DELIMITER + SUITE_ELEMENT_NAME ;

	String SECURITY_ABSOLUTE_PATH = SUITE_ABSOLUTE_PATH + PATH_DELIMITER + "security";

    String ABOUT_ELEMENT_NAME = "about";

	String NAVIGATION_ELEMENT_NAME = "navigation";

    String SERVER_URL_ELEMENT_NAME = "serverURL";

    String LOGOUT_URL_ELEMENT_NAME = "logoutURL";
    
	String REGIONSETTING_ELEMENT_NAME = "regionSetting";
    
	/**
	 * Uses the manager application name from SuiteSecurityManager, so the path follows that
	 * constant.
	 */
	String MANAGER_ABSOLUTE_PATH = SUITE_NAME + PATH_DELIMITER + IConfigurationManager.MANAGER_NAME;

	String SUITE_MANAGER_ABOUT_PATH = IConfigurationManager.MANAGER_ABSOLUTE_PATH + PATH_DELIMITER + ABOUT_ELEMENT_NAME ;

	/**
	 * Unlike the other paths, this one ends with a delimiter, so callers append a child name
	 * directly.
	 */
	String SUITE_MANAGER_NAVIGATION_PATH = IConfigurationManager.MANAGER_ABSOLUTE_PATH + PATH_DELIMITER + NAVIGATION_ELEMENT_NAME + PATH_DELIMITER;

	/**
	 * Evaluates to "Affinium|suite|regionSetting".
	 */
	String SUITE_REGIONSETTING_PATH = SUITE_ABSOLUTE_PATH + PATH_DELIMITER + REGIONSETTING_ELEMENT_NAME;
	
    /**
     * adds a complete category, or just a leaf
     */
    void addElement(ConfigurationElement element) throws AMSCheckedException;

    /**
     * Removes the element itself, whereas deleteValues keeps the element and removes only its
     * values.
     */
    void deleteElement(ConfigurationElement element) throws AMSCheckedException;

    /**
     * removes the values associated with the element subtree, but does not
     * remove the configuration elements themselves
     * @param element
     * @throws ConfigurationElementException 
     * @throws AMSCheckedException
     */
    void deleteValues(ConfigurationElement element) throws ConfigurationElementException, AMSCheckedException;

    /**
     * Persists changes to an existing element.
     */
    void editElement(ConfigurationElement element) throws AMSCheckedException;

    /**
     * Persists a changed value. Unlike editValuefromAPI, it does not suppress the server event.
     */
    void editValue(ConfigurationValue value) throws AMSCheckedException;

	/**
	 * Edits a value, but does not fire a tmitter event on the server.
	 * @param value
	 * @throws AMSCheckedException
	 */
	void editValuefromAPI(ConfigurationValue value) throws AMSCheckedException;

    /**
     * A value is identified by element, environment, user and type together. Use DEFAULT_ENV_ID
     * and DEFAULT_USER_ID for the default value.
     */
    ConfigurationValue getValueById(long elementId, int envId, long userId, int typeId) throws AMSCheckedException;

    void addValue(ConfigurationValue value) throws AMSCheckedException;

    // returns an individual element
    ConfigurationElement getElement(long elementId) throws AMSCheckedException, ConfigurationElementException;

    /**
     * returns the hierarchy of this element
     */
    String getPathToElement(ConfigurationElement element) throws AMSCheckedException, ConfigurationElementException;

    /**
     * returns a list of elements by given name
     */
    List<ConfigurationElement> getElementByName(String name) throws ConfigurationElementException, AMSCheckedException;

    /**
     * returns a list of elements that match the element path pattern
     */
    List<ConfigurationElement> getElementsByPathPattern(String elementPath) throws ConfigurationElementException, AMSCheckedException;

    /**
     * returns an element along with it's hierarchy (through asConfigurationElement())
     * @throws AMSCheckedException
     * @throws ConfigurationElementException
     */
    ConfigurationElement getElementHierarchy(long elementId) throws AMSCheckedException, ConfigurationElementException;

    /**
     * returns an element along with it's hierarchy, truncated by depth
     *
     * A depth of 0 means that this method acts the same as the two parameter version
     * (no depth truncation after this element in the tree)
     *
     * A depth of 1 means that the element will return all children up one level in
     * the tree (so for example if the element is a category, all sub-categories and their values)
     *
     * A depth of 2 is similar to a depth of 1 (one level down), but continues one more level down,
     * which will return the sub-sub-categories and their values (but none of the sub-categories)
     *
     * @param elementId
     * @param depth
     * @return
     * @throws AMSCheckedException
     * @throws ConfigurationElementException
     */
    ConfigurationElement getElementHierarchy(long elementId, int depth) throws AMSCheckedException, ConfigurationElementException;

    /**
     *
     * @param elementId
     * @param userId
     * @param depth
     * @return
     * @throws AMSCheckedException
     * @throws ConfigurationElementException
     */
    ConfigurationElement getElementHierarchy(long elementId, long userId, int depth)
        throws AMSCheckedException, ConfigurationElementException;

    /**
     * returns an element along with it's hierarchy (through asConfigurationElement()), by absolute path
     * @throws AMSCheckedException
     * @throws ConfigurationElementException
     */
    ConfigurationElement getElementHierarchyByPath(String elementPath) throws ConfigurationElementException, AMSCheckedException;

    /**
     * returns an element along with it's hierarchy
     * truncated by depth (through asConfigurationElement()),
     * by absolute path.  For a more detailed explanation of depth, see
     * getElementHierarchy(long, int)
     * @throws AMSCheckedException
     * @throws ConfigurationElementException
     */
    ConfigurationElement getElementHierarchyByPath(String elementPath, int depth) throws ConfigurationElementException, AMSCheckedException;


    /**
     * returns an element along with it's hierarchy (through asConfigurationElement()), by absolute path, specific to this user
     * @throws AMSCheckedException
     * @throws ConfigurationElementException
     */
    ConfigurationElement getElementHierarchyByPath(String elementPath, long userId, int depth) throws ConfigurationElementException, AMSCheckedException;

    /**
     * Depth follows the same rules as getElementHierarchy(long, int): 0 means no truncation.
     */
    Suite getSuiteHierarchy(int depth) throws ConfigurationElementException, AMSCheckedException;

    /**
     * Returns a template category by name. The method does not declare any checked exceptions.
     */
    Category getTemplateCategory(String categoryName);

    /**
     * @param element
     * @param xmlFilePath
     * @throws IOException
     */
    void exportToXmlFile(ConfigurationElement element, String xmlFilePath) throws AMSCheckedException, IOException;

    /**
     * @param targetCategoryPath
     * @param xmlFilePath
     * @throws FileNotFoundException
     * @throws ConfigurationElementException
     */
    ConfigurationElement importFromXmlFile(String targetCategoryPath, String xmlFilePath)
            throws AMSCheckedException, FileNotFoundException, ConfigurationElementException;

    /**
     * @param targetCategoryPath
     * @param xmlFilePath
     * @param overwrite
     * @throws FileNotFoundException
     * @throws ConfigurationElementException
     */
    ConfigurationElement importFromXmlFile(String targetCategoryPath, String xmlFilePath, boolean overwrite)
            throws AMSCheckedException, FileNotFoundException, ConfigurationElementException;

    /**
     * return the application home using the given application name
     * @param applicationName
     * @return
     */
    String getApplicationHome(String applicationName);

    /**
     * return the suite home
     * @return
     */
    String getSuiteHome();

    /**
     * returns the UNICA_PLATFORM_HOME value of the current environment
     */
    String getPlatformHome();

    /**
     * changes a category's property, such as MyCompany|Affinium|suite|home where Affinium = the suite category
     * @param categoryPath
     * @param propertyName
     * @param propertyValue
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    void changeStringProperty(String categoryPath, String propertyName, String propertyValue)
            throws ConfigurationElementException, AMSCheckedException, ClassNotFoundException;


    /**
     * registers an application, fails if already exists
     * @param applicationName
     * @param xmlFilePath
     * @param overwrite
     * @throws ConfigurationException
     */
    void registerApplication(String applicationName, String xmlFilePath, boolean overwrite)
            throws ConfigurationException, ConfigurationElementException, FileNotFoundException,
            AMSCheckedException, ConfigurationException;


    /**
     * unregisters the application by the application name
     * @param applicationName
     * @throws ConfigurationException
     */
    void unregisterApplication(String applicationName) throws ConfigurationException;

    /**
     * use the suite's installed application list to determine registered applications and the seed category of each
     * @param seedName
     * @return
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     * @throws ClassNotFoundException 
     */
    boolean isApplicationRegistered(String seedName)
        throws ConfigurationException, ConfigurationElementException, AMSCheckedException, ClassNotFoundException;


    /**
     * Returns the categories of registered applications.
     * InstalledApplication.createInstalledApplications wraps these categories.
     */
    List<ICategory> getInstalledApplications() throws ConfigurationElementException, AMSCheckedException;

    /**
     * Returns the same applications as getInstalledApplications, already wrapped as
     * InstalledApplication objects.
     */
    List<InstalledApplication> getInstalledApplicationsList() throws ConfigurationElementException, AMSCheckedException;

    /**
     * inserts an element in the configuration hierarchy by parent id and insertion position
     * @param parentId
     * @param position
     * @param element
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    void insert(long parentId, Integer position, ConfigurationElement element)
        throws ConfigurationElementException, AMSCheckedException;

    /**
     * inserts an element by parent id and position, similar to insert
     * @param parentId
     * @param position
     * @param element
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    void insertElement(long parentId, Integer position, ConfigurationElement element)
        throws ConfigurationElementException, AMSCheckedException;

    /**
     * overrides the current value of a configuration setting preference
     * @param element
     * @param preferredValue
     * @param userId
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    void setPreference(Property element, String preferredValue, long userId)
        throws ConfigurationElementException, AMSCheckedException;


    /**
     * sets all the configuration element objects in the
     * hierarchy to have preference for the given user ID,
     * which in turn sets the preferred value to the same value as the default value,
     * starting at curElement (include curElement)
     * exclusive to the child attributes only
     *
     *
     * @param curElement
     * @param userId
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    void setPreferences(Property curElement, long userId)
        throws ConfigurationElementException, AMSCheckedException;

    /**
     * gets the base URL for the product
     * @param productName
     * @return
     */
    String getProductBaseURL(String productName);


    /**
     * maps the application name to the logoutURL
     * @return
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    Map<String, String> getInstalledApplicationsLogoutURLMap()
        throws ConfigurationElementException, AMSCheckedException;

	/**
	 * Explicitly "non-caches" the element passed.  If any changes have been made to the selected element,
	 * and have not been committed, then they are reverted, and the Session does not retain the ConfigurationElement
	 * object between commits/rollbacks
	 * 
	 * This is useful in the case where a category is being used, but under user-controlled transactions,
	 * so that once out of user-controlled transaction logic, the developer knows that if an element is still 
	 * in session, it must be flushed out to persistence. 
	 * 
	 * Standard use cases should not need to use this method!
	 * If you are developing transactions, using Element.saveOnCommit, and not using 
	 * the temporal-transaction style of sands, then this method could become handy. 
	 * 
	 * @param element
	 * @throws AMSCheckedException
	 */
    void evictElement(ConfigurationElement element)
        throws AMSCheckedException;
    
    /**
     * Same as evictElement, but identifies the element by its ID.
     */
    void evictElementById(long elementId)
        throws AMSCheckedException;
    
    
    /**
     * Refreshes an element with fresh HiBernate recordsets, writes over changes. 
     * This can be useful in looping scenarios where the elements being retrieved are known to be unchanged
     * 
     * @param element
     * @throws AMSCheckedException
     */
	void refreshElement(ConfigurationElement element) throws AMSCheckedException;
	
	/**
	 * Finds the element that is the element owner (can be the element itself), important for 
	 * Admin Access Control issues, for dynamic branches of the elements
	 * 
	 * 
	 * @param element
	 * @return For example if flowChart has the user object context, calling "getElementOwner(flowChart)" would return the associated user.name value
	 *         With the "general:email" element, calling "getElementOwner(email)" would yield "general:email" (the "general" is the "evaluation-element-owner-indicator")
	 * @throws ConfigurationElementException 
	 * @throws AMSCheckedException
	 */
	String getElementOwner(ConfigurationElement element) throws ConfigurationElementException, AMSCheckedException;
	
	/**
	 * Resets the (cached) owner name for a certain ConfigurationElement, to be lazily recalculated
	 * 
	 * @param element
	 * @throws AMSCheckedException
	 * @throws ConfigurationElementException
	 */
	void resetElementOwner(ConfigurationElement element) throws ConfigurationElementException,
			AMSCheckedException;
	
	
	
	/**
     * Resets the (cached) owner name for the configuration suite
     * 
     * @throws AMSCheckedException
     */
    void resetSuiteOwner() throws AMSCheckedException;

}
