package com.galrotor.manager.tools.docker;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.URLProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.tools.AbstractCliTools;

/**
 * Command-line tool that writes a new navigation URL into the stored configuration for one of
 * three products.
 */
public class ChangeNavigationURL {

	/**
	 * @param <product> this <Manager> or <Campaign> <Campaign_Monitoring>
	 * @param <url> this should be the port that listener will be listening for request.
	 */

	public static void main(String[] args)
	{
		// Exactly two arguments are required; any other count prints usage and exits with status 1.
		if (args.length != 2) {
			System.out.println("USAGE :com.galrotor.manager.tools.docker.ChangeNavigationURL <product> <url> ");
			System.out.println("<product> this <Manager> or <Campaign> <Campaign_Monitoring>");
			System.out.println("<url> this should be the port that listener will be listening for request. ");
			System.exit(1);
		}
		String product = args[0];
		String url = args[1];
		// Log4J and the context are set up only after the arguments pass, because process depends
		// on the configuration manager. The status is 0 only when the URL was written.
		boolean done = false;
		if(product!=null && url!=null){
			try {
				AbstractCliTools.configureLog4J();
				AbstractCliTools.loadContext();
				done = new ChangeNavigationURL().process(product,url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else
			System.err.println("Supplied a wrong parameters");
		System.exit(done ? 0 : 1);
	}

	/**
	 * The product match ignores case; an unknown product name falls through every branch, changes
	 * nothing and fails with a message.
	 */
	private boolean process(String product, String url) {

		try {
			IConfigurationManager configurationManager = ConfigurationManager.getInstance();
			if(product.equalsIgnoreCase("Manager")){
				String managerNavigation_path = "Affinium|Manager|navigation|serverURL";
				ConfigurationElement element = configurationManager.getElementByPath(managerNavigation_path);
				// The Manager entry is written only when it is a URLProperty, while the two
				// Campaign entries need a StringProperty; a null or differently typed element
				// changes nothing and fails.
				if(element instanceof URLProperty){
					URLProperty  property = (URLProperty)element;
					property.setString_value(url);
					configurationManager.update(element);
					System.out.println("ChangeNavigationURL.process() Affinium|Manager|navigation|serverURL to  "+url);
					return true;
				}
			}else if(product.equalsIgnoreCase("Campaign")){
				String campaignNavigation_path = "Affinium|Campaign|navigation|serverURL";
				ConfigurationElement element = configurationManager.getElementByPath(campaignNavigation_path);
				if(element instanceof StringProperty){
					StringProperty  property = (StringProperty)element;
					property.setString_value(url);
					configurationManager.update(element);
					System.out.println("ChangeNavigationURL.process() Affinium|Campaign|navigation|serverURL to  "+url);
					return true;
				}
			}else if(product.equalsIgnoreCase("Campaign_Monitoring")){
				// This check only prints a warning; the URL is still written below even when it
				// lacks "OperationMonitor".
				if(!url.contains("OperationMonitor")){
					System.out.println("ChangeNavigationURL.process()  invallid OperationMonitor url");
				}

				String campaignMonitorNavigation_path = "Affinium|Campaign|monitoring|serverURL";
				ConfigurationElement element = configurationManager.getElementByPath(campaignMonitorNavigation_path);
				if(element instanceof StringProperty){
					StringProperty  property = (StringProperty)element;
					property.setString_value(url);
					configurationManager.update(element);
					System.out.println("ChangeNavigationURL.process() Affinium|Campaign|monitoring|serverURL to  "+url);
					return true;
				}

			}
			System.err.println("ChangeNavigationURL.process() nothing changed: unknown product "+product+" or no navigation URL of it in the configuration");
		} catch (ConfigurationElementException | AMSCheckedException e) {
			e.printStackTrace();
		}
		return false;

	}
}
