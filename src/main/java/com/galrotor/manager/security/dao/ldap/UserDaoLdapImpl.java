/*
 * Reads user entries from an LDAP directory for user synchronisation and checks logins against
 * that directory. getLdapUsers searches a user subtree, getLdapUserDnsByReference turns a
 * delimited reference string (search base, filter, optional scope) into a set of member DNs, and
 * getLdapUsersByDns looks up each of those DNs. All three can restrict results to entries created
 * or modified since a last sync date, and all three build User objects through the inner
 * UserAttributesMapper, using the attribute mapping from LDAPConfigurationMaster. authenticate
 * finds a single entry with the configured search filter, binds as that entry with the given
 * password, maps its attributes and then checks the user's status in the platform's own store. Any
 * failure inside the LDAP sync methods is logged and rethrown as DbAccessException with
 * GENERIC_LDAP_ACCESS_ERROR.
 */
package com.galrotor.manager.security.dao.ldap;

import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.ldap.InvalidLDAPReferenceException;
import com.galrotor.manager.ldap.LDAPAccess;
import com.galrotor.manager.ldap.LDAPConfigurationMaster;
import com.galrotor.manager.ldap.SuiteLdapContext;
import com.galrotor.manager.ldap.SuiteLdapContextSource;
import com.galrotor.manager.ldap.SuiteLdapContextSourceFactory;
import com.galrotor.manager.ldap.SuiteSingleLdapContext;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.CodeTranslator;
import com.galrotor.manager.web.auth.server.PWValidater;
import com.galrotor.manager.web.auth.server.RequestInterface;
import com.galrotor.manager.web.auth.util.DateHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.control.PagedResultsCookie;
import org.springframework.ldap.control.PagedResultsDirContextProcessor;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.support.LdapEncoder;
import org.springframework.ldap.core.LdapEntryIdentification;
import org.springframework.ldap.core.LdapEntryIdentificationContextMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.security.core.SpringSecurityMessageSource;

/**
 * LDAP implementation of DAO for the <code>User</code> class.
 */

public class UserDaoLdapImpl implements UserDao, SuiteLdapContext {

    /**
     * Holds the LDAPAccess instance fetched only in the incremental member retrieval of
     * getLdapUserDnsByReference; it is assigned there on each such run and not read anywhere else.
     */
    LDAPAccess _ldapAccess;
    /**
     * Names of system properties, not values: LDAP_FULLSYNC_INCREMENTAL must equal "true" (any
     * case) to turn on ranged member retrieval, and LDAP_SYNC_STEP, if it is all digits, replaces
     * the default chunk size of 1500.
     */
    private static final String LDAP_FULLSYNC_INCREMENTAL = "LDAP_FULLSYNC_INCREMENTAL";
    private static final String LDAP_SYNC_STEP = "LDAP_SYNC_STEP";
    private static final Logger logger = Logger.getLogger(UserDaoLdapImpl.class);
    /**
     * A Map containing the available search scope names and their corresponding Integer values.
     */
    private static final Map<String, Integer> SCOPE_MAP;
    static {
        /* values used in the HashMap below are defined as constants in the SearchControls likewise found in the jndi api */
        SCOPE_MAP = new HashMap<String, Integer>();
        // The keys match the public OBJECT, ONE_LEVEL and SUBTREE constants, so a scope name from
        // configuration or from a reference string maps straight to the JNDI scope value; a name
        // not in the map gives null and the caller keeps its default.
        SCOPE_MAP.put("OBJECT", new Integer(SearchControls.OBJECT_SCOPE));
        SCOPE_MAP.put("ONE_LEVEL", new Integer(SearchControls.ONELEVEL_SCOPE));
        SCOPE_MAP.put("SUBTREE", new Integer(SearchControls.SUBTREE_SCOPE));
    }
    /**
     * "OBJECT" - the scope name of the search.
     */
    public static final String OBJECT = "OBJECT";

    /**
     * "ONE_LEVEL" - the scope name of the search.
     */
    public static final String ONE_LEVEL = "ONE_LEVEL";

    /**
     * "SUBTREE" - the scope name of the search.
     */
    public static final String SUBTREE = "SUBTREE";

    /**
     * Fetches all the users from LDAP server found under the given user search base.
     *
     * @param ldapUsersDnsMap
     *            - filled with the cn of each mapped LDAP user and the corresponding suite user name.
     * @param applyLastSyncDate
     *            - determines if the lastSyncDate parameter should be applied in the LDAP search
     * @param lastSyncDate
     *            - the last sync date value
     * @param contextSource
     *            - the LDAP connection (context source) object
     * @param usersSearchBase
     *            - the user search base
     * @return list of <code>User</code> objects
     * @throws DbAccessException
     *             on any DAO error
     */
    @SuppressWarnings("unchecked")
	public List<User> getLdapUsers(Map<String, String> ldapUsersDnsMap, boolean applyLastSyncDate, Date lastSyncDate, SuiteSingleLdapContext contextSource,
            String usersSearchBase) throws DbAccessException {
        // Builds one filter and one set of returned attributes, then lets LdapTemplate run the
        // search, one page at a time when the context supports paging, and maps each entry through
        // UserAttributesMapper, which also fills ldapUsersDnsMap with cn-to-login pairs.
        LDAPConfigurationMaster ldapConfiguration = LDAPConfigurationMaster.getInstance();
        String userFilter = null;
        List<User> userList = new LinkedList<User>();
        String filter = null;
        String lastLdapSyncDate = null;
        boolean isGlobalCatalogReady = contextSource.isGlobalCatalogReady();
        try {
            Map<String, String> userAttributesMap = ldapConfiguration.getUserAttributesMap();
            // A set is used because several suite fields may map to the same LDAP attribute;
            // objectClass, cn and the two timestamps are added because the mapper needs them for
            // the user check, the cn mapping and the sync-date check even when they are not
            // mapped.
            Set<String> userMappedAttributes = new HashSet<String>(userAttributesMap.values());
            userMappedAttributes.add("objectClass");
            userMappedAttributes.add("cn");
            userMappedAttributes.add("modifyTimestamp");
            userMappedAttributes.add("createTimestamp");
            String[] userAttributes = userMappedAttributes.toArray(new String[userMappedAttributes.size()]);
            // Kept without outer parentheses so it can be wrapped below; the plain form accepts
            // any entry whose objectClass is user or person.
            userFilter = "|(objectClass=user)(objectClass=person)";
            if (isGlobalCatalogReady) {
                // With a global catalog the filter becomes
                // "&(!(objectClass=computer))(|(objectClass=user)(objectClass=person))", which
                // keeps computer accounts out, since those also carry the user class.
                userFilter = new StringBuilder("&(!(objectClass=computer))(").append(userFilter).append(")").toString();
            }
            if (applyLastSyncDate && lastSyncDate != null) {
                lastLdapSyncDate = DateHelper.formatDateAsLdap(lastSyncDate);
                if (isGlobalCatalogReady) {
                    // Every "Z" in the formatted date becomes ".0Z", so a value ending in Z gains
                    // a fractional part before the Z; this is the timestamp form compared against
                    // when a global catalog is in use.
                    lastLdapSyncDate = lastLdapSyncDate.replace("Z", ".0Z");
                }
                // Yields "(&(<userFilter>) (|(modifyTimestamp>=D) (createTimestamp>=D)))", so an
                // entry qualifies if either its creation or its last change is at or after the
                // sync date D.
                filter = new StringBuilder("(&(").append(userFilter).append(") (|(").append("modifyTimestamp")
                .append(">=").append(lastLdapSyncDate).append(") (").append("createTimestamp").append(">=")
                .append(lastLdapSyncDate).append(")))").toString();
            } else {
                filter = userFilter;
            }
            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            searchControls.setReturningAttributes(userAttributes);
            LdapTemplate pagedLdapTemplate = new LdapTemplate(contextSource);
            // A global catalog search can return referrals to other domains; ignoring the
            // partial-result exception keeps the entries already collected instead of failing the
            // whole search.
            if (contextSource.isGlobalCatalogReady()) {
                pagedLdapTemplate.setIgnorePartialResultException(true);
            }
            if (contextSource.isPagedResultsSupported()) {
                int pageSize = contextSource.getPageSize();
                PagedResultsCookie cookie = null;
                // The processor keeps the server's cookie between calls; each search call sends
                // the current cookie and stores the next one, so the loop ends once the server
                // returns no further cookie, meaning the last page was read.
                PagedResultsDirContextProcessor control = new PagedResultsDirContextProcessor(pageSize, cookie);
                do {
                    userList.addAll(pagedLdapTemplate.search(usersSearchBase, filter, searchControls, new UserAttributesMapper(userAttributesMap, applyLastSyncDate, lastLdapSyncDate, ldapUsersDnsMap, isGlobalCatalogReady), control));
                    cookie = control.getCookie();
                } while (cookie != null && cookie.getCookie() != null);
            } else {
                // Without paging support the whole result comes back in one search, subject to any
                // size limit the server applies.
                userList.addAll(pagedLdapTemplate.search(usersSearchBase, filter, searchControls, new UserAttributesMapper(userAttributesMap, applyLastSyncDate, lastLdapSyncDate, ldapUsersDnsMap, isGlobalCatalogReady)));
            }
        } catch (Exception e) {
            logger.error(e);
            // Every failure, including NamingException from a page in the middle of the loop,
            // discards the users already collected and reaches the caller only as
            // DbAccessException.
            throw new DbAccessException(AMSExceptionEnum.GENERIC_LDAP_ACCESS_ERROR, e);
        }
        return userList;
    }

    /**
     * Fetches the distinct users LDAP distinguished names from LDAPResult set for the given LDAP reference string.
     *
     * @param ldapReferenceString
     *            - LDAP reference string
     * @param applyLastSyncDate
     *            - determines if the lastSyncDate parameter should be applied in the LDAP search
     * @param lastSyncDate
     *            - the last sync date value
     * @param contextSource
     *            - the LDAP connection (context source) object
     * @return distinct user DNs (strings) resulted in LDAP search
     * @throws DbAccessException
     *             on any LDAP access error
     */
    @SuppressWarnings("unchecked")
	public Set<String> getLdapUserDnsByReference(String ldapReferenceString, boolean applyLastSyncDate,
            Date lastSyncDate, SuiteSingleLdapContext contextSource) throws DbAccessException {
        // Parses the reference string, builds the search, collects one list of reference values
        // per matching entry, optionally adds member values fetched in ranges, and flattens
        // everything into a set of distinct DN strings.
        LDAPConfigurationMaster ldapConfiguration = LDAPConfigurationMaster.getInstance();
        DistinguishedName baseLdapPath = contextSource.getBaseLdapPath();
        String searchBase = null;
        String memberFilter = null;
        Set<String> userDnSet = null;
        String lastSyncLdapDate = null;
        boolean isGlobalCatalogReady = contextSource.isGlobalCatalogReady();
        try {
            // The delimiter is passed to String.split and so is read as a regular expression; a
            // delimiter such as "|" or "." must be given escaped in configuration.
            String delimiter = ldapConfiguration.getLdapReferenceConfigDelimiter().trim();
            String userReference = ldapConfiguration.getLdapUserReferenceAttributeName().trim();
            int scope = SearchControls.SUBTREE_SCOPE; // Default Search Scope
            // The configured scope is looked up after trimming but without changing case, unlike
            // the scope taken from the reference string, which is upper-cased first.
            String scopeString = ldapConfiguration.getSyncScope();

            if(scopeString != null && scopeString.trim().length() > 0) {
                Integer scopeIntObject = SCOPE_MAP.get(scopeString.trim());
                if(scopeIntObject != null) {
                    scope = scopeIntObject.intValue();
                }
            }
            // The limit of -1 keeps trailing empty tokens, so "base;filter;" still gives three
            // tokens with an empty scope, rather than two.
            String[] tokens = ldapReferenceString.split(delimiter, -1);
            int countTokens = tokens.length;

            // A bare search base such as "ou=Groups,dc=example,dc=com" selects every entry under
            // it that has the reference attribute at all, because the filter becomes
            // "<referenceAttribute>=*".
            if(countTokens == 1) {
                searchBase = tokens[0].trim();
                memberFilter = userReference + "=*";
            }
             else if(countTokens == 2) {
                // With two tokens the filter is used exactly as written; an empty second token is
                // not replaced by the default and is rejected below.
                searchBase = tokens[0].trim();
                memberFilter = tokens[1].trim();
            }
             else if (countTokens == 3){

                // For example "ou=Groups,dc=example,dc=com;cn=admins;one_level" with ";" as
                // delimiter gives that base, the filter "cn=admins" and ONE_LEVEL scope; an empty
                // middle token falls back to "<referenceAttribute>=*".
                searchBase = tokens[0].trim();
                memberFilter = tokens[1].trim();

                if(memberFilter.length() == 0) {
                    memberFilter = userReference + "=*";
                }

                scopeString = tokens[2].trim();
                if (scopeString.length() > 0) {
                    // An unknown scope name here keeps whichever scope was set before, the
                    // configured one or the SUBTREE default.
                    Integer scopeIntObject = SCOPE_MAP.get(scopeString.toUpperCase());
                    if(scopeIntObject != null) {
                        scope = scopeIntObject.intValue();
                    }
                }
            }

            // More than three tokens leave searchBase null and end here too, as does an empty
            // reference string, which splits into a single empty token.
            if(searchBase == null || searchBase.length() == 0) {
                throw new InvalidLDAPReferenceException(" LDAP Reference Search Base is null or empty. A correctly formatted LDAP Reference requires two parts: a Search Base and a Filter: Search base cannot be null or empty.");
            }

            if(memberFilter == null || memberFilter.length() == 0) {
                throw new InvalidLDAPReferenceException(" Resulting Member Filter is null or empty.");
            }

            String filter;
            if (applyLastSyncDate && lastSyncDate != null) {
                lastSyncLdapDate = DateHelper.formatDateAsLdap(lastSyncDate);
                if (isGlobalCatalogReady) {
                    lastSyncLdapDate = lastSyncLdapDate.replace("Z", ".0Z");
                }
                // Same shape as in getLdapUsers: the member filter AND-ed with an OR of the two
                // timestamp tests against the formatted sync date.
                filter = new StringBuilder("(&(").append(memberFilter).append(")(|(").append("modifyTimestamp")
                        .append(">=").append(lastSyncLdapDate).append(") (").append("createTimestamp").append(">=")
                        .append(lastSyncLdapDate).append(")))").toString();
            } else {
                filter = memberFilter;
            }
            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(scope);
            // The returning-object flag makes the results usable as DirContextOperations, which
            // GroupContextMapper reads; only the reference attribute is requested to keep entries
            // small.
            searchControls.setReturningObjFlag(true);
            String[] returningAttributes = {userReference};
            searchControls.setReturningAttributes(returningAttributes);
            LdapTemplate pagedLdapTemplate = new LdapTemplate(contextSource);
            DistinguishedName searchBaseDn = new DistinguishedName(searchBase);
            List<Object> userDnList = new LinkedList<Object>();
            // LdapTemplate names are relative to the context's base path, so that prefix is
            // removed; "ou=Groups,dc=example,dc=com" with base "dc=example,dc=com" becomes
            // "ou=Groups".
            searchBaseDn.removeFirst(baseLdapPath);
            if (isGlobalCatalogReady) {
                pagedLdapTemplate.setIgnorePartialResultException(true);
            }
            if (contextSource.isPagedResultsSupported()) {
                int pageSize = contextSource.getPageSize();
                PagedResultsCookie cookie = null;
                PagedResultsDirContextProcessor control = new PagedResultsDirContextProcessor(pageSize, cookie);
                do {
                    // GroupContextMapper turns each entry into a list of its reference values, or
                    // a one-element list with the entry's own DN when the reference attribute is
                    // "DN", so userDnList holds lists here.
                    userDnList.addAll(pagedLdapTemplate.search(searchBaseDn, filter, searchControls, new GroupContextMapper(userReference), control));

                    cookie = control.getCookie();
                } while (cookie != null && cookie.getCookie() != null);

                // chunked retrieval of the "member" attribute, default range size 1500
                String isLDAPIncrementalSyncEnabled = System.getProperty(LDAP_FULLSYNC_INCREMENTAL);
                String ldapSyncStep = System.getProperty(LDAP_SYNC_STEP);

                // Ranged retrieval is tried only when incremental sync is switched on and the
                // first entry returned a list; it happens only in the paged branch.
                if (!userDnList.isEmpty() && userDnList.get(0) instanceof List && !StringUtils.isEmpty(isLDAPIncrementalSyncEnabled) && isLDAPIncrementalSyncEnabled.equalsIgnoreCase("true")) {
                    List firstEntryMembers = (List) userDnList.get(0);

                    // An empty first list means the server sent no values for the reference
                    // attribute, which can happen when a server limits how many values of one
                    // attribute it returns in one response.
                    if (firstEntryMembers.isEmpty()) {
                        if (logger.isDebugEnabled())
                            logger.debug("getUsersByDns: userDnList cant be retrieved. This may be due to the LDAP server setting maxValRange. Trying incremental mapping approach..");

                        long timeStart = System.currentTimeMillis();
                        try {
                            _ldapAccess = LDAPAccess.getInstance();
                            // This search uses a separate context from LDAPAccess rather than the
                            // template, because it must ask for ranged attribute names, which the
                            // template mappers above do not handle.
                            LdapContext ctx = _ldapAccess.bindToLDAPServerForCtx();
                            SearchControls searchCtls = new SearchControls();
                            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE); //searching scope subtree

                            NamingEnumeration answer;
                            SearchResult sr;
                            Attributes attrs;
                            int totalResults = 0;
                            // Start and Finish are inclusive positions, so the default first
                            // request asks for values 0 to 1499.
                            int Start = 0;   //default first 1500 range members fetched
                            int Step = 1500;  //incremental step size
                            int Finish = 1499; //end Range value of each chunk
                            boolean Finished = false; //flag for finishing looping

                            //read incr. step from system property
                            if (!StringUtils.isEmpty(ldapSyncStep) && StringUtils.isNumeric(ldapSyncStep)) {
                                logger.debug("LDAP Incremental Sync Step is : " + ldapSyncStep);
                                Step = Integer.parseInt(ldapSyncStep);
                                Finish = Step - 1;
                            }

                            // => Starts looping
                            while (!Finished) {
                                boolean moreChunks = false;

                                // set search range of "member" attribute in format (member;range=StartPos-EndPos)
                                String Range = Start + "-" + Finish;
                                // The attribute name carries the range option, so the first
                                // default request asks for "member;Range=0-1499"; the member
                                // attribute is always used here, whatever reference attribute is
                                // configured.
                                String returnedAtts[] = {"member;Range=" + Range};
                                searchCtls.setReturningAttributes(returnedAtts);

                                // Runs the same relative base and filter as the template search,
                                // each time with the next range.
                                answer = ctx.search(searchBaseDn, filter, searchCtls);
                                while (answer.hasMoreElements()) {
                                    sr = (SearchResult) answer.next();
                                    attrs = sr.getAttributes();
                                    if (attrs != null) {

                                        try {
                                            NamingEnumeration ae;
                                            Attribute attr;
                                            int i = 0;
                                            for (ae = attrs.getAll(); ae.hasMore(); ) {
                                                attr = (Attribute) ae.next();
                                                // an attribute not ending in the format member;range=StartPos-* means this entry has further chunks
                                                if (!attr.getID().endsWith("*")) {
                                                    moreChunks = true;
                                                }

                                                // All values in the returned chunk are taken, and
                                                // each counts towards totalResults.
                                                for (NamingEnumeration e = attr.getAll(); e.hasMore(); ) {
                                                    logger.trace(" DN number is :  " + totalResults);
                                                    // Raw attribute values are appended straight to
                                                    // userDnList next to the per-entry lists; the
                                                    // flattening step below casts them to String.
                                                    userDnList.add(e.next());
                                                    i++;
                                                    totalResults++;
                                                }
                                            }
                                        } catch (NamingException e) {
                                            logger.error("Problem printing attributes: " + e);
                                        }

                                    }
                                }
                                // The range is moved once per request, and looping ends when no
                                // returned entry has further chunks.
                                Finished = !moreChunks;
                                // With the default step the second request asks for 1500-2999 and
                                // the third for 3000-4499.
                                Start = Start + Step;
                                Finish = Finish + Step;
                            }
                            // The total goes to standard output as well as being counted in the
                            // trace lines above.
                            System.out.println("Total members: " + totalResults);
                            try {
                                // The context is closed only after the loop ends normally; a
                                // NamingException in the loop goes straight to the catch below.
                                ctx.close();
                            } catch (Exception e) {
                                logger.error("Couldn't close the context! " + e.getMessage());
                            }
                            ctx = null;
                        } catch (NamingException e) {
                            logger.error("Problem searching directory: " + e);
                            // Rethrown so the outer catch turns it into DbAccessException; the DNs
                            // gathered so far are not returned.
                            throw e;
                        }
                        logger.trace("UserDaoLdapImpl : Total Time taken for Incremental Attributes Mapper is : " + (System.currentTimeMillis() - timeStart));
                    }
                }

            } else {
                userDnList.addAll(pagedLdapTemplate.search(searchBaseDn, filter, searchControls, new GroupContextMapper(userReference)));
            }

            // The HashSet removes duplicates, so a DN referenced by several entries or returned in
            // more than one chunk appears once; iteration order is not kept.
            userDnSet = new HashSet<String>();
            for (Object o : userDnList) {
                if (o instanceof List) {
                    userDnSet.addAll((List) o);
                } else {
                    // Anything that is not a list must be a String, since a value of another type
                    // makes this cast fail and the whole call end in DbAccessException.
                    userDnSet.add((String) o);
                }
            }

        } catch (Exception e) {
            logger.error(e);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_LDAP_ACCESS_ERROR, e);
        }
        return userDnSet;
    }


    /**
     * Fetches the users from LDAP server with the given distinguished names.
     *
     * @param userDns
     *            - the user DNs
     * @param ldapUsersDnsMap
     *            - filled with each found LDAP user DN and the corresponding suite user name.
     * @param applyLastSyncDate
     *            - determines if the lastSyncDate parameter should be applied in the LDAP search
     * @param lastSyncDate
     *            - the last sync date value
     * @param contextSource
     *            - the LDAP connection (context source) object
     * @return list of <code>User</code> objects
     * @throws DbAccessException
     *             on any LDAP access error
     */
    public List<User> getLdapUsersByDns(Collection<String> userDns, Map<String, String> ldapUsersDnsMap, boolean applyLastSyncDate, Date lastSyncDate, SuiteSingleLdapContext contextSource) throws DbAccessException {
        // Looks up each DN on its own rather than in one search, so an entry missing from the
        // directory is skipped and the rest are still read.
        LDAPConfigurationMaster ldapConfiguration = LDAPConfigurationMaster.getInstance();
        DistinguishedName baseLdapPath = contextSource.getBaseLdapPath();
        String lastSyncLdapDate = null;
        boolean isGlobalCatalogReady = contextSource.isGlobalCatalogReady();
        // The sync date is formatted once before the loop and is then used only by the mapper's
        // timestamp check, since lookups take no filter.
        if (applyLastSyncDate && lastSyncDate != null) {
            lastSyncLdapDate = DateHelper.formatDateAsLdap(lastSyncDate);
            if (isGlobalCatalogReady) {
                lastSyncLdapDate = lastSyncLdapDate.replace("Z", ".0Z");
            }
        }
        LdapTemplate ldapTemplate = new LdapTemplate(contextSource);
        List<User> usersList = new ArrayList<User>();
        try {
            Map<String, String> userAttributesMap = ldapConfiguration.getUserAttributesMap();
            // cn is not requested here, because the mapper is given no map and this method keys
            // ldapUsersDnsMap by the full DN itself.
            Set<String> userMappedAttributes = new HashSet<String>(userAttributesMap.values());
            userMappedAttributes.add("objectClass");
            userMappedAttributes.add("modifyTimestamp");
            userMappedAttributes.add("createTimestamp");
            String[] userAttributes = userMappedAttributes.toArray(new String[userMappedAttributes.size()]);
            for (String uDn : userDns) {
                DistinguishedName uDnObj = new DistinguishedName(uDn);
                // Made relative to the context's base path, as the template expects; the original
                // string is kept for the map key below.
                uDnObj.removeFirst(baseLdapPath);
                User user = null;
                try {
                    // The mapper returns null for an entry that is not a person or user, that is
                    // older than the sync date, or that has no login value, and such an entry is
                    // then skipped.
                    user = (User) ldapTemplate.lookup(uDnObj, userAttributes, new UserAttributesMapper(userAttributesMap, applyLastSyncDate, lastSyncLdapDate, null, isGlobalCatalogReady));
                } catch (NameNotFoundException ne) {
                    //no such user
                }
                if (user != null) {
                    usersList.add(user);
                    // Unlike getLdapUsers, which keys this map by cn, this method keys it by the
                    // DN string exactly as the caller supplied it, mapped to the login name.
                    ldapUsersDnsMap.put(uDn, user.getName());
                }
            }
        } catch (Exception e) {
            logger.error(e);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_LDAP_ACCESS_ERROR, e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getUsersByDns: usersList.size()=" + usersList.size());
            for (User user : usersList) {
                logger.debug("UserDaoLdapImpl: User: Name:" + user.getName() + "; First:" + user.getFirstName() + "; Last:" + user.getLastName() + "; Email:" + user.getEmail()
                        + "; Phone:" + user.getPhone1());
            }
        }
        return usersList;
    }

    /**
     * Attributes mapper used to map the <code>User</code> object's properties with the corresponding LDAP properties and values.
     */
    private class UserAttributesMapper implements AttributesMapper {

        /**
         * Suite field keys (such as "user_login" or "first_name") mapped to LDAP attribute names.
         */
        private Map<String, String> userAttributesMap;
        private boolean applyLastSyncDate;
        private String lastSyncLdapDate;
        /**
         * When set, the mapper adds a cn-to-login entry for each user it builds; it must be
         * mutable.
         */
        private Map<String, String> ldapUsersDnsMap;    // can be null
        /**
         * Left false by the one-argument constructor, so authenticate does not reject computer
         * entries here.
         */
        private boolean isGlobalCatalogReady = false;

        /**
         * Constructor.
         *
         * @param userAttributesMap - LDAP users attributes mapped to the Suite user attributes
         */
        public UserAttributesMapper(Map<String, String> userAttributesMap) {
            // Used by authenticate: no sync-date check and no cn mapping, so only the object-class
            // check and the attribute copying apply.
            this.userAttributesMap = userAttributesMap;
            this.applyLastSyncDate = false;
            this.lastSyncLdapDate = null;
            this.ldapUsersDnsMap = null;
        }

        /**
         * Constructor.
         *
         * @param userAttributesMap - LDAP users attributes mapped to the Suite user attributes
         * @param applyLastSyncDate - determines if the last sync date will be applied in the LDAP search
         * @param lastSyncLdapDate - the last sync date value (LDAP date format). can be <code>null</code>.
         * @param ldapUsersDnsMap - populated by the mapper with the cn of each mapped LDAP user and the corresponding suite user name. can be <code>null</code>.
         * @param isGlobalCatalogReady - determines if computer objects must be excluded
         */
        public UserAttributesMapper(Map<String, String> userAttributesMap, boolean applyLastSyncDate, String lastSyncLdapDate, Map<String, String> ldapUsersDnsMap, boolean isGlobalCatalogReady) {
            this.userAttributesMap = userAttributesMap;
            this.applyLastSyncDate = applyLastSyncDate;
            this.lastSyncLdapDate = lastSyncLdapDate;
            this.ldapUsersDnsMap = ldapUsersDnsMap;
            this.isGlobalCatalogReady = isGlobalCatalogReady;
        }

        /**
         * Returns a UserImpl only when the entry has a person or user object class, passes the
         * sync-date check when one applies, and has a non-empty login value; otherwise it returns
         * null.
         */
        @SuppressWarnings("unchecked")
        public Object mapFromAttributes(Attributes attrs) throws NamingException {
            // Here object classes are being checked. If there is no User object , it can be computer, group or others and it will be skipped.
            boolean isUserObject = false;
            String c;
            Attribute objectClass = attrs.get("objectClass");
            logger.debug("Mapping attribues for users in UserAttributeMapper private class. Object Class attribute found : " + (objectClass != null));
            if (objectClass != null) {
                // Each objectClass value is compared case-insensitively against person, user and,
                // with a global catalog, computer.
                for (NamingEnumeration ae = objectClass.getAll(); ae.hasMore();) {
                    c = ae.next().toString();
                    logger.debug("Top Attribute: " + c);
                    if("person".equalsIgnoreCase(c) || "user".equalsIgnoreCase(c)) {
                        isUserObject = true;
                        // Without a global catalog the first person or user value is enough, so
                        // scanning stops; with one it goes on to look for computer.
                        if (!isGlobalCatalogReady) {
                            break;
                        }
                    }
                    // Computer wins over any earlier person or user value, because the computer
                    // class also carries the user class.
                    if (isGlobalCatalogReady && "computer".equalsIgnoreCase(c)) {
                        isUserObject = false;
                        break;
                    }
                }
            }

            logger.debug("Is user object: " + isUserObject);
            User user = null;
            if (isUserObject) {
                // only entries created or modified since the last sync are mapped when the sync date is applied
                boolean isUserObjectValid = true;
                // Entries reach this point already filtered by the same timestamps on the server,
                // but lookups by DN have no filter, so the check is repeated here.
                if (applyLastSyncDate && lastSyncLdapDate != null) {
                  isUserObjectValid = false;
                  String createTimestamp = null;
                  String modifyTimestamp = null;
                  Attribute createTimestampAttr = attrs.get("createTimestamp");
                  // A missing attribute becomes "", which sorts before any non-empty date, so the
                  // entry then depends on modifyTimestamp alone.
                  createTimestamp = (createTimestampAttr != null) ? createTimestampAttr.get(0).toString().trim() : "";

                  // Plain string comparison, which gives date order only when both strings use the
                  // same fixed-width timestamp format, hence the ".0Z" adjustment made by the
                  // callers.
                  if(createTimestamp != null &&createTimestamp.compareTo(lastSyncLdapDate) >= 0) {
                      isUserObjectValid = true;
                  } else {
                      Attribute modifyTimestampAttr = attrs.get("modifyTimestamp");
                      modifyTimestamp = (modifyTimestampAttr != null) ? modifyTimestampAttr.get(0).toString().trim() : "";

                      if(modifyTimestamp != null && modifyTimestamp.compareTo(lastSyncLdapDate) >= 0) {
                          isUserObjectValid = true;
                      }
                  }
              }
              logger.debug("Is user object valid: " + isUserObjectValid);
              if(isUserObjectValid) {
                  user = new UserImpl();
                  // HashMap key order is not defined, so user_login may be handled after other
                  // fields have already been set; a failed login discards them anyway.
                  for (String attrKey : userAttributesMap.keySet()) {
                      Attribute attr = attrs.get(userAttributesMap.get(attrKey));
                      logger.debug("Attribute Key: " + attrKey + " Value: " + attr);
                      // Only the first value of a multi-valued attribute is used, trimmed; a
                      // missing attribute sets the field to "".
                      String attrValue = (attr != null) ? attr.get().toString().trim() : "";
                      if ("user_login".equalsIgnoreCase(attrKey)) {
                        // An empty login makes the whole entry unusable: user becomes null and the
                        // loop stops, so the entry is not mapped.
                        if(attrValue.length() > 0) {
                            user.setName(attrValue);
                        }
                        else {
                            user = null;
                            break;
                        }
                      }
                      else if ("first_name".equalsIgnoreCase(attrKey)) {
                        // Keys are matched case-insensitively, and keys not listed here are
                        // ignored.
                        user.setFirstName(attrValue);
                      }
                    else if ("last_name".equalsIgnoreCase(attrKey)) {
                        user.setLastName(attrValue);
                      }
                    else if ("user_title".equalsIgnoreCase(attrKey)) {
                        user.setTitle(attrValue);
                      }
                    else if ("department".equalsIgnoreCase(attrKey)) {
                        user.setDepartment(attrValue);
                      }
                    else if ("organization".equalsIgnoreCase(attrKey)) {
                        user.setOrganization(attrValue);
                      }
                    else if ("country".equalsIgnoreCase(attrKey)) {
                        user.setCountry(attrValue);
                      }
                    else if ("user_email".equalsIgnoreCase(attrKey)) {
                        user.setEmail(attrValue);
                      }
                    else if ("address1".equalsIgnoreCase(attrKey)) {
                        user.setAddress1(attrValue);
                      }
                    else if ("address2".equalsIgnoreCase(attrKey)) {
                        user.setAddress2(attrValue);
                      }
                    else if ("phone1".equalsIgnoreCase(attrKey)) {
                        user.setPhone1(attrValue);
                      }
                    else if ("phone2".equalsIgnoreCase(attrKey)) {
                        user.setPhone2(attrValue);
                      }
                    else if ("phone3".equalsIgnoreCase(attrKey)) {
                        user.setPhone3(attrValue);
                      }
                    else if ("alternate_login".equalsIgnoreCase(attrKey)) {
                        user.setAltLogin(attrValue);
                      }
                  }
                  // Runs only after all fields have been copied, so the login name stored is
                  // final; entries without a cn value add nothing.
                  if (user != null && ldapUsersDnsMap != null) {
                      // if the user attributes have been read successfully, fill in the LDAP user cn to suite user name mapping entry
                      Attribute cnAttr = attrs.get("cn");
                      String cn = (cnAttr  != null) ? cnAttr.get().toString().trim() : "";
                      if(cn.length() > 0) {
                          // A second entry with the same cn replaces the login stored for the
                          // first.
                          ldapUsersDnsMap.put(cn, user.getName());
                      }
                  }
              }
            }
            logger.trace("User Object: " + user);
            return user;
        }
    }

    /**
     * A <code>AttributesMapper</code> that maps an LDAP SearchResult entry to a list of member reference strings, where the members are read from a
     * specified member attribute.
     */
    @SuppressWarnings("unused")
	private class GroupAttributesMapper implements AttributesMapper {
        private String memberAttribute;

        public GroupAttributesMapper(String memberAttribute) {
            this.memberAttribute = memberAttribute;
        }

        @SuppressWarnings("unchecked")
        public Object mapFromAttributes(Attributes attrs) throws NamingException {
            List<String> members = new LinkedList<String>();
            Attribute memberAttributes = attrs.get(this.memberAttribute);
            if (memberAttributes != null) {
                for(NamingEnumeration ae = memberAttributes.getAll(); ae.hasMore(); ) {
                    String memberDn = ae.next().toString().trim();
                    members.add(memberDn);
                }
            }
            return members;
        }

    }

    /**
     * A <code>AbstractContextMapper</code> that maps an LDAP SearchResult entry to a list of member reference strings, where the members are read from a
     * specified member attribute. If the attribute "DN" is specified instead as member attribute, the method will return the DN of the found entry.
     */
    private class GroupContextMapper extends AbstractContextMapper {
        /**
         * Name of the attribute whose values are collected, or "DN" to collect the entry's own
         * name instead.
         */
        private String memberAttribute;

        public GroupContextMapper(String memberAttribute) {
            this.memberAttribute = memberAttribute;
        }

        /**
         * Returns a list even when nothing was found, so callers can always treat each result as a
         * list.
         */
        @SuppressWarnings("rawtypes")
        public Object doMapFromContext(DirContextOperations dirContextOperations) {
            Attributes attrs = dirContextOperations.getAttributes();
            List<String> members = new LinkedList<String>();
            Attribute memberAttributes = attrs.get(this.memberAttribute);
            // A null or "DN" attribute name switches to returning the entry DN; the lookup done
            // before this check is then not used.
            if (memberAttribute != null && !"DN".equalsIgnoreCase(memberAttribute)) {
                if (memberAttributes != null) {
                    try {
                         for(NamingEnumeration ae = memberAttributes.getAll(); ae.hasMore(); ) {
                            String memberDn = ae.next().toString().trim();
                            members.add(memberDn);
                        }
                    } catch(NamingException nex) {
                        // A failure while reading values is only logged, and the values read
                        // before it are still returned.
                        logger.warn(nex); // ignore throwing
                    }
                }
            } else {
                // getDn gives the name relative to the context base, not the absolute DN.
                members.add(dirContextOperations.getDn().toString());
            }
            return members;
        }

    }

    /**
     * Authenticates user with the given name and password against the LDAP server. First tests if user exists, i.e. user name is found in
     * the directory. Then checks if the password is correct.
     *
     * @param userName
     *            - the user name to use for login to the LDAP server
     * @param password
     *            - the password to use for login to the LDAP server
     * @return <code>User</code> object on success or <code>null</code> on failure
     * @throws DbAccessException
     *             on exception with LDAP access
     * @see com.galrotor.manager.security.dao.UserDao#authenticate(java.lang.String, java.lang.String)
     */
    public User authenticate(String userName, String password) throws DbAccessException {
        // Returns null for a login that fails (no unique entry, wrong password, unknown or
        // disabled platform user) and throws DbAccessException only when the lookup itself cannot
        // be set up or run.
        LDAPConfigurationMaster ldapConfiguration = LDAPConfigurationMaster.getInstance();
        try {
            // Authentication always uses the authentication context source, whatever sources the
            // sync methods were given.
            SuiteLdapContextSource authContextSource = SuiteLdapContextSourceFactory.getInstance(SuiteLdapContext.LDAP_AUTHENTICATION_CONTEXT_SOURCE);
            // A fresh single-context wrapper is created for each call and destroyed on every
            // return path below.
            SuiteSingleLdapContext authLdapContext = new SuiteSingleLdapContext(authContextSource);

            LdapTemplate authLdapTemplate = new LdapTemplate(authLdapContext);
            if (authLdapContext.isGlobalCatalogReady()) {
                authLdapTemplate.setIgnorePartialResultException(true);
            }
            User user = null;
            String userFilter = ldapConfiguration.getLdapUserSearchFilter();
            // All whitespace is removed, including any inside attribute values of the configured
            // filter, not only at its ends.
            userFilter = userFilter.trim().replaceAll("\\s+", "");
            int index = userFilter.lastIndexOf("{0}");
            // The last "{0}" is replaced by the login name with filter special characters escaped,
            // so "(uid={0})" with "a*b" becomes "(uid=a\2ab)" and the star cannot act as a
            // wildcard.
            userFilter = userFilter.substring(0, index) + LdapEncoder.filterEncode(userName) + userFilter.substring(index + 3);
            // The empty path searches from the context's own base; the search scope is left to
            // LdapTemplate's default.
            Name base = DistinguishedName.EMPTY_PATH;
            List result = authLdapTemplate.search(base, userFilter, new LdapEntryIdentificationContextMapper());
            // Zero matches or several matches both fail the login, so an ambiguous filter can
            // never bind as an arbitrary one of several entries.
            if (result.size() != 1) {
                logger.error("Unable to find unique entry matching in authenticate; base: '" + base + "'; userFilter: '" + userFilter + "'. Found "
                        + result.size() + " matching entries");
                try {
                    authLdapContext.destroy();
                } catch(Exception e) {
                    // ignore
                }
                return null;
            }
            LdapEntryIdentification entryIdentification = (LdapEntryIdentification) result.get(0);
            DirContext ctx = null;
            try {
                // Getting a context with the entry's absolute DN and the given password is the
                // actual password check; a wrong password throws and is caught below, giving null.
                ctx = authContextSource.getContext(entryIdentification.getAbsoluteDn().toString(), password);
                Map<String, String> userAttributesMap = ldapConfiguration.getUserAttributesMap();
                Set<String> userMappedAttributes = new HashSet<String>(userAttributesMap.values());
                userMappedAttributes.add("objectClass");
                String[] userAttributes = userMappedAttributes.toArray(new String[userMappedAttributes.size()]);
                UserAttributesMapper userAttributesMapper = new UserAttributesMapper(userAttributesMap);
                // Attributes are read through the context bound as the user, by the DN relative to
                // the base, using the simple mapper without date or cn handling.
                user = (User) userAttributesMapper.mapFromAttributes(ctx.getAttributes(entryIdentification.getRelativeDn().toString(), userAttributes));
                // A null mapping after a successful bind, for example from a missing login
                // attribute, falls back to the user stored in the platform.
                if(user == null) {
                    logger.error("Unable to retrieve the user attributes from LDAP but user is authenticated successfully !!");
                    logger.error("So, getting LDAP user from Platform database...");
                    user = UserManager.getInstance().getUserByName(userName);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("User: " + user);
                }
                // The user must also exist in the platform; if not, the exception below is caught
                // and the login returns null.
                User userByName = BaseSecurityManager.getInstance().getUserByName(userName);
                if (userByName == null) {
                    throw new Exception(SpringSecurityMessageSource.getAccessor().getMessage("JdbcDaoImpl.notFound",new Object[] {userName}, "Username {0} not found"));
                }
                // A synced user marked disabled is refused even with a correct password, and the
                // attempt is recorded as failed before the refusal.
                if (userByName.getSystemDefined() == User.SYNCHED && userByName.getStatus().intValue() == USMUser.STATUS_DISABLED){
                    logger.debug("user status is in disable mode. Hence throw an exception even if password entered is correct.");
                    logger.error("User "+userByName.getName()+" is DISABLED.");
                    PWValidater.getInstance().addFailedAttempt(userName, userByName.getFailedTries());
                    throw new Exception(CodeTranslator.getText(RequestInterface.CODE_USER_DISABLED));
                }
                // A synced user marked as deleted from LDAP is refused with the generic
                // invalid-login text, again recording a failed attempt.
                if (userByName.getSystemDefined() == User.SYNCHED && userByName.getStatus().intValue() == USMUser.STATUS_DELETED_FROM_LDAP) {
                    logger.debug("user status is in delete mode. Hence throw an exception");
                    logger.error("User " + userByName.getName() + " is USMUser STATUS_DELETED_FROM_LDAP ");
                    PWValidater.getInstance().addFailedAttempt(userName, userByName.getFailedTries());
                    throw new Exception(CodeTranslator.getText(RequestInterface.CODE_INVALID_LOGIN));
                }
            } catch (Exception ex) {
                // Every failure after the unique entry was found becomes a null result, not an
                // exception, so callers see it as a rejected login.
                logger.error("Authentication failed for entry with DN '" + entryIdentification.getAbsoluteDn() + "'", ex);
                return null;
            } finally {
                // The wrapper and the bound context are released on every path out of the inner
                // try, and errors while closing them are ignored.
                try {
                    if(authLdapContext != null) {
                        authLdapContext.destroy();
                    }
                } catch(Exception e) {
                    // ignore
                }
                try {
                    if (ctx != null) {
                        ctx.close();
                    }
                } catch(Exception e) {
                    // ignore
                }
            }
            return user;
        } catch (Exception e) {
            logger.error("Authentication failed", e);
            // Reached for failures before the bind, such as getting the context source or running
            // the user search, which are reported as LDAP access errors rather than as a rejected
            // login.
            throw new DbAccessException(AMSExceptionEnum.GENERIC_LDAP_ACCESS_ERROR, e);
        }
    }
    /**
     * @see com.galrotor.manager.security.dao.UserDao#addUser(com.galrotor.manager.security.datamodel.User)
     */
    @Override
    public void addUser(User newUser) throws DbAccessException {

    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#deleteUser(long)
     */
    @Override
    public void deleteUser(long userId) throws DbAccessException {

    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#editUser(com.galrotor.manager.security.datamodel.User)
     */
    @Override
    public void editUser(User user) throws DbAccessException {

    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getAllUsers()
     */
    @Override
    public List<User> getAllUsers() throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getAllUsersByPartitionAndStatus(Long, Integer...)
     */
    @Override
    public List<User> getAllUsersByPartitionAndStatus(Long partitionId, Integer... status) throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getAllUsersByStatus(Integer...)
     */
    @Override
    public List<User> getAllUsersByStatus(Integer... status) throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getAllUsersPage(int, int, String, boolean, Long, String, Integer...)
     */
    @Override
    public List<User> getAllUsersPage(int firstResult, int numResults, String propertyName, boolean ascending, Long partitionId, String searchText, Integer... status) throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getUser(long)
     */
    @Override
    public User getUser(long userID) throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getUserByName(java.lang.String)
     */
    @Override
    public User getUserByName(String userName) throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getUsersByName(java.util.Set)
     */
    @Override
    public Set<User> getUsersByName(Set<String> userNames) throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getUserCountByStatus(Integer...)
     */
    @Override
    public long getUserCountByStatus(Integer... status) throws DbAccessException {
        return 0;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getUserCountByStatus(Long, String, Integer...)
     */
    @Override
    public long getUserCountByStatus(Long partitionId, String searchText, Integer... status) throws DbAccessException {
        return 0;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getUsersForRole(long)
     */
    @Override
    public List<User> getUsersForRole(long roleId) throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getUsersForRolesPage(java.util.Collection, java.util.Date, int, int)
     */
    @Override
    public List<User> getUsersForRolesPage(Collection<Long> roleIds, Date updatedSince, int firstResult, int numResults) throws DbAccessException {
        return null;
    }

    /**
     * @see com.galrotor.manager.security.dao.UserDao#getUsersOutOfRole(long)
     */
    @Override
    public List<User> getUsersOutOfRole(long roleId) throws DbAccessException {
        return null;
    }

    @Override
    public User getUserByFullName(String fullName) throws DbAccessException {
        return null;
    }

    @Override
    public List<User> getUsersForRolesByPartitionAndStatus(Collection<Long> roleIds, long partitionId, int status) throws DbAccessException {
        return null;
    }

    @Override
    public long getActiveUserCount() throws DbAccessException {
        return 0;
    }

}
