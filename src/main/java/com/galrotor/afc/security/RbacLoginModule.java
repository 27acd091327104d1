/*
 * Authorizes a user whom another module has already identified under "userLogin" in the shared
 * state. It builds one role principal per role, each holding that Role and a map of function keys
 * to Function objects, and adds these principals to the Subject. The login context must call
 * initialize first, then login, then commit or abort, and later logout. The flags _loginSucceeded
 * and _commitSucceeded carry the outcome from one call to the next. login gets the servlet request
 * through a callback, authorizeRbac builds the principal set, commit copies the principals into
 * the Subject, and abort or logout remove them.
 */
package com.galrotor.afc.security;

import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.FunctionImpl;
import com.galrotor.management.security.datamodel.impl.RoleImpl;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Implements the loginModule interface to authorize a client requests.
 *
 */
public class RbacLoginModule
    implements LoginModule {

    private Subject _subject;
    private CallbackHandler _callbackHandler;
    /**
     * Shared with the other modules of the same login; login reads "userLogin" from it and writes
     * "rbac.authorized" to it.
     */
    private Map _sharedState;
    private boolean _loginSucceeded = false;
    private boolean _commitSucceeded = false;
    private static Logger logger = Logger.getLogger(RbacLoginModule.class.getName());
    /**
     * Principals built by the last successful login; commit adds them to the Subject and logout
     * removes exactly these.
     */
    private Set _rolePrincipalSet = null;
    /**
     * Set in login from the callback; authorizeRbac writes forward attributes onto it when
     * authorization fails.
     */
    private HttpServletRequest _request = null;

    // keep the subject, callback handler and shared state
    @Override
    public void initialize(Subject subject, CallbackHandler cbh, Map sharedState, Map options) {
        logger.trace("Entering initialize(" + subject + ", cbh, sharedState ," + options + ")...");
        this._subject = subject;
        this._callbackHandler = cbh;
        this._sharedState = sharedState;
    }

    // attempt to login the client
    @Override
    public boolean login() throws LoginException {
        logger.trace("Entering login()...");

        // A single callback asks the handler for the current HttpServletRequest; with no handler,
        // _request keeps its previous value, which is null on a first login.
        AffiniumServletCallback servletCallback = new AffiniumServletCallback();
        Callback[] callbacks = new Callback[1];
        callbacks[0] = servletCallback;

        if (this._callbackHandler != null) {
            try {
                this._callbackHandler.handle(callbacks);
                this._request = servletCallback.getRequest();
            } catch (IOException ioe) {
                logger.error("callback handling error");
                logger.debug("Stack Trace\n", ioe);
                // Both kinds of handler failure become a plain LoginException, so the login
                // context sees a single failure type.
                throw new LoginException("login failed");
            } catch (UnsupportedCallbackException uce) {
                logger.error("callback handling error");
                logger.debug("Stack Trace\n", uce);
                throw new LoginException("login failed");
            }
        }

        String usrLogin = (String)this._sharedState.get("userLogin");
        // A prior module must have put the user's login into the shared state; without it this
        // module fails instead of authorizing an unknown user.
        if (usrLogin == null) throw new FailedLoginException("");

        try {
            this._rolePrincipalSet = authorizeRbac(this._request);
            this._sharedState.put("rbac.authorized", "true");
            logger.debug("User: " + usrLogin + " RBAC authorized");
            this._loginSucceeded = true;
            return true;
        } catch (LoginException le) {
            this._loginSucceeded = false;
            this._rolePrincipalSet = null;
            throw le;
        } catch (Exception e) {
            this._loginSucceeded = false;
            this._rolePrincipalSet = null;
            logger.error("authorization failed");
            logger.debug("Stack Trace\n", e);
            throw new LoginException(e.getMessage());
        }
    }

    // add the authorized role principals to the Subject
    @Override
    public boolean commit() throws LoginException {
        logger.trace("Entering commit()...");

        // If login did not succeed there is nothing to add, so this module's commit is ignored.
        if (this._loginSucceeded == false) {
            return false;
        }
        // Principals already present among the Subject's AffiniumRolePrincipal instances are
        // skipped, using AffiniumRolePrincipal equality. New ones are added through
        // getPrincipals(), the set that belongs to the Subject.
        Iterator rpIt = this._rolePrincipalSet.iterator();
        Set subRPSet = this._subject.getPrincipals(AffiniumRolePrincipal.class);

        while (rpIt.hasNext()) {
            AffiniumRolePrincipal curPrincipal = (AffiniumRolePrincipal)rpIt.next();
            if (subRPSet.contains(curPrincipal) == false) {
                this._subject.getPrincipals().add(curPrincipal);
            }
        }

        this._commitSucceeded = true;
        return true;
  } 

    // if login failed release any authentication state
    @Override
    public boolean abort() throws LoginException {
        logger.trace("Entering abort()...");
        if (this._loginSucceeded == false) {
            // If abort fails, we return false (abort is ignored) and the shared state
            // is not cleared.
            return false;
        }
        // Our principals are already in the Subject but the overall login failed, so logout
        // removes them and resets both flags.
        if (this._loginSucceeded == true && this._commitSucceeded == true) {
            // login (overall) succeded commit succeeded but someone else's commit failed
            // need to release our commit
            logout();
            return true;
        } else {
            // _loginSucceeded but our commit failed; only reset the login flag
            this._loginSucceeded = false;
            return true;
        }
    }

    // logout the client
    @Override
    public boolean logout() throws LoginException {
        logger.trace("Entering logout()...");

        // Only principals this module created are removed, so role principals from other modules
        // stay. The loop walks the class-filtered set, which is a separate set, while removing
        // from the Subject's own set.
        Iterator pIt = this._subject.getPrincipals(AffiniumRolePrincipal.class).iterator();
        while (pIt.hasNext()) {
            Principal curPrincipal = (Principal)pIt.next();
            if (this._rolePrincipalSet.contains(curPrincipal) == true) {
                this._subject.getPrincipals().remove(curPrincipal);
            }
        }

        // Clearing the set and both flags returns the module to its state before login, so a later
        // abort returns false.
        this._rolePrincipalSet.clear();
        this._rolePrincipalSet = null;
        this._commitSucceeded = false;
        this._loginSucceeded = false;
        return true;
    }

    /** 
     * Here we authorize the current client.
     * @param request a <code>HttpServletRequest</code> instance.
     * @return a <code>Set</code> instance of authorized RolePrincipal for the client.
     * @exception LoginException if authorization fails. 
     */
    private Set authorizeRbac(HttpServletRequest request) throws LoginException {

        logger.trace("Entering authorizeRbac(" + request + ")...");

        Set roleSet = new HashSet();

        String usrLogin = (String)this._sharedState.get("userLogin");
        String appSeed = (String)request.getAttribute("hostApplication");

        logger.debug("app seed: " + appSeed);

        try {
            String asmUrl = FilterUtils.getAsmApiURL();
            logger.debug("ASM URL: " + asmUrl);

            // Each role becomes one principal named after the role, carrying the Role and its
            // function map. For example, "asm_admin" gets two principals, ROLE_administrator and
            // ROLE_user, while any other login gets only ROLE_user.
            Set testRoles =  getTestRolesForUser(usrLogin);
            Iterator roleIt = testRoles.iterator();
            while (roleIt.hasNext()) {
                Role curRole = (Role)roleIt.next();
                Map funcMap = getTestFunctionsForRole(curRole.getName());
                AffiniumRolePrincipal curRP = new AffiniumRolePrincipal(curRole.getName());
                curRP.setRole(curRole);
                curRP.setFunctionMap(funcMap);
                roleSet.add(curRP);
            }

            return roleSet;
        } catch (Exception e) {
            logger.error("authorization failed");
            logger.debug("Stack Trace\n", e);

            // These request attributes select a forward to the invalid-authorization page before
            // the LoginException reaches login, which rethrows it unchanged.
            this._request.setAttribute("loginaction", "loginAction_forward");
            this._request.setAttribute("loginpage","/jsp/invalidauthorization.jsp");
            throw new LoginException("authorization failed");
        }
    }

    /**
     * Every user gets ROLE_user; only the exact, case-sensitive login "asm_admin" also gets
     * ROLE_administrator. usr is not null here because login rejects a missing "userLogin" first.
     */
    private Set getTestRolesForUser(String usr) {
        logger.trace("Entering getTestRolesForUser(" + usr + ")...");

        Set res = new HashSet();
        if (usr.equals("asm_admin")) {
            Role adminRole = new RoleImpl();
            adminRole.setName("ROLE_administrator");
            res.add(adminRole);
        }
        Role userRole = new RoleImpl();
        userRole.setName("ROLE_user");
        res.add(userRole);

        return res;
    }

    /**
     * The map keys are short function names: ROLE_administrator maps "admin" and "user", and any
     * other role maps only "user".
     */
    private Map getTestFunctionsForRole(String roleName) {
        logger.trace("Entering getTestFunctionsForRole(" + roleName + ")...");

        Map res = new HashMap();
        if (roleName.equals("ROLE_administrator")) {
            Function adminFunction = new FunctionImpl();
            adminFunction.setName("FUNCTION_admin");
            res.put("admin", adminFunction);
        }
        Function userFunction = new FunctionImpl();
        userFunction.setName("FUNCTION_user");
        res.put("user", userFunction);

        return res;
    }
}
