/*
 * Caches configuration lookups for a fixed list of paths in front of the inherited
 * ConfigurationManager lookups. Each overridden getter checks the requested path or product name
 * against the static cachePath list. Listed keys are served from a synchronized map that is filled
 * from the superclass on the first miss. Unlisted keys go straight to the superclass. A lookup
 * that finds no element is remembered with a "NULL" marker string, so repeated misses skip the
 * backend. A timer started by the constructor empties this map, together with the user, DB access
 * and permission caches, at once and then hourly.
 */
package com.galrotor.manager.configuration;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.dao.hibernate.PermissionDaoImpl;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.auth.server.CacheReqGetDBAccess;
import com.galrotor.manager.web.auth.server.CacheReqGetUserObject;
import com.galrotor.manager.web.auth.server.CacheReqGetUserObjectById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class LocalCacheConfigurationManager extends ConfigurationManager{

	/**
	 * Lookups match this list exactly and case-sensitively, so caching a parent path such as
	 * "Affinium|Campaign|navigation" does not cover its children; each child needs its own entry.
	 */
	private static List<String> cachePath = new ArrayList<String>();

	static {

		cachePath.add("Affinium|Campaign|about|releaseNumber");
		cachePath.add("Affinium|Campaign|acoInstalled");
		cachePath.add("Affinium|Campaign|campaignClustering");
		cachePath.add("Affinium|Campaign|collaborateInstalled");
		cachePath.add("Affinium|Campaign|currencyLocale");
		cachePath.add("Affinium|Campaign|defaultLocale");
		cachePath.add("Affinium|Campaign|monitoring");
		cachePath.add("Affinium|Campaign|navigation");
		cachePath.add("Affinium|Campaign|navigation|serverURL");
		// Partition paths come from the partition roles read once when the class loads, so
		// partitions added later are never cached until a restart.
		List<Role> roleList = null;
		try {
			// If this throws, roleList stays null and no partition paths are added, so partition
			// lookups fall through to the uncached superclass calls.
			roleList = RoleManager.getInstance().getAllRolesForType(Role.ROLETYPE_PARTITION);
		} catch (DbAccessException e) {
			// The logger is assigned in the later static block, and static initializers run top to
			// bottom, so it is still null here and cannot be used.
			e.printStackTrace();
		}
		if (roleList != null) {
			Iterator iterator = roleList.iterator();
			while (iterator.hasNext()) {
				Role role = (Role) iterator.next();
				String partitionName = role.getName();
				// Roles without a name are skipped rather than producing "partitions|null|..."
				// paths.
				if (partitionName != null) {
					// Each partition adds thirteen paths; a partition named "p1" gives, for
					// example, "Affinium|Campaign|partitions|p1|audienceLevels".
					cachePath.add("Affinium|Campaign|partitions|" + partitionName	+ "|audienceLevels");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName	+ "|Deliver");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName	+ "|Interact|flowchart");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName+ "|server|flowchartConfig|disallowAdditionalValForOfferParam");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName	+ "|server|flowchartConfig|overrideLogToHistory");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName	+ "|server|internal|deliverInstalled");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName	+ "|server|internal|interactInstalled");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName	+ "|server|internal|Legacy_campaigns");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName+ "|server|internal|MO_UC_integration");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName+ "|server|internal|UMO_UC_offer_integration");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName+ "|server|logging|AllowCustomLogPath");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName	+ "|server|spss|SPSS_Integration_Type");
					cachePath.add("Affinium|Campaign|partitions|" + partitionName + "|server|systemCodes");
				}
			}
		}
		cachePath.add("Affinium|Campaign|server");
		cachePath.add("Affinium|Campaign|supportedLocales");
		cachePath.add("Affinium|Campaign|unicaUdiSvr");
		cachePath.add("Affinium|Coremetrics|enableCoremetrics");
		cachePath.add("Affinium|Insight|navigation");
		cachePath.add("Affinium|Insight|navigation|displayName");
		cachePath.add("Affinium|Manager|about|releaseNumber");
		cachePath.add("Affinium|Manager|miscellaneous|charsetEncoding");
		cachePath.add("Affinium|Manager|miscellaneous|defaultLocale");
		cachePath.add("Affinium|Manager|miscellaneous|tokenLifetime");
		cachePath.add("Affinium|Manager|password|passwordValidityInDays");
		cachePath.add("Affinium|NetInsight|navigation");
		cachePath.add("Affinium|suite|companyName");
		cachePath.add("Affinium|suite|disablePageTagging");
		cachePath.add("Affinium|suite|domainName");
		cachePath.add("Affinium|suite|isclustered");
		cachePath.add("Affinium|suite|notifications|expiry");
		cachePath.add("Affinium|suite|scheduler|enableScheduler");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations");
		cachePath.add("Affinium|suite|security|currentLoginMode");
		cachePath.add("Affinium|suite|security|federatedAuthentication|federatedLogin");
		cachePath.add("Affinium|suite|security|ldapSynchronization|ldapProperties|ldapSyncEnabled");
		cachePath.add("Affinium|suite|securityAudit|auditEventSeverity|userSevSessionEvents|loginLogoutEventSeverity");
		cachePath.add("Affinium|suite|securityAudit|auditEventSeverity|userSevSessionEvents|sessionTimeoutEventSeverity");
		cachePath.add("Affinium|suite|securityAudit|isGlobalAuditEnabled");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|flowchart");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|mailing");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|optimize");
		// These repeat the three scheduler entries without the "Affinium|" prefix, so requests
		// that use the shorter form also match.
		cachePath.add("suite|scheduler|taskRegistrations|Campaign|flowchart");
		cachePath.add("suite|scheduler|taskRegistrations|Campaign|mailing");
		cachePath.add("suite|scheduler|taskRegistrations|Campaign|optimize");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|flowchart|executorClassName");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|mailing|executorClassName");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|optimize|executorClassName");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|flowchart|statusPollingInterval");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|mailing|statusPollingInterval");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|optimize|statusPollingInterval");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|flowchart|schedulerGroups");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|mailing|schedulerGroups");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|optimize|schedulerGroups");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|flowchart|throttlingThreshold");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|mailing|throttlingThreshold");
		cachePath.add("Affinium|suite|scheduler|taskRegistrations|Campaign|optimize|throttlingThreshold");
		// Application names are listed so that getProductBaseURL, which checks the product name
		// against this same list, caches those products' base URLs.
		cachePath.add(ApplicationEnum.Manager.getAppName());
		cachePath.add(ApplicationEnum.Campaign.getAppName());
		cachePath.add(ApplicationEnum.SPSS.getAppName());
		cachePath.add(ApplicationEnum.Coremetrics.getAppName());
		cachePath.add(ApplicationEnum.Plan.getAppName());
		cachePath.add(ApplicationEnum.Collaborate.getAppName());
		cachePath.add(ApplicationEnum.Report.getAppName());
	
	}
	
	/**
	 * Keys are "path--levels" for levelled lookups, "path--" for level-less hierarchy lookups, the
	 * bare path for single elements, and the product name for base URLs. Each instance has its own
	 * map.
	 */
	Map<String,Object> cacheMap = Collections.synchronizedMap(new HashMap<String,Object>());
	private static Logger logger;
	TimerTask task = null;
	/**
	 * Set by initRefreshCache; the timer runs the task on its own thread.
	 */
	Timer timer = null;
	
	static {
        logger = Logger.getLogger(LocalCacheConfigurationManager.class);
    }

	/**
	 * Every instance built here starts its own refresh timer.
	 */
	private LocalCacheConfigurationManager(){
		initRefreshCache();
	}
	
	@Override
	public ConfigurationElement getElementHierarchyByPath(String path,int nLevels) throws AMSCheckedException{
		// Only listed paths use the cache; all others are delegated unchanged.
		if (isCachingAllowed(path)){
			return getCacheElementHierarchyByPath(path,nLevels);
		}else{
			return super.getElementHierarchyByPath(path,nLevels);
		}
	}
	
	private ConfigurationElement getCacheElementHierarchyByPath(String path,int nLevels) throws AMSCheckedException{
		// For path "Affinium|suite|isclustered" with nLevels 2, the key is
		// "Affinium|suite|isclustered--2", so each depth is cached separately.
		Object element = cacheMap.get(path+"--"+nLevels);
		// "NULL" marks a path already looked up without a value
		if (element instanceof String && ((String)element).equalsIgnoreCase("NULL")){
			return null;
		}
		if (element == null) {
			if (logger.isTraceEnabled()){
				logger.trace("getCacheElementHierarchyByPath Configuration Path ("+path+"--"+nLevels+") is eligible for local cash");
			}
			// If the superclass throws, the exception propagates, nothing is stored, and the next
			// call tries again.
			ConfigurationElement elementByPath = super.getElementHierarchyByPath(path,nLevels);
			if(path != null && elementByPath != null){
				cacheMap.put(path+"--"+nLevels, elementByPath);
			}else{
				logger.error("getCacheElementHierarchyByPath Configuration Path ("+path+"--"+nLevels+") value is null");
				// The marker makes later calls return null without asking the superclass until the
				// timer clears the map.
				cacheMap.put(path+"--"+nLevels, "NULL");
			}
			return elementByPath;
		}else{
			return (ConfigurationElement)element;
		}
	}
	
	@Override
	public ConfigurationElement getElementHierarchyByPath(String path) throws AMSCheckedException{
		if (isCachingAllowed(path)){
			return getCacheElementHierarchyByPath(path);
		}else{
			return super.getElementHierarchyByPath(path);
		}
	}
	
	/**
	 * Works the same as the levelled variant, but keys on "path--" so its entries cannot collide
	 * with levelled ones.
	 */
	private ConfigurationElement getCacheElementHierarchyByPath(String path) throws AMSCheckedException{
		Object element = cacheMap.get(path+"--");
		// Same negative-cache marker as the levelled lookup, but keyed by the path with a bare "--".
		if (element instanceof String && ((String)element).equalsIgnoreCase("NULL")){
			return null;
		}
		if (element == null) {
			if (logger.isTraceEnabled()){
				logger.trace("Configuration Path ("+path+") is eligible for local cash");
			}
			ConfigurationElement elementByPath = super.getElementHierarchyByPath(path);
			if(path != null && elementByPath != null){
				cacheMap.put(path+"--", elementByPath);
			}else{
				logger.error("Configuration Path ("+path+") value is null");
				cacheMap.put(path+"--", "NULL");
			}
			return elementByPath;
		}else{
			return (ConfigurationElement)element;
		}
	}
	
	@Override
	public ConfigurationElement getElementByPath(String path) throws AMSCheckedException {
		// Single-element lookups are keyed by the bare path, apart from the "--" keys used by the
		// hierarchy lookups.
		if (isCachingAllowed(path)){
			return getCachedElementObject(path);
		}else{
			return super.getElementByPath(path);
		}
	}
	
	@Override
	public String getProductBaseURL(String product) {
		// The product name is checked against the same list as configuration paths, so only the
		// application names added at the end of the static block qualify.
		if (isCachingAllowed(product)){
			Object object = cacheMap.get(product);
			if (object == null) {
				String productBaseURL = super.getProductBaseURL(product);
				if (logger.isTraceEnabled()){
					logger.trace("Product Base url ("+productBaseURL+") for product ("+product+") is eligible for local cash");
				}
				// A null URL is stored as null, which reads back as a miss, so that product is
				// fetched again on every call.
				cacheMap.put(product, productBaseURL);
				return productBaseURL;
			}else{
				return (String)object;
			}
		}else{
			return super.getProductBaseURL(product);
		}
	}
	
	private ConfigurationElement getCachedElementObject(String path) throws AMSCheckedException{
		Object element = cacheMap.get(path);
		if (element instanceof String && ((String)element).equalsIgnoreCase("NULL")){
			return null;
		}
		if (element == null) {
			if (logger.isTraceEnabled()){
				logger.trace("Configuration Path ("+path+") is eligible for local cash");
			}
			// Exceptions from the superclass propagate and leave the map unchanged.
			ConfigurationElement elementByPath = super.getElementByPath(path);
			if(path != null && elementByPath != null){
				cacheMap.put(path, elementByPath);
			}else{
				// Unlike the hierarchy lookups, a missing single element is logged only at trace
				// level.
				logger.trace("Configuration Path ("+path+") value is null");
				cacheMap.put(path, "NULL");
			}
			return elementByPath;
		}else{
			return (ConfigurationElement)element;
		}
	}
	
	private boolean isCachingAllowed(String path) {
		// This is a linear scan over the list on every call, with exact string equality.
		return cachePath.contains(path);
	}

	@Override
	public String toString() {
		// This shows the list of cacheable keys, not the cached values.
		return cachePath.toString();
	}
	
	/**
	 * Builds the hourly cleanup task and schedules it on a new java.util.Timer.
	 */
	private void initRefreshCache(){
		timer = new Timer();
		task = new TimerTask(){
			@Override
			public void run() {
				if (logger.isTraceEnabled())
					logger.trace("Clearing cache start");
				clearCache();
				if (logger.isTraceEnabled())
					logger.trace("Clearing cache finished");
			}

			/**
			 * Clears the user, DB access, permission and configuration caches.
			 */
			private void clearCache() {
				// These static caches are emptied first, before the Spring bean is fetched.
				CacheReqGetDBAccess.clearCache();
				CacheReqGetUserObjectById.clearCache();
				CacheReqGetUserObject.clearCache();
				ApplicationContext applicationContext = getApplicationContext();
				// If this lookup or cast fails, the exception ends the timer thread, so later
				// hourly runs stop and the configuration map is not cleared.
				PermissionDaoImpl bean = (PermissionDaoImpl)applicationContext.getBean("PermissionDao");
				bean.clearCache();
				// cacheMap is a synchronized map, so the clear is ordered with the reads and puts
				// elsewhere.
				cacheMap.clear();
			}
		};
		// The delay of 0 makes the first clear run at once, and the period of 1000 * 60 * 60 =
		// 3,600,000 ms repeats it every hour, so cached values are at most about an hour old.
		timer.schedule(task,0, 1000 * 60 * 60);
	}

}
