package com.galrotor.manager.audit;

import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.AuditEventManager;
import com.galrotor.manager.security.datamodel.AuditEvent;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * Writes audit trail records. Each logEvent call builds one AuditEvent through the
 * AuditEventManager and persists it. Callers decide whether auditing (and the given event) is
 * enabled before calling.
 */
public class Audit {

    private static final Logger logger = Logger.getLogger(Audit.class);

    private static final String N_A = "N/A";

    private static final Audit instance = new Audit();

    private Audit() {
    }

    public static Audit getInstance() {
        return instance;
    }

    /**
     * Logs an event with everything given by the caller.
     *
     * @param request     the request (URL, form or action) that caused the event
     * @param hostName    the remote host or IP address
     * @param browser     the browser (User-Agent)
     * @param userName    the login of the user
     * @param severity    the severity configured for the event
     * @param description the description (a resource key, optionally with -@@- arguments)
     * @param details     the details, may be null
     * @param eventName   the event name
     * @param eventType   the numeric event type
     * @param partitionId the partition of the user, -1 when none
     */
    public void logEvent(String request, String hostName, String browser, String userName, String severity,
                         String description, String details, String eventName, Integer eventType, Long partitionId) {
        if (logger.isTraceEnabled())
            logger.trace("Entering Audit.logEvent(" + eventName + ", " + userName + ")...");

        AuditEventManager manager = AuditEventManager.getInstance();
        AuditEvent auditEvent = manager.makeAuditEvent(eventName);
        auditEvent.setRequest(request);
        auditEvent.setHostName(hostName);
        auditEvent.setBrowser(browser);
        auditEvent.setUserName(userName);
        auditEvent.setSeverity(severity);
        auditEvent.setDescription(description);
        auditEvent.setDetails(details);
        if (eventType != null)
            auditEvent.setType(eventType);
        auditEvent.setPartition(partitionId);
        manager.logAuditEvent(auditEvent);
    }

    /**
     * Logs an event without details.
     */
    public void logEvent(String request, String hostName, String browser, String userName, String severity,
                         String description, String eventName, Integer eventType, Long partitionId) {
        logEvent(request, hostName, browser, userName, severity, description, null, eventName, eventType, partitionId);
    }

    /**
     * Logs an event raised on behalf of the user signed in on this thread: the user name and
     * remote address come from the current authentication (N/A without one), the browser from
     * the one AuditUtil holds for this thread.
     */
    public void logEvent(String request, String severity, String description, String details, String eventName,
                         Integer eventType, Long partitionId) {
        String userName = N_A;
        String hostName = N_A;
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null) {
            if (authentication.getPrincipal() instanceof AffiniumUser)
                userName = ((AffiniumUser) authentication.getPrincipal()).getUserName();
            if (authentication.getDetails() instanceof WebAuthenticationDetails)
                hostName = ((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress();
        }
        logEvent(request, hostName, AuditUtil.getBrowser(), userName, severity, description, details, eventName,
                eventType, partitionId);
    }

    /**
     * Same as above, without details.
     */
    public void logEvent(String request, String severity, String description, String eventName,
                         Integer eventType, Long partitionId) {
        logEvent(request, severity, description, null, eventName, eventType, partitionId);
    }
}
