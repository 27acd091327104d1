/*
 * Reads Campaign settings from the configuration manager's category tree and reshapes them into
 * REST value objects. Every lookup goes through getApplicationCategory, which prefixes the
 * Campaign application path and returns null instead of throwing. Data sources come from a
 * partition's dataSources children, and listeners from unicaACListener, read either as one node or
 * as clustered child nodes. getConfigurationData calls the other public readers in turn and
 * serializes the combined result to a JSON string.
 */
package com.galrotor.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrotor.manager.api.rest.vo.ConfigurationInfo;
import com.galrotor.manager.api.rest.vo.DSNInfo;
import com.galrotor.manager.api.rest.vo.ListenerInfo;
import com.galrotor.manager.api.rest.vo.ListenerInfoResponse;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ICategory;
import com.galrotor.manager.security.SuiteSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

/**
 * Provides access to Campaign-specific configuration and related functions.
 *
 */
public class ListenerConfiguration {

	  private static final Logger logger = Logger.getLogger(ListenerConfiguration.class);

	 
	  public static final String SUITE_NAME = "Affinium";
	  
	  /**
	   * With the suite name these paths are "Affinium|Campaign" and "Affinium|Campaign|"; category
	   * paths use "|" as the separator.
	   */
	  public static final String CAMPAIGN_APP_PATH = SUITE_NAME + "|Campaign";
	  public static final String CAMPAIGN_APP_BASE_PATH = CAMPAIGN_APP_PATH + "|";
	  

	  private static final String DATASOURCES = "dataSources";
	  private static final String CAMPAIGN_CLUSTERING = "campaignClustering";
	  private static final String CAMP_CAT_ACOLISTENER = "unicaACOListener";
	  private static final String PROP_SERVERPORT = "serverPort";
	  private static final String PROP_SERVERHOST = "serverHost";
	  private static final String LOGGING = "logging";
	  private static final String PROP_LISTENERTYPE = "listenerType";
	  /**
	   * Find an identified category in Campaign
	   */
	  public ICategory getApplicationCategory (String categoryPath, int nLevels) {
	    if (logger.isDebugEnabled())
	      logger.debug("In CampaignConfiguration.getApplicationCategory():categoryPath="+categoryPath);
	    // A null or empty path selects the Campaign root itself; otherwise the path is appended
	    // below it, for example "logging" becomes "Affinium|Campaign|logging".
	    String path = categoryPath;
	    if (path !=null && path.length()!=0) {
	      path = CAMPAIGN_APP_BASE_PATH + categoryPath;
	    }
	    else {
	      path = CAMPAIGN_APP_PATH;
	    }
	    // convert all slashes to pipes
	    path=path.replace("/", "|");
	    ICategory category = null;
	    try {
	      IConfigurationManager configurationManager = null;
	      configurationManager = com.galrotor.manager.configuration.ConfigurationManager.getInstance();
	      // nLevels limits how deep the returned hierarchy goes; callers here pass
	      // Integer.MAX_VALUE to load the whole subtree.
	      category = (ICategory) configurationManager.getElementHierarchyByPath(path, nLevels);
	    } catch(Exception ex) {
	      // Any lookup failure is only logged, and the method returns null, so callers must
	      // null-check.
	      logger.error("Invalid categoryPath ("+path+"...");
	    }
	    return category;
	  }
	  
	  
	  /**
	   * Method Call to get all the data sources for an partition
	   */
	  public List<DSNInfo> getAllDataSources(String partitionName) {
	    ICategory category = null;

	    try{
	    	// Builds "partitions|<partitionName>|dataSources" below the Campaign path.
	    	category = this.getApplicationCategory("partitions|"+partitionName+"|"+DATASOURCES, Integer.MAX_VALUE);
	    }
	    catch(Exception e) {
	    	logger.error("Error Fetching DSNInfo for partition :" + partitionName);
	    }
	    List<DSNInfo> allDataSourcesToOutput = new ArrayList<DSNInfo>();
	    // A missing partition or dataSources node yields an empty list rather than an error.
	    if(category !=null)
	    {
	    	Collection<com.galrotor.manager.configuration.datamodel.Category> datasources = category.getChildCategories();
	    	List<String> allDataSourceNames = new ArrayList<String>(datasources.size());
	    	if (datasources != null) {
	    		for(ICategory cat : datasources) {
	    			allDataSourceNames.add(cat.getName());
	    		}
	    	}
	    	// Each data source is looked up a second time by name to read its properties, one
	    	// lookup per child.
	    	for(String dataSourceName: allDataSourceNames)
	    		allDataSourcesToOutput.add(getDSNData(partitionName, dataSourceName));
	    }
	    return allDataSourcesToOutput; 
	  }

	  /**
	   * Method call to get all the DataSources properties
	   */
	  private DSNInfo getDSNData(String partitionName, String dataSourceName) {
	    ICategory category = this.getApplicationCategory("partitions|"+partitionName+"|"+DATASOURCES+"|" + dataSourceName, Integer.MAX_VALUE);
	    boolean isSystemDb = false;
	    // Only the exact name UA_SYSTEM_TABLES is marked as the system database; the comparison is
	    // case-sensitive.
	    if(dataSourceName.equals("UA_SYSTEM_TABLES")) {
	        isSystemDb = true;
	      }
	    DSNInfo dsninfo = new DSNInfo (dataSourceName, category.getStringProperty("DSN") ,
	                    category.getStringProperty("OwnerForTableDisplay"), category.getStringProperty("Type"),
	                    category.getStringProperty("JndiName"), isSystemDb);
	    return dsninfo;
	  }



	  /**
	   * Method call to get all the listener properties
	   */
	  public ListenerInfoResponse getAllListeners() {
	    boolean isClusteringEnabled = false;
	    String sharedHome = null;
	    // A missing campaignClustering node is treated the same as clustering switched off.
	    ICategory cluster = this.getApplicationCategory(CAMPAIGN_CLUSTERING, Integer.MAX_VALUE);
	    List<ListenerInfo> allListenersToOutput = new ArrayList<ListenerInfo>();
	    if(cluster==null) {
	        ICategory listenerCategory = this.getApplicationCategory("unicaACListener", Integer.MAX_VALUE);
	        String host = listenerCategory.getStringProperty(PROP_SERVERHOST);
	        int port = listenerCategory.getIntegerProperty(PROP_SERVERPORT);
	        // Listener type defaults to 3 when the property is absent.
	        int listenerType = listenerCategory.getIntegerProperty(PROP_LISTENERTYPE, 3);
	        allListenersToOutput.add(new ListenerInfo(host, port, listenerType));
	    }
	    else {
	        // Any value other than "false", ignoring case, enables clustering; an absent property
	        // defaults to "false".
	        isClusteringEnabled = !cluster.getRadioProperty("enableClustering","false").equalsIgnoreCase("false");
	        System.out.println("isClusteringEnabled.... " + isClusteringEnabled);
	        sharedHome = cluster.getStringProperty("campaignSharedHome");
	        // Unclustered setups read host and port directly from the unicaACListener node, giving
	        // exactly one ListenerInfo.
	        if(!isClusteringEnabled)
	        {
	          ICategory listenerCategory = this.getApplicationCategory("unicaACListener", Integer.MAX_VALUE);
	          String host = listenerCategory.getStringProperty(PROP_SERVERHOST);
	          int port = listenerCategory.getIntegerProperty(PROP_SERVERPORT);
	          int listenerType = listenerCategory.getIntegerProperty(PROP_LISTENERTYPE, 3);
	          allListenersToOutput.add(new ListenerInfo(host, port, listenerType));
	          System.out.println("allListenersToOutput : " + allListenersToOutput.get(0));
	        }
	        else
	        {
	          ICategory listenerCategory = this.getApplicationCategory("unicaACListener", Integer.MAX_VALUE);
	          // In clustered mode each child of unicaACListener is one listener node.
	          Collection<com.galrotor.manager.configuration.datamodel.Category> allListeners= listenerCategory.getChildCategories();
	          try{
	            System.out.println(allListeners.size());
	          }
	          catch(Exception e)
	          {
	        	e.printStackTrace();
	          }
	          String host = null;
	          int port = 0;
	          int ListenerPriority;
	          // The first pass finds the highest masterListenerPriority, starting from 0. For
	          // priorities 1, 3 and 3 the maximum is 3.
	          int maxPriority =0;      
	          for(ICategory listener : allListeners) {
	              System.out.println("Inside for loop...");
	              ListenerPriority = listener.getIntegerProperty("masterListenerPriority");
	              if(ListenerPriority > maxPriority)
	                maxPriority = ListenerPriority;
	          }
	          
	          for(ICategory listener : allListeners) {
	            String listnerName = listener.getName();
	            host = listener.getStringProperty(PROP_SERVERHOST);
	            port = listener.getIntegerProperty(PROP_SERVERPORT);
	            ListenerPriority = listener.getIntegerProperty("masterListenerPriority");
	            int lbWeight = listener.getIntegerProperty("loadBalanceWeight");   
	            int listenerType = listener.getIntegerProperty(PROP_LISTENERTYPE, 3);
	            boolean isMaster = false;
	            logger.debug("Listener Node name : " + listnerName);
	            logger.debug("Listener lbWeight : " + lbWeight);
	            logger.debug("Listener ListenerPriority : " + ListenerPriority);
	            
	            // Every listener whose priority equals the maximum is flagged master, so with 1, 3
	            // and 3 two listeners are masters. If every priority is 0, all of them are.
	            if(ListenerPriority == maxPriority)
	              isMaster=true;
	            allListenersToOutput.add(new ListenerInfo(host, port, isMaster, ListenerPriority, listnerName, lbWeight, listenerType));
	          }
	        }
	      }
	    // sharedHome stays null when the campaignClustering node is missing.
	    return new ListenerInfoResponse(allListenersToOutput,sharedHome,isClusteringEnabled);
	  }

	  public String getlog4jInfo() {
	    // Returns the log4jConfig property of the Campaign logging category.
	    ICategory loggingCategory = this.getApplicationCategory(LOGGING, Integer.MAX_VALUE);
	    return loggingCategory.getStringProperty("log4jConfig");
	  }

	  public String getConfigurationData(String partitionName) throws JSONException {
	    try{
	      IConfigurationManager configurationManager = null;
	      configurationManager = com.galrotor.manager.configuration.ConfigurationManager.getInstance();
	      // Calls the readers in sequence, so each one repeats its own category lookups.
	      List<DSNInfo> DSNlist = getAllDataSources(partitionName);
	      System.out.println("DSNlist : " + DSNlist);
	      ListenerInfoResponse listenerinfo = getAllListeners();
	      String configPath = getlog4jInfo();
	      // Also includes the Campaign product base URL from the configuration manager.
	      ConfigurationInfo configurationInfo = new ConfigurationInfo(DSNlist, listenerinfo, configPath, configurationManager.getProductBaseURL(SuiteSecurityManager.CAMPAIGN_APP_NAME));
	      Long totalDSNCount = Long.valueOf((long)DSNlist.size());
	      // Only the listener count is written to the response; the data source count is just
	      // logged.
	      Long totalListenerCount = Long.valueOf((long)listenerinfo.getListenerInfo().size());
	      logger.debug("DataSources total Count :"+totalDSNCount);
	      logger.debug("Listeners total Count :"+totalListenerCount);
	      ObjectMapper mapper = new ObjectMapper();
	      // Jackson serializes the value object, and the JSON text is then reparsed into a
	      // JSONObject so it can be nested under the "ListenerConfiguration" key beside "count".
	      String jsonStr = mapper.writeValueAsString(configurationInfo);
	      JSONObject res = new JSONObject();
	      res.put("ListenerConfiguration", new JSONObject(jsonStr));
	      res.put("count", totalListenerCount);
	      return res.toString();
	      }
	    catch(Exception e){
	      // Any exception from the steps above becomes a JSON object holding its message under the
	      // key "Error -", so callers get a string instead of an exception.
	      JSONObject json = new JSONObject();
	      json.put("Error -", e.getMessage());
	      return json.toString();
	    }
	  }

}
