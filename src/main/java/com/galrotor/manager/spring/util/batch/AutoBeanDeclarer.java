/*
 * Configures the shared "MailSender" bean from the AMConfigDB settings the first time a context
 * belonging to the Manager application is refreshed, where a context counts as Manager when its
 * servlet init parameter "applicationSeedName" names it. onApplicationEvent reads that name
 * through getAppSeedName, keeps the event's context in a static field, then calls
 * initializeEmailServer, which reads that field. A static flag stops the setup from running again
 * until a ContextClosedEvent clears it. A failed setup is logged and still sets the flag.
 */
package com.galrotor.manager.spring.util.batch;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.utils.JavaMailAuthenticator;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.web.context.WebApplicationContext;

/**
 * Listens to Spring context events and, once the Manager application context
 * is refreshed, configures the mail sender bean from the stored configuration.
 *
 */
public class AutoBeanDeclarer implements ApplicationListener {

	private static Logger LOG = Logger.getLogger(AutoBeanDeclarer.class);

	/**
	 * Static, so it is shared by every instance. It is set after the first Manager refresh even
	 * when setup threw, so a failed setup is not retried until a close event resets it.
	 */
	private static boolean inititializationComplete = false;
	/**
	 * Holds the refreshed context for initializeEmailServer, so it must be assigned before that
	 * method is called.
	 */
	static private ConfigurableApplicationContext applicationContext = null;

	// Backdoor properties
	private static final String EMAIL_TLS_ENABLED = "EMAIL_TLS_ENABLED";
	private static final String EMAIL_SSL_TRUST_ENABLED = "EMAIL_SSL_TRUST_ENABLED";

	/**
	 * Initializes the email server once when the Manager context is refreshed,
	 * and resets that state when the context is closed.
	 *
	 */
	public void onApplicationEvent(ApplicationEvent applicationEvent) {
		// Runs for every event before its type is checked, so a web context without the
		// applicationSeedName parameter throws here even for close events.
		String appSeed = getAppSeedName(applicationEvent);
		if (applicationEvent instanceof ContextRefreshedEvent && !inititializationComplete && appSeed != null
				&& appSeed.equals(ApplicationEnum.Manager.getAppName())) {
			// The source of a ContextRefreshedEvent is the refreshed context itself. The cast
			// requires it to be configurable so that getBean can be used later.
			applicationContext = (ConfigurableApplicationContext) applicationEvent.getSource();
			try {
				initializeEmailServer();
			} catch (Exception e) {
				LOG.error("Exception in initializeEmailServer(). Email Alerts will not work properly, cause: " + e.getMessage());
				e.printStackTrace();
			}

			inititializationComplete = true;
		}

		// Any closed context resets the flag, not only the Manager one, so the next Manager
		// refresh configures the mail sender again.
		if (applicationEvent instanceof ContextClosedEvent) {
			LOG.trace("ContextClosedEvent called for Batch AutoBeanDeclarer");
			inititializationComplete = false;
		}

	}

	/**
	 * Configures the "MailSender" bean with host, port, protocol and
	 * optional credentials when email is enabled.
	 *
	 */
	private void initializeEmailServer() throws AMSCheckedException, ConfigurationElementException {

		// The bean is fetched before the enabled check. A missing bean, or one of another type,
		// fails even when email is off, and the caller logs that failure.
		JavaMailSenderImpl emailSender = (JavaMailSenderImpl) applicationContext.getBean("MailSender");

		AMConfig amconfig = AMConfigDB.getInstance();
		boolean emailEnabled = amconfig.isEmailEnabled();
		// When email is disabled, the bean is left exactly as declared.
		if (emailEnabled) {

			boolean useAuth = amconfig.isUseAuthForEmailServer();
			String mailServerAuthUser = "";
			String mailServerAuthPassword = "";
			JavaMailAuthenticator authenticator = null;

			if (useAuth) {
				// set user
				String credHolder = amconfig.getASMUserForEmailServerCredentials();
				String credDatasource = amconfig.getASMDatasourceForEmailServerCredentials();
				if (credHolder != null && credDatasource != null) {
					USMDBAccess cmAccess = BaseSecurityManager.getInstance().getDbAccess(credHolder, credDatasource);
					if (cmAccess != null) {
						mailServerAuthUser = cmAccess.getDbLogin();
						try {
							mailServerAuthPassword = cmAccess.getDecryptedDbPassword();
						} catch (Exception e) {
							LOG.error("Unable to decrypt the Email datasource password", e);
						}

						// A blank login falls back to anonymous access. A failed password
						// decryption keeps the empty password but still uses the login.
						if (!StringUtil.isBlank(mailServerAuthUser)) {
							LOG.info("using mail server user name as :[" + mailServerAuthUser + "]");
							authenticator = new JavaMailAuthenticator(mailServerAuthUser, mailServerAuthPassword);
						} else {
							LOG.warn("Empty user name specified for authentication with email server. Defaulting to anonymous access");
							useAuth = false;
						}
					} else {
						LOG.warn("Access to email server may not work as the specified datasource is not configured : ["
								+ credDatasource + "], with user : [" + credHolder + "]");
						LOG.warn("Attempting to access email server without authentication");
						useAuth = false;
					}
				}

			}

			// Mail Server Setup.
			Properties properties = System.getProperties();
			String protocol = amconfig.getEmailProtocol();
			String host = amconfig.getEmailHost();
			int port = amconfig.getEmailPort();

			// Only a non-null host with a positive port configures the sender. Otherwise nothing
			// is applied, including credentials. The properties object is the JVM's system
			// properties, so keys put below stay set for the whole process.
			if (host != null && port > 0) {
				emailSender.setProtocol(protocol);
				emailSender.setHost(host);
				emailSender.setPort(port);

				// Backdoor system properties: one enables STARTTLS, the other
				// makes SMTPS trust any server certificate.
				String emailTLSEnabled = System.getProperty(EMAIL_TLS_ENABLED);
				String emailSSLTrustEnabled = System.getProperty(EMAIL_SSL_TRUST_ENABLED);
				LOG.debug("In initializeEmailServer(). Email TLS enabled : " + emailTLSEnabled);
				LOG.debug("In initializeEmailServer(). Email SSL Trust enabled : " + emailSSLTrustEnabled);
				// Only the exact lowercase string "true" turns the option on. Values such as
				// "TRUE" or "yes" leave it off.
				if (emailTLSEnabled != null && emailTLSEnabled.equals("true")) {
					properties.put("mail.smtp.starttls.enable", "true");
				}

				if (emailSSLTrustEnabled != null && emailSSLTrustEnabled.equals("true")) {
					properties.put("mail.smtps.ssl.checkserveridentity", "true");
					properties.put("mail.smtps.ssl.trust", "*");
				}

				// useAuth may have been cleared above when the datasource was not configured or
				// the login was blank. In that case neither mail.smtp.auth nor any credentials are
				// set.
				if (useAuth) {
					properties.setProperty("mail.smtp.auth", "true");
					emailSender.setUsername(mailServerAuthUser);
					emailSender.setPassword(mailServerAuthPassword);
				}

				emailSender.setJavaMailProperties(properties);

			} else {
				LOG.warn("Email server Host or port cannot be null. Please re-check your configuration again.");
			}

		}

	}

    /**
     * Returns the applicationSeedName init parameter when the source is a web context, or null for
     * any other source, which the caller treats as not Manager. A web context with the parameter
     * missing or empty throws a RuntimeException.
     */
    private String getAppSeedName(ApplicationEvent  applicationEvent)
    {
        String  currentAppSeedName = null;
        Object  source             = applicationEvent.getSource();
        // get the context parameter
        if (source instanceof WebApplicationContext)
        {
            WebApplicationContext   webContext = (WebApplicationContext)source;
            currentAppSeedName = webContext.getServletContext().getInitParameter("applicationSeedName");
            if (StringUtils.isEmpty(currentAppSeedName))
            {
            	throw new RuntimeException("applicationSeedName context parameter has to be set in Web.xml");
            }
           
        }
        if(LOG.isDebugEnabled())LOG.debug("AUtoBeanDeclarer.getAppSeedName(): currentAppSeedName: "+currentAppSeedName );
        return currentAppSeedName;
    }
}
