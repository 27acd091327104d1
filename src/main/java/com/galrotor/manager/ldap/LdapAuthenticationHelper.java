/*
 * Builds a Spring Security LDAP authentication provider from the stored configuration, then either
 * checks a user name and password with it or places it at the head of a ProviderManager's provider
 * list. getLdapAuthenticationProvider reads the authentication context source and returns null
 * when that source holds the empty-URL marker. Otherwise it wires a bind authenticator, a subtree
 * user search using the configured filter, an authorities populator over UserManager, and a user
 * context mapper. Both authenticate methods build a fresh provider on every call. The one-argument
 * add method and both removal methods work on the manager given to setAuthenticationManager, so
 * that setter must run before them. Static helpers build ldap: or ldaps: URLs and check them.
 */
package com.galrotor.manager.ldap;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.ldap.UnicaLdapBindAuthenticator;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.ldap.LdapUtils;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.authentication.UserDetailsServiceLdapAuthoritiesPopulator;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;
import org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

public class LdapAuthenticationHelper {
	
	private static final Logger logger = Logger.getLogger(LdapAuthenticationHelper.class);
	
	/**
	 * Holds null until setAuthenticationManager is called, and the one-argument add,
	 * removeLdapAuthenticationProvider and setSiteMinder dereference it directly.
	 */
	private ProviderManager authenticationManager;
	
	/**
	 * Created eagerly when the class loads. The constructor is public, so other instances can
	 * still exist.
	 */
	private static LdapAuthenticationHelper instance = new LdapAuthenticationHelper();
	
	/**
	 * Static, so one value is shared by every instance, and each constructor call or setAmConfigDb
	 * call replaces it for all of them.
	 */
	private static AMConfig amConfigDb;
	
	public LdapAuthenticationHelper() {
		  // Every construction resets the shared config to the AMConfigDB singleton, which
		  // overwrites any value set earlier through setAmConfigDb.
		  amConfigDb = AMConfigDB.getInstance();
	}
	
	public static LdapAuthenticationHelper getInstance() {
		if(logger.isTraceEnabled()) logger.trace("Entering LdapAuthenticationHelper.getInstance()...");
		return instance;
	}
	
	public void setAuthenticationManager(ProviderManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	} 
	
	public void setAmConfigDb(AMConfig configDb) {
		amConfigDb = configDb;
	}
	
	public LdapAuthenticationProvider getLdapAuthenticationProvider() throws Exception {
		if(logger.isTraceEnabled()) logger.info("Entering getLdapAuthenticationProvider()");
		LdapAuthenticationProvider ldapAuthenticationProvider = null;
		
		if(logger.isDebugEnabled()) {
    		logger.debug("LdapAuthenticationHelper.getLdapAuthenticationProvider() amConfigDB.getLdapServer: " + amConfigDb.getLdapServer());
	    }
		
		try {
			
			// Authentication context source
			SuiteLdapContextSource contextSource = SuiteLdapContextSourceFactory.getInstance(SuiteLdapContext.LDAP_AUTHENTICATION_CONTEXT_SOURCE);
			// When the context source's URL equals the marker, ignoring case, no LDAP
			// authentication is configured, and the method falls through to return null.
			boolean emptyLdapUrl = SuiteLdapContext.EMPTY_LDAP_URL.equalsIgnoreCase(contextSource.getProviderUrl());
			if(!emptyLdapUrl) {
				// Initialises the context source before the authenticator and the user search use
				// it. Any exception thrown here goes to the catch below and is rethrown.
				contextSource.afterPropertiesSet();
				
				// Authenticator
				UnicaLdapBindAuthenticator bindAuthenticator = new UnicaLdapBindAuthenticator(contextSource);
			
				// User lookup
				String searchBase = "";
				// If the configured filter is null, the trim on the next line throws, and that
				// exception is logged and rethrown by the catch.
				String searchFilter = amConfigDb.getLdapSearchFilter();
				searchFilter = searchFilter.trim(); // remove \r\n in config
				// Removes every whitespace character, including any inside attribute values, so "
				// (uid={0})\r\n" becomes "(uid={0})".
				searchFilter = searchFilter.replaceAll("\\s+",""); // in case having space
				// With an empty search base, the search starts at the base of the context source.
				FilterBasedLdapUserSearch filterBasedLdapUserSearch = 
						new FilterBasedLdapUserSearch(searchBase, searchFilter, contextSource);
				// Searches the whole subtree below the base, so users in nested entries are found
				// as well.
				filterBasedLdapUserSearch.setSearchSubtree(true);
				bindAuthenticator.setUserSearch(filterBasedLdapUserSearch);
			
				// Authorities populator
				LdapAuthoritiesPopulator authoritiesPopulator = 
					new UserDetailsServiceLdapAuthoritiesPopulator(UserManager.getInstance());
			
				// Ldap authentication provider
				ldapAuthenticationProvider = new UnicaLdapAuthenticationProvider(bindAuthenticator, authoritiesPopulator);
						
				// User context mapper
				UserDetailsContextMapper userDetailsContextMapper = new LdapAffiniumUserContextMapper();
				// The mapper turns the LDAP entry that the bind returns into the user details
				// object the provider hands back.
				ldapAuthenticationProvider.setUserDetailsContextMapper(userDetailsContextMapper);
				
			} else {
				// In this branch ldapAuthenticationProvider stays null, and that null is what
				// callers receive.
				logger.warn("LdapAuthenticationHelper: Cannot setup a LdapAuthentication, since there is no LDAP authentication configuration available");
			}
			
		} catch(Exception e) {
			logger.error("LdapAuthenticationHelper: Cannot get LDAP authentication provider, cause: " + e.getMessage());
			// Rethrows the original exception so callers can tell a broken configuration apart
			// from a missing one, which returns null instead.
			throw e;
		}

		if(logger.isDebugEnabled()) {
    		logger.debug("LdapAuthenticationHelper: ldapAuthenticationProvider: " + ldapAuthenticationProvider);
	    }
		
		return ldapAuthenticationProvider;
	}
	
	
	/**
	 * Authenticate user and password against LDAP.
	 * @param username
	 * @param password
	 * @return true if LDAP authentication succeeded.
	 */
	public boolean authenticate(String username, String password) {
		UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(username, password);
		
		Authentication authentication = null;
		try {
			// Builds a new provider on every call. When nothing is configured the provider is
			// null, and the resulting exception is caught below, so the result is false, just as
			// it is for rejected credentials.
			authentication = 
				getLdapAuthenticationProvider().authenticate(authenticationToken);
			logger.debug("LDAP authentication.isAuthenticated(): " + authentication.isAuthenticated());
		} catch (Exception e) {
			logger.error("LDAP authentication failed: " + e.getMessage());
			return false;
		} 
		
		if(authentication.isAuthenticated()) return true;
		return false;
	}
	
	/**
	 * Authenticate user and password against LDAP.
	 * @param username
	 * @param password
	 * @return true if LDAP authentication succeeded.
	 */
	public boolean tryAuthenticate(String username, String password) {
		// Uses the same steps as authenticate, but a failure returns false without being logged.
		UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(username, password);
		
		Authentication authentication = null;
		try 
		{
			authentication = getLdapAuthenticationProvider().authenticate(authenticationToken);
			logger.debug("authentication.isAuthenticated(): " + authentication.isAuthenticated());
		} 
		catch (Exception e) 
		{
			return false;
		} 
	
	
		AffiniumUser user = BaseSecurityManager.getInstance().createAffiniumUser("Group1User1");
		String app = SuiteSecurityManager.MANAGER_APP_NAME;
		
		boolean authorized = BaseSecurityManager.getInstance().hasPermissionForApp(user, app);
		logger.debug("authorized: " + authorized);
		
		if(authentication.isAuthenticated()) return true;
		return false;
	}
	
	/**
	 * Add LDAP authentication provider to Spring authentication manager, as a fisrt priority provider list.
	 * @throws Exception
	 */
	public void addLdapAuthenticationProvider(ProviderManager authenticationManager) throws Exception {
		if(logger.isTraceEnabled()) logger.trace("Entering addLdapAuthenticationProvider(" + authenticationManager + ")...");
		// May throw when the configuration cannot be read, and returns null when no LDAP URL is
		// configured.
		LdapAuthenticationProvider ldapAuthenticationProvider = getLdapAuthenticationProvider();
		logger.debug("ldapAuthenticationProvider: " + ldapAuthenticationProvider);

		if(ldapAuthenticationProvider != null) {
			// Uses the manager passed as the argument, not the field.
			List providers = authenticationManager.getProviders();
			if(logger.isDebugEnabled()) logger.debug("providers before: " + authenticationManager.getProviders());
			// Inserts at index 0 so ProviderManager, which tries providers in list order, consults
			// LDAP first. Nothing checks whether an LDAP provider is already present, so two calls
			// leave two entries.
			providers.add(0, ldapAuthenticationProvider);
			if(logger.isDebugEnabled()) logger.debug("providers after: " + authenticationManager.getProviders());
		}
		else {
			logger.warn("LDAP authentication provider not added because not configured");
		}	
	}
	
	
	/**
	 * Add LDAP authentication provider to Spring authentication manager, as a fisrt priority provider list.
	 */
	public void addLdapAuthenticationProvider(LdapAuthenticationProvider ldapAuthenticationProvider) {
		// Throws NullPointerException if setAuthenticationManager was never called. The argument
		// is inserted as given, even when it is null.
		List providers = authenticationManager.getProviders();
		logger.debug("providers before: " + authenticationManager.getProviders());
		providers.add(0, ldapAuthenticationProvider);
		logger.debug("providers after: " + authenticationManager.getProviders());
	}
	
	/**
	 * Remove LDAP authentication provider.
	 */
	public void removeLdapAuthenticationProvider() {
		List<AuthenticationProvider> providers = authenticationManager.getProviders();
		logger.debug("providers before: " + providers);
		// Removes through the iterator so entries can be dropped during the traversal without a
		// ConcurrentModificationException. Every LdapAuthenticationProvider and every subclass of
		// it is removed.
		Iterator<AuthenticationProvider> it = providers.iterator();
		while(it.hasNext()) {
			AuthenticationProvider authenticationProvider = it.next();
			if(authenticationProvider instanceof LdapAuthenticationProvider) {
				it.remove();
			}
		}
		logger.debug("providers after: " + authenticationManager.getProviders());
	}
	
	/**
	 * Set Site minder by removing the LDAP authentication providers.
	 */
	public void setSiteMinder() {
		List<AuthenticationProvider> providers = authenticationManager.getProviders();
		logger.debug("providers before: " + providers);
		// Removes LDAP providers exactly as removeLdapAuthenticationProvider does, leaving the
		// other providers in their original order.
		Iterator<AuthenticationProvider> it = providers.iterator();
		while(it.hasNext()) {
			AuthenticationProvider authenticationProvider = it.next();
			if(authenticationProvider instanceof LdapAuthenticationProvider) {
				it.remove();
			}
		}
		logger.debug("providers after: " + authenticationManager.getProviders());
	}
	

	
	public static boolean isLdapConfigurationValid(String providerUrl) {
		if(logger.isTraceEnabled()) logger.trace("Entering isLdapConfigurationValid(" + providerUrl + ")...");
		boolean ldapConfigurationValid = true;
		
		// A null URL throws here, because this check sits outside the try block below.
		if(providerUrl.startsWith("ldap:") || providerUrl.startsWith("ldaps:")) {
			ldapConfigurationValid = true; 
		}
		else {
			ldapConfigurationValid = false; 
		}
		
		try {
			LdapUtils.parseRootDnFromUrl(providerUrl); 
		} catch(Exception e) {
			ldapConfigurationValid = false;
		}
		
		if(logger.isDebugEnabled()) logger.debug("ldapConfigurationValid: " + ldapConfigurationValid);
		return ldapConfigurationValid;
	}
	
	public static String buildProviderUrl(String ldapServer, int ldapPort) throws Exception {
		if(logger.isTraceEnabled()) logger.trace("Entering buildProviderUrl(" + ldapServer + ", " + ldapPort + ")...");
		
		// Only a bare host name is accepted here, because the scheme is added below.
		if(ldapServer.startsWith("ldap:") || ldapServer.startsWith("ldaps:")) {
			throw new Exception("Invalid LDAP server [" + ldapServer + "], shouldn't start with ldap");
		}
		
		String ldapProtocol = null;
		// Reads the SSL flag from the AMConfigDB singleton, not from the amConfigDb field, so
		// setAmConfigDb has no effect on it.
		if(AMConfigDB.getInstance().isUseSslBind()) {
			ldapProtocol = "ldaps://";
		}
		else {
			ldapProtocol = "ldap://";
		}
		String providerUrl = ldapProtocol + ldapServer + ":" + ldapPort;
		
		// Check providerUrl
		boolean configurationValid = isLdapConfigurationValid(providerUrl);
		if(!configurationValid) {
			throw new Exception("Invalid LDAP provider URL [" + providerUrl + "]");
		}
		if(logger.isDebugEnabled()) logger.debug("providerUrl: " + providerUrl);
		
		return providerUrl;
	}
	
	public static String buildSyncProviderUrl(String ldapProviderUrl) throws Exception {
		if(logger.isTraceEnabled()) logger.trace("Entering buildProviderUrl(" + ldapProviderUrl + ")...");
		
		String providerUrl = ldapProviderUrl;
		// Unlike buildProviderUrl, this method expects a URL that already carries a scheme.
		if(!(providerUrl.startsWith("ldap:") || providerUrl.startsWith("ldaps:"))) {
			throw new Exception("Invalid LDAP provider URL [" + providerUrl + "], should start with ldap or ldaps");
		}
		
		// LDAP SSL configuration
		if(LDAPConfigurationMaster.getInstance().isSSLEnabled()) {
			// Change URL from ldap://myldap:9999 to ldaps://myldap:9999
			if(!providerUrl.startsWith("ldaps:")) {
				providerUrl = providerUrl.replace("ldap:", "ldaps:");
			}
		}
		else {
			// Change URL from ldaps//myldap:8999 to ldap://myldap:8999
			if(providerUrl.startsWith("ldaps:")) {
				logger.debug("Found LDAP providerUrl starting with ldaps: ...");
			}
			providerUrl = providerUrl.replace("ldaps:", "ldap:");
		}
		
		// Check providerUrl
		boolean configurationValid = isLdapConfigurationValid(providerUrl);
		if(!configurationValid) {
			throw new Exception("Invalid LDAP provider URL [" + providerUrl + "]");
		}
		if(logger.isDebugEnabled()) logger.debug("providerUrl: " + providerUrl);
		
		return providerUrl;
	}
}
