package com.pridaria.auth.server;

import com.galrotor.management.security.UserManager;
import com.galrotor.management.security.datamodel.User;
import com.pridaria.auth.control.UserControl;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.FormatData;
import com.galrotor.manager.web.auth.util.MailAddress;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;

import javax.mail.internet.ParseException;

import org.apache.log4j.Logger;

/**
 * Updates a user.
 */
public class ReqUpdateUser extends RequestInterface {
	private static Logger logger = Logger.getLogger(ReqUpdateUser.class);

	/**
	 * Constructor
	 */
	public ReqUpdateUser() {
		super("UpdateUser");
		logger.trace("Entering ReqUpdateUser()...");
	}

	/**
	 * Updates an existing user record.
	 * 
	 * @see com.pridaria.auth.server.RequestInterface#process(java.util.HashMap)
	 */
	public String process(HashMap parameters) throws Exception {
		logger.trace("Entering ReqUpdateUser.process(" + parameters + ")...");

		SQLCaller _sqlCaller = new com.pridaria.auth.dbaccess.SQLCaller();
		_sqlCaller.setServer(com.pridaria.auth.util.Configuration
				.getDataSourceType());
		ResultSet rs;
		SQLResultToXML _xmlCreator = new SQLResultToXML();

		DBConnector connector = null;
		DBConnection conn = null;

		// check if the login is changed.
		// If the update fails we do not purge the cache.
		boolean loginChanged = false;
		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			conn.conn.setAutoCommit(false);

			String userLogin = (String) parameters.get("user_login");
			String userId = (String) parameters.get("user_id");
			User user = UserManager.getManager().getUser(Long.parseLong(userId));
			loginChanged = !user.getUserLogin().equalsIgnoreCase(userLogin);
			
			// check if the other account exists with the same login
			// It's case insensitive check.
			HashMap lParam = new HashMap(1);
			lParam.put("user_login", userLogin.toUpperCase());
			lParam.put("user_id", userId);

			rs = _sqlCaller.execute(
					com.pridaria.auth.util.Configuration.getApiXml(),
					conn.conn, "CheckIfUserExistsWithOtherId", lParam);
			if (rs != null && rs.next()) {
				throw new AuthorizationException(("User already exists"), CODE_OBJECT_ALREADY_EXISTS,
						getAction());
			}

			// store user_login as it is, do not convert it to upper case
			String tmpLogin = userLogin;
			String updater = parameters.get("update_by").toString();
			parameters.put("update_by", updater);
			parameters.put("user_login", tmpLogin);

			String dateExpiration = (String) parameters.get("pw_expiration");
			if (!(dateExpiration == null || dateExpiration.trim().length() <= 0 || dateExpiration
					.equals("null"))) {
				Date date = FormatData.formatDateASMToBase(dateExpiration);
				parameters.put("pw_expiration", new java.sql.Date(date.getTime()));
			}

            if (("").equals(dateExpiration)) {
                parameters.put("pw_expiration", null);
            }

			parameters
					.put("update_date", new java.sql.Date(new Date().getTime()));
			UserControl.controlParameters(parameters, "UpdateUser");

			// do email address and password checking
			String email = (String) parameters.get("user_email");
			if (email != null && !email.equals("")) {
				// checking email validity
				try {
					new MailAddress(email);
				} catch (ParseException pe) {
					logger.debug("invalid email address: " + pe.getMessage());
					throw new Exception("invalid email address");
				}
			}

			String encryptedPassword = user.getPassword();
			boolean comply = PWValidater.isEncryptedPwAndUserLoginComplyWithEqualAllowedRule(userLogin, encryptedPassword);
			if (!comply) {
                throw new AuthorizationException(
                        CodeTranslator.getText(CODE_PW_SAME_AS_LOGIN), CODE_PW_SAME_AS_LOGIN, getAction());
            }

			// prepare database and getting result
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn,
					"UpdateUser", parameters);
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());

			String xmlString = _xmlCreator.getXML();
			conn.conn.commit();
			
			if ( loginChanged) {
				// If the login was successfully updated, We need to purge the UserLogin cache for the old user_login before another user request a login with this user login.
				UserManager.getManager().purgeUserLoginCache();
			}
			return xmlString;
		} catch (Exception e) {
			if (conn != null)
				conn.conn.rollback();
			throw e;
		} finally {
			if (conn != null && connector != null)
				connector.releaseConnection(conn);
			_sqlCaller.cleanUp();
		}
	}
}
