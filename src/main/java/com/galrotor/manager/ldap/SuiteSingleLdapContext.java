package com.galrotor.manager.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.support.SingleContextSource;

/**
 * This class is a utility class that we use to hold information about the ldap
 * directory and servers as well<br>
 * 
 * <br>
 * This class will provide a "ReadOnly" DirContext without regard to the
 * anonymous bind setting.<br>
 * It also reads the root DSE of the server to find out whether paged results
 * are supported, whether the server is global catalog ready and the vendor
 * name and version.<br>
 * 
 */

public class SuiteSingleLdapContext extends SingleContextSource implements
		SuiteLdapContext {

	private static Logger logger = Logger
			.getLogger(SuiteSingleLdapContext.class);

	/**
	 * Also cast to LdapContext in the root DSE constructor, so getReadOnlyContext must return an
	 * LdapContext.
	 */
	private final DirContext baseCtx;

	// set to default false untill evidence otherwise
	private boolean isPagedResultsSupported = false;

	private int pageSize;

	private boolean isGlobalCatalogReady = false;

	private String vendorName;

	private String vendorVersion;

	private DistinguishedName baseLdapPath;

	public int getPageSize() {
		return pageSize;
	}

	public boolean isPagedResultsSupported() {
		return isPagedResultsSupported;
	}

	public boolean isGlobalCatalogReady() {
		return isGlobalCatalogReady;
	}

	public String getVendorName() {
		return vendorName;
	}

	public String getVendorVersion() {
		return vendorVersion;
	}

	public DistinguishedName getBaseLdapPath() {
		return baseLdapPath;
	}

	/**
	 * Opens a read-only context and then queries the server root DSE once, so the capability flags
	 * are filled in when construction ends.
	 */
	public SuiteSingleLdapContext(SuiteLdapContextSource ldapContextSource)

	throws NamingException {

		this(ldapContextSource.getReadOnlyContext());

		LdapContext context = (LdapContext) baseCtx;

		pageSize = ldapContextSource.getPageSize();

		baseLdapPath = ldapContextSource.getBaseLdapPath();

		/*
		 * query the root DSE of the ldap server for its capabilities
		 */
		String filter = "(objectClass=*)";

		// An empty search base with OBJECT_SCOPE reads only the root DSE entry.
		String searchBase = "";

		SearchControls searchControls = new SearchControls();
		searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
		String returnedAtts[] = { "isGlobalCatalogReady", "vendorName",
				"vendorVersion", "supportedControl" };
		searchControls.setReturningAttributes(returnedAtts);

		// The cloned environment points at the bare provider url, not the base path url, because
		// the root DSE is only reachable from the server root.
		Hashtable envRootDse = (Hashtable) context.getEnvironment().clone();
		envRootDse.put(Context.PROVIDER_URL, ldapContextSource.getProviderUrl());

		LdapContext contextRootDse = new InitialLdapContext(envRootDse, null);
		
		try {

			NamingEnumeration result = contextRootDse.search(searchBase, filter,
					searchControls);

			while (result.hasMoreElements()) {

				/*
				 * if more than one result comes up we will overwrite all of the
				 * collected info still more than 1 result is not expected
				 */

				SearchResult sr = (SearchResult) result
						.next();
				if (null != sr) {

					if (logger.isDebugEnabled()) {
						logger.debug("Search Result Name: " + sr.getName());
						logger.debug("Search Result isRelative: "
								+ sr.isRelative());
					}

					Attributes attrs = sr.getAttributes();
					if (null != attrs) {

						if (logger.isDebugEnabled())
							logger.debug("attrs: " + attrs);

						Attribute supportedControl = attrs
								.get("supportedControl");
						// The flag is reset for each result, so only the last entry returned
						// decides it.
						isPagedResultsSupported = false;
						if (null != supportedControl) {

							NamingEnumeration supportedControls = supportedControl.getAll();

							while (supportedControls.hasMore()) {
								String c = supportedControls.next().toString();
								if (logger.isDebugEnabled())
									logger.debug("SUPPORTED_CONTROL_ATTR:-" + c);

								if (PagedResultsControl.OID
										.equalsIgnoreCase(c)) {
									isPagedResultsSupported = true;
									break;
								}
							}
						}

						Attribute isGlobalCatalogReadyAttr = attrs
								.get("isGlobalCatalogReady");
						isGlobalCatalogReady = false;
						// A missing attribute gives "", which parseBoolean reads as false.
						String isGlobalCatalogReadyStr = (null != isGlobalCatalogReadyAttr) ? isGlobalCatalogReadyAttr
								.get().toString().trim()
								: "";
						isGlobalCatalogReady = Boolean
								.parseBoolean(isGlobalCatalogReadyStr);

						if (logger.isDebugEnabled())
							logger.debug("isGlobalCatalogReady:-"
									+ isGlobalCatalogReady);

						Attribute vendorNameAttr = attrs.get("vendorName");
						vendorName = (null != vendorNameAttr) ? vendorNameAttr
								.get().toString().trim() : "";

						if (logger.isDebugEnabled())
							logger.debug("vendorName:-" + vendorName);

						Attribute vendorVersionAttr = attrs
								.get("vendorVersion");
						vendorVersion = (null != vendorVersionAttr) ? vendorVersionAttr
								.get().toString().trim()
								: "";
						if (logger.isDebugEnabled())
							logger.debug("vendorVersion:-" + vendorVersion);
					}
				}
			}

			// The control is marked critical, so a server that cannot honour it has to reject the
			// probe; any exception clears the flag.
			if (isPagedResultsSupported) {
				try {

					/*
					 * paged search may be claimed to be supported, yet the
					 * actual support may be absent. probe the situation by
					 * sending a paged search control. if successful we will
					 * consider the support of paged search to be true, false
					 * otherwise
					 */

					contextRootDse
							.setRequestControls(new Control[] { new PagedResultsControl(
									PAGE_SIZE, true) });

					// Only the success of this search is used; its results are not read.
					result = contextRootDse.search(searchBase, filter,
							searchControls);

				} catch (Exception e) {

					logger
							.warn("Ldap server claims but actually does not support "
									+ " paged results request control");

					isPagedResultsSupported = false;
				}
			}

		} finally {
			// Only the temporary root DSE context is closed; baseCtx stays open for later use.
			if (null != contextRootDse) {
				contextRootDse.close();
			}
		}
	}

	public SuiteSingleLdapContext(DirContext ctx) {
		super(ctx);
		this.baseCtx = ctx;
	}

	public DirContext getBaseDirContext()

	throws org.springframework.ldap.NamingException {

		return baseCtx;
	}
}
