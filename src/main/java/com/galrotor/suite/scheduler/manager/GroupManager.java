/*
 * Reads scheduler group definitions for a product and object type from the configuration tree and
 * looks up one group's throttling threshold. Spring injects the ApplicationContext into a static
 * field, which getInstance then uses to fetch the "groupManager" bean, so getInstance works only
 * after setApplicationContext has run. getGroups escapes both keys, builds a pipe-separated path,
 * fetches that element hierarchy and turns its non-template group children into Group beans.
 * findThresholdForGroup scans that list for a matching group id.
 */
package com.galrotor.suite.scheduler.manager;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.suite.scheduler.beans.Group;
import com.galrotor.suite.scheduler.exceptions.SchedulerRunTimeException;
import com.galrotor.suite.scheduler.util.SchedulerUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class GroupManager implements InitializingBean, ApplicationContextAware {
	// Reference to the log writer (the log4j.properties file determines where messages are stored)
	private static Logger LOG = Logger.getLogger(GroupManager.class.getName());

	/**
	 * Static so the static getInstance can reach it; every instance shares it, and the last
	 * context set wins.
	 */
	private static ApplicationContext applicationContext;

	public GroupManager(){
		LOG.trace("Entering GroupManager()...");
	}
	
	/**
	 * @return object of this class
	 */
	public static GroupManager getInstance(){
		LOG.trace("Entering GroupManager.getManager()...");
		return (GroupManager) applicationContext.getBean("groupManager");
	}
	
	public List<Group> getGroups(String productId, String objectType) {
		// Stays null when the configuration returns no element for the path, so callers get null
		// rather than an empty list.
		List<Group> groups = null;
		if (StringUtils.isEmpty(productId)) {
			throw new IllegalArgumentException("ProductId cannot be Empty");
		}
		
		if (StringUtils.isEmpty(objectType)) {
			throw new IllegalArgumentException("ObjectType cannot be Empty");
		}
		
		// Escaping runs after the emptiness checks, so validation sees the raw arguments.
		productId = SchedulerUtil.escapeSql(productId);
		objectType = SchedulerUtil.escapeSql(objectType);
		
		ConfigurationElement configurationElement = null;
		try {
	    // For productId "P1" and objectType "T1" the path is
	    // "Affinium|suite|scheduler|taskRegistrations|P1|T1".
	    String path = "Affinium|suite|scheduler|taskRegistrations|" + productId + "|" + objectType;    
	    
	    ConfigurationManager cm = (ConfigurationManager) ConfigurationManager.getInstance();
	    configurationElement = cm.getElementHierarchyByPath(path);
	    
    } catch (Exception e) {
	    LOG.warn("Error getting groups from Configuration using productid of " + productId);
	    // Any lookup failure, including one from ConfigurationManager.getInstance, is logged and
	    // rethrown unchecked with the cause attached.
	    throw new SchedulerRunTimeException("Error getting groups from Configuration using productid of " + productId,e);
    }
		
		if(configurationElement != null) 
			groups = getGroupsFromConfigurationElement(configurationElement);
		
		return groups;
  }

	private List<Group> getGroupsFromConfigurationElement(ConfigurationElement configurationElement) {
		List<Group> groups = new ArrayList<Group>();
		// The registration element must contain a "schedulerGroups" child; each of its children is
		// one candidate group.
		ConfigurationElement schedulerGroups = configurationElement.getElementByPath("schedulerGroups");
		List<ConfigurationElement> groupElements = schedulerGroups.getChildElements();
		for (ConfigurationElement group: groupElements) {
			// Template entries are skipped, so they never appear as groups.
			if(group.isTemplate()) {
				continue;
			}
			// Each real group needs an integer "throttlingThreshold" property; its numeric value
			// becomes the Group's threshold.
			IntegerProperty throttlingThreshold = (IntegerProperty) group.getElementByPath("throttlingThreshold");
			Group groupObject = new Group();
			// The element name becomes the group id that findThresholdForGroup compares against.
			groupObject.setGroupid(group.getName());
			groupObject.setGroupDisplayName(group.getLocalizedDisplayName());
			groupObject.setThrottlingThreshold(throttlingThreshold.getNumeric_value().intValue());
			groups.add(groupObject);
		}
		return groups;
	}

	public void afterPropertiesSet() throws Exception {
	}
	
	public void setApplicationContext(ApplicationContext applicationContext)
		throws BeansException 
	{
	 GroupManager.applicationContext = applicationContext;
	}
	 public int findThresholdForGroup(String productId, String objectType, String groupId) {
		if(StringUtils.isEmpty(productId) || StringUtils.isEmpty(objectType) || StringUtils.isEmpty(groupId)) {
			 throw new IllegalArgumentException("Arguments cannot be null or empty");
		 }
		 // 0 is returned both when no groups are configured and when no group id matches.
		 int threshold = 0;
		 List<Group> groups = getGroups(productId, objectType);
		 // No groups are configured when the registration element is missing
		 if (groups == null) {
			 return threshold;
		 }
		 for (Group group:groups) {
			 // Case-sensitive exact match; the first matching group's threshold is returned.
			 if(group.getGroupid().equals(groupId)) {
				 return group.getThrottlingThreshold();
			 }
		 }
		 return threshold;
	 }
}
