/*
 * Exposes a JAX-RS resource under /configuration that changes the application's configuration tree
 * and reads values from it. The three POST endpoints all take one form field,
 * m_configuration_data, and parse it as JSON. Each then runs populateApplication before it writes
 * anything, and calls updateConfiguration for fixed property paths or addNewConfiguration to
 * insert a new element. Any exception becomes a 500 response, and success returns 201 with the
 * message wrapped in an Exception. The GET endpoint reads its path from request headers and builds
 * the JSON reply by hand, escaping each name and value through escapeJson. Reads and updates go
 * through the shared _configurationManager singleton.
 */
package com.galrotor.manager.api.rest.handler;

import com.galrotor.manager.api.rest.AbstractResourceHandler;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.DropdownProperty;
import com.galrotor.manager.configuration.datamodel.ElementData;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.TextProperty;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.configuration.datamodel.URLProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSParsingException;
import com.galrotor.manager.exceptions.AMSRuntimeException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.ApplicationManager;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.utils.StringUtil;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.SortedSet;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This class handles the end points of the configuration API.
 */
@Path("/configuration")
public class ConfigurationHandler extends AbstractResourceHandler implements InitializingBean,
        ApplicationContextAware {

    /**
     * One logger shared by all instances; the debug and trace calls are guarded or cheap, so
     * logging level controls how much of the request data is written.
     */
    private static final Logger logger = Logger.getLogger(ConfigurationHandler.class);

    /**
     * Static, so the context handed over by Spring in setApplicationContext is shared by every
     * instance of the handler.
     */
    private static ApplicationContext appContext = null;
    public static final String DEFAULT_PASSWORD = "password";
    /**
     * Manager singleton taken when the handler is constructed and used by the GET endpoint and
     * updateConfiguration; addNewConfiguration fetches its own reference instead.
     */
    private IConfigurationManager _configurationManager = ConfigurationManager.getInstance();
    
    protected static final String CONFIGURATION_TOOL_FAILURE = "ConfigurationTool.Failure";
    /**
     * Tokens compared by attrTrue, attrFalse and the checkbox branch of updateConfiguration; TRUE
     * is matched case-insensitively there.
     */
    protected static final String ZERO = "0";
    protected static final String ONE = "1";
    protected static final String NO = "no";
    protected static final String YES = "yes";
    protected static final String FALSE = "false";
    protected static final String TRUE = "true";

    /**
     * Writes up to four OpenID and login-mode settings, in the order clientID, clientSecret,
     * redirectURL, loginMode. A key that is absent or empty is skipped, so {"loginMode":"x"}
     * touches only currentLoginMode. If one write throws, the later ones are not attempted, but
     * earlier updateConfiguration calls have already run.
     */
    @POST
    @Path("/update")
    @Produces("application/json")
    @Consumes("application/x-www-form-urlencoded")
    public Response update(@FormParam("m_configuration_data") String m_configuration_data,
            @Context HttpServletRequest servletRequest) throws DbAccessException, DatamodelException,
            JSONException {

        logger.debug("ConfigurationHandler:-Printing Configuration data ");
        // Parsed outside the try blocks, so malformed JSON escapes as a JSONException from the
        // method instead of becoming a generateResponse 500.
        JSONObject configData = new JSONObject(m_configuration_data);
        try {
            // Application rows must exist before configuration is written; a failure here aborts
            // the request before any update.
            populateApplication();
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        try {
            // Presence is checked first and emptiness second, so both a missing key and an empty
            // string leave the stored value unchanged.
            if(configData.containsKey("clientID")){               
                String clientID = configData.getString("clientID");
                if (!StringUtil.isEmpty(clientID)) {
                    logger.debug("ConfigurationHandler:-Updating client id in open id  configuration"
                            + clientID);
                    updateConfiguration(
                            "Affinium|suite|security|loginModes|OpenIdConnectLogin|openidClientID",
                            clientID, true);
                }
            }
            if(configData.containsKey("clientSecret")){
                String clientSecret = configData.getString("clientSecret");
                if (!StringUtil.isEmpty(clientSecret)) {
                    logger.debug("ConfigurationHandler:-Updating clientSecret in open id configuration");
                    updateConfiguration(
                            "Affinium|suite|security|loginModes|OpenIdConnectLogin|openidClientSecret",
                            clientSecret, true);
                }
            }
            if(configData.containsKey("redirectURL")){
                String redirectURL = configData.getString("redirectURL");
                if (!StringUtil.isEmpty(redirectURL)) {
                    logger.debug("ConfigurationHandler:-Updating redirectURL configuration"
                            + redirectURL);
                    updateConfiguration(
                            "Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidRedirectURL",
                            redirectURL, true);
                }
            }

            if(configData.containsKey("loginMode")){
                String loginMode = configData.getString("loginMode");
                if (!StringUtil.isEmpty(loginMode)) {
                    logger.debug("ConfigurationHandler:-Updating loginMode configuration"
                            + loginMode);
                    updateConfiguration("Affinium|suite|security|currentLoginMode", loginMode, true);
                }
            }
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        // The success text travels as an Exception because generateResponse takes one; the CREATED
        // status is what marks it as success.
        return generateResponse(new Exception("Configuration updated  successfully"),
                Response.Status.CREATED);
    }

    /**
     * Writes the single "activate" value to the deactivateaccount property. The value is passed
     * through unchanged, so how it is applied depends on the property's type in
     * updateConfiguration; for a checkbox property, "true" selects every value and anything else
     * clears them.
     */
    @POST
    @Path("/activate")
    @Produces("application/json")
    @Consumes("application/x-www-form-urlencoded")
    public Response activate(@FormParam("m_configuration_data") String m_configuration_data,
            @Context HttpServletRequest servletRequest) throws DbAccessException, DatamodelException,
            JSONException {

        logger.debug("ConfigurationHandler:-Printing Configuration data " + m_configuration_data);
        JSONObject configData = new JSONObject(m_configuration_data);
        try {
            populateApplication();
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        try {
            if(configData.containsKey("activate")){
                String activate = configData.getString("activate");
                if (!StringUtil.isEmpty(activate)) {
                    logger.debug("ConfigurationHandler:-Updating Activate/Deactivate Account in Misc configuration" + activate);
                    updateConfiguration("Affinium|Manager|miscellaneous|deactivateaccount", activate, true);
                }
            }

        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return generateResponse(new Exception("Configuration updated  successfully"),
                Response.Status.CREATED);
    }

    /**
     * Inserts a new element under the given "path". The whole JSON object, not only the path, is
     * handed on, so fromJSON reads elementType, type and value from the same payload. A missing or
     * empty path still yields 201 without adding anything.
     */
    @POST
    @Path("/add")
    @Produces("application/json")
    @Consumes("application/x-www-form-urlencoded")
    public Response add(@FormParam("m_configuration_data") String m_configuration_data,
            @Context HttpServletRequest servletRequest) throws DbAccessException, DatamodelException,
            JSONException {

        logger.debug("ConfigurationHandler:-Printing Configuration data " + m_configuration_data);
        JSONObject configData = new JSONObject(m_configuration_data);
        try {
            populateApplication();
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        try {
            if(configData.containsKey("path")){
                String path = configData.getString("path");
                if (!StringUtil.isEmpty(path)) {
                    logger.debug("ConfigurationHandler:-Adding customer id in misclleneuos configuration" + path);
                    // addNewConfiguration rethrows its errors as runtime exceptions, so they reach
                    // the catch below and become a 500.
                    addNewConfiguration(path, configData);
                }
            }
            

        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return generateResponse(new Exception("Configuration updated  successfully"),
                Response.Status.CREATED);
    }
    /**
     * Returns the properties and values under the configuration path given in the
     * "configPath" request header. Hidden properties are included only when the
     * "showHidden" header is true.
     *
     * @return the JSON response with the property names and values
     */
    @GET
    @Path("/get")
    @Produces("application/json")
    public Response getConfigProperty() {

        // Both values come from headers, not query parameters. Boolean.valueOf gives false for a
        // missing header or any text other than "true" in any case.
        String configPath = request.getHeader("configPath");
        String showHidden = request.getHeader("showHidden");
        boolean showHiddenProp=Boolean.valueOf(showHidden);

        // Stays null when nothing is visible under the path; the method then still returns 200
        // with a null body.
        String responseJson=null;
        if (logger.isDebugEnabled()) {
            logger.debug("Entering getConfigProperty method.");
        }

        try {
            // Categories and sections are walked through their children below, while a property is
            // answered directly.
            ConfigurationElement ce = _configurationManager.getElementHierarchyByPath(configPath);
            if (null != ce
                    && ((ce instanceof Category) || (ce instanceof Section))) {
                StringBuilder sb =new StringBuilder();
                sb.append("{");
                // Children are cast one at a time; nested categories or sections are not
                // Properties and are skipped, so only direct property children appear.
                Iterator iterator=ce.getChildren().iterator();
                while(iterator.hasNext()){
                    ConfigurationElement element=(ConfigurationElement)iterator.next();
                    // Visible properties are always written; hidden ones need showHidden set to
                    // true. Every entry ends with a comma that is removed later.
                    if(element instanceof Property){
                        if(!element.isHidden()){
                            sb.append("\"");
                            sb.append(escapeJson(element.getInternal_name()));
                            sb.append("\":\"");
                            sb.append(escapeJson(((Property)element).getValue()));
                            sb.append("\"");
                            sb.append(",");
                        }
                        //Shows hidden property if flag is enabled.
                        else if(element.isHidden() && showHiddenProp){
                            sb.append("\"");
                            sb.append(escapeJson(element.getInternal_name()));
                            sb.append("\":\"");
                            sb.append(escapeJson(((Property)element).getValue()));
                            sb.append("\"");
                            sb.append(",");
                        }
                    }
                }
                //If no proper elements exists, sets response json to null.
                if(!sb.toString().equals("{")){
                    // Drops the trailing comma before closing the object; for children a=1 and b=2
                    // the result is {"a":"1","b":"2"}.
                    sb=sb.deleteCharAt(sb.length()-1);
                    sb.append("}");
                    responseJson=sb.toString();
                }
            }

            else if (null != ce && ce instanceof Property) {
                // A single property is returned as a one-entry object under the same hidden rule,
                // for example {"port":"80"}.
                logger.info("Debugging Configuration element" + ce.getDescription_key() + "ID"
                        + ce.getId());
                if(!ce.isHidden()){
                    responseJson="{\""+escapeJson(ce.getInternal_name())+"\":\""+escapeJson(((Property)ce).getValue())+"\"}";
                }
                //Shows hidden property if flag is enabled.
                else if(showHiddenProp){
                    responseJson="{\""+escapeJson(ce.getInternal_name())+"\":\""+escapeJson(((Property)ce).getValue())+"\"}";
                }
            } else {
                // A null element or a type other than Category, Section or Property is reported as
                // a client error, 400.
                return generateResponse(
                        new Exception(
                                "Invalid configuration path. Please provide correct path to Configuration elemement either Category, Section or Property"),
                        Response.Status.BAD_REQUEST);
            }
        } catch (Exception e) {

            logger.error("Error occured while getting configuration for path:" + configPath
                    + " Error: " + e.getMessage());
            // Lookup or escaping failures are logged with the path and returned as 500.
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Exiting getConfigProperty..");
        }

        return generateResponse(responseJson, Response.Status.OK);
    }

    /**
     * This method takes applications details from ApplicationEnum and populates it if the
     * applications are not already in the database
     *
     * @throws DatamodelException
     *
     */
    protected void populateApplication() throws DbAccessException, DatamodelException {
        // Walks every id from ApplicationEnum. A missing application is created from the enum data
        // and added. An existing one is refreshed from the enum (name, token, description, display
        // name) only when it is LeadsContact, Leads or IMS_OD; other existing applications are
        // left as stored. Each POST endpoint calls this before it changes configuration.
        Application application = null;
        int[] appIds = ApplicationEnum.getApplicationIds();
        for (int count = 0; count < appIds.length; count++) {
            int appId = appIds[count];

            application = ApplicationManager.getInstance().getApplication(appId);
            if (application == null) {
                ApplicationEnum app = ApplicationEnum.getById(appId);
                application = ApplicationManager.getInstance().makeApplication(app.getAppId(),
                        app.getAppName(),
                        app.getAppDesc(), app.getAppToken(),
                        app.getDisplayName());
                ApplicationManager.getInstance().addApplication(application);
            } else {
                // Only these three ids are rewritten from the enum on every call; editApplication
                // saves the refreshed fields.
                if (appId == ApplicationEnum.LeadsContact.getAppId()
                        || appId == ApplicationEnum.Leads.getAppId()
                        || appId == ApplicationEnum.IMS_OD.getAppId()) {
                    ApplicationEnum app = ApplicationEnum.getById(appId);
                    application.setAppName(app.getAppName());
                    application.setAppToken(app.getAppToken());
                    application.setAppDesc(app.getAppDesc());
                    application.setDisplayName(app.getDisplayName());
                    ApplicationManager.getInstance().editApplication(application);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework
     * .context.ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

        // Stored in the static field, so a later call replaces the context for all instances.
        appContext = applicationContext;

    }

    /** Dummy implementation to implement InitializingBean interface. */
    @Override
    public void afterPropertiesSet() throws Exception {

        // Emits only a trace message; no initialization happens here.
        if (logger.isTraceEnabled()) {
            logger.trace("Entering afterPropertiesSet()...");
        }

    }

    /**
     * Updates the configuration property, number value, string value or selection in drop down
     * property determined by the path.
     *
     * @param pathPattern
     *            the full UI path that identifies the property / selection in DD to be changed
     * @param value
     *            the value (numeric or textual) that should be written, for Drop-Down property the
     *            new selected config value has to be specified
     * @param force
     *            not used
     * @throws Exception
     *             thrown when the path or the value is null
     */
    protected void updateConfiguration(String pathPattern, String value, boolean force)
            throws Exception {

        // The trace text reads bulkUpdate, but it marks entry into this method with the path and
        // the new value.
        if (logger.isTraceEnabled()) {
            logger.trace("Entering bulkUpdate(" + pathPattern + "," + value + ")...");
        }

        ConfigurationValue cv = null;
        // Null arguments are rejected with a plain Exception before any lookup, so the caller's
        // catch turns them into a 500.
        if (pathPattern == null)
            throw new Exception("The path shouldn't be null");
        if (value == null)
            throw new Exception("The new value shouldn't be null");

        try {
            // The element type found at the path selects one of the branches below: single-valued
            // types edit one value, while radio, dropdown and checkbox properties edit their whole
            // value set.
            ConfigurationElement ce = _configurationManager.getElementByPath(pathPattern);
            logger.debug("Debugging Configuration element"
                    + ce.getDescription_key() + "ID"
                    + ce.getId() + "Child Elemets"
                    + ce.getChildElements());

            int updatedPropertiesNumber = 0;
            if (ce != null) {
                if (ce instanceof Property) {
                    boolean doPropertyUpdate = false;
                    // The first entry of the sorted value set is taken as the value that
                    // single-valued types update.
                    cv = (ConfigurationValue) ((SortedSet) ce.getValues()).first();

                    // Plain text types store the raw string; numeric types parse it with
                    // Double.valueOf, so "30" becomes 30.0 and "abc" throws a
                    // NumberFormatException out of the method.
                    if (ce instanceof StringProperty || ce instanceof TextProperty) {
                        cv.setString_value(value);
                        doPropertyUpdate = true;
                    } else if (ce instanceof IntegerProperty || ce instanceof NumericProperty) {
                        cv.setNumeric_value(Double.valueOf(value));
                        doPropertyUpdate = true;
                    } else if (ce instanceof TimeProperty) {
                        // Timestamp.valueOf needs the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...];
                        // for example "2020-01-31 10:00:00" parses, while a bare date throws
                        // IllegalArgumentException.
                        cv.setDate_value(Timestamp.valueOf(value));
                        doPropertyUpdate = true;
                    } else if (ce instanceof URLProperty || ce instanceof URLProperty) {
                        cv.setString_value(value);
                        doPropertyUpdate = true;
                    } else if (ce instanceof RadioProperty || ce instanceof DropdownProperty) {
                        boolean doMvPropertyUpdate = false;
                        for (ConfigurationValue item : ce.getValues()) {
                        	logger.debug("Debugging Configuration element Value"
                                    + item.getString_value());
                            if (!item.getString_value().equalsIgnoreCase(value)) {
                                item.setSelected(false);
                            } else {
                                if (item.isSelected()) {
                                    break;
                                }
                                item.setSelected(true);
                                doMvPropertyUpdate = true;
                            }
                        }
                        // Every value of the property is saved, not just the changed ones, so the
                        // stored selection matches the in-memory state.
                        if (doMvPropertyUpdate) {
                            for (ConfigurationValue item : ce.getValues()) {
                                _configurationManager.editValuefromAPI(item);
                            }
                            updatedPropertiesNumber++;
                        }
                    } else if (ce instanceof CheckboxProperty) {
                        // A checkbox is all or nothing here: input "true" in any case selects
                        // every value, and anything else deselects them all. The flag is set
                        // whenever the property has at least one value, so an empty value set
                        // writes nothing.
                        boolean doMvPropertyUpdate = false;
                        for (ConfigurationValue item : ce.getValues()) {
                        	logger.debug("Debugging Configuration element Value For check box"
                                    + item.getString_value());
                            if (TRUE.equalsIgnoreCase(value)) {
                                item.setSelected(true);
                                doMvPropertyUpdate = true;
                            } else {
                                doMvPropertyUpdate = true;
                                item.setSelected(false);
                            }
                        }
                        if (doMvPropertyUpdate) {
                            for (ConfigurationValue item : ce.getValues()) {
                                _configurationManager.editValuefromAPI(item);
                            }
                            updatedPropertiesNumber++;
                        }
                    }
                    // Only the single-valued branches set this flag; they persist just the first
                    // value, cv.
                    if (doPropertyUpdate) {

                        _configurationManager.editValuefromAPI(cv);
                        updatedPropertiesNumber++;
                    }
                }
            }
            // Each call can raise the count by at most one, so the console message reports either
            // 1 update or none for the path.
            if (updatedPropertiesNumber > 0) {
                System.out.println(updatedPropertiesNumber + " property elements of the path: "
                        + pathPattern + " have been updated.");
            } else {
                System.out.println("No properties for update were found for the path: " + pathPattern
                        + ".");
            }
        }

        catch (Exception e) {
            // The error is logged and then rethrown unchanged, so the calling endpoint still maps
            // it to a 500.
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Builds an element with fromJSON and inserts it under path, passing Integer.MAX_VALUE as the
     * position argument. Runtime AMS errors are rethrown as they are. Checked AMS and element
     * exceptions are printed to stderr and wrapped in RuntimeException, so callers need no checked
     * handling.
     */
    private void addNewConfiguration(String path, JSONObject object) {

        try {
            IConfigurationManager configurationManager = ConfigurationManager.getInstance();
            configurationManager.getElementByPath( "Affinium|Manager|miscellaneous" );
            ConfigurationElement ce= fromJSON( object );
            logger.debug("ConfigurationHandler:Creating Configuration Element using insert element "
                    + ce.toString());
            configurationManager.insert( path, Integer.MAX_VALUE, ce );

        } catch (AMSRuntimeException e) {
            System.err.println("AMSRuntimeException error while converting " +e.getMessage());
            throw e;
        } catch(AMSCheckedException e) {
            System.err.println("AMSCheckedException error while converting " +e.getMessage());
            throw new RuntimeException(e.getMessage(), e);
        }catch(ConfigurationElementException e) {
            System.err.println("ConfigurationElementException error while converting " +e.getMessage());
            throw new RuntimeException(e.getMessage(), e);
        }


    }

    /**
     * Derives a type name from "elementType" and, for properties, from "type". For example,
     * elementType "Property" with type "String" becomes "string_property". The derived name is
     * used for logging and, on failure, as the element name passed to
     * AMSParsingException.badElement; it stays "unknown" if elementType was never read. AMS
     * exceptions pass through unchanged, and every other exception is wrapped.
     */
    public ConfigurationElement fromJSON(JSONObject object) throws AMSCheckedException {
        ConfigurationElement target = null;

        String type = "unknown";

        try {
            type = object.getString("elementType").trim().toLowerCase();
            logger.debug("ConfigurationHandler:fromJSON-->Type Value is"+type);

            if (type.equals("property")) {
                String typeAttributeValue = object.getString("type");
                logger.debug("ConfigurationHandler:fromJSON-->typeAttributeValue Value is"+typeAttributeValue);
                if (typeAttributeValue == null) {
                    throw ConfigurationElementException
                    .badName( "Missing the required 'type' attribute for the 'property' element" );
                }
                type = typeAttributeValue.trim().toLowerCase();
                // The suffix is added only when missing, so "Integer " becomes "integer_property"
                // while "url_property" stays as given.
                if (!type.endsWith("_property")) {
                    type += "_property";
                }
            }
            logger.debug("ConfigurationHandler:fromJSON-->Finale type is"+type);

            // The element is always created as the string property "accountid".
            target=ConfigurationElement.factory(ElementData.STRING_PROPERTY_ELEMENT);
            target.setInternal_name("accountid");
            target.setDisplay_name("misc.accountid");

            // Values from the JSON are applied only when the created element is a Property.
            if(target instanceof Property ) {
                propValues( object, (Property) target );
            }

            return target;

        } catch ( AMSRuntimeException are ) {
            throw are;
        } catch ( AMSCheckedException ace ) {
            throw ace;
        } catch ( Exception e ) {
            throw AMSParsingException.badElement( type, e );
        }
    }

    /**
     * Copies the JSON "value" into the property. If reading "value" throws a JSONException, the
     * stack trace is printed and the text "undefined" is stored instead. For a StringProperty, the
     * default key is set to "DEFAULT" and the string value is set.
     */
    protected void propValues(JSONObject object,Property target)
            throws ConfigurationElementException, AMSCheckedException {

        String value = "undefined";

        try {
            value =  object.getString( "value" );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String width = null;
        width = (width==null ? "" : width.trim());

        if( width.length()==0 ) {
            target.setDisplay_width(ElementData.WIDTH_DEFAULT );
        }
        else {
            try {
                target.setDisplay_width(Integer.valueOf( width ));
            } catch( NumberFormatException nfe ) {
                target.setDisplay_width(ElementData.WIDTH_DEFAULT );
                ConfigurationElementException.notValidated( target, width, nfe.getLocalizedMessage() );
            }
        }

        if( target instanceof StringProperty ) {
            target.setDefault_key("DEFAULT" );
            ((StringProperty)target).setString_value(value);
        }
    }

    /**
     * Trims the input and accepts "true", "yes" (in any case) or "1". For example, " YES " gives
     * true, while null, "2" and "on" give false.
     */
    protected boolean attrTrue( String value ) {
        if( value==null ) return false;
        String booleanValue = value.trim().toLowerCase();
        if (booleanValue.equalsIgnoreCase(TRUE)) return true;
        if (booleanValue.equalsIgnoreCase(YES)) return true;
        if (booleanValue.equals(ONE)) return true;
        return false;
    }

    /**
     * Returns false only for "false", "no" (in any case) or "0", and true for everything else,
     * including null. So "maybe" gives true here, while attrTrue gives false for it: the two
     * methods are not negations of each other.
     */
    protected boolean attrFalse( String value ) {
        if( value==null ) return true;
        String booleanValue = value.trim().toLowerCase();
        if (booleanValue.equalsIgnoreCase(FALSE)) return false;
        if (booleanValue.equalsIgnoreCase(NO)) return false;
        if (booleanValue.equals(ZERO)) return false;
        return true;
    }

    /**
     * String.valueOf turns null into the text "null". quoteAsString escapes quotes, backslashes
     * and control characters but adds no surrounding quotes, which the callers append themselves.
     */
    private static String escapeJson(Object value) {
        return new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(value)));
    }





}
