package com.galrotor.manager.security;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

import com.galrotor.manager.tools.ManagerContextTestBase;

/**
 * Signing in behind the licence filter: the authentication manager of the web application's
 * sign-in (WEB-INF/manager-security.xml), on the managers of the real Spring contexts, checks a
 * built-in user of the seed data against the database.
 */
public class SignInTest extends ManagerContextTestBase
{
    private static AuthenticationManager authenticationManager;

    @BeforeClass
    public static void loadSignIn()
    {
        // manager-security.xml's beans, given the managers of the contexts under the names it uses
        DefaultListableBeanFactory services = new DefaultListableBeanFactory();
        services.registerSingleton("UserManager", UserManager.getInstance());
        services.registerSingleton("PasswordEncoder", UserManager.getInstance().getPasswordEncoder());
        DefaultListableBeanFactory security = new DefaultListableBeanFactory(services);
        new XmlBeanDefinitionReader(security).loadBeanDefinitions(
                new FileSystemResource("src/main/webapp/WEB-INF/manager-security.xml"));
        authenticationManager = security.getBean("authenticationManager", AuthenticationManager.class);
    }

    @Test
    public void seededUserSignsInWithHisPasswordOnly()
    {
        Authentication signedIn = authenticationManager.authenticate(
                new UsernamePasswordAuthenticationToken("demo", "password"));
        assertTrue(signedIn.isAuthenticated());
        assertEquals("demo", ((AffiniumUser) signedIn.getPrincipal()).getUsername());

        try
        {
            authenticationManager.authenticate(new UsernamePasswordAuthenticationToken("demo", "wrong-password"));
            fail("a wrong password was accepted");
        }
        catch (BadCredentialsException expected)
        {
        }
    }
}
