/*
 * Authenticates users over REST under /authentication and issues and deletes access tokens. The
 * login endpoints read a user name and password from headers or form fields and look the user up
 * through UserManager. For a known user, refuseByStatus stops disabled or LDAP-deleted accounts,
 * and isPasswordValid checks the password through ldapAuthenticate or against the stored password.
 * A wrong password is recorded with PWValidater. In login and /v1/login a success generates a
 * token for the destination application, passes it to TokenManager.addToken, returns its id as
 * JSON and resets the failed-attempt count, while /appauthdetails instead returns the platform's
 * client details to a platform administrator. Logout needs a user name already set on the request
 * and deletes the token named in the m_tokenId header, and exceptions inside each endpoint's try
 * block become 500 responses.
 */
package com.galrotor.manager.api.rest.handler;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.api.rest.AbstractResourceHandler;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.ldap.LdapAuthenticationHelper;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.ClientSecretManager;
import com.galrotor.manager.security.PermissionManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.TokenManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.ClientSecret;
import com.galrotor.manager.tomcat.utils.PasswordUtil;
import com.galrotor.manager.web.auth.server.PWValidater;

import java.util.Map;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

@Path("/authentication")
public class ManagerAuthenticationHandler extends AbstractResourceHandler {

	private static final Logger logger = Logger.getLogger(ManagerAuthenticationHandler.class);

	/**
	 * <br>POST rest end point to login.
	 * 
	 * @return Response
	 */
	@POST
	@Path("/login")
	@Produces(MediaType.APPLICATION_JSON)
	public Response login() {
		if(logger.isDebugEnabled()){
			logger.debug("Entering ManagerAuthenticationHandler.login() method.");
		}
		// Serves as the message of the 401 responses below and is replaced by the token JSON only
		// when the login succeeds.
		Object responseData = "Invalid user name or password.";
		try {
			String userName = request.getHeader("m_user_name");
			String password = request.getHeader("m_user_password");
			String destAppName = request.getHeader("sso_destapp");

			// A missing or empty sso_destapp header falls back to the Manager application, whose
			// id is then stored in any token generated below.
			if(destAppName == null || destAppName.length() ==0)
			{
				destAppName = "Manager";
			}

			long destAppId = getApplicationIdByName(destAppName);

			// A blank name is thrown rather than answered as 401, so the outer catch turns it into
			// a 500 response.
			if (null == userName || userName.trim().length() == 0) {
				throw new Exception("User name is missing in request.");
			}

			User user = UserManager.getInstance().getUserByName(userName);
			if (null==user)
			{
			   // No such user: treat the user name as a client id and check its client secret.
			   ClientSecret dBClientSecret;
			   try{				  	
				// Only a name that parses as an int can be a client id: "1234" becomes 1234, while
				// "abc" or a value beyond the int range such as "3000000000" throws
				// NumberFormatException and gets a 401 with the same text as a bad password.
				dBClientSecret = ClientSecretManager.getInstance().getClientSecretByClientId(Integer.valueOf(userName).intValue());
			   }
			   catch(NumberFormatException ne)
			   {			   		
					return this.generateResponse(new Exception("Invalid user name or password."), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
				}
			   
				if(null == dBClientSecret)
				{
					return this.generateResponse(new Exception("Invalid user name or password."), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
				}
					
				String decryptedClientSecret = PasswordUtil.getInstance().decrypt(dBClientSecret.getClientSecret());
				// The stored secret is decrypted and compared exactly with the password header; a
				// missing password header makes equals return false, giving 401, and no failed
				// attempt is recorded on this client path.
				if(decryptedClientSecret.equals(password))
				{
					// The token's owner id is the numeric client id itself, not a user id.
					Token token = TokenManager.getInstance().generateToken(Integer.valueOf(userName).intValue(), "", destAppId);
					TokenManager.getInstance().addToken(token);
					JSONObject responseObject = new JSONObject();
					responseObject.put("m_tokenId", token.getTokenId());
					responseObject.put("createDate", token.getCreateDate().toString());
					responseObject.put("m_user_name", userName);
					responseData = responseObject.toString();
					// Returning here skips the shared exit log and the failed-attempt reset done
					// for user logins.
					return this.generateResponse(responseData, javax.ws.rs.core.Response.Status.OK);
					
				}					
				else
				{
					return this.generateResponse(new Exception(
							responseData.toString()), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
				}
			}

			// Account status is checked before the password, so a disabled or LDAP-deleted account
			// is refused without a password check and without adding another failed attempt.
			Response refusal = refuseByStatus(user);
			if (refusal != null) {
				return refusal;
			}
			
			boolean validateUserNamePassword = isPasswordValid(user, userName, password);

			// PWValidater receives the user name and the failed-tries count held on the loaded
			// User to record this failure.
			if (!validateUserNamePassword) {
				//update failed tries count.
				PWValidater.getInstance().addFailedAttempt(user.getName(), user.getFailedTries());

				return this.generateResponse(new Exception(
						responseData.toString()), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
			}

			response.setStatus(200);
			// The token is generated and handed to addToken before the JSON is built, so its id
			// and creation date are available for the response; its app id is the one resolved
			// from sso_destapp.
			Token token = TokenManager.getInstance().generateToken(user.getId(),
					"", destAppId);
			TokenManager.getInstance().addToken(token);

			JSONObject responseObject = new JSONObject();
			responseObject.put("m_tokenId", token.getTokenId());
			responseObject.put("createDate", token.getCreateDate().toString());
			responseObject.put("m_user_name", userName);

			responseData = responseObject.toString();

			//reset failed attempts count on successful login.
			PWValidater.getInstance().resetFailedAttemptsCount(userName);
		} catch (Exception e) {
			// Covers the missing-name exception and any failure from the managers or token code,
			// all answered as 500 with the exception.
			return this.generateResponse(e, javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR);
		}
		if(logger.isDebugEnabled()){
			logger.debug("Exiting ManagerAuthenticationHandler.login() method.");
		}
		return generateResponse(responseData, javax.ws.rs.core.Response.Status.OK);

	}
	
	
	/**
	 * <br>POST rest end point returning the application client details for a valid platform administrator.
	 * 
	 * @return Response
	 */
	@POST
	@Path("/appauthdetails")
	@Produces(MediaType.APPLICATION_JSON)
	public Response applicationAuthenticaion() {
		if(logger.isDebugEnabled()){
			logger.debug("Entering ManagerAuthenticationHandler.login() method.");
		}
		Object responseData = "Invalid user name or password.";
		try {
			String userName = request.getHeader("m_user_name");
			String password = request.getHeader("m_user_password");
			String destAppName = request.getHeader("sso_destapp");

			if(destAppName == null || destAppName.length() ==0)
			{
				destAppName = "Manager";
			}

			if (null == userName || userName.trim().length() == 0) {
				throw new Exception("User name is missing in request.");
			}

			// Unlike login, an unknown name is not tried as a client id; it is refused with 401 at
			// once.
			User user = UserManager.getInstance().getUserByName(userName);
			if (null==user)
			{
				return this.generateResponse(new Exception("Invalid user"), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
			}

			// Same status, password and failed-attempt handling as login, but no token is
			// generated on success.
			Response refusal = refuseByStatus(user);
			if (refusal != null) {
				return refusal;
			}
			
			boolean validateUserNamePassword = isPasswordValid(user, userName, password);

			if (!validateUserNamePassword) {
				//update failed tries count.
				PWValidater.getInstance().addFailedAttempt(user.getName(), user.getFailedTries());
				return this.generateResponse(new Exception(
						responseData.toString()), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
			}

			// the platform's client secret is given to a platform administrator only
			if (!BaseSecurityManager.getInstance().hasGlobalPermission(user.getId(), Permission.PERMISSION_PLATFORM_ADMINISTRATOR_ID)) {
				// Correct credentials without the global platform administrator permission give
				// 403 rather than 401, and no failed attempt is recorded.
				return this.generateResponse(new Exception("User is not a platform administrator."), javax.ws.rs.core.Response.Status.FORBIDDEN);
			}

			// Details are looked up for the "manager" key; the map entries clientId, clientSecret
			// and appName become CLIENT_ID, CLIENT_SECRET and APP_NAME, the secret decrypted with
			// PasswordUtil first.
			Map<String, String> clientDetailsForSlavePlatform = 
					ClientSecretManager.getInstance().getClientDetailsForSlavePlatform("manager");

			JSONObject responseObject = new JSONObject();
			responseObject.put("CLIENT_ID", clientDetailsForSlavePlatform.get("clientId"));
			responseObject.put("CLIENT_SECRET", PasswordUtil.getInstance().decrypt(clientDetailsForSlavePlatform.get("clientSecret")));
			responseObject.put("APP_NAME", clientDetailsForSlavePlatform.get("appName"));

			responseData = responseObject.toString();
		} catch (Exception e) {
			return this.generateResponse(e, javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR);
		}
		
		return generateResponse(responseData, javax.ws.rs.core.Response.Status.OK);
	}


   /**
	 * Method which tries to authenticate via LdapLogin if AM is set to use this
	 * method.
	 * @param userName
	 * @param password
	 * @return
	 */
	private boolean ldapAuthenticate(String userName, String password) {
		AMConfig amConfigDb = AMConfigDB.getInstance();
		// LDAP is consulted only when the configured login mode is exactly LDAPPartitionLogin; for
		// any other mode, including a null one, the result stays false, so isPasswordValid rejects
		// every LDAP user.
		String loginMode = amConfigDb.getCurrentLoginMode();
		
		if (logger.isDebugEnabled()) {
			logger.debug("Current loginMode: " + loginMode);
		}
		
		boolean validateUserNamePassword = false;		
		if("LDAPPartitionLogin".equals(loginMode))
		{
			validateUserNamePassword = 
					LdapAuthenticationHelper.getInstance().authenticate(userName, password);		
			
			logger.debug("LDAP authentication result " + validateUserNamePassword);
		}
		return validateUserNamePassword;
	}	

	/**
	 * @param user
	 * @return the refusal for a user disabled after maximum failed tries (status 2) or deleted
	 *         from LDAP (status 3), null for any other user
	 */
	private Response refuseByStatus(User user) {
		int userStatus = user.getStatus();
		if (userStatus == 2) {
			return this.generateResponse(new Exception("User disabled after maximum failed tries."), javax.ws.rs.core.Response.Status.FORBIDDEN);
		}
		if (userStatus == 3) {
			return this.generateResponse(new Exception("User is deleted from LDAP."), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
		}
		return null;
	}

	/**
	 * Checks the password against LDAP for an LDAP user (systemDefined 2), against the stored
	 * password for any other user.
	 * @param user
	 * @param userName
	 * @param password
	 * @return true if the password is valid
	 */
	private boolean isPasswordValid(User user, String userName, String password) {
		// The choice rests on systemDefined alone; for value 2 the stored password is never
		// consulted and success depends on the login mode checked in ldapAuthenticate.
		return (user.getSystemDefined() == 2)
				? ldapAuthenticate(userName, password)
				: UserManager.getInstance().validateUserNamePassword(user, password);
	}

	/**
	 * <br>API to login and check for authorization
	 * <br>permissionId is a mandatory parameter.
	 * <br>POST rest end point to login.
	 * 
	 * @return Response
	 */
	@POST
	@Path("/v1/login")
	@Produces(MediaType.APPLICATION_JSON)
	public Response loginAndCheckAuthorization(@FormParam("m_user_name") String userName,
						   @FormParam("m_user_password") String password, 
						   @FormParam("permissionId") String permissionId) {
		if(logger.isDebugEnabled()){
			logger.debug("Entering ManagerAuthenticationHandler.loginAndCheckAuthorization() method.");
		}
		Object responseData = "Invalid user name or password.";
		try {			
			// The destination application is always Manager here; no sso_destapp header is read.
			String destAppName = "Manager";			

			long destAppId = getApplicationIdByName(destAppName);

			if (null == userName || userName.trim().length() == 0) {
				throw new Exception("User name is missing in request.");
			}

			// A missing permission id is thrown and answered as 500; a non-numeric one such as
			// "abc" makes parseLong throw NumberFormatException with the same outcome.
			if (null == permissionId || permissionId.trim().length() == 0) {
				throw new Exception("PermissionId is missing in request.");
			}
			long permId = Long.parseLong(permissionId);
			
			User user = UserManager.getInstance().getUserByName(userName);
			// An unknown name gets 401 with no client-id fallback.
			if (null==user)
			{
				return this.generateResponse(new Exception("Invalid user name or password."), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
			}

			// Create AffiniumUser as needed by API components.
			AffiniumUser affiniumUser = UserManager.getInstance().createAffiniumUser(user.getName());

			// The AffiniumUser is built before the status check, so it is created even for
			// accounts refused here.
			Response refusal = refuseByStatus(user);
			if (refusal != null) {
				return refusal;
			}
			boolean validateUserNamePassword = isPasswordValid(user, userName, password);

			if (!validateUserNamePassword) {
				//update failed tries count.
				PWValidater.getInstance().addFailedAttempt(user.getName(), user.getFailedTries());
				return this.generateResponse(new Exception(
						responseData.toString()), javax.ws.rs.core.Response.Status.UNAUTHORIZED);
			}
			response.setStatus(200);
			
			//Generate access token.
			Token token = TokenManager.getInstance().generateToken(user.getId(), "", destAppId);
			TokenManager.getInstance().addToken(token);
			
			boolean hasMonitoringAuthorization = false;
			
			//Check Authorization			
			SuiteSecurityManager suiteSecurityManager= null;
			
			suiteSecurityManager= BaseSecurityManager.getInstance();
			
			// Only a permission whose container type is 1 is checked, through hasGlobalPermission
			// by permission name; for any other container type hasAuthorization stays false
			// without a check.
			try {
				Permission fPermission = PermissionManager
						.getInstance().getPermission(permId);
				int containerType = fPermission.getContainerType();
				if (containerType == 1) {
					try {
						hasMonitoringAuthorization = suiteSecurityManager
								.hasGlobalPermission(affiniumUser, fPermission.getName());

					} catch (SuiteSecurityException e) {
						// Rewrapping as the unchecked SecurityException lets the surrounding catch
						// handle it along with every other failure.
						throw new SecurityException(e);
					}

				}
			} catch (Exception e) {
				// Any failure in fetching or checking the permission ends in a 500 "Error fetching
				// permissions" response after the token has already been generated and added.
				logger.error("Error fetching permissions");
				return this.generateResponse(new Exception(
						"Error fetching permissions"), javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR);
			}		
			
			String partitionName = affiniumUser.getUserPartitionName();
			
			JSONObject responseObject = new JSONObject();
			responseObject.put("m_tokenId", token.getTokenId());
			responseObject.put("User Name", user.getName());
			responseObject.put("First Name", user.getFirstName());
			responseObject.put("Last Name", user.getLastName());
			responseObject.put("createDate", token.getCreateDate().toString());
			responseObject.put("Email Id", user.getEmail());
			responseObject.put("partitionName", partitionName);			
			// False both when the user lacks the permission and when its container type is not 1;
			// the login itself still succeeds.
			responseObject.put("hasAuthorization",hasMonitoringAuthorization);

			responseData = responseObject.toString();

			//reset failed attempts count on successful login.
			PWValidater.getInstance().resetFailedAttemptsCount(userName);
		} catch (Exception e) {
			return this.generateResponse(e, javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR);
		}
		if(logger.isDebugEnabled()){
			logger.debug("Exiting ManagerAuthenticationHandler.login() method.");
		}
		return generateResponse(responseData, javax.ws.rs.core.Response.Status.OK);

	}

	/**
	 * <br>POST rest end point to logout.
	 * 
	 * @return Response
	 */
	@POST
	@Path("/logout")
	public Response logout() {
		if(logger.isDebugEnabled()){
			logger.debug("Entering ManagerAuthenticationHandler.logout() method.");
		}
		String responseData = "Token deleted.";
		try {
			String userNameString = null;

			// The user name comes from a request attribute rather than a header; when it is absent
			// or blank the call is refused with 403 before any token is touched.
			Object userName = request
					.getAttribute("USER_NAME_STRING");

			if (null != userName && null != userName.toString()
					&& userName.toString().trim().length() > 0) {
				userNameString = userName.toString().trim();
			}

			if (null == userNameString || userNameString.trim().length() == 0) {
				return this.generateResponse(new Exception("Unprotected logout API call or user name unresolved."), 
						javax.ws.rs.core.Response.Status.FORBIDDEN);
			}

			// An unknown or already deleted token id leads to an exception answered as 500 rather
			// than 404.
			String tokenId = request.getHeader("m_tokenId");
			Token token = TokenManager.getInstance().getToken(tokenId);
			if (null == token) {
				throw new Exception("Invalid token or token already destroyed.");
			}

			TokenManager.getInstance().deleteToken(token);
			response.setStatus(200);
		} catch (Exception e) {
			return this.generateResponse(e, javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR);
		}
		if(logger.isDebugEnabled()){
			logger.debug("Exiting ManagerAuthenticationHandler.logout() method.");
		}
		return generateResponse(responseData, javax.ws.rs.core.Response.Status.OK);
	}
	
}
