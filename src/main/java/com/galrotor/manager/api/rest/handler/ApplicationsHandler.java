/*
 * Serves a GET on /applications that returns the installed applications from the configuration
 * manager as a JSON array. Each entry holds the application name and server URL. An applicationId
 * is added only when the inherited getApplicationIdByName maps the name to a nonzero id. Any
 * exception becomes a 500 response whose body is the exception message.
 */
package com.galrotor.manager.api.rest.handler;

import com.galrotor.manager.api.rest.AbstractResourceHandler;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.InstalledApplication;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Encoded;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

@Path("/applications")
@Encoded
public class ApplicationsHandler extends AbstractResourceHandler {

    /** The string application id. */
    private static final String APPLICATION_ID = "applicationId";

    /** The string server url. */
    private static final String SERVER_URL = "serverURL";

    /** The string application name. */
    private static final String APPLICATION_NAME = "applicationName";

    /**
     * The logger for this class.
     */
    private static final Logger logger = Logger.getLogger(ApplicationsHandler.class);

    /** The Configuration Manager instance */
    private IConfigurationManager _configurationManager = ConfigurationManager.getInstance();

    /**
     * Get the list of installed applications.
     * 
     * @return JSON array of installed applications.
     * 
     */
    @SuppressWarnings("unchecked")
    @GET
    @Produces("application/json")
    public Response getInstalledApplications() {
	if (logger.isDebugEnabled()) {
	    logger.debug("Entering getInstalledApplications method.");
	}
	// The whole list is built before the reply is sent, so a failure part way through discards
	// entries already added.
	List<JSONObject> jObjectList = new ArrayList();
	try {
	    List<InstalledApplication> installedApplications = _configurationManager
		    .getInstalledApplicationsList();
	    for (InstalledApplication element : installedApplications) {
		JSONObject responseObject = new JSONObject();
		responseObject.put(APPLICATION_NAME, element.getApplicationName());
		responseObject.put(SERVER_URL, element.getServerURL());
		// This returns 0 for a null name or one that is not an exact, case-sensitive
		// ApplicationEnum constant name, and the id key is then left out.
		long appId = getApplicationIdByName(element.getApplicationName());
		if (0 != appId) {
		    responseObject.put(APPLICATION_ID, appId);
		}
		jObjectList.add(responseObject);
	    }
	} catch (Exception e) {
	    // Only the message is logged, not the stack trace.
	    logger.error("Error occured while getInstalledApplications : Error: " + e.getMessage());
	    // generateResponse uses the exception message as the body, or a generic text when the
	    // message is blank.
	    return generateResponse(e, Status.INTERNAL_SERVER_ERROR);
	}
	if (logger.isDebugEnabled()) {
	    logger.debug("Exiting getInstalledApplications..");
	}
	// An empty list renders as "[]", which is not blank, so generateResponse still takes its OK
	// branch.
	return generateResponse(jObjectList.toString(), Status.OK);
    }
}
