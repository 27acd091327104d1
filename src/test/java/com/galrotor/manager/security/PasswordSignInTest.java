/*
 * Drives POST sign-in requests through the springSecurityFilterChain bean, loaded once before the
 * tests, and checks where each response redirects and what the stored user looks like afterwards.
 * send binds the request to the thread for the length of the filter call and always unbinds it.
 * signIn builds the form post with its context path, servlet path and credential parameters. One
 * test signs a fresh user in correctly three times and expects the reset mark each time. The other
 * sends three wrong passwords and expects the account to refuse even the right one.
 */
package com.galrotor.manager.security;

import static org.junit.Assert.*;


import javax.servlet.Filter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.tools.ManagerContextTestBase;

/**
 * Sign-in with a database password behind the licence filter: requests through the
 * springSecurityFilterChain of WEB-INF/manager-security.xml, on the managers of the real contexts,
 * for a new user made with AddUser (whose password must be changed at the first sign-in).
 */
public class PasswordSignInTest extends ManagerContextTestBase
{
    /**
     * Shared by both tests; it is set in loadFilterChain, so send must not run before it.
     */
    private static Filter chain;

    @BeforeClass
    public static void loadFilterChain()
    {
        chain = securityContext(new MockServletContext()).getBean("springSecurityFilterChain", Filter.class);
    }

    /** Sends a request through the chain, with the request of the thread as RequestContextListener sets it. */
    private static MockHttpServletResponse send(MockHttpServletRequest request) throws Exception
    {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Anything in the chain that reads the current request through RequestContextHolder needs
        // it bound here, since no listener runs in this setup.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try
        {
            chain.doFilter(request, response, new MockFilterChain());
        }
        finally
        {
            // Reset in finally, so a filter that throws does not leave this request bound to the
            // thread for the next test.
            RequestContextHolder.resetRequestAttributes();
        }
        return response;
    }

    private static MockHttpServletRequest signIn(String login, String password)
    {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/unica/j_spring_security_check");
        request.setContextPath("/unica");
        // Context path plus servlet path must add up to the request URI, so the chain sees the
        // path /j_spring_security_check.
        request.setServletPath("/j_spring_security_check");
        request.setParameter("j_username", login);
        request.setParameter("j_password", password);
        return request;
    }

    /** The mark that makes PlatformAuthenticationFilter send the user to the password change. */
    @Test
    public void rightPasswordToResetLeadsToPasswordChange() throws Exception
    {
        String login = addUser("signin");
        // Signing in with the right password three times shows the reset mark does not count as a
        // failed try, as the checks after the loop confirm.
        for (int i = 0; i < 3; i++)
        {
            MockHttpServletRequest signIn = signIn(login, "Secret#12");
            assertEquals("/unica/jsp/index.jsp", send(signIn).getRedirectedUrl());
            // getSession(false) returns null unless the chain created a session, so this only
            // works if the chain stored the security context there under Spring's key.
            SecurityContext context = (SecurityContext) signIn.getSession(false).getAttribute(
                    HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY);
            assertTrue(((AffiniumUser) context.getAuthentication().getPrincipal()).isPasswordReset());
        }
        User user = UserManager.getInstance().getUserByName(login);
        // After three correct sign-ins, the status is the asserted value and no failed try is
        // recorded.
        assertEquals(1, user.getStatus().intValue());
        assertEquals(0, user.getFailedTries().intValue());
    }

    @Test
    public void threeWrongPasswordsDisableTheUser() throws Exception
    {
        String login = addUser("signin");
        for (int i = 0; i < 3; i++)
        {
            // Each wrong password redirects to the sign-in page with the error flag.
            assertEquals("/unica/jsp/frameworklogin.jsp?login_error=1",
                    send(signIn(login, "Wrong#12")).getRedirectedUrl());
        }
        // After the third failure the status takes the asserted value, and from then on the right
        // password gets the same error redirect as a wrong one.
        assertEquals(2, UserManager.getInstance().getUserByName(login).getStatus().intValue());
        assertEquals("/unica/jsp/frameworklogin.jsp?login_error=1",
                send(signIn(login, "Secret#12")).getRedirectedUrl());
    }
}
