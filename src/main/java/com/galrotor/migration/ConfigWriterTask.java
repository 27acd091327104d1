/*
 * Carries manager configuration properties into the central configuration store during migration.
 * execute reads the database connection settings from conf/uasm.conf under the suite home, and the
 * password from pfile and kfile. It opens the configuration database and keeps its master in
 * configMaster. writeConfigFile then walks every key listed by ConfigReader, creating missing
 * categories along each key's path. It rebuilds the property by type, carrying over an existing
 * value, and calls replaceProperty to swap it in. The task status is "Success" unless
 * writeConfigFile returns false.
 */
package com.galrotor.migration;

import com.galrotor.management.config.util.HomeUtil;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.DropdownProperty;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.IntegerProperty;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.RadioProperty;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.AbstractCommand;
import com.galrotor.migration.common.MigrationConstants;
import com.galrotor.migration.common.TaskStatus;
import com.galrotor.migration.framework.canonical.ConfigurationDatabase;
import com.galrotor.migration.framework.canonical.ConfigurationFile;
import com.galrotor.migration.framework.input.PropertyFileInputAdapter;
import com.galrotor.migration.utils.DisplayMessage;
import com.galrotor.manager.utils.PasswordManager;

import java.io.File;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ConfigWriterTask extends AbstractCommand {

    private static final String APPLICATION = "Affinium|Manager";

    private static final String CONFIGSERVER_SERVLET_PATH = "/servlet/ConfigServer";

    private static final String CONFIGSERVER_BASE_URL = "configurationServerBaseURL";

    /**
     * Root directory under which execute looks for conf/uasm.conf, pfile and kfile.
     */
    private File suiteHomeDir  = HomeUtil.getDefaultSuiteHomeDir();

    public static final String UASM_CONF_NAME = "uasm.conf";

    public static final String PFILE_NAME = "pfile";
    
    public static final String KFILE_NAME = "kfile";

    public String SECURITY_DB_NAME = "securityDatabase";

    /**
     * Set only by execute once the database is opened; it stays null if that setup throws, and
     * writeConfigFile then returns false without touching anything.
     */
    private IConfigMaster configMaster;

    public TaskStatus execute() throws AbortException {
        String stat = "Success";
        boolean status = false;
        TaskStatus taskStatus = new TaskStatus();
        taskStatus._stageID = MigrationConstants.MIGRATE_MANAGER_STAGE;
        taskStatus._taskID = getID();
        
        // Get the connection source
        File confDir = new File(suiteHomeDir, "conf");
        File uasmConfFile = new File(confDir, UASM_CONF_NAME);
        // The adapter is built before the try, so only the read and the database setup below are
        // guarded.
        PropertyFileInputAdapter uasmConfAdapter = new PropertyFileInputAdapter(UASM_CONF_NAME,uasmConfFile); 
        
        try
        {
            ConfigurationFile configFile = uasmConfAdapter.read();
            String sourceUrl = configFile.getStringProperty("uasm.data_source");
            String sourceDriver = configFile.getStringProperty("uasm.jdbc_driver");
            String sourceUser = configFile.getStringProperty("uasm.data_source_login");
            // The password is not in uasm.conf; it is worked out from pfile and kfile for the
            // login read above.
            String sourcePwd = PasswordManager.determinePassword(new File(confDir, PFILE_NAME),new File(confDir,KFILE_NAME),sourceUser);
            
            ConfigurationDatabase db = new ConfigurationDatabase(sourceUrl, sourceDriver, sourceUser, sourcePwd);
            configMaster = db.getMaster();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        DisplayMessage.printInfo(ResourceBundle.getBundle("Manager").getString("ACMigAMPropertiesUpdateTask"));
        status = writeConfigFile();

        if (status == false) {
            stat = "Failed";
        }
        taskStatus._status = stat;

        return taskStatus;
    }

    public int getID() {
        return MigrationConstants.CONFIGURATION_WRITER_TASK;
    }

    /**
     * Returns false when there is no master or when any step throws. An exception ends the loop,
     * so keys handled before it stay written and later keys are skipped.
     */
    private boolean writeConfigFile() {
        boolean status = true;

        try
        {
            if(configMaster == null)
            {
                return false;
            }

            Category newCategory;
            ConfigReader configReader = ConfigReader.getInstance();
            ConfigReader.AMPropertyValues valuePair;

            String path;
            ConfigurationElement element;

            //Iterate through entire list of properties to be added.
            for(String key : configReader.getAMKeySet())
            {
                //Get the details of the top-level property.
                valuePair = configReader.getAmPropertyAsObject(key);
                path = APPLICATION;
                //If the top-level property already exists, get the old value, and use it to create the new property.
                element = configMaster.getElementByPath(path + "|" + valuePair.getPath() + "|" + valuePair.getName());
                // An empty category path yields no tokens, so the property is placed directly
                // under the application root.
                StringTokenizer pathParts = new StringTokenizer(valuePair.getPath(), "|");
                ConfigurationElement childElement = null;
                ConfigurationElement oldElement = null;
                //Get the old value of the property (if it already exists).
                String currentValue = null;
                // The old property is kept until the new one has been built and validated, and is
                // deleted just before the new one is inserted.
                if(element != null)
                {
                    // An existing element that is not a Property fails this cast, and the outer
                    // catch returns false.
                    Property p = (Property)element;
                    currentValue = p.getValue();
                    oldElement = element;
                }
                // The category walk restarts from the application root; if that root is missing,
                // the call on element below throws and the method returns false.
                element = configMaster.getElementByPath(path);

                // Walk the category path, creating any missing categories.
                while(pathParts.hasMoreTokens())
                {
                    String currentPathPart = pathParts.nextToken();
                    // Lookup is relative to the current element, so one token is matched per
                    // level.
                    childElement = element.getElementByPath(currentPathPart);
                    if(childElement != null)
                    {
                        element = childElement;
                        path += "|" + currentPathPart;
                    } else
                    {
                        newCategory = new Category();
                        newCategory.setDisplay_name(currentPathPart);
                        newCategory.setInternal_name(currentPathPart);
                        // The new category is tied to the element reached so far, which is its
                        // parent.
                        newCategory.setParent_id(element.getId());
                        // Integer.MAX_VALUE is passed as the position of every insert in this
                        // class.
                        configMaster.insert(path, new Integer(Integer.MAX_VALUE), newCategory);
                        // The new category becomes the parent for the next token, without being
                        // fetched again from the master.
                        element = newCategory;
                        path += "|" + currentPathPart;
                    }
                }
                //Handle integer property types appropriately.
                if(valuePair.getType().equals("integer"))
                {
                    IntegerProperty property = new IntegerProperty();
                    if(currentValue != null)
                    {
                        // An existing value wins over the listed one, e.g. an old "30" is kept as
                        // 30.0 even if the list gives "10". A non-numeric value throws and ends
                        // the whole run with false.
                        property.setNumeric_value(Double.valueOf(currentValue));
                    } else
                    {
                        // For integer and string types, the first listed value serves as the value
                        // for a new property.
                        property.setNumeric_value(Double.valueOf(valuePair.getValue(0)));
                    }
                    replaceProperty(path, property, valuePair, oldElement);
                    // continue skips the remaining type checks once a property has been built.
                    continue;
                }
                //Handle string property types appropriately.
                if(valuePair.getType().equals("string"))
                {
                    StringProperty property = new StringProperty();
                    if(currentValue != null)
                    {
                        property.setString_value(currentValue);
                    } else
                    {
                        property.setString_value(valuePair.getValue(0));
                    }
                    replaceProperty(path, property, valuePair, oldElement);
                    continue;
                }
                //Handle radio property types appropriately.
                if(valuePair.getType().equals("radio"))
                {
                    RadioProperty property = new RadioProperty();
                    // Each listed value becomes one choice, and at most the matching ones are
                    // marked selected. With values "yes","no": an old value "no" selects "no";
                    // with no old value and default "yes", "yes" is selected; an old value "maybe"
                    // selects nothing.
                    for(int i = 0; i < valuePair.getValueCount(); i++)
                    {
                        ConfigurationValue value = new ConfigurationValue();
                        value.setString_value(valuePair.getValue(i));
                        // The old value is used only when it exactly equals a listed choice; the
                        // default is consulted only when there was no old value at all.
                        if(currentValue != null && valuePair.getValue(i).equals(currentValue))
                        {
                            value.setSelected(true);
                        } else if(currentValue == null && valuePair.getDefaultValue() != null && valuePair.getValue(i).equals(valuePair.getDefaultValue()))
                        {
                            value.setSelected(true);
                        }
                        property.addChildValue(value);
                    }

                    replaceProperty(path, property, valuePair, oldElement);
                    continue;
                }
                //Handle dropdown property types appropriately.
                if(valuePair.getType().equals("dropdown"))
                {
                    DropdownProperty property = new DropdownProperty();
                    // Same choice building and selection rules as the radio branch.
                    for(int i = 0; i < valuePair.getValueCount(); i++)
                    {
                        ConfigurationValue value = new ConfigurationValue();
                        value.setString_value(valuePair.getValue(i));
                        if(currentValue != null && valuePair.getValue(i).equals(currentValue))
                        {
                            value.setSelected(true);
                        } else if(currentValue == null && valuePair.getDefaultValue() != null && valuePair.getValue(i).equals(valuePair.getDefaultValue()))
                        {
                            value.setSelected(true);
                        }
                        property.addChildValue(value);
                    }
                    replaceProperty(path, property, valuePair, oldElement);
                }
                // Types other than integer, string, radio and dropdown create no property and
                // leave the old property in place.
            }
        }
        catch(Exception e)
        {
            // Any failure, including those from validate, delete or insert inside replaceProperty,
            // ends up here.
            return false;
        }

        return status;
    }

    /**
     * Names the new property after the listed one, validates it, and only then deletes the old
     * property (if any) and inserts the new one last under the path.
     */
    private void replaceProperty(String path, Property property, ConfigReader.AMPropertyValues valuePair,
            ConfigurationElement oldElement) throws ConfigurationElementException, AMSCheckedException
    {
        // Display and internal name are both the listed name, so the lookup path built in
        // writeConfigFile finds this property on a later run.
        property.setDisplay_name(valuePair.getName());
        property.setInternal_name(valuePair.getName());
        property.setHidden(valuePair.isHidden());
        // Validation runs before the delete, so an invalid property throws while the old one is
        // still present.
        configMaster.validate(property);
        if(oldElement != null)
        {
            configMaster.delete(oldElement);
        }
        configMaster.insert(path, new Integer(Integer.MAX_VALUE), property);
    }

}
