package com.galrotor.spss.server.adapter.util;

import com.spss.repository.ws.jaxws.ContentRepository;
import com.spss.repository.ws.jaxws.ContentRepositoryService;
import com.spss.repository.ws.jaxws.RepositoryException;
import com.spss.security.schema.jaxb.AssociatedPrincipals;
import com.spss.security.schema.jaxb.ChangePassword;
import com.spss.security.schema.jaxb.ModifiedPrincipal;
import com.spss.security.schema.jaxb.PrincipalData;
import com.spss.security.schema.jaxb.PrincipalInfo;
import com.spss.security.ws.jaxws.Authentication;
import com.spss.security.ws.jaxws.AuthenticationService;
import com.spss.security.ws.jaxws.DirectoryManagement;
import com.spss.security.ws.jaxws.DirectoryManagementService;
import com.spss.security.ws.jaxws.WSSecurityUtil;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.spss.client.api.SPSSClientAPIImpl;
import com.galrotor.spss.client.exception.SPSSConfigurationException;
import com.galrotor.spss.client.util.SPSSClientUtils;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

/**
 * Server side helpers for talking to the SPSS security and repository web services.
 */
public class SPSSServerUtils
{
	private static final Logger LOG = Logger.getLogger(SPSSServerUtils.class);
	private static final String SECURITY_QNAME = "http://xml.spss.com/security/wsdl";
	private static final String AUTHENTICATION_SERVICE_NAME = "AuthenticationService";
	private static final String DIRECTORY_MANAGEMENT_SERVICE_NAME = "DirectoryManagementService";
	private static final String REPOSITORY_QNAME = "http://xml.spss.com/repository/wsdl";
	private static final String CONTENT_REPOSITORY_SERVICE_NAME = "ContentRepositoryService";
	private static final String DIRECTORY_MGMT_CONTEXT = "/security-ws/services/DirectoryManagement?wsdl";
	private static final String CONTENT_REPOSITORY_CONTEXT = "/cr-ws/services/ContentRepository?wsdl";
	private static final String CONTEXT_AUTHENTICATION_SERVICE = "/security-ws/services/Authentication?wsdl";
	public static final String FOLDER_ACL_POE = "CMOR";
	public static String PROVIDER_NATIVE_ID = "Native";
	public static String SPSS_REST_URL = "/rest/spssUser";
	private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();

	/**
	 * Builds the password for the SPSS user from the {@link AffiniumUser}. Gets the
	 * stored password from the SPSS credentials data source.
	 * 
	 * @param affUser
	 * @return
	 */
	public static String generatePassword(AffiniumUser affUser) throws SPSSConfigurationException
	{
		String passWord = null;
		try {
			USMDBAccess spss_cred_dbaccess = BaseSecurityManager.getInstance()
					.getDbAccess(affUser.getUserName(), SPSSClientUtils.SPSS_CRED_DS);

			/**
			 * Get the password from the credentials data source, if not found then fallback to
			 * a randomly generated password.
			 */
			if (spss_cred_dbaccess != null) {
				passWord = spss_cred_dbaccess.getDecryptedDbPassword();
			} else {
				passWord = generateRandomPassword();
				BaseSecurityManager.getInstance().addDbAccess(affUser.getUserName(), SPSSClientUtils.SPSS_CRED_DS,
						affUser.getUserName(), PasswordManager.getInstance().encrypt(passWord));
			}

			return passWord;
		} catch (SuiteSecurityException e) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceCreationException",
					new Object[] { affUser.getUserName() }, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
		} catch (Exception e) {
			if (e instanceof SPSSConfigurationException) {
				throw (SPSSConfigurationException) e;
			} else {
				throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceDecryptException",
						new Object[] { affUser.getUserName() }, "resourcebundles.com.unica.manager.configuration.SPSS"),
						e);
			}
		}
	}

	/**
	 * Gets the stored SPSS password of the Affinium User.
	 * 
	 * @param affUser
	 * @return
	 */
	public static String getPassword(AffiniumUser affUser) throws SPSSConfigurationException
	{
		try {
			USMDBAccess spss_cred_dbaccess = BaseSecurityManager.getInstance()
					.getDbAccess(affUser.getUserName(), SPSSClientUtils.SPSS_CRED_DS);
			if (spss_cred_dbaccess == null) {
				throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceException",
						new Object[] { affUser.getUserName() }, "resourcebundles.com.unica.manager.configuration.SPSS"));
			}
			return spss_cred_dbaccess.getDecryptedDbPassword();
		} catch (SuiteSecurityException e) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceException",
					new Object[] { affUser.getUserName() }, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
		} catch (Exception e) {
			if (e instanceof SPSSConfigurationException) {
				throw (SPSSConfigurationException) e;
			} else {
				throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceDecryptException",
						new Object[] { affUser.getUserName() }, "resourcebundles.com.unica.manager.configuration.SPSS"),
						e);
			}
		}
	}

	/**
	 * Builds the password for the SPSS user from the {@link AffiniumUser}.
	 * 
	 * @param affUser
	 * @return
	 */
	public static String generateLocalPassword(AffiniumUser affUser)
	{
		return affUser.getUserName() + affUser.getUserPartitionId();
	}

	private static String generateRandomPassword()
	{
		return new BigInteger(130, PASSWORD_RANDOM).toString(32);
	}

	/**
	 * Generates the user name for SPSS from affinium username and native provider
	 * ID.
	 * 
	 * @return
	 */
	public static String getNativeUserName(String userName)
	{
		return WSSecurityUtil.buildUserName("//u" + PROVIDER_NATIVE_ID, "", userName);
	}

	/**
	 * Generates the SPSS Native Role name from the affinium Role.
	 * 
	 * @param roleName
	 * @return
	 */
	public static String getNativeRoleName(String roleName)
	{
		return "//r" + PROVIDER_NATIVE_ID + "//" + roleName;
	}

	/**
	 * Generates the SPSS Native Group name from the affinium Group.
	 * 
	 * @param groupName
	 * @return
	 */
	public static String getNativeGroupName(String groupName)
	{
		return "//g" + PROVIDER_NATIVE_ID + "//" + groupName;
	}

	public static DirectoryManagement getDirectoryManagement() throws SPSSConfigurationException
	{
		URL url = null;
		try {
			url = new URL(SPSSClientAPIImpl.getInstance().getDMUrlScheme(),
					SPSSClientAPIImpl.getInstance().getCadsServer(),
					Integer.parseInt(SPSSClientAPIImpl.getInstance().getCadsPort()), DIRECTORY_MGMT_CONTEXT);
		} catch (NumberFormatException e) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssPortParseException",
					new Object[] { SPSSClientAPIImpl.getInstance().getCadsPort() },
					"resourcebundles.com.unica.manager.configuration.SPSS"), e);
		} catch (MalformedURLException e) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssAuthURLException", new Object[] {},
					"resourcebundles.com.unica.manager.configuration.SPSS"), e);
		}
		DirectoryManagementService service = new DirectoryManagementService(url,
				new QName(SECURITY_QNAME, DIRECTORY_MANAGEMENT_SERVICE_NAME));
		DirectoryManagement directoryManagementStub = null;

		directoryManagementStub = service.getDirectoryManagement();
		addAuthData(directoryManagementStub);

		return directoryManagementStub;
	}

	public static ContentRepository getContentRepository() throws SPSSConfigurationException
	{
		URL url = null;
		ContentRepository contentRepositoryStub = null;
		ContentRepositoryService service = null;
		try {
			url = new URL(SPSSClientAPIImpl.getInstance().getDMUrlScheme(),
					SPSSClientAPIImpl.getInstance().getCadsServer(),
					Integer.parseInt(SPSSClientAPIImpl.getInstance().getCadsPort()), CONTENT_REPOSITORY_CONTEXT);
			service = new ContentRepositoryService(url, new QName(REPOSITORY_QNAME, CONTENT_REPOSITORY_SERVICE_NAME));
			contentRepositoryStub = service.getContentRepository();
		} catch (MalformedURLException e) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssAuthURLException", new Object[] {},
					"resourcebundles.com.unica.manager.configuration.SPSS"), e);
		} catch (Exception e) {
			if (e instanceof SPSSConfigurationException) {
				throw (SPSSConfigurationException) e;
			} else {
				throw new SPSSConfigurationException(I18nUtility.createMsg("spssCRServiceException", new Object[] {},
						"resourcebundles.com.unica.manager.configuration.SPSS"), e);
			}
		}
		addAuthData(contentRepositoryStub);

		return contentRepositoryStub;
	}

	public static Authentication getAuthenticationService() throws SPSSConfigurationException
	{
		URL url = null;
		try {
			url = new URL(SPSSClientAPIImpl.getInstance().getDMUrlScheme(),
					SPSSClientAPIImpl.getInstance().getCadsServer(),
					Integer.parseInt(SPSSClientAPIImpl.getInstance().getCadsPort()),
					CONTEXT_AUTHENTICATION_SERVICE);
		} catch (MalformedURLException e) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssAuthURLException", new Object[] {},
					"resourcebundles.com.unica.manager.configuration.SPSS"), e);
		}
		AuthenticationService service = new AuthenticationService(url,
				new QName(SECURITY_QNAME, AUTHENTICATION_SERVICE_NAME));
		Authentication auth = null;
		try {
			auth = service.getAuthentication();
		} catch (Exception e) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssAuthServiceException", new Object[] {},
					"resourcebundles.com.unica.manager.configuration.SPSS") + e.getMessage(), e);
		}
		return auth;
	}

	/**
	 * Gets the user status in SPSS (Whether the User present in SPSS)
	 * 
	 * @param userName
	 * @return
	 */
	public static boolean isUserPresentInSpss(String userName) throws SPSSConfigurationException
	{
		DirectoryManagement dm = getDirectoryManagement();
		PrincipalData pd = null;
		boolean userPresent = false;

		try {
			pd = dm.getPrincipalData(SPSSServerUtils.getNativeUserName(userName));
			if ((pd != null) && (pd.getPrincipalInfo().isIsUser()) && (pd.getName() != null)
					&& (pd.getName().equalsIgnoreCase(userName))) {
				userPresent = true;
			}
		} catch (Exception e) {
			if ((e.getMessage() == null) || !(e.getMessage().contains("NO_PRINCIPAL"))) {
				throw new SPSSConfigurationException(I18nUtility.createMsg("spssUserStatusException",
						new Object[] { userName }, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
			} else {
				userPresent = false;
			}
		}

		return userPresent;
	}

	/**
	 * Checks whether the SPSS password is correct or not along with the account
	 * status.
	 * 
	 * @param userName
	 * @param passWord
	 * @return
	 */
	public static boolean isSpssAuthCorrect(String userName, String passWord) throws SPSSConfigurationException
	{
		boolean isAuthCorrect = false;
		try {
			URL url = new URL(SPSSClientAPIImpl.getInstance().getDMUrlScheme(),
					SPSSClientAPIImpl.getInstance().getCadsServer(),
					Integer.parseInt(SPSSClientAPIImpl.getInstance().getCadsPort()),
					CONTEXT_AUTHENTICATION_SERVICE);
			AuthenticationService service = new AuthenticationService(url,
					new QName(SECURITY_QNAME, AUTHENTICATION_SERVICE_NAME));
			Authentication authenticationService = service.getAuthentication();
			WSSecurityUtil.addUsernameToken(authenticationService, userName, passWord);
			authenticationService.doLogin();

			isAuthCorrect = true;
		} catch (Exception e) {
			if ((e.getMessage() == null) || !(e.getMessage().contains("NOT_AUTHENTICATED"))) {
				throw new SPSSConfigurationException(I18nUtility.createMsg("spssUserAuthException",
						new Object[] { userName }, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
			} else {
				LOG.error("Error authenticating SPSS User. User password not correct or account may have been locked.",
						e);
				isAuthCorrect = false;
			}
		}

		return isAuthCorrect;
	}

	/**
	 * Changes user password in SPSS.
	 * 
	 * @param userName
	 * @param oldPassWord
	 * @param newPassword
	 * @return
	 */
	public static boolean changePassword(String userName, String oldPassWord, String newPassword)
			throws SPSSConfigurationException
	{
		boolean passWordChangeSuccess = false;

		try {
			URL url = new URL(SPSSClientAPIImpl.getInstance().getDMUrlScheme(),
					SPSSClientAPIImpl.getInstance().getCadsServer(),
					Integer.parseInt(SPSSClientAPIImpl.getInstance().getCadsPort()),
					CONTEXT_AUTHENTICATION_SERVICE);
			AuthenticationService service = new AuthenticationService(url,
					new QName(SECURITY_QNAME, AUTHENTICATION_SERVICE_NAME));
			Authentication authenticationService = service.getAuthentication();
			WSSecurityUtil.addUsernameToken(authenticationService, userName, oldPassWord);
			authenticationService.doLogin();

			ChangePassword cp = new ChangePassword();
			cp.setOldPassword(oldPassWord);
			cp.setNewPassword(newPassword);

			authenticationService.changePassword(cp);

			passWordChangeSuccess = true;
		} catch (Exception e) {
			if ((e.getMessage() == null) || !(e.getMessage().contains("NOT_AUTHENTICATED"))) {
				throw new SPSSConfigurationException(I18nUtility.createMsg("spssUserPwdException",
						new Object[] { userName }, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
			} else {
				passWordChangeSuccess = false;
			}
		}

		return passWordChangeSuccess;
	}

	/**
	 * Sets a new user password in SPSS through the directory management service,
	 * without checking the old password.
	 * 
	 * @param userName
	 * @param newPassword
	 * @return
	 */
	public static boolean changePassword(String userName, String newPassword) throws SPSSConfigurationException
	{
		boolean passWordChangeSuccess = false;
		PrincipalData pd = null;

		try {
			DirectoryManagement dm = getDirectoryManagement();
			pd = dm.getPrincipalData(SPSSServerUtils.getNativeUserName(userName));

			if ((pd != null) && (pd.getName().equals(userName))) {
				ModifiedPrincipal mp = new ModifiedPrincipal();
				mp.setPrincipalID(pd.getPrincipalInfo().getID());
				mp.setUserPassword(newPassword);
				AssociatedPrincipals aps = pd.getAssociatedPrincipals();
				List<PrincipalInfo> principals = aps.getPrincipalInfo();
				String[] ids = new String[principals.size()];
				for (int i = 0; i < principals.size(); i++) {
					mp.getAssociatedPrincipalID().add(principals.get(i).getID());
				}
				dm.updatePrincipal(mp);
				passWordChangeSuccess = true;
			} else {
				passWordChangeSuccess = false;
				throw new Exception("User with iD " + userName + " not found in SPSS");
			}

		} catch (Exception e) {
			if ((e.getMessage() == null) || !(e.getMessage().contains("NOT_AUTHENTICATED"))) {
				throw new SPSSConfigurationException(I18nUtility.createMsg("spssUserPwdException",
						new Object[] { userName }, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
			} else {
				passWordChangeSuccess = false;
			}
		}

		return passWordChangeSuccess;
	}

	/**
	 * Checks if the SPSS Configuration is Correct.
	 * 
	 * @param forPartition
	 * @return
	 */
	public static boolean isSpssConfigurationCorrect(String forPartition)
	{
		boolean isConfigCorrect = false;
		LOG.debug("Starting to check if SPSS is configured properly");
		try {
			isConfigCorrect = SPSSClientUtils.isSPSSEnabledForPartition(forPartition);
			if (isConfigCorrect) {
				DirectoryManagement dmService = getDirectoryManagement();
				ContentRepository cmService = getContentRepository();
				Authentication authService = getAuthenticationService();
				LOG.debug("DirectoryManagement Service Version : " + dmService.getVersion());
				LOG.debug("ContentRepository Service Version : " + cmService.getVersion());
				LOG.debug("AuthenticationService Version : " + authService.getVersion());
			}
		} catch (SPSSConfigurationException sce) {
			LOG.error("Error checking configuration : " + sce.getLocalizedMessage(), sce);
			isConfigCorrect = false;
		} catch (RepositoryException e) {
			LOG.error("Error checking configuration : " + e.getLocalizedMessage(), e);
			isConfigCorrect = false;
		}
		LOG.debug("Done checking if SPSS is configured properly : " + isConfigCorrect);
		return isConfigCorrect;
	}

	/**
	 * Gets the group of which this user is a member.
	 * 
	 * @param principalData
	 * @param allEnabledPartitions
	 * @return
	 */
	private static String getSpssGroupIdAssignedByUnica(PrincipalData principalData, String[] allEnabledPartitions)
	{
		/**
		 * A user is looked up as member of the admin or user group of one of the
		 * enabled partitions.
		 */
		String spssGroupId = null;

		/**
		 * Get all associated principals.
		 */
		AssociatedPrincipals associatedPrincipals = principalData.getAssociatedPrincipals();
		List<PrincipalInfo> principals = associatedPrincipals.getPrincipalInfo();

		/**
		 * Loop through principals and look for the ID of one of the SPSS Names.
		 */
		for (int count = 0; count < principals.size(); count++) {
			PrincipalInfo associatedPrincipal = principals.get(count);
			String id = associatedPrincipal.getID();

			for (String partitionName : allEnabledPartitions) {
				String partitionAdminGroupName = SPSSServerUtils.getNativeGroupName(
						SPSSServerUtils.getSPSSGroupName(partitionName, true));
				String partitionUserGroupName = SPSSServerUtils.getNativeGroupName(
						SPSSServerUtils.getSPSSGroupName(partitionName, false));

				if (associatedPrincipal.isIsGroup() && (id != null)) {
					if (id.equals(partitionAdminGroupName) || id.equals(partitionUserGroupName)) {
						spssGroupId = id;
						break;
					}
				}

			}

			if (spssGroupId != null) {
				break;
			}
		}

		return spssGroupId;
	}

	/**
	 * Adds the WS Security parameters to a service stub so that it can authenticate
	 * itself with the remote SPSS Server.
	 * 
	 * @param inService
	 * @throws SPSSConfigurationException
	 */
	private static void addAuthData(Object inService) throws SPSSConfigurationException
	{
		// Build the SOAP Header with UserName and Password to authenticate
		// with remote SPSS Server.
		String wsSecurityUserName = null;
		String wsSecurityUserPwd = null;
		/*
		 * If SPSS Admin credential DB Access has not be configured, don't set the
		 * credentials.
		 */
		USMDBAccess access = SPSSClientAPIImpl.getInstance().getSPSSAdminDBAccess();
		if (access != null) {
			try {
				wsSecurityUserName = access.getDbLogin();
				wsSecurityUserPwd = access.getDecryptedDbPassword();
			} catch (Exception ex) // Decryption error or DBAccess error or
									// DecoderException, no need to distinguish
			{
				LOG.error("Unable to decrypt the SPSS admin credential password", ex);
			}
		}

		// Add the WS Security credentials in the SOAP header.
		WSSecurityUtil.addUsernameToken(inService, wsSecurityUserName, wsSecurityUserPwd);
	}

	/**
	 * Generates the SPSS Role name from the affinium Role and Partition name
	 * 
	 * @param roleName
	 * @return
	 */
	public static String getSPSSRoleName(String roleName, boolean isAdmin)
	{
		return (isAdmin ? (roleName + "_admin")
				: (roleName + "_user"));
	}

	/**
	 * Generates the SPSS Group name from the affinium Group and partition name
	 * 
	 * @param groupName
	 * @return
	 */
	public static String getSPSSGroupName(String groupName, boolean isAdmin)
	{
		return SPSSServerUtils.getSPSSRoleName(groupName, isAdmin);
	}

}
