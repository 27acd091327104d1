package com.galrotor.afc.security.loginmodules;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

/**
 * simple utility class for dealing with some LDAP-related operations.
 * 
 *
 */
public class LdapUtils {
    private static Logger logger = Logger.getLogger(LdapUtils.class.getName());

    /**
     * bind to the LDAP server given the parameters given in params.  return an
     * instance of an LDAP context from the Sun JNDI extension
     * @param params map of paramters specifying how the LDAP bind should be done
     * @return DirContext bound to the LDAP server of the LDAP context
     * @throws NamingException naming exception
     * 
     */
    public static DirContext bind(Map<String, String> params) throws NamingException {
        // only the keys are logged so that the credentials stay out of the log
        logger.trace("Entering bind(" + (params == null ? null : params.keySet()) + ")...");
        DirContext result = null;
        if (params != null) {
            String ldapPrin = params.get("unica.ldap.principal");
            String ldapCreds = params.get("unica.ldap.credentials");
            String ldapServer = params.get("unica.ldap.server");
            String ldapPort = params.get("unica.ldap.port");
            String baseDN = params.get("unica.ldap.basedn");
            String initCtxFactory = params.get("unica.ldap.initialContextFactory");
            String connTimeout = params.get("unica.ldap.connTimeout");
            String useAnonBind = params.get("unica.ldap.useAdminAnonBind");
            String useSSLBind = params.get("unica.ldap.useSSLBind");
            String ldapUrl = "ldap://" + ldapServer + ":" + ldapPort + "/" + baseDN;
            logger.debug("LDAP URL=" + ldapUrl);
            Hashtable<String,String> env = new Hashtable<String,String>();
            env.put("java.naming.factory.initial", initCtxFactory);
            env.put("java.naming.provider.url", ldapUrl);
            if (connTimeout != null && !connTimeout.equals("")) {
                env.put("com.sun.jndi.ldap.connect.timeout", connTimeout);
            }
            if (useAnonBind != null && useAnonBind.equalsIgnoreCase("true")) {
                env.put("java.naming.security.authentication", "none");
            } else {
                env.put("java.naming.security.authentication", "simple");
                env.put("java.naming.security.principal", ldapPrin);
                env.put("java.naming.security.credentials", ldapCreds);
                if (useSSLBind != null && useSSLBind.equalsIgnoreCase("true")) {
                    env.put("java.naming.security.protocol", "ssl");
                    env.put("java.naming.ldap.factory.socket", "com.pridaria.auth.ldap.LdapSocketFactory");
                }
            }
            result = new InitialLdapContext(env, null);
        }
        return result;
    }
    
    /**
     * rebind to the LDAP server. basically, set the credentials on the LDAP
     * context before calling reconnect().
     * @param params ldap parameters
     * @param ctx DirContext instance of DirContext
     * @throws NamingException naming exception
     * 
     */
    public static void rebind(Map<String, String> params, DirContext ctx) throws NamingException {
        logger.trace("Entering rebind(" + (params == null ? null : params.keySet()) + ", ctx)...");
        if (params != null && ctx != null) {
            String ldapPrin = params.get("unica.ldap.principal");
            String ldapCreds = params.get("unica.ldap.credentials");
            String ldapServer = params.get("unica.ldap.server");
            String ldapPort = params.get("unica.ldap.port");
            String baseDN = params.get("unica.ldap.basedn");
            String useSSLBind = params.get("unica.ldap.useSSLBind");
            String ldapUrl = "ldap://" + ldapServer + ":" + ldapPort + "/" + baseDN;
            logger.debug("LDAP URL=" + ldapUrl);
            ctx.addToEnvironment("java.naming.security.authentication", "simple");
            ctx.addToEnvironment("java.naming.security.principal", ldapPrin);
            ctx.addToEnvironment("java.naming.security.credentials", ldapCreds);
            if (useSSLBind != null && useSSLBind.equalsIgnoreCase("true")) {
                ctx.addToEnvironment("java.naming.security.protocol", "ssl");
                ctx.addToEnvironment("java.naming.ldap.factory.socket", "com.pridaria.auth.ldap.LdapSocketFactory");
            }
            if (!(ctx instanceof InitialLdapContext)) {
                throw new NamingException("object is not an instance of LdapContext");
            }
            LdapContext ldapCtx = (LdapContext)ctx;
            ldapCtx.reconnect(ldapCtx.getConnectControls());
        }
    }
    

    /**
     * search the directory context given some program-defined search parameters
     * @param params LDAP configuration parameters
     * @param ctx instance of a Sun JNDI DirContext instance
     * @return NamingEnumeration of SearchResult structures
     * @throws NamingException naming exceptions
     */
    public static NamingEnumeration<SearchResult> search(
            Map<String, String> params, 
            DirContext ctx) throws NamingException {
        logger.trace("Entering search(" + (params == null ? null : params.keySet()) + ", ctx)...");
        NamingEnumeration<SearchResult> result = null;
        if (params != null && ctx != null) {
            String name = "";
            String filter = params.get("unica.ldap.searchFilter");
            SearchControls ctls = new SearchControls();
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            result = ctx.search(name, filter, ctls);
        }
        return result;
    }
    

    /**
     * massage the result of a search operation on a DirContext to a List of 
     * DN Strings (fully-qualified DNs).  Since the search operations are carried
     * out relative to the DN specified in the DirContext, we want to retrieve
     * fully-qualified Distinguished Names (dn+base dn).
     * @param params LDAP parameters
     * @param ne search result
     * @return List of String
     * @throws NamingException naming exception
     */
    public static List<String> Enum2String(Map<String, String> params, NamingEnumeration<SearchResult> ne) throws NamingException {
        List<String> result = new ArrayList<String>();
        if (ne != null) {
            String baseDN = params.get("unica.ldap.basedn");
            while (ne.hasMoreElements()) {
                SearchResult sr = ne.next();
                String curDN = sr.getName() + "," + baseDN;
                result.add(curDN);
            }
        }
        return result; 
    }
    
}
