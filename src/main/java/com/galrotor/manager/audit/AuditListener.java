/*
 * Turns Spring Security application events into audit-trail records. The single handler picks a
 * branch by event type: authentication success and failure, interactive login, authorization
 * outcomes and HTTP session destruction; any other event is only debug-logged. Each branch pulls
 * the login name, remote address, requested URL and partition from the event source or the session
 * into locals that start as N_A or -1. It then passes them, with a message key, an event name and
 * a numeric type, to Audit.getInstance().logEvent. Most writes are gated by
 * AuditUtil.isGlobalAuditingEnabled() and a per-event switch from AMConfigDB, which also supplies
 * the severity.
 */
package com.galrotor.manager.audit;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;

import java.util.Date;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.security.access.event.AbstractAuthorizationEvent;
import org.springframework.security.access.event.AuthenticationCredentialsNotFoundEvent;
import org.springframework.security.access.event.AuthorizationFailureEvent;
import org.springframework.security.access.event.AuthorizedEvent;
import org.springframework.security.access.event.PublicInvocationEvent;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.authentication.event.AuthenticationFailureCredentialsExpiredEvent;
import org.springframework.security.authentication.event.AuthenticationFailureDisabledEvent;
import org.springframework.security.authentication.event.AuthenticationFailureLockedEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

/**
 * Listens for authentication, authorization and HTTP session destroyed events
 * and records them in the audit trail.
 */
public class AuditListener implements ApplicationListener {

    /**
     * Class-level log4j logger; trace and debug output is guarded by level checks, so the event
     * strings are only built when that level is on.
     */
    private static final Logger logger = Logger.getLogger(AuditListener.class);

    /**
     * Converts the session's maximum inactive interval, which the servlet API gives in seconds, to
     * milliseconds so it can be compared with getLastAccessedTime and the current time. Because
     * this is a long, the multiplication is done in long arithmetic and large intervals do not
     * overflow int.
     */
    private static final long MILLIS_TO_SECONDS = 1000L;

    /**
     * Placeholder for any audit field the event does not supply; the session branch and both warn
     * checks also test for it to tell whether a real login name was found.
     */
    public static final String N_A = "N/A";

    /**
     * All state is local, so each event is handled on its own and nothing carries over between
     * calls.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditListener.onApplicationEvent(" + event + ")...");

        // Defaults used when a branch does not fill a field: N_A for text, -1 for the event type
        // and the partition id. The request and browser fields stay N_A in most branches and are
        // still passed to the audit call.
        String eventDescription = N_A;
        String userLogin = N_A;
        int eventType = -1;
        String eventName = N_A;
        String remoteIpAddress = N_A;
        String browser = N_A;
        String request = N_A;
        Long partitionId = -1L;

        // Handle general authentication success
        if (event instanceof AuthenticationSuccessEvent) {
            // The source of an authentication event is the token, cast to
            // AbstractAuthenticationToken, so a source of another type throws ClassCastException
            // before any audit record is written.
            AbstractAuthenticationToken source = (AbstractAuthenticationToken) event.getSource();
            WebAuthenticationDetails details = (WebAuthenticationDetails) source.getDetails();
            // Details may be null here, in which case the remote address stays N_A.
            if (details != null)
                remoteIpAddress = details.getRemoteAddress();
            // The principal must be an AffiniumUser; its name and partition become the audited
            // user and partition.
            AffiniumUser affiniumUser = (AffiniumUser) source.getPrincipal();
            userLogin = affiniumUser.getUsername();
            partitionId = affiniumUser.getUserPartitionId();

            // High-severity accounts are audited under the separate highAccountLoginEvent switch
            // and severity with type 20; other accounts use loginEvent with type 1. Either way the
            // record is written only if global auditing is on and that event is not disabled.
            if(affiniumUser.isHighSevAccount()) {
                if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("highAccountLoginEvent")) {
                    String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("highAccountLoginEvent");
                    Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin, severity,
                            "HighSevAccountLoginDesc", "HighSevAccountLogin", 20, partitionId);
                }
            } else {
                if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("loginEvent")) {
                    // eventDescription is still N_A at this point, so the debug line shows the
                    // placeholder rather than a description.
                    if (logger.isDebugEnabled())
                        logger.debug("[AUDIT TRAIL] (AuthenticationSuccessEvent) " + eventDescription + "- details: " + details + "\n principal: " + affiniumUser);
                    String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("loginEvent");
                    Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin, severity,
                            "AuthenticationSuccessDesc", "AuthenticationSuccess", 1, partitionId);
                }
            }

            // The warn is skipped while userLogin still holds the placeholder; because contains is
            // used, it is also skipped for any login name that includes the text N/A.
            if(!(userLogin.contains(N_A))) {
                logger.warn("Http session created for user(" + userLogin + ")");
            }

        } else if (event instanceof AbstractAuthenticationFailureEvent) {
            AbstractAuthenticationToken source = (AbstractAuthenticationToken) event.getSource();
            WebAuthenticationDetails details = (WebAuthenticationDetails) source.getDetails();
            // The failure principal is handled as either an AffiniumUser or a String login name;
            // any other type leaves userLogin as N_A and the partition at -1.
            Object principalObj = source.getPrincipal();

            if(principalObj instanceof AffiniumUser){
                AffiniumUser affUser = (AffiniumUser) source.getPrincipal();
                userLogin = affUser.getUsername();
                // Platform admins keep partition -1 rather than their own partition id.
                if (!affUser.isPlatformAdmin())
                    partitionId = affUser.getUserPartitionId();
            }

            if(principalObj instanceof String){
                userLogin = ((String)principalObj);
                try{

                    // For a String principal the partition comes from a user lookup by name; an
                    // unknown user or a DbAccessException leaves it at -1, and the exception is
                    // logged rather than rethrown so the failure is still audited.
                    User usr = UserManager.getInstance().getUserByName(userLogin);
                    if (usr != null) {
                        partitionId = usr.getPartitionId();
                    }

                } catch (DbAccessException excp) {
                    logger.error("Excpetion while getting user by Login name: " + userLogin, excp);
                }
            }

            // details is read without a null check here, so failure events are expected to carry
            // WebAuthenticationDetails.
            remoteIpAddress = details.getRemoteAddress();
            // Set to null so that a failure subtype not matched below reaches the audit call with
            // a null description, event name N_A and type -1.
            eventDescription = null;

            // All failure subtypes share the loginEvent severity, fetched once before the subtype
            // is chosen.
            String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("loginEvent");
            if (event instanceof AuthenticationFailureBadCredentialsEvent) {
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (AuthenticationFailureBadCredentialsEvent) HTTP Session - Time Stamp: " + event.getTimestamp());

                // Only the bad-credentials case checks the switches before filling in the fields;
                // the final call below applies the same check, so with auditing off nothing is
                // written either way.
                if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("loginEvent")) {
                    eventType = 2;
                    eventDescription = "BadAuthenticationFailureDesc";
                    eventName = "AuthenticationFailure";
                }
            }
            // Handle expired credentials (password expired)
            else if (event instanceof AuthenticationFailureCredentialsExpiredEvent) {
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (AuthenticationFailureCredentialsExpiredEvent) HTTP Session - Time Stamp: " + event.getTimestamp());
                eventType = 2;
                eventDescription = "AccountExpiredAuthenticationDesc";
                eventName = "AuthenticationFailure";
            }
            // Handle disabled accounts (account disabled)
            else if (event instanceof AuthenticationFailureDisabledEvent) {
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (AuthenticationFailureDisabledEvent) HTTP Session - Time Stamp: " + event.getTimestamp());
                eventType = 2;
                eventDescription = "AccountDisabledAuthenticationDesc";
                eventName = "AuthenticationFailure";
            }
            // Handle locked acounts (account locked)
            else if (event instanceof AuthenticationFailureLockedEvent) {
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (AuthenticationFailureLockedEvent) HTTP Session - Time Stamp: " + event.getTimestamp());
                eventType = 2;
                eventDescription = "AccountLockedAuthenticationDesc";
                eventName = "AuthenticationFailure";
            }

            if (logger.isDebugEnabled())
                logger.debug("[AUDIT TRAIL] (AbstractAuthenticationFailureEvent)" + eventDescription + " - details: " + details);
            // Example: a locked account gives type 2, AccountLockedAuthenticationDesc and
            // AuthenticationFailure, written with the loginEvent severity if global auditing is on
            // and loginEvent is enabled.
            if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("loginEvent")){
                Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin,
                        severity, eventDescription, eventName, eventType, partitionId);
            }
        }
        else if (event instanceof InteractiveAuthenticationSuccessEvent) {
            if (logger.isDebugEnabled())
                logger.debug("[AUDIT TRAIL] (InteractiveAuthenticationSuccessEvent )HTTP Session - Time Stamp: " + event.getTimestamp());

            // Same handling as AuthenticationSuccessEvent, except that details is dereferenced
            // directly and the longer logEvent overload also receives
            // AuditUtil.getLocalHeaderVariables() as an extra argument.
            AbstractAuthenticationToken source = (AbstractAuthenticationToken) event.getSource();
            WebAuthenticationDetails details = (WebAuthenticationDetails) source.getDetails();
            AffiniumUser affiniumUser = (AffiniumUser) source.getPrincipal();
            userLogin = affiniumUser.getUserName();
            remoteIpAddress = details.getRemoteAddress();
            partitionId = affiniumUser.getUserPartitionId();

            if(affiniumUser.isHighSevAccount()) {
                if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("highAccountLoginEvent")) {
                    String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("highAccountLoginEvent");
                    Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin, severity,
                            "HighSevAccountLoginDesc", AuditUtil.getLocalHeaderVariables(), "HighSevAccountLogin", 20, partitionId);
                }
            } else {
                if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("loginEvent")) {
                    if (logger.isDebugEnabled())
                        logger.debug("[AUDIT TRAIL] (AuthenticationSuccessEvent) " + eventDescription + "- details: " + details + "\n principal: " + affiniumUser);
                    String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("loginEvent");
                    Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin, severity,
                            "AuthenticationSuccessDesc", AuditUtil.getLocalHeaderVariables(), "AuthenticationSuccess", 1, partitionId);
                }
            }

        } else if (event instanceof AbstractAuthorizationEvent) {
            // Every authorization outcome uses the loginEvent severity, and the four authorization
            // records below are written without consulting the global or per-event switches.
            String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("loginEvent");

            if (event instanceof AuthenticationCredentialsNotFoundEvent) {
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (AuthenticationCredentialsNotFoundEvent) HTTP Session - Time Stamp: " + event.getTimestamp());
                eventType = 7;
                eventDescription = "AuthorizationFailureDesc - Credentials not found";
                eventName = "AuthorizationFailure";
                // No user or URL is taken from this event, so all fields except the type,
                // description and name stay at their defaults and the partition is passed as -1.
                Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin,
                        severity, eventDescription, eventName, eventType, -1L);
            } else if (event instanceof AuthorizationFailureEvent) {
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (AuthorizationFailureEvent) HTTP Session - Time Stamp: " + event.getTimestamp());
                eventType = 7;
                eventDescription = "AuthorizationFailureDesc";
                eventName = "AuthorizationFailure";
                // For authorization failures the source is the secured FilterInvocation, whose
                // request URL is recorded; user and address stay N_A.
                FilterInvocation invocation = (FilterInvocation) event.getSource();
                request = invocation.getRequestUrl();
                Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin,
                        severity, eventDescription, eventName, eventType, -1L);
            } else if (event instanceof AuthorizedEvent) {
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (AuthorizedEvent) HTTP Session - Time Stamp: " + event.getTimestamp());
                // Here the Authentication is available, so the user, partition and remote address
                // are recorded alongside the URL.
                Authentication authentication = ((AuthorizedEvent)event).getAuthentication();
                if (logger.isDebugEnabled()) {
                    logger.debug("authentication: " + authentication);
                    logger.debug("event.getSource(): " + event.getSource());
                }

                FilterInvocation invocation = (FilterInvocation)event.getSource();
                request = invocation.getRequestUrl();

                if (authentication.getPrincipal() != null) {
                    if (logger.isDebugEnabled())
                        logger.debug("Principal: [" + authentication.getPrincipal() + "]");
                    // A principal that is not an AffiniumUser leaves userLogin as N_A and the
                    // partition at -1.
                    if(authentication.getPrincipal() instanceof AffiniumUser) {
                        if (logger.isDebugEnabled())
                            logger.debug("UserLogin: " + ((AffiniumUser)authentication.getPrincipal()).getUsername());
                        userLogin = ((AffiniumUser) authentication.getPrincipal()).getUsername();
                        partitionId = ((AffiniumUser) authentication.getPrincipal()).getUserPartitionId();
                    }
                }
                // details must be non-null WebAuthenticationDetails, since its address is read
                // directly.
                WebAuthenticationDetails details = (WebAuthenticationDetails) authentication.getDetails();
                if (logger.isDebugEnabled())
                    logger.debug("Details: [" + authentication.getDetails() + "]");
                remoteIpAddress = details.getRemoteAddress();

                eventType = 6;
                eventDescription = "AuthorizationSuccessDesc";
                eventName = "AuthorizationSuccess";
                Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin,
                        severity, eventDescription, eventName, eventType, partitionId);

            } else if (event instanceof PublicInvocationEvent) {
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (PublicInvocationEvent) HTTP Session - Time Stamp: " + event.getTimestamp());
                // Public invocations are logged as authorization success with their own
                // description and partition -1.
                eventType = 6;
                eventDescription = "AuthorizationSuccessDesc - Public Invocation";
                eventName = "AuthorizationSuccess";
                Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin,
                        severity, eventDescription, eventName, eventType, -1L);
            }

        }
        else if (event instanceof HttpSessionDestroyedEvent) {
            try {
                // The destroyed session is the event source; reading it after invalidation can
                // throw IllegalStateException, which the catch below handles.
                HttpSession session = (HttpSession) event.getSource();
                if (logger.isDebugEnabled())
                    logger.debug("[AUDIT TRAIL] (HttpSessionDestroyedEvent) HTTP Session - Time Stamp: " + event.getTimestamp());

                // userLogin is still N_A when this branch starts, so the login name always comes
                // from the USER_NAME_STRING session attribute when that attribute is non-empty.
                if (userLogin == null || userLogin.equals(N_A)) {
                    String userNameString = (String) session.getAttribute("USER_NAME_STRING");
                    if( userNameString != null && userNameString.length()>0){
                        userLogin = userNameString;
                    }
                }

                // A session carrying the ManualDestroy attribute skips all logout and timeout
                // auditing; only the final warn runs.
                if( (session.getAttribute("ManualDestroy")) == null ) {

                    // The partition for the timeout record is looked up by login name; if the user
                    // is missing or the lookup fails it stays -1 and processing continues.
                    partitionId = -1L;
                    try {
                        User userByName = UserManager.getInstance().getUserByName(userLogin);
                        if (userByName != null) {
                            partitionId = userByName.getPartitionId();
                        }
                    } catch (DbAccessException e) {
                        logger.error("Exception while getting user by name. Cause: " + e.getMessage(), e);
                    }
                    String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("sessionEvent");

                    // This logout URL name is passed as the request field of every logout record
                    // below.
                    String J_S_SEC_LOGOUT = "j_spring_security_logout";
                    String namePartition = N_A;
                    AffiniumUser affUser = null;

                    if(session !=null)
                        namePartition = (String) session.getAttribute("USER_NAME_STRING");

                    if(namePartition != null && namePartition.length()>0) {

                        // The AffiniumUser is rebuilt from the stored name, and its partition, not
                        // the one looked up above, goes on the logout record.
                        affUser = BaseSecurityManager.getInstance().createAffiniumUser(namePartition);
                    }

                    // High-severity users get a type 21 record under highAccountLoginEvent and
                    // other users a type 4 record under loginEvent. If no user could be built, a
                    // generic type 8 HttpUserSessionDestroyed record is written with user N_A and
                    // partition -1.
                    if(affUser != null) {
                        if (affUser.isHighSevAccount()) {
                            if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("highAccountLoginEvent")) {
                                String highSeverity = AMConfigDB.getInstance().getAuditEventSeverityLevel("highAccountLoginEvent");
                                String highSeverityLogoutDet = "audit.sessionDestroyedDetail";
                                Audit.getInstance().logEvent(J_S_SEC_LOGOUT, remoteIpAddress, N_A,
                                        namePartition, highSeverity, "HighSeverityAccountLogoutDesc", highSeverityLogoutDet, "HighSeverityAccountLogout", 21,
                                        affUser.getUserPartitionId());
                                if (logger.isDebugEnabled())
                                    logger.debug("The high severity logout event captured for user (" + namePartition + ")");
                            }
                        } else {
                            if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("loginEvent")) {
                                String loginSeverity = AMConfigDB.getInstance().getAuditEventSeverityLevel("loginEvent");
                                String sessionDestroyedDetail = "audit.sessionDestroyedDetail";
                                Audit.getInstance().logEvent(J_S_SEC_LOGOUT, remoteIpAddress, N_A,
                                        namePartition, loginSeverity, "LogoutDesc", sessionDestroyedDetail, "Logout", 4,
                                        affUser.getUserPartitionId());
                                if (logger.isDebugEnabled())
                                    logger.debug("The logout event captured for user (" + namePartition + ")");
                            }
                        }
                    } else{
                        if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("loginEvent")) {
                            String loginSeverity = AMConfigDB.getInstance().getAuditEventSeverityLevel("loginEvent");
                            String httpUserSessionDestroyed = "audit.sessionDestroyedDetail";
                            // This call uses the shorter overload, so the detail key fills the
                            // description slot.
                            Audit.getInstance().logEvent(J_S_SEC_LOGOUT, remoteIpAddress, N_A,
                                    N_A, loginSeverity, httpUserSessionDestroyed, "HttpUserSessionDestroyed", 8,
                                    -1L);
                        }
                    }

                    long currTimeInMillis = (new Date()).getTime();
                    boolean sessionTimedOut;
                    // Timed out when the idle time reaches the limit: with last access at
                    // 1,000,000 ms, a limit of 1800 s (1,800,000 ms) and now at 2,900,000 ms, the
                    // idle time is 1,900,000, which is at least 1,800,000, so the result is true.
                    sessionTimedOut = ((currTimeInMillis - session.getLastAccessedTime()) >= (session.getMaxInactiveInterval() * MILLIS_TO_SECONDS));

                    // A timeout record (type 16, sessionEvent severity) is added after the logout
                    // record only when sessionEvent auditing is enabled, the session timed out and
                    // a real login name was found; it carries the partition looked up by name.
                    if ((AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("sessionEvent"))
                            && sessionTimedOut && !StringUtils.isEmpty(userLogin) && !userLogin.equals(N_A))
                        Audit.getInstance().logEvent(request, remoteIpAddress, browser, userLogin, severity,
                                "HTTPSessionTimeoutDesc", "HTTPSessionTimeout", 16, partitionId);
                }
            }
            //when session.getLastAccessedTime when it fetch the attributes from the destroyed session will throw an IllegalStateException
            catch (Throwable e) {
                // Every Throwable from the block is caught and logged so that no failure during
                // session teardown propagates from the listener; the stack trace is written only
                // at trace level.
                if (e instanceof IllegalStateException) {
                    logger.error("Unable to get the attributes from the destroyed http session");
                    if (logger.isTraceEnabled())
                        logger.error("Unable to get the attributes from the destroyed session", e);
                } else {
                    logger.error("Exception in the Audit Listerner");
                    if (logger.isTraceEnabled())
                        logger.error("Exception in the Audit Listerner", e);
                }
            }

            // Runs even after an exception or for a ManualDestroy session, warning whenever a
            // login name was recovered from the session.
            if(!(userLogin.contains(N_A))) {
                logger.warn("Http session destroyed for user(" + userLogin + ")");
            }

        } else {
            // Other events, including authentication event types not matched above, are only
            // debug-logged.
            if (logger.isDebugEnabled())
                logger.debug("AuditListener: (else event)- Time Stamp: " + event.getTimestamp());
        }

    }

}
