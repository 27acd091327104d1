package com.galrotor.manager.security;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.utils.AffiniumHelper;

import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * Builds suite sign-on URLs from this Platform to another application: the target URL with a
 * one-time token of the user, issued by the Platform's own token manager.
 */
public class AffiniumApplication {

	private static Logger logger = Logger.getLogger(AffiniumApplication.class);

	/** The application (seed) on whose behalf the URLs are built. */
	private final String appSeed;

	public AffiniumApplication(String appSeed) {
		this.appSeed = appSeed;
	}

	/**
	 * @param user			the signed in user
	 * @param targetProduct	the application to go to
	 * @param relativePath	the path below the base URL of the target application
	 * @return the sign-on URL
	 */
	public String getAffiniumSignOnUrl(AffiniumUser user, String targetProduct, String relativePath)
			throws AfcSecurityException {
		String targetRoot = ConfigurationManager.getInstance().getProductBaseURL(targetProduct);
		if (AffiniumHelper.equalToNullOrEmpty(targetRoot)) {
			throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_SERVER_URL,
					new Object[] { AffiniumHelper.filterMaliciousScript(targetProduct) });
		}
		String targetUrl = targetRoot;
		if (relativePath != null && relativePath.length() > 0) {
			targetUrl = targetRoot + (relativePath.startsWith("/") ? "" : "/") + relativePath;
		}
		return getAffiniumSignOnUrlFullPath(user, targetProduct, targetUrl);
	}

	/**
	 * @param user			the signed in user
	 * @param targetProduct	the application to go to
	 * @param targetUrl		the absolute URL in the target application
	 * @return the sign-on URL
	 */
	public String getAffiniumSignOnUrlFullPath(AffiniumUser user, String targetProduct, String targetUrl)
			throws AfcSecurityException {
		if (user == null) {
			throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_USER);
		}
		return getSuiteSignOnUrl(user.getUsername(), null, appSeed, targetProduct, targetUrl);
	}

	/**
	 * Add a token for the user to the target URL.
	 *
	 * @param usr			user name
	 * @param asmUrl		not used: the token comes from this Platform
	 * @param srcSeed		source application
	 * @param targetSeed	target application, for which the token is valid
	 * @param targetUrl		the URL to go to
	 * @return the URL with the token and user name parameters
	 */
	public String getSuiteSignOnUrl(String usr, String asmUrl, String srcSeed, String targetSeed, String targetUrl)
			throws AfcSecurityException {
		if (AffiniumHelper.equalToNullOrEmpty(usr) || AffiniumHelper.equalToNullOrEmpty(srcSeed)
				|| AffiniumHelper.equalToNullOrEmpty(targetSeed) || targetUrl == null) {
			String msg = usr + "," + asmUrl + "," + srcSeed + "," + targetSeed;
			throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_PARAMS, new Object[] { msg });
		}
		if (logger.isDebugEnabled()) {
			logger.debug("generating token for (" + usr + "," + targetSeed + "," + targetUrl + ")");
		}
		String tokenId;
		try {
			User user = UserManager.getInstance().getUserByName(usr);
			if (user == null) {
				throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_USER, new Object[] { usr });
			}
			long destAppId = AbstractSuiteSecurityManager.getInstance().getApplicationIdByName(targetSeed);
			TokenManager tokenManager = TokenManager.getInstance();
			Token token = tokenManager.generateToken(user.getId(), null, destAppId);
			tokenManager.addToken(token);
			tokenId = token.getTokenId();
		} catch (AfcSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_FAILED_SUSO_GENERATE, e);
		}
		String urlUser;
		try {
			urlUser = URLEncoder.encode(usr, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_FAILED_SUSO_GENERATE, e);
		}
		String appendChar = targetUrl.indexOf('?') >= 0 ? "&" : "?";
		return targetUrl + appendChar + "sso_token=" + tokenId + "&sso_username=" + urlUser;
	}
}
