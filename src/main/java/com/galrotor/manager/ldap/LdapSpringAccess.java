/*
 * Wraps a Spring LdapTemplate to read person entries and group members from a directory and return
 * them as USMUser objects or member strings. The static initializer builds one shared instance,
 * which getInstance returns. setLdapTemplate must be called on that instance before any query,
 * because every lookup and search uses the ldapTemplate field. Lookups build a DN from cn and o.
 * Searches filter on objectclass person from the template's base. Each person result passes
 * through UsmUserContextMapper.
 */
package com.galrotor.manager.ldap;

import com.pridaria.auth.data.USMUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Name;
import javax.naming.directory.SearchControls;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.WhitespaceWildcardsFilter;

public class LdapSpringAccess {

	private static Logger logger = Logger.getLogger(LdapSpringAccess.class);
	
	/**
	 * Maps each scope name constant to the matching SearchControls scope number, e.g. SUBTREE to
	 * SearchControls.SUBTREE_SCOPE.
	 */
	private static final Map SCOPE_MAP = new HashMap();
	
	public static final String OBJECT = "OBJECT";
	public static final String ONE_LEVEL = "ONE_LEVEL";
	public static final String SUBTREE = "SUBTREE";
	
	private LdapTemplate ldapTemplate;
	
	static {
	   SCOPE_MAP.put(OBJECT, new Integer(SearchControls.OBJECT_SCOPE));
	   SCOPE_MAP.put(ONE_LEVEL, new Integer(SearchControls.ONELEVEL_SCOPE));
	   SCOPE_MAP.put(SUBTREE, new Integer(SearchControls.SUBTREE_SCOPE));
	  
	   // If construction throws, the error is only logged, _ldapAccess stays null, and getInstance
	   // then returns null.
	   try {
	     _ldapAccess = new LdapSpringAccess();
	   } catch (Exception e) {
	     logger.error("Failure to initialize: "+e.getMessage());
	   }
	}
	
	protected static LdapSpringAccess _ldapAccess;
	
	protected LdapSpringAccess() throws Exception
	{
	}
	
	public static LdapSpringAccess getInstance() throws Exception
	{
	  logger.trace("Entering getInstance()...");	  
	  return _ldapAccess;
	}
	
	public void setLdapTemplate(final LdapTemplate ldapTemplate) {
		logger.trace("Entering setLdapTemplate(ldapTemplate)...");
		this.ldapTemplate = ldapTemplate;
	}

	public USMUser findByPrimaryKey(String cn, String o) {
		 Name dn = buildDn(cn, o);
		 // Reads the single entry at this DN and converts it with the user mapper; the cast relies
		 // on that mapper returning a USMUser.
		 return (USMUser) ldapTemplate.lookup(dn, getContextMapper());
	  }

	  public List findByName(String name) {
          AndFilter filter = new AndFilter();
 
          // WhitespaceWildcardsFilter turns spaces into wildcards, so a name of "ann lee" matches
          // cn values like "*ann*lee*".
          filter.and(new EqualsFilter("objectclass", "person"))
                    .and(new WhitespaceWildcardsFilter("cn", name));

          // EMPTY_PATH starts the search at the template's own base, returning every matching
          // person below it.
          return ldapTemplate.search(
                        DistinguishedName.EMPTY_PATH, filter.encode(),
                        getContextMapper());
	  }

	  public List findAll() {
          EqualsFilter filter = new EqualsFilter("objectclass", "person");
          return ldapTemplate.search(DistinguishedName.EMPTY_PATH, filter
                        .encode(), getContextMapper());
	  }

	  protected ContextMapper getContextMapper() {
          return new UsmUserContextMapper();
	  }

	  protected Name buildDn(USMUser usmUser) {
	  	logger.debug("Entering buildDn("+usmUser+")...");	  	
	  	
          // The first name becomes cn and the last name becomes o, the same fields mapToContext
          // writes.
          return buildDn(usmUser.getFirstName(), usmUser.getLastName());
	  }
	  
	  protected Name buildDn(String cn, String o) {
          logger.debug("Entering buildDn("+cn+", "+o+")...");                
          DistinguishedName dn = new DistinguishedName();
          dn.add("cn", cn);
          dn.add("o", o);
          logger.info("dn: " + dn);
          return dn;
	  }

	  /**
	   * Writes the entry's objectclass values plus cn and o, so a user written here has the
	   * attributes that buildDn(USMUser) names.
	   */
	  protected void mapToContext(USMUser usmUser, DirContextOperations context) {
          context.setAttributeValues("objectclass", new String[] { "top",
                           "person" });
          context.setAttributeValue("cn", usmUser.getFirstName());
          context.setAttributeValue("o", usmUser.getLastName());
	  }

	  private static class UsmUserContextMapper extends AbstractContextMapper {
          public Object doMapFromContext(DirContextOperations context) {
                  USMUser usmUser = new USMUser();
                  // The last name is read from sn, not from o, so it can differ from what
                  // mapToContext wrote.
                  usmUser.setFirstName(context.getStringAttribute("cn"));
                  usmUser.setLastName(context.getStringAttribute("sn"));
                  usmUser.setUserLogin(context.getStringAttribute("uid"));
                  return usmUser;
          }
	  }
	  
	  public String[] findLdapGroupUsers(final String groupID){
		  DistinguishedName dn = new DistinguishedName();
		  dn.add("cn", groupID);
		  dn.add("o", "examplecorp");
		  ContextMapper groupContextMapper=new ContextMapper(){
			  public Object mapFromContext(Object ctx) {
				  DirContextAdapter adapter = (DirContextAdapter)ctx;
				  // Returns every value of the group's member attribute, which the lookup below
				  // casts to String[].
				  return adapter.getStringAttributes("member");
			  }			
		  };
		  return (String[])ldapTemplate.lookup(dn, groupContextMapper);
	  }
}
