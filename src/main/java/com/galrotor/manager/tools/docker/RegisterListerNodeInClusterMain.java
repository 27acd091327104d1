/*
 * Registers a Campaign listener node named Listener_<host>_<port> under
 * Affinium|Campaign|unicaACListener. main checks the three arguments, configures Log4J and loads
 * the context. process then looks up that node's path and, if it already exists, returns true
 * without changes. Otherwise addNewListenerNode reads a node from the template
 * home/Platform/conf/ListenerNodeTemplate.xml, renames it, and fills in host, port, master
 * priority and load-balance weight. It then inserts the node under the parent category.
 * getCurrentNodeCount counts the existing non-template listener categories so that the new node
 * gets the next priority.
 */
package com.galrotor.manager.tools.docker;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.DropdownProperty;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.jdom.XMLLink;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSRuntimeException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.tools.AbstractCliTools;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

public class RegisterListerNodeInClusterMain {

	/**
	 * @param <hostName> this should be the listener host name where the listener will be started
	 * @param <port> this should be the port that listener will be listening for request.
	 * @param <home_dir> this should be the home directory where the application is installed
	 */

	public static void main(String[] args)
	{
		// Exactly three arguments are required: host, port, home directory; else usage and status 1.
		if (args.length != 3) {
			System.out.println("USAGE :com.galrotor.manager.tools.docker.RegisterListerNodeInClusterMain <host> <port> ");
			System.out.println("<hostName> this should be the listener host name where\tthe listener will be started");
			System.out.println("<port> this should be the port that listener will be listening for request. ");
			System.out.println("<home_dir> this should be the home directory where the application is installed");
			System.exit(1);
		}
		String hostName = args[0];
		String port = args[1];
		String home = args[2];
		// The status is 0 only when the node is registered (now or before).
		boolean done = false;
		if(hostName!=null && port!=null){
			try {
				AbstractCliTools.configureLog4J();
				AbstractCliTools.loadContext();
				done = new RegisterListerNodeInClusterMain().process(hostName,port,home);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else
			System.err.println("Supplied a wrong parameters");
		System.exit(done ? 0 : 1);
	}

	/**
	 * An existing node is found only by its exact name, so the same host with a different port
	 * gets a separate node.
	 */
	private boolean process(String hostName, String port, String home) {
		IConfigurationManager configurationManager = ConfigurationManager.getInstance();
		 ConfigurationElement elementOuter;
		try {
			// The path is built from the raw arguments. For example, host lsn1 and port 4664 give
			// Affinium|Campaign|unicaACListener|Listener_lsn1_4664, the same name
			// addNewListenerNode gives the new node.
			elementOuter = configurationManager.getElementByPath("Affinium|Campaign|unicaACListener|Listener_"+hostName+"_"+port);
			boolean notFound=false;
			if(elementOuter==null)
				notFound = true;
			if(notFound)
				return addNewListenerNode(hostName, port,home);
			// An existing node is reported on stderr but counts as success, so running again for
			// the same host and port changes nothing and exits 0.
			System.err.println("Listener configuration present for host and port .Listener_"+hostName+"_"+port);
			return true;
		} catch (ConfigurationElementException e) {
			System.err.println("ConfigurationElementException in process while getting Affinium|Campaign|unicaACListener|Listener_"+hostName+"_"+port+e.getMessage());
		} catch (AMSCheckedException e) {
			System.err.println("AMSCheckedException in process while getting Affinium|Campaign|unicaACListener|Listener_"+hostName+"_"+port+e.getMessage());
		}
		return false;
	}

	private boolean addNewListenerNode(String hostName, String port, String home) {
		try{
			IConfigurationManager configurationManager = ConfigurationManager.getInstance();
			ConfigurationElement parent = configurationManager.getElementByPath("Affinium|Campaign|unicaACListener");
			// Without the parent category there is nowhere to insert the node, so the method fails
			// before the template is read.
			if(parent==null){
				System.err.println("No database entry for the path [Affinium|Campaign|unicaACListener]!");
				return false;
			}
			// The count is taken before the new node is inserted, so it excludes the node being
			// added and the new priority becomes count+1.
			int count = getCurrentNodeCount();
			System.out.println("RegisterListerNodeInClusterMain.addNewListenerNode() current count :-"+count);
			BufferedInputStream stream = new BufferedInputStream(new FileInputStream(home+"/Platform/conf/ListenerNodeTemplate.xml"));
			// The static XML link class is set on ConfigurationElement before getXMLLink is
			// called, so fromXML parses the template stream with XMLLink.
			ConfigurationElement.setXMLLink(XMLLink.class);
			ConfigurationElement ce = ConfigurationElement.getXMLLink().fromXML(stream);
			// Internal and display names are both set to the name that process looks up, which
			// makes a later run detect this node.
			ce.setInternal_name("Listener_"+hostName+"_"+port);
			ce.setDisplay_name("Listener_"+hostName+"_"+port);
			List<ConfigurationElement> childElements = ce.getChildElements();
			// Children are matched by name ignoring case. Each value is set only when the child
			// has the expected property type, and otherwise it keeps the template's value.
			if(childElements!=null && childElements.size()>0){
				Iterator<ConfigurationElement> iterator = childElements.iterator();
				while (iterator.hasNext()) {
					ConfigurationElement configurationElement = iterator.next();
					String name = configurationElement.getName();
					if(name.equalsIgnoreCase("serverHost")){
						if( configurationElement instanceof StringProperty){
							StringProperty newProperty = (StringProperty) configurationElement;
							newProperty.setString_value(hostName);
						}
					}
					if(name.equalsIgnoreCase("serverPort")){
						if( configurationElement instanceof IntegerProperty){
							IntegerProperty newProperty = (IntegerProperty) configurationElement;
							// The port string is parsed as a Double; a non-numeric port throws
							// NumberFormatException, which main prints before exiting with status 1.
							newProperty.setNumeric_value(new Double(port));
						}
					}
					// Every option is deselected and the one whose display value equals count+1 is
					// selected. For example, two existing nodes give "3". If no option has that
					// display value, none is left selected.
					if(name.equalsIgnoreCase("masterListenerPriority")){
						if(configurationElement instanceof DropdownProperty)
						{
							DropdownProperty dropdownProperty = (DropdownProperty)configurationElement;
							List<ConfigurationValue> childValues = dropdownProperty.getChildValues();
							Iterator<ConfigurationValue> iterator2 = childValues.iterator();
							while (iterator2.hasNext()) {
								ConfigurationValue configurationValue = iterator2.next();
								boolean selected = configurationValue.isSelected();
								if(selected)
									configurationValue.setSelected(false);
								if(configurationValue.getLocalizedDisplayValue().equals(""+(count+1)))
									configurationValue.setSelected(true);
							}
							dropdownProperty.setChildValues(childValues);
						}
						}
					// The weight option is set to "4" regardless of how many nodes exist, using
					// the same deselect-then-match pass as the priority.
					if(name.equalsIgnoreCase("loadBalanceWeight")){
						if(configurationElement instanceof DropdownProperty)
						{
							DropdownProperty dropdownProperty = (DropdownProperty)configurationElement;
							List<ConfigurationValue> childValues = dropdownProperty.getChildValues();
							Iterator<ConfigurationValue> iterator2 = childValues.iterator();
							while (iterator2.hasNext()) {
								ConfigurationValue configurationValue = iterator2.next();
								boolean selected = configurationValue.isSelected();
								if(selected)
									configurationValue.setSelected(false);
								if(configurationValue.getLocalizedDisplayValue().equals("4"))
									configurationValue.setSelected(true);
							}
							dropdownProperty.setChildValues(childValues);
						}
						}
					}
				}
			configurationManager.insertElement(parent.getId(), Integer.MAX_VALUE, ce);
			System.err.println("successfully configuration added for host and port .Listener_"+hostName+"_"+port);
			return true;
			}catch(FileNotFoundException e){
			System.out.println("FileNotFoundException "+home+"/Platform/conf/ListenerNodeTemplate.xml "+e.getMessage());
		}
		catch (AMSRuntimeException e) {
			System.err.println("AMSRuntimeException error while converting "+home+"/Platform/conf/ListenerNodeTemplate.xml "+e.getMessage());;
		} catch (AMSCheckedException e) {
			System.err.println("AMSCheckedException error while converting "+home+"/Platform/conf/ListenerNodeTemplate.xml "+e.getMessage());
		} catch (ConfigurationElementException e) {
			System.err.println("ConfigurationElementException error while converting "+home+"/Platform/conf/ListenerNodeTemplate.xml "+e.getMessage());
		}
		return false;
		}

	/**
	 * Loads the listener category two levels deep so its child categories are present, and counts
	 * each child Category that is not a template. Property children and template categories are
	 * skipped. On a configuration exception the error is printed and the count reached so far is
	 * returned, which is 0 if the lookup itself failed.
	 */
	private int getCurrentNodeCount() {
		int count = 0;
		IConfigurationManager configurationManager = ConfigurationManager.getInstance();
		 ConfigurationElement parent = null;
		try {
			parent = configurationManager.getElementHierarchyByPath("Affinium|Campaign|unicaACListener",2);
			List<ConfigurationElement> childElements = parent.getChildElements();
			if(childElements==null){
				count=0;
			}
			else{
				 Iterator<ConfigurationElement> iterator = childElements.iterator();
				 while (iterator.hasNext()) {
					ConfigurationElement configurationElement = iterator.next();
					if(configurationElement instanceof Category){
						Category cat = (Category)configurationElement;
						if(!cat.isTemplate())
							count++;
					}
				}
			}
			System.out.println("RegisterListerNodeInClusterMain.getCurrentNodeCount() is :-"+count);
		} catch (ConfigurationElementException | AMSCheckedException e) {
			e.printStackTrace();
		}
		return count;
	}


}
