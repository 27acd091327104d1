/*
 * Authenticates a login against an LDAP directory in two stages. First, a subtree search on the
 * read-only context must find exactly one entry; it uses the filter from AMConfigDB with the login
 * name as its argument. Second, a fresh bind is made as that entry's full DN with the supplied
 * password, and the entry's attributes are read through the bound context. Every exception leaves
 * as a BadCredentialsException, and both contexts are closed in finally blocks.
 */
package com.galrotor.manager.security.ldap;

import com.galrotor.manager.amconfig.AMConfigDB;

import java.util.HashSet;
import java.util.Set;

import javax.naming.CompositeName;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.support.BaseLdapPathContextSource;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;

public class LDAPAuthentication
{

    private static Logger logger = Logger.getLogger(LDAPAuthentication.class.getName());

    /**
     * Set once by the constructor and used both for the search context and for the user bind.
     */
    LdapContextSource contextSource = null;

    public LDAPAuthentication(LdapContextSource contextSource) 
    {
        this.contextSource = contextSource;
    }

    public DirContextOperations authenticate(Authentication authentication)
    {
        DirContext dirContext = null;
        try
        {
            String userName = authentication.getName();
            if(logger.isDebugEnabled())
                logger.debug("Authenticating User :-" + userName);
            AMConfigDB amConfigDb = AMConfigDB.getInstance();
            dirContext = contextSource.getReadOnlyContext();
            String searchBase = "";
            DistinguishedName searchBaseDn = new DistinguishedName(searchBase);
            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String ldapSearchFilter = amConfigDb.getLdapSearchFilter();
            ldapSearchFilter = ldapSearchFilter.trim();
            // All whitespace is stripped, not just the ends, so a configured "(uid = {0})" becomes
            // "(uid={0})".
            ldapSearchFilter = ldapSearchFilter.replaceAll("\\s+","");
            // The login name is passed as a filter argument, so JNDI substitutes it for {0} and
            // encodes it rather than pasting it into the filter text.
            NamingEnumeration resultsEnum = dirContext.search(searchBaseDn, ldapSearchFilter, new String[] { userName }, searchControls);
            Set results = new HashSet();
                try
                {
                    while(resultsEnum.hasMore())
                    {
                        SearchResult searchResult = (SearchResult) resultsEnum.next();
                        DistinguishedName dn = new DistinguishedName(new CompositeName(searchResult.getName()));
                        if(logger.isDebugEnabled())
                            logger.debug("Found DN: " + dn);
                        results.add(new DirContextAdapter(searchResult.getAttributes(), dn, searchBaseDn));
                    }
                }
                catch(PartialResultException e)
                {
                    closeEnumeration(resultsEnum);
                    if(logger.isInfoEnabled())
                        logger.info("Ignoring PartialResultException");
                }
            // The search must match exactly one entry; zero or several both reject the login
            // before any bind is tried.
            if(results.size() == 0)
                throw new BadCredentialsException("Unable to find the user in ldap.");
            if(results.size() > 1)
                throw new BadCredentialsException("More than one user found in the ldap.");
            DirContextOperations next = null;
            BaseLdapPathContextSource ctxSource;
            String stringUserDn;
            DistinguishedName userDn;
            DistinguishedName fullDn;
            String password;
            DirContext ctx;
            Attributes attrs;
            DirContextAdapter userContext;
            ctxSource = contextSource;
            stringUserDn = null;
            next = (DirContextOperations) results.iterator().next();
            if(next != null)
                stringUserDn = next.getDn().toString();
            // The search result's DN is relative to the search base, so the base path is prepended
            // to make the full bind DN; for example, "uid=jdoe,ou=people" with base
            // "dc=example,dc=com" becomes "uid=jdoe,ou=people,dc=example,dc=com".
            userDn = new DistinguishedName(stringUserDn);
            fullDn = new DistinguishedName(userDn);
            fullDn.prepend(ctxSource.getBaseLdapPath());
            password = (String) authentication.getCredentials();
            if(logger.isDebugEnabled())
                logger.debug("Attempting to bind as " + fullDn);
            ctx = null;
            try
            {
                // Opening this context is the password check itself: wrong credentials make it
                // throw a NamingException.
                ctx = contextSource.getContext(fullDn.toString(), password);
                if(logger.isDebugEnabled())
                    logger.debug("Retrieving attributes...");
                // Passing null asks for all of the entry's attributes, read under the user's own
                // bind with the relative DN.
                attrs = ctx.getAttributes(userDn, null);
                userContext = new DirContextAdapter(attrs, userDn, ctxSource.getBaseLdapPath());
                if(logger.isDebugEnabled())
                    logger.debug("User is successfully authenticated :-" + userName);
                return userContext;
            }
            catch(NamingException e)
            {
                throw new BadCredentialsException("Unable to authenticate the user. NamingException Error:" + e.getMessage());
            }
            finally
            {
                // The user's context is closed whether the bind succeeded or not; the returned
                // adapter holds only the copied attributes.
                LdapUtils.closeContext(ctx);
            }
        }
        catch(Exception ee)
        {
            // This also catches the BadCredentialsExceptions thrown above and wraps them again, so
            // their text arrives behind this message's prefix.
            throw new BadCredentialsException("Unable to authenticate the user. Exception Error:" + ee.getMessage());
        }
        finally
        {
            LdapUtils.closeContext(dirContext);
        }
    }

    /**
     * Accepts null and logs a close failure instead of throwing, so it can run inside an exception
     * handler without masking the original problem.
     */
    public static void closeEnumeration(NamingEnumeration ne)
    {
        try
        {
            if(ne != null)
                ne.close();
        }
        catch(NamingException e)
        {
            logger.error("Failed to close enumeration.", e);
        }
    }
}
