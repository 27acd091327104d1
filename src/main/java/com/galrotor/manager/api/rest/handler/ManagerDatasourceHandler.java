/*
 * Serves two REST reads under /datasource: one user's database access details for a named data
 * source, and a summary of a partition's data sources, the Campaign listeners, the log4j
 * configuration path and the Campaign base URL. Every configuration read goes through
 * getApplicationCategory, which prefixes the given path with the Campaign category path, turns
 * slashes into pipes and asks ConfigurationManager for the category subtree. getAllDataSources
 * with getDSNData, getAllListeners and getlog4jInfo each turn those categories into value objects.
 * getApplicationCategory logs and returns null when a lookup fails, and getAllListeners takes a
 * null campaignClustering category to mean an unclustered setup. getConfigData1 combines the parts
 * into a ConfigurationInfo and serializes it with Jackson.
 */
package com.galrotor.manager.api.rest.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrotor.manager.api.rest.AbstractResourceHandler;
import com.galrotor.manager.api.rest.vo.ConfigurationInfo;
import com.galrotor.manager.api.rest.vo.DSNInfo;
import com.galrotor.manager.api.rest.vo.ListenerInfo;
import com.galrotor.manager.api.rest.vo.ListenerInfoResponse;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ICategory;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.TokenManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.Encoded;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

@Path("/datasource")
@Encoded
public class ManagerDatasourceHandler extends AbstractResourceHandler {

	private static final Logger logger = Logger.getLogger(ManagerDatasourceHandler.class);
	public static final String SUITE_NAME = "Affinium";
	/**
	 * Category paths are rooted here: getApplicationCategory uses the bare path when given no path
	 * and the trailing-pipe form as a prefix otherwise.
	 */
	public static final String CAMPAIGN_APP_PATH = "Affinium|Campaign";
	public static final String CAMPAIGN_APP_BASE_PATH = "Affinium|Campaign|";
	/**
	 * DATASOURCES sits below partitions|<name>, while CAMPAIGN_CLUSTERING and LOGGING sit directly
	 * under the Campaign root.
	 */
	private static final String DATASOURCES = "dataSources";
	private static final String CAMPAIGN_CLUSTERING = "campaignClustering";
	private static final String CAMP_CAT_ACOLISTENER = "unicaACOListener";
	/**
	 * Property names read from each listener category.
	 */
	private static final String PROP_SERVERPORT = "serverPort";
	private static final String PROP_SERVERHOST = "serverHost";
	private static final String LOGGING = "logging";

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response fetchDatasource() {

		// dsName chooses the data source; m_user_name and m_tokenId identify the caller.
		String dsName = request.getHeader("dsName");
		String userName = request.getHeader("m_user_name");
		String tokenId = request.getHeader("m_tokenId");
		String sso_destapp = "manager";


		if(logger.isDebugEnabled()){
			logger.debug("Entering ManagerDatasourceHandler.fetchDSData() method.");
		}
		Object responseData = "Invalid user name or password.";
		try 
		{

			// Tokens here belong to the lowercase "manager" application, both for validation and
			// for the token generated below.
			long destAppId = getApplicationIdByName(sso_destapp);

			if (null == userName || userName.trim().length() == 0) {
				throw new Exception("User name is missing in request.");
			}

			if (null == tokenId || tokenId.trim().length() == 0) {
				throw new Exception("tokenId is missing in request.");
			}

			// validateToken's result goes through getResponse; any non-null response is returned
			// as is, ending the request before the user lookup.
			Response refusal = getResponse(validateToken(tokenId, sso_destapp));
			if (null != refusal) {
				return refusal;
			}

			// the token must be the named user's own
			User user = UserManager.getInstance().getUserByName(userName);
			if (null==user || user.getId() != token.getUserId())
			{
				return generateResponse(new Exception(
						"Invalid user name or password."), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
			}

			response.setStatus(200);
			Token token = TokenManager.getInstance().generateToken(user.getId(),
					"", destAppId);
			TokenManager.getInstance().addToken(token);
			SuiteSecurityManager suiteSecurityManager = BaseSecurityManager.getInstance();

			// getDbAccess resolves this user's access to the data source named in the dsName
			// header; its data source, decrypted password and login make up the JSON reply.
			USMDBAccess usmDbAccess = suiteSecurityManager.getDbAccess(userName, dsName);

			JSONObject responseObject = new JSONObject();

			responseObject.put("data_source", usmDbAccess.getDataSource());
			responseObject.put("db_password", usmDbAccess.getDecryptedDbPassword());
			responseObject.put("db_login", usmDbAccess.getDbLogin());
			responseData = responseObject.toString();
		}
		catch(Exception e)
		{
			return this.generateResponse(e, javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR);
		}

		if(logger.isDebugEnabled()){

			logger.debug("Exiting ManagerDatasourceHandler.fetchDSData()..");
		}

		return generateResponse(responseData, javax.ws.rs.core.Response.Status.OK);


	}

	@GET
	@Path("/config")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getConfigData1() {

		try {
			String partitionName = request
					.getHeader("partition");

			String destAppName = request
					.getHeader("sso_destapp");

			String tokenId = request.getHeader("m_tokenId");

			IConfigurationManager configurationManager;

			logger.debug("Fetching Configuration Data. Partition : "
					+ partitionName);
			// Only the partition header is required; a missing one is thrown and answered as 500,
			// like every other failure in this method.
			if (null == partitionName || partitionName.trim().length() == 0) {
				throw new Exception("partitionName is missing in request.");
			}

			configurationManager = ConfigurationManager.getInstance();
			List<DSNInfo> DSNlist = getAllDataSources(partitionName);
			ListenerInfoResponse listenerinfo = getAllListeners();
			String configPath = getlog4jInfo();

			// The Campaign product base URL is looked up separately through ConfigurationManager
			// and stored beside the three configuration parts.
			ConfigurationInfo configurationInfo = new ConfigurationInfo(DSNlist,
					listenerinfo, configPath,
					configurationManager
							.getProductBaseURL(SuiteSecurityManager.CAMPAIGN_APP_NAME));
			// The counts only feed the debug log.
			Long totalDSNCount = (long) DSNlist.size();
			Long totalListenerCount = (long) listenerinfo.getListenerInfo()
					.size();

			logger.debug("DataSources total Count :" + totalDSNCount);
			logger.debug("Listeners total Count :" + totalListenerCount);
			ObjectMapper mapper = new ObjectMapper();
			// The object is serialized to a JSON string here, and that string, not the object,
			// becomes the response entity.
			String jsonInString = mapper.writeValueAsString(configurationInfo);

			System.out.println(Response.status(javax.ws.rs.core.Response.Status.OK)
					.entity(jsonInString).build());
			System.out.println(generateResponse(configurationInfo, Response.Status.OK));

			return generateResponse(jsonInString, Response.Status.OK);

		} catch (Exception e) {
			return this.generateResponse(e, javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR);
		}

	}
	
	/**
	 * Gets the parsed {@link ICategory}.
	 * 
	 * @param categoryPath
	 *            path of the category requested.
	 * @param nLevels
	 * @return
	 */
	public ICategory getApplicationCategory(String categoryPath, int nLevels) {
		if (logger.isDebugEnabled()) {
			logger.debug("In CampaignConfiguration.getApplicationCategory():categoryPath="
					+ categoryPath);
		}
		// validate the categoryPath..
		/*
		 * Do simple handling for null or empty..
		 */
		String path = categoryPath;
		// Example: "partitions|p1|dataSources" becomes
		// "Affinium|Campaign|partitions|p1|dataSources", and a null or empty path gives
		// "Affinium|Campaign"; slashes are then turned into pipes, so "partitions/p1" becomes
		// "Affinium|Campaign|partitions|p1".
		if (path != null && path.length() != 0) {
			path = CAMPAIGN_APP_BASE_PATH + categoryPath;
		} else {
			path = CAMPAIGN_APP_PATH;
		}
		// replace with '|'
		path = path.replace("/", "|");

		ICategory category = null;
		try {
			IConfigurationManager configurationManager;
			configurationManager = ConfigurationManager.getInstance();

			// nLevels is passed straight to getElementHierarchyByPath; every caller here passes
			// Integer.MAX_VALUE.
			category = (ICategory) configurationManager
					.getElementHierarchyByPath(path, nLevels);
		} catch (Exception ex) {
			// Lookup failures are only logged; the method then returns null and each caller
			// decides what that means.
			logger.error("Invalid categoryPath (" + path + "...");
		}
		return category;
	}

	public List<DSNInfo> getAllDataSources(String partitionName) {

		// For partition p1 the category read is "partitions|p1|dataSources"; its child categories
		// name the data sources.
		String categoryPath = "partitions|" + partitionName + "|"
				+ DATASOURCES;

		ICategory category = getApplicationCategory(categoryPath,
				Integer.MAX_VALUE);

		Collection<Category> datasources = category.getChildCategories();
		List<String> allDataSourceNames = new ArrayList<>(datasources.size());
		if (datasources != null) {
			for (ICategory cat : datasources) {
				allDataSourceNames.add(cat.getName());
			}
		}

		List<DSNInfo> allDataSourcesToOutput = new ArrayList<>();
		// Each name is read again through getDSNData, one configuration lookup per data source, in
		// child-category order.
		for (String dataSourceName : allDataSourceNames) {
			allDataSourcesToOutput.add(getDSNData(partitionName, dataSourceName));
		}
		return allDataSourcesToOutput;
	}

	private DSNInfo getDSNData(String partitionName, String dataSourceName) {

		// For partition p1 and data source UA_SYSTEM_TABLES the path is
		// "partitions|p1|dataSources|UA_SYSTEM_TABLES".
		String categoryPath = new StringBuilder("partitions|")
				.append(partitionName).append("|").append(DATASOURCES)
				.append("|").append(dataSourceName).toString();
		ICategory category = getApplicationCategory(categoryPath,
				Integer.MAX_VALUE);
		boolean isSystemDb = false;
		// Only the exact, case-sensitive name UA_SYSTEM_TABLES is flagged as the system database.
		if (dataSourceName.equals("UA_SYSTEM_TABLES")) {
			isSystemDb = true;
		}

		// The DSN, OwnerForTableDisplay, Type and JndiName properties are read as strings into the
		// DSNInfo.
		return new DSNInfo(dataSourceName,
				category.getStringProperty("DSN"),
				category.getStringProperty("OwnerForTableDisplay"),
				category.getStringProperty("Type"),
				category.getStringProperty("JndiName"), isSystemDb);
	}

    /**
     * Returns one listener when clustering is off or unconfigured, or every configured listener
     * with master flags when it is on.
     */
    public ListenerInfoResponse getAllListeners() {

        boolean isClusteringEnabled = false;
        String sharedHome = null;

        String categoryPath = CAMPAIGN_CLUSTERING;
        ICategory cluster = getApplicationCategory(categoryPath, Integer.MAX_VALUE);

        List<ListenerInfo> allListenersToOutput = new ArrayList<ListenerInfo>();

        // No campaignClustering category means an unclustered setup: the single listener comes
        // from the unicaACListener category's own serverHost and serverPort.
        if (cluster == null) {

            String nonClusterCategoryPath = "unicaACListener";

            ICategory listenerCategory = getApplicationCategory(nonClusterCategoryPath, Integer.MAX_VALUE);

            String host = listenerCategory.getStringProperty(PROP_SERVERHOST);
            int port = listenerCategory.getIntegerProperty(PROP_SERVERPORT);

            ListenerInfo cluserApi = new ListenerInfo(host, port);
            allListenersToOutput.add(cluserApi);

        } else {

            // Clustering counts as enabled unless enableClustering reads "false" in any letter
            // case; an absent value defaults to "false", while "true" or any other text enables
            // it. sharedHome is read whenever the clustering category exists.
            isClusteringEnabled = !cluster.getRadioProperty("enableClustering", "false").equalsIgnoreCase("false");
            sharedHome = cluster.getStringProperty("campaignSharedHome");

            if (!isClusteringEnabled) {

                String nonClusterCategoryPath = "unicaACListener";
                ICategory listenerCategory = getApplicationCategory(nonClusterCategoryPath, Integer.MAX_VALUE);
                String host = listenerCategory.getStringProperty(PROP_SERVERHOST);
                int port = listenerCategory.getIntegerProperty(PROP_SERVERPORT);

                ListenerInfo nonCluserApiResp = new ListenerInfo(host, port);

                allListenersToOutput.add(nonCluserApiResp);

            } else {

                // Starting at 0 means a master needs a priority of at least 0: with priorities 1,
                // 3 and 3 the maximum is 3 and both listeners with 3 are masters, while if all are
                // negative none is.
                int maxPriority = 0;

                String clusterCategoryPath = "unicaACListener";

                ICategory listenerCategory = getApplicationCategory(clusterCategoryPath, Integer.MAX_VALUE);

                // In clustered mode each child category of unicaACListener is a listener with its
                // own host, port and priority.
                Collection<Category> allListeners = listenerCategory.getChildCategories();

                    // The listener with the highest priority is the master.
                    for (ICategory listener : allListeners) {

                        int ListenerPriority = listener.getIntegerProperty("masterListenerPriority");
                        if (ListenerPriority > maxPriority) {
                            maxPriority = ListenerPriority;
                        }
                    }

                    for (ICategory listener : allListeners) {

                        String listnerName = listener.getName();
                        String host = listener.getStringProperty(PROP_SERVERHOST);
                        int port = listener.getIntegerProperty(PROP_SERVERPORT);
                        int ListenerPriority = listener.getIntegerProperty("masterListenerPriority");

                        boolean isMaster = false;

                        // Ties all become masters; the flag is not limited to one listener.
                        if (ListenerPriority == maxPriority) {
                            isMaster = true;
                        }

                        ListenerInfo listenerApiResp = new ListenerInfo(host, port, isMaster, ListenerPriority, listnerName);

                        allListenersToOutput.add(listenerApiResp);

                    }
            }
        }

        // Without a clustering category sharedHome stays null and clustering false.
        return new ListenerInfoResponse(allListenersToOutput, sharedHome, isClusteringEnabled);

    }
    
    public String getlog4jInfo() {
    	// Reads the log4jConfig property of the "Affinium|Campaign|logging" category.
    	String categoryPath = LOGGING;
    	ICategory loggingCategory = getApplicationCategory(categoryPath, Integer.MAX_VALUE);
    	return loggingCategory.getStringProperty("log4jConfig");
    }

}
