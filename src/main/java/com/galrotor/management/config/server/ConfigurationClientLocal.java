/*
 * Serves configuration reads and writes by building a named command through CommandFactory and
 * running it directly with its execute method. Every public operation funnels into executeCommand
 * with the suite name from the base class, an application name and the fixed protocol version.
 * Reads send no body document. Writes first turn a Category into an XML document with
 * Protocol2XmlConverter. A ServletException from a command becomes an unchecked
 * ConfigurationException, while registerConfiguration rewraps every failure as a checked
 * ConfigurationCheckedException.
 */
package com.galrotor.management.config.server;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.config.Category;
import com.galrotor.management.config.ConfigMsgKeys;
import com.galrotor.management.config.ConfigurationCheckedException;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.InstalledApplication;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.management.config.client.impl.AbstractConfigurationClient;
import com.galrotor.management.config.client.impl.LocalConfiguration;
import com.galrotor.management.config.server.http.Command;
import com.galrotor.management.config.server.http.CommandFactory;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;

import java.io.File;
import java.util.Collection;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.jdom.Document;

public class ConfigurationClientLocal extends AbstractConfigurationClient {
	private static final Logger logger = Logger.getLogger(ConfigurationClientLocal.class);
	
	/**
	 * Passed unchanged to CommandFactory with every command this client issues.
	 */
	private static final String  CLIENT_PROTOCOL_VERSION = "2";
	
	public ConfigurationClientLocal(File suiteHomeDir, String applicationName, LocalConfiguration localConfiguration) {
		super(suiteHomeDir, applicationName, localConfiguration);
		logger.trace("Entering ConfigurationClientLocal(" + suiteHomeDir + ", " + applicationName + ", localConfiguration)");
	}

	@Override
	public Category getSuiteCategory(String categoryPath) {
		logger.trace("Entering getSuiteCategory(" + categoryPath + ")...");

        // Suite categories are read with a null application name, so only the suite name and path
        // select the data.
        return	getCategory(categoryPath, "GetSuiteCategory", null);
	}

	@Override
	public Category getApplicationCategory(String categoryPath) {
		logger.trace("Entering getApplicationCategory(" + categoryPath + ")...");
		
        // The own application's name comes from verifyApplicationName, whereas
        // getOtherApplicationCategory sends the same command with the caller's name as given.
        return getCategory(categoryPath, "GetApplicationCategory", verifyApplicationName());
	}

	@Override
	public Category getOtherApplicationCategory(String otherApplicationName,
			String categoryPath) {
		logger.trace("Entering getOtherApplicationCategory(" + otherApplicationName + ", " + categoryPath + ")...");
		
        return getCategory(categoryPath, "GetApplicationCategory", otherApplicationName);
	}

	@Override
	public void saveApplicationCategory(Category category, String categoryPath) {
		logger.trace("Entering saveApplicationCategory(" + category + ", " + categoryPath + ")...");
		
        // The category is serialized into the request body, and the Category returned by the
        // command is discarded.
        postCategory(category, categoryPath, "PostApplicationCategory", verifyApplicationName());
	}

	@Override
	public Collection<InstalledApplication> getInstalledApplications() {
		logger.trace("Entering getInstalledApplications()...");
		
        // A null path asks the command for the whole installed-applications category, which is
        // then turned into InstalledApplication objects.
        Category installedAppsCategory = getCategory(null, "GetInstalledApplicationsCategory", null);

        return InstalledApplication.createInstalledApplications(installedAppsCategory);
	}

    /**
     * Single point where commands are created and run; a null bodyDocument marks a read, and a
     * non-null one carries the data to store.
     */
    private Category executeCommand(String categoryPath, String cmd,
                                    String applicationName, Document bodyDocument)
    {
        try
        {
            Command command = CommandFactory.createCommand(cmd, getSuiteName(), applicationName,
                    categoryPath, bodyDocument, CLIENT_PROTOCOL_VERSION);

            return	command.execute();
        }
        catch (ServletException se)
        {
            // Only ServletException is translated, using the clientHttpXmlParseError message with
            // the original message as its argument and the exception kept as cause; other runtime
            // exceptions pass through unchanged.
            throw	new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.clientHttpXmlParseError, 
                    (Object) se.getMessage()).toString(), se);
        }
    }

    private Category getCategory(String categoryPath, String cmd,
                                 String applicationName)
    {
        return	executeCommand(categoryPath, cmd, applicationName, null);
    }

    /**
     * The document is built from the suite name and the category, while the path and application
     * name travel as separate command arguments.
     */
    private void postCategory(Category category, String categoryPath,
                              String cmd, String applicationName)
    {
        executeCommand(categoryPath, cmd, applicationName,
                Protocol2XmlConverter.createCategoryDocument(getSuiteName(), category));
    }

	@Override
	public void close() {
		// Nothing to release
	}

	/**
	 * Checks run in a fixed order, and the first failure stops registration before anything is
	 * sent: the root name must equal the application name, navigation must have properties, then
	 * five navigation properties must be non-blank.
	 */
	@Override
	public void registerConfiguration(Category categoryRoot, boolean overwrite)
			throws ConfigurationCheckedException {
		logger.trace("Entering registerConfiguration(" + categoryRoot + ", " + overwrite + ")...");

        try {
            if (!categoryRoot.getCategoryName().equals(verifyApplicationName())) {
                throw new ConfigurationCheckedException("Top level category name does not match the"
                                                        + " configuration client application name");
            }

            //Need to check that the mandatory settings are there for the navigation category
            Category navigationCategory = categoryRoot.getCategory("navigation");

            // An empty navigation category counts as missing, not just an absent one.
            if (navigationCategory.getPropertyNames().size() == 0) {
                throw new ConfigurationCheckedException("Application category is missing the standard"
                                                        + " navigation category");
            }

            String welcomePageURI = navigationCategory.getStringProperty("welcomePageURI");

            // The trim makes whitespace-only values fail too, so welcomePageURI = "  " is rejected
            // the same as null.
            if ((welcomePageURI == null) || welcomePageURI.trim().equals("")) {
                throw new ConfigurationCheckedException("Navigation category missing required"
                                                        + " \"welcomePageURI\" property");
            }

            String type = navigationCategory.getStringProperty("type");

            if ((type == null) || type.trim().equals("")) {
                throw new ConfigurationCheckedException("Navigation category missing required"
                                                        + " \"type\" property");
            }

            String seedName = navigationCategory.getStringProperty("seedName");

            if ((seedName == null) || seedName.trim().equals("")) {
                throw new ConfigurationCheckedException("Navigation category missing required"
                                                        + " \"seedName\" property");
            }

            String serverURL = navigationCategory.getStringProperty("serverURL");

            if ((serverURL == null) || serverURL.trim().equals("")) {
                throw new ConfigurationCheckedException("Navigation category missing required"
                                                        + " \"serverURL\" property");
            }

            String displayName = navigationCategory.getStringProperty("displayName");

            if ((displayName == null) || displayName.trim().equals("")) {
                throw new ConfigurationCheckedException("Navigation category missing required"
                                                        + " \"displayName\" property");
            }

            // Without overwrite, the navigation category currently stored for this application is
            // read through a new client from the factory, and any property there means the
            // application is already registered.
            if (!overwrite) {
                ConfigurationClient configurationClient =
                    ConfigurationClientFactory.createConfigurationClient(verifyApplicationName());
                Category                    category =
                    configurationClient.getApplicationCategory("navigation");

                if (category.getPropertyNames().size() > 0) {
                    throw new ConfigurationCheckedException("Application already exists");
                }
            }

            // The empty path with the whole root tree in the body registers the complete
            // application configuration in one command.
            executeCommand("", "RegisterApplicationCategory",
                           verifyApplicationName(),
                           Protocol2XmlConverter.createCategoryDocument(getSuiteName(), categoryRoot));
        } catch (ConfigurationException ce) {
            // The ConfigurationCheckedException thrown by the checks above is also caught by the
            // general handler below, so callers get a new instance with the same message and the
            // original as cause.
            throw new ConfigurationCheckedException(ce.getMessage(), ce);
        } catch (Exception e) {
            throw new ConfigurationCheckedException(e.getMessage(), e);
        }
	}

	@Override
	public void unregisterConfiguration() throws ConfigurationCheckedException {
		logger.trace("Entering unregisterConfiguration()...");
		
        // Deletion sends an empty path and no body; a ServletException here surfaces as the
        // unchecked ConfigurationException from executeCommand, not the declared checked
        // exception.
        executeCommand("", "DeleteApplicationCategory",
                verifyApplicationName(), (Document)null);
	}

	@Override
	public Collection<InstalledApplication> getInstanceNavigationInfo(
			boolean includeDaemons) {
		logger.trace("Entering getInstanceNavigationInfo(" + includeDaemons + ")...");

        // The command gets a null path and null application name, so only the command name and
        // suite name select what is returned.
        Category    installedAppsCategory = getCategory(null,
                "GetInstanceNavigationInfo", null);

        // includeDaemons is applied when the InstalledApplication objects are built from the
        // returned category, not in the command.
        return	InstalledApplication.createInstalledApplications(installedAppsCategory, includeDaemons);
	}

	@Override
	public Collection<InstalledApplication> getInstanceNavigationInfo() {
		logger.trace("Entering getInstanceNavigationInfo()...");

		// The no-argument form leaves daemons out by passing false.
		return	getInstanceNavigationInfo(false);
	}

	@Override
	public String getServerGroupName() {
		logger.trace("Entering getServerGroupName()...");
		
		// Always answers "default" without consulting any configuration.
		return	"default";
	}

}
