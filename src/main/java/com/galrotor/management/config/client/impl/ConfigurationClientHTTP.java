/*
 * Reads and writes the application's configuration tree over HTTP by turning each call into a
 * request against the "config" servlet under the base URL from the bootstrap settings. Reads go
 * through getCategory, which sends a URL built by buildURLString and parses the XML reply into a
 * Category. Saving and registering serialize a Category into an XML document and POST it to a URL
 * from the same builder, while unregistering sends a bare request. Each request creates its own
 * URLConnector, so no connection state is shared between calls. Read and save failures surface as
 * ConfigurationException, and registration failures as ConfigurationCheckedException.
 */
package com.galrotor.management.config.client.impl;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.config.Category;
import com.galrotor.management.config.ConfigMsgKeys;
import com.galrotor.management.config.ConfigurationCheckedException;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.InstalledApplication;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;
import com.pridaria.auth.util.URLConnector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * <p>
 * Provides access to the system configuration via HTTP.
 * </p>
 *
 */
public class ConfigurationClientHTTP extends AbstractConfigurationClient {

    /**
     * The apache log handle.
     */
    private static final Logger logger = Logger.getLogger(ConfigurationClientHTTP.class);

    /**
     * The client type identifier.
     */
    public static final String CLIENT_TYPE = "HTTP";


    /**
     * The name of the HttpServlet that provides HTTP-based access to the configuration tree.
     */
    private static final String CONFIGURATION_SERVER_SERVLET_NAME = "config";

    /**
     * The protocol revision number to which this client conforms.
     */
    private static final String CLIENT_PROTOCOL_VERSION = "2";

    /**
     * Separates elements of a URL-based path.
     */
    private static final String URL_PATH_SEPARATOR = "/";




    /**
     * Contructs an instance of this object for a given application.
     *
     * @param suiteHomeDir        The installation directory for the suite product of which this application is a component.
     * @param applicationName      The name of the application whose configuration this client accesses.
     * @param localConfiguration    The locally cached bootstrap configuration.
     */
    public ConfigurationClientHTTP(File suiteHomeDir, String applicationName, LocalConfiguration localConfiguration) {
        // The superclass keeps the local configuration, which supplies both the suite name and the
        // server base URL used by every request this class builds.
        super(suiteHomeDir, applicationName, localConfiguration);
        // The guard skips building the trace string when trace logging is off; each method below
        // repeats this pattern.
        if (logger.isTraceEnabled())
            logger.trace("Entering ConfigurationClientHTTP(" + suiteHomeDir + ", " + applicationName + ", "
                         + localConfiguration + ")...");
    }


    /**
     * @see com.galrotor.management.config.client.ConfigurationClient#getSuiteCategory(String)
     */
    public Category getSuiteCategory(String categoryPath) {
        if (logger.isTraceEnabled())
            logger.trace("Entering getSuiteCategory(" + categoryPath + ")...");

        // With a null application name, buildURLString omits the applicationName parameter, so the
        // request is scoped by suiteName alone.
        return getCategory(categoryPath, "GetSuiteCategory", null);
    }


    /**
     * @see com.galrotor.management.config.client.ConfigurationClient#getApplicationCategory(String)
     */
    public Category getApplicationCategory(String categoryPath) {
        if (logger.isTraceEnabled())
            logger.trace("Entering getApplicationCategory(" + categoryPath + ")...");

        // verifyApplicationName runs before any network work and throws ConfigurationException
        // when this client has no application name, so no request is sent in that case.
        return getCategory(categoryPath, "GetApplicationCategory", verifyApplicationName());
    }


    /**
     * @see com.galrotor.management.config.client.ConfigurationClient#getOtherApplicationCategory(String, String)
     */
    public Category getOtherApplicationCategory(String otherApplicationName, String categoryPath) {
        if (logger.isTraceEnabled())
            logger.trace("Entering getOtherApplicationCategory(" + otherApplicationName + ", "
                         + categoryPath + ")...");

        // Uses the same command as getApplicationCategory but with the caller's name, which is not
        // verified; a null or empty name drops the applicationName parameter from the URL.
        return getCategory(categoryPath, "GetApplicationCategory", otherApplicationName);
    }


    /**
     * @see com.galrotor.management.config.client.ConfigurationClient#saveApplicationCategory(com.galrotor.management.config.Category,
     *         String)
     */
    public void saveApplicationCategory(Category category, String categoryPath) {
        if (logger.isTraceEnabled())
            logger.trace("Entering saveApplicationCategory(" + category + ", " + categoryPath + ")...");

        // Saving is tied to this client's own verified application name; there is no variant that
        // writes another application's settings.
        postCategory(category, categoryPath, "PostApplicationCategory", verifyApplicationName());
    }


    /**
     * @see com.galrotor.management.config.client.ConfigurationClient#getInstalledApplications()
     */
    public Collection<InstalledApplication> getInstalledApplications() {
        if (logger.isTraceEnabled())
            logger.trace("Entering getInstalledApplications()...");

        // A null path becomes a URL with no path segments after "config/", so only the cmd
        // parameter selects what the server returns.
        final Category installedAppsCategory = getCategory(null, "GetInstalledApplicationsCategory", null);
        return InstalledApplication.createInstalledApplications(installedAppsCategory);
    }


    /**
     * Fetches a category from the configuration server via HTTP GET.
     *
     * @param categoryPath          The full path to the category to be retrieved.
     * @param cmd                  The HTTP command to be executed relative to an existing category in the
     *                              configuration.
     * @param applicationName      The name of the application whose category is fetched, or null if no
     *                              application applies to the command.
     *
     * @return The category parsed from the server response.
     *
     * @exception ConfigurationException If the request fails or the response cannot be parsed.
     */
    private Category getCategory(String categoryPath, String cmd, String applicationName) {
        if (logger.isTraceEnabled())
            logger.trace("Entering getCategory(" + categoryPath + ", " + cmd + ", " + applicationName + ")...");

        // Declared outside the try so the ConnectException handler can put the URL in its message;
        // Java's definite-assignment rule requires the initial value.
        String urlString = "";
        try {
            urlString = buildURLString(categoryPath, cmd, applicationName);
            final URLConnector con = new URLConnector(urlString);
            // Reads declare a UTF-8 XML content type, unlike the text/plain header this class sets
            // on its POST requests.
            con.setRequestProperty("content-type", "text/xml; charset=UTF-8");

            final SAXBuilder builder = new SAXBuilder();
            // These three features turn off external general entities, external parameter entities
            // and the loading of external DTDs, so parsing uses only the bytes the server
            // returned.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Connection and read failures from the response stream, and parse failures from
            // build, surface here as the exceptions handled below.
            final Document document = builder.build(con.getInputStream());

            // The same converter builds the outgoing documents in postCategory and
            // registerConfiguration, so reads and writes share one XML format.
            return Protocol2XmlConverter.createCategory(document);
        }
        catch (ConnectException ce) {
            // This catch must precede the IOException catch because ConnectException is a
            // subclass. Its message reports the target URL instead of the exception text.
            throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.clientHttpConnectFailureError, urlString)
                                                 .toString(), ce);
        }
        catch (IOException ioe) {
            throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.clientHttpIOError,
                                                        ioe.getMessage()).toString(), ioe);
        }
        catch (JDOMException je) {
            throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.clientHttpXmlParseError,
                                                        je.getMessage()).toString(), je);
        }
        catch (Exception e) {
            // Any other failure, including a runtime error from the converter, is reported with
            // the same XML-parse message key as a JDOMException.
            throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.clientHttpXmlParseError,
                                                        e.getMessage()).toString(), e);
        }
    }


    /**
     * POSTs the category.
     *
     * @param category            The category to POST.
     * @param categoryPath        The full path to the category to be updated.
     * @param cmd                The HTTP command to be executed relative to an existing category in the
     *                            configuration.
     * @param applicationName    The name of the application whose category is to be updated in the
     *                            configuration.
     */
    private void postCategory(Category category, String categoryPath, String cmd, String applicationName) {
        if (logger.isTraceEnabled())
            logger.trace("Entering postCategory(" + category + ", " + categoryPath + ", " + cmd + ", "
                         + applicationName + ")...");

        // Both streams are declared outside the try so the finally block can close whichever was
        // opened; either may still be null if an earlier step failed.
        OutputStream out = null;
        InputStream in = null;
        try {
            final String urlString = buildURLString(categoryPath, cmd, applicationName);
            // The document carries the suite name from the local configuration along with the
            // category tree.
            final Document categoryDocument = Protocol2XmlConverter.createCategoryDocument(getSuiteName(), category);
            final XMLOutputter outputter = new XMLOutputter();
            final URLConnector con = new URLConnector(urlString);

            // Output is enabled for the request body, input for the reply, and caching is off so
            // each POST reaches the server.
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-type", "text/plain");

            out = con.getOutputStream();
            outputter.output(categoryDocument, out);
            // Flushing before the response stream is opened makes sure the whole document has been
            // written first. The response body is then opened but not read.
            out.flush();

            in = con.getInputStream();
        }
        catch (IOException ioe) {
            // This path prints the stack trace and builds the ConfigurationException from the
            // message only, so the IOException is not attached as its cause.
            ioe.printStackTrace();
            throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.clientHttpIOError,
                                                        ioe.getMessage()).toString());
        }
        catch (Exception e) {
            // Other failures keep their original exception as the cause.
            throw new ConfigurationException(e.getMessage(), e);
        }
        finally {
            // Both closes share one try, so if out.close throws, in.close is skipped and only the
            // log line records the failure.
            try {
                if (out != null)
                    out.close();

                if (in != null)
                    in.close();
            }
            catch (Exception e) {
                logger.error("Couldn't close inputStream or outputStream!");
            }
        }

    }


    /**
     * Builds the configuration server URL to be used to fetch the specified category.
     *
     * @param categoryPath          The full path to the category to be retrieved.
     * @param cmd                  The HTTP command to be executed.
     * @param applicationName      The name of the application.
     *
     * @return The fully formed URL.
     *
     * @exception UnsupportedEncodingException If the UTF-8 encoding is not supported.
     */
    private String buildURLString(String categoryPath, String cmd, String applicationName)
        throws UnsupportedEncodingException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering buildURLString(" + categoryPath + ", " + cmd + ", " + applicationName + ")...");

        // A null path is turned into a non-null string so that split can run; getCategory receives
        // null from getInstalledApplications and getInstanceNavigationInfo.
        categoryPath = StringUtil.nonNull(categoryPath);
        final StringBuffer buffer = new StringBuffer(256);
        final String baseURLString = getConfigurationServerBaseURL().toExternalForm();
        buffer.append(baseURLString);
        // The separator is added only when it is missing, so a base URL with or without a trailing
        // slash gives exactly one slash before "config".
        if (!baseURLString.endsWith(URL_PATH_SEPARATOR))
            buffer.append(URL_PATH_SEPARATOR);
        buffer.append(CONFIGURATION_SERVER_SERVLET_NAME).append(URL_PATH_SEPARATOR);
        final String[] categoryPathElements = categoryPath.split("/");
        final int maxIndex = categoryPathElements.length - 1;
        for (int i = 0; i <= maxIndex; i++) {
            final String pathElement = categoryPathElements[i];
            // Empty segments from a leading or doubled slash are skipped. For example, "/a" yields
            // just "a". String.split already drops trailing empty strings, so the last element is
            // never empty unless the whole path is empty.
            if (!(pathElement.equals(""))) {
                // Each segment is encoded on its own so that the slashes added here stay path
                // separators; URLEncoder turns a space into "+" and a literal "/" inside a segment
                // into "%2F".
                buffer.append(URLEncoder.encode(pathElement, "UTF-8"));
                // No separator follows the last element, so "a//b" becomes "a/b" with no trailing
                // slash. An empty path leaves the URL ending in "config/".
                if (i != maxIndex)
                    buffer.append(URL_PATH_SEPARATOR);
            }
        }
        // Unlike the path segments, cmd, suiteName and applicationName are appended without URL
        // encoding.
        buffer.append("?cmd=").append(cmd).append("&suiteName=").append(getSuiteName());
        if (!(StringUtil.isEmpty(applicationName)))
            buffer.append("&applicationName=").append(applicationName);
        buffer.append("&protocolVersion=").append(CLIENT_PROTOCOL_VERSION);

        return buffer.toString();
    }


    /**
     * Nothing is held open between calls, because each request creates and finishes with its own
     * URLConnector.
     */
    public void close() {
        // Do nothing.
    }


    /* (non-Javadoc)
     * @see com.galrotor.management.config.client.ConfigurationClient#registerConfiguration(com.galrotor.management.config.Category, boolean)
     */
    public void registerConfiguration(Category categoryRoot, boolean overwrite) throws ConfigurationCheckedException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering registerConfiguration(" + categoryRoot + ", " + overwrite + ")...");
        OutputStream out = null;
        InputStream in = null;
        try {
            // The root category must be named after this client's application. If no name is set,
            // verifyApplicationName throws ConfigurationException, which the handler below
            // converts to a checked exception.
            if (!categoryRoot.getCategoryName().equals(verifyApplicationName()))
                throw new ConfigurationCheckedException(
                	"Top level category name does not match the configuration client application name");
            final Category navigationCategory = categoryRoot.getCategory("navigation");
            // A navigation category with no properties counts as missing.
            if (navigationCategory.getPropertyNames().size() == 0)
                throw new ConfigurationCheckedException(
                	"Application category is missing the standard navigation category");
            // Five navigation properties are required, each non-null and not blank after trimming.
            // Checks run in order, so only the first missing property is reported.
            String welcomePageURI = navigationCategory.getStringProperty("welcomePageURI");
            if (welcomePageURI == null || welcomePageURI.trim().equals(""))
                throw new ConfigurationCheckedException(
                	"Navigation category missing required \"welcomePageURI\" property");
            String type = navigationCategory.getStringProperty("type");
            if (type == null || type.trim().equals(""))
                throw new ConfigurationCheckedException("Navigation category missing required \"type\" property");
            String seedName = navigationCategory.getStringProperty("seedName");
            if (seedName == null || seedName.trim().equals(""))
                throw new ConfigurationCheckedException(
                	"Navigation category missing required \"seedName\" property");
            String serverURL = navigationCategory.getStringProperty("serverURL");
            if (serverURL == null || serverURL.trim().equals(""))
                throw new ConfigurationCheckedException(
                	"Navigation category missing required \"serverURL\" property");
            String displayName = navigationCategory.getStringProperty("displayName");
            if (displayName == null || displayName.trim().equals(""))
                throw new ConfigurationCheckedException(
                	"Navigation category missing required \"displayName\" property");

            // Without overwrite, the server's current state is checked before anything is posted.
            if (!overwrite) {
                
                // A second client from the factory reads this application's navigation category.
                // If it already has any properties, the application is treated as registered and
                // nothing is sent.
                ConfigurationClient configurationClient = ConfigurationClientFactory
                		.createConfigurationClient(verifyApplicationName());
                final Category category = configurationClient.getApplicationCategory("navigation");
                if (category.getPropertyNames().size() > 0)
                    throw new ConfigurationCheckedException("Application already exists");
            }

            // An empty path gives a URL ending in "config/?cmd=RegisterApplicationCategory"
            // followed by the suite, application name and protocol parameters.
            final String urlString = buildURLString("", "RegisterApplicationCategory", verifyApplicationName());
            // The whole tree under the root is posted in one document rather than category by
            // category.
            final Document categoryDocument = Protocol2XmlConverter.createCategoryDocument(getSuiteName(), categoryRoot);
            final XMLOutputter outputter = new XMLOutputter();
            final URLConnector con = new URLConnector(urlString);

            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-type", "text/plain");

            out = con.getOutputStream();
            outputter.output(categoryDocument, out);
            out.flush();

            in = con.getInputStream();

        }
        catch (IOException ioe) {
            // The message names the configured base URL, not the full request URL.
            throw new ConfigurationCheckedException("Could not connect to " +
                                                    getConfigurationServerBaseURL().toExternalForm(), ioe);
        }
        catch (ConfigurationException ce) {
            // Unchecked configuration errors, including those from verifyApplicationName and the
            // factory client's read, are rethrown as the checked type with the same message.
            throw new ConfigurationCheckedException(ce.getMessage(), ce);
        }
        catch (Exception e) {
            // This also catches the ConfigurationCheckedException thrown by the validations above,
            // so callers receive a new checked exception with the same message and the original as
            // its cause.
            throw new ConfigurationCheckedException(e.getMessage(), e);
        }
        finally {
            try {
                if (out != null)
                    out.close();

                if (in != null)
                    in.close();
            }
            catch (Exception e) {
                logger.error("Couldn't close the outputStream!");
            }
        }
    }


    /* (non-Javadoc)
     * @see com.galrotor.management.config.client.ConfigurationClient#unregisterConfiguration()
     */
    public void unregisterConfiguration() throws ConfigurationCheckedException {
        if (logger.isTraceEnabled())
            logger.trace("Entering unregisterConfiguration()...");

        try {
            // Like registration, the URL has no category path and requires this client's verified
            // application name.
            final String urlString = buildURLString("", "DeleteApplicationCategory", verifyApplicationName());
            final URLConnector con = new URLConnector(urlString);
            con.setRequestProperty("content-type", "text/xml; charset=UTF-8");

            // The response stream is opened only so that the request is carried out; its body is
            // not read.
            con.getInputStream();
        }
        catch (Exception e) {
            // Every failure, including a missing application name, is logged and then rethrown as
            // ConfigurationCheckedException.
            logger.error("Couldn't unregister, cause: " + e.getMessage());
            throw new ConfigurationCheckedException(e.getMessage(), e);
        }
    }


    /**
     * @param includeDaemons    Whether to include daemons in the result.
     * @see com.galrotor.management.config.client.ConfigurationClient#getInstanceNavigationInfo(boolean)
     */
    public Collection<InstalledApplication> getInstanceNavigationInfo(boolean includeDaemons) {
        // includeDaemons is not sent to the server; it is passed to createInstalledApplications,
        // which builds the result from the returned category.
        final Category installedAppsCategory = getCategory(null, "GetInstanceNavigationInfo", null);
        return InstalledApplication.createInstalledApplications(installedAppsCategory, includeDaemons);
    }


    /* (non-Javadoc)
     * @see com.galrotor.management.config.client.ConfigurationClient#getInstanceNavigationInfo()
     */
    public Collection<InstalledApplication> getInstanceNavigationInfo() {
        // The no-argument form leaves out daemons.
        return getInstanceNavigationInfo(false);
    }


    /**
     * Returns the name of the server group to which the client belongs.
     *
     * Defaulted to "default".
     *
     * @see com.galrotor.management.config.client.ConfigurationClient#getServerGroupName()
     */
    public String getServerGroupName() {
        // A fixed value, not read from the local configuration or fetched from the server.
        return "default";
    }


}
