package com.pridaria.auth.ldap;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * This class can be shared with the StandardLDAPUserManager
 * 
 * 
 */
public class LDAPHelper {
	
    /**
     * Logger
     */
    private static Logger logger = Logger.getLogger(LDAPHelper.class.getName());
 
    /**
     * calls the toString method on the search result objects 
     * and returns the text representation of 
     * the contents of the LDAP server.
     * @param results result set from the LDAP search
     * @return result buffer
     * @throws NamingException error used when user doesn't exist
     */
	protected static String getResultsAsString(NamingEnumeration results)
                                               throws NamingException {
        logger.trace("Entering getResultsAsString()...");
		StringBuffer resultSb = new StringBuffer(100);
		while ((results != null) && results.hasMore()) {
			SearchResult sr = (SearchResult) results.next();
			String dn = sr.getName();
			resultSb.append("Distinguished name is: [" + dn + "]");
			resultSb.append("\n");

			Attributes attrs = sr.getAttributes();
			resultSb.append("Attributes: ");
			resultSb.append("\n");
			Attribute attr;
			for (NamingEnumeration ne = attrs.getAll(); ne.hasMoreElements();) {
				// Attribute Name/Values
				attr = (Attribute) ne.next();
				resultSb.append("Attribute : [")
					.append(attr.getID())
					.append("]=[");
				for (Enumeration vals = attr.getAll(); vals.hasMoreElements();) {
                    // Attribute Value
					resultSb.append(vals.nextElement()).append("  ");
				}
				resultSb.append("]");
				resultSb.append("\n");
			}
			resultSb.append("\n");
		}
		return resultSb.toString();
	}
}
