package com.galrotor.manager.ldap;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;
import org.springframework.util.Assert;

/*
 * Maps a user authenticated against the LDAP server to an AffiniumUser object
 * in mapUserFromContext. Currently, nothing more than the username is used 
 * in the creation of AffiniumUser.
 */
public  class LdapAffiniumUserContextMapper implements UserDetailsContextMapper 
{
	private static Logger logger = Logger.getLogger(LdapAffiniumUserContextMapper.class);

	public UserDetails mapUserFromContext( DirContextOperations ctx, String userName, Collection<? extends GrantedAuthority> authorities )
	{
		AffiniumUser user = UserManager.getInstance().createAffiniumUser(userName);
		if (logger.isDebugEnabled()) 
		{
			logger.debug("LdapAffiniumUserContextMapper.mapUserFromContext(): " +"userDetails: " + user);
		}
		return user;
	}

	public void mapUserToContext(UserDetails user, DirContextAdapter ctx)
	{
		Assert.isInstanceOf(AffiniumUser.class, user,
				"UserDetails must be a AffiniumUser instance");
	}
}
