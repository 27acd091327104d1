/*
 * Switches the Platform or the Campaign listener setup to a clustered configuration, run with a
 * product name and the install home directory. main checks the arguments, configures Log4J and
 * loads the context, and then process sends Platform to clusterPlatform and Listener to
 * clusterCampaignListener. Each of those checks whether clustering is already on. If it is not, it
 * imports cluster XML files from home/Platform/conf into the configuration tree. A setup that is
 * already clustered is left alone and still counts as success, while any exception is printed and
 * fails the run.
 */
package com.galrotor.manager.tools.docker;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.tools.AbstractCliTools;

public class ChangeSetupToClusterMain {

	/**
	 * @param <product_name> Values allowed [Platform, Listener]
	 * @param <home_dir> this should be the home directory where the application is installed
	 */
	protected static final String IS_CLUSTERED_FLAG="Affinium|suite|isclustered";
	protected static final String IS_Campaign_CLUSTERED_FLAG = "Affinium|Campaign|campaignClustering|enableClustering";
	protected static final String IS_Campaign_CLUSTERING = "Affinium|Campaign|campaignClustering";

	public static void main(String[] args){
		if (args.length != 2) {
			System.out.println("USAGE :  com.galrotor.manager.tools.docker.ChangeSetupToClusterMain <product_name> ");
			System.out.println("Values allowed [Platform, Listener]");
			System.out.println("<home_dir> this should be the home directory where the application is installed");
			System.exit(1);
		}
		String product = args[0];
		String homeDir = args[1];
		// Only Platform and Listener are accepted, ignoring case; the error message also lists
		// Campaign, which is not handled. The status is 0 only when the setup is (now) clustered.
		boolean done = false;
		if (product != null && (product.equalsIgnoreCase("Platform")|| product.equalsIgnoreCase("Listener"))){
			try {
				AbstractCliTools.configureLog4J();
				AbstractCliTools.loadContext();
				done = new ChangeSetupToClusterMain().process(product,homeDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			System.out.println("Supplied a wrong product value Please specify one  [Platform, Campaign, Listener] values.");
			}
		System.exit(done ? 0 : 1);
	}

	/**
	 * Only Platform or Listener can reach here because main filters the product, so every value
	 * that is not Platform is the Listener case.
	 */
	private boolean process(String product, String home) {
		if(product.equalsIgnoreCase("Platform"))
			return clusterPlatform(home);
		else
			return clusterCampaignListener(home);
	}

	private boolean clusterCampaignListener(String home) {
		try{
			IConfigurationManager configurationManager = ConfigurationManager.getInstance();
			// The enable flag must exist and be a RadioProperty. A missing entry, a
			// ClassCastException from another type, or a null selected value all land in the catch
			// at the end and return false.
			ConfigurationElement element = configurationManager.getElementByPath(IS_Campaign_CLUSTERED_FLAG);
			if(element==null)
				throw new Exception("No database entry for the path ["+IS_Campaign_CLUSTERED_FLAG+"]!");
			RadioProperty booleanProperty = (RadioProperty)element;
			String selectedValue = booleanProperty.getSelectedValue();
			boolean boolValue;
			// The value is trimmed and lower-cased, so " TRUE " counts as clustered. Any other
			// value, such as "yes", counts as not clustered and triggers the imports.
			if (selectedValue.trim().toLowerCase().equals("true")){
				boolValue=true;
			}else{
				boolValue = false;
			}

			if(!boolValue){
				// Both files go into the campaignClustering category, listener cluster settings
				// first and shared home second. If the second import throws, nothing here undoes
				// the first, and the method returns false.
				configurationManager.importFromXmlFile(IS_Campaign_CLUSTERING, home+"/Platform/conf/CampaignListernerCluster.xml", true);
				configurationManager.importFromXmlFile(IS_Campaign_CLUSTERING, home+"/Platform/conf/CampaignSharedHome.xml", true);
				System.out.println("Converted the Campaign  setup to cluster setup!!!");
			}else{
				System.out.println("No changes were made Campaign  setup is cluster setup!!!");
			}
			return true;
		}catch(Exception e){
			System.err.println("Exception in clusterCampaignListener may be another process has done these changes."+ e.getMessage());
		}
		return false;
	}

	private boolean clusterPlatform(String home) {
		try{
			// The clustered state is read from AMConfigDB, not from the isclustered element. That
			// element is fetched only to make sure the path exists before importing into
			// Affinium|suite.
			boolean clustered = AMConfigDB.getInstance().isClustered();
			if(!clustered){
				IConfigurationManager configurationManager = ConfigurationManager.getInstance();
				ConfigurationElement element = configurationManager.getElementByPath(IS_CLUSTERED_FLAG);
				if(element==null)
					throw new Exception("No database entry for the path ["+IS_CLUSTERED_FLAG+"]!");
				configurationManager.importFromXmlFile("Affinium|suite", home+"/Platform/conf/PlatformCluster.xml", true);
				System.out.println("Converted the platform setup to cluster setup!!!");
			}else{
				System.out.println("No changes were made platform setup is cluster setup!!!");
			}
			return true;
		}catch(Exception e){
			System.err.println("Exception in clusterPlatform may be another process has done these changes."+ e.getMessage());
		}
		return false;
	}

}
