package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.UserManager;
import com.galrotor.management.security.datamodel.User;
import com.galrotor.manager.web.auth.control.UserControl;
import com.galrotor.manager.web.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.FormatData;
import com.galrotor.manager.web.auth.util.MailAddress;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;

import javax.mail.internet.ParseException;

import org.apache.log4j.Logger;

/**
 *  Executes the <code>UpdateUser</code> request and returns the result in XML format.
 *  <p>
 *  It checks the input data and the user login before updating the user.
 */
public class ReqUpdateUser extends RequestInterface {

	private static Logger logger = Logger.getLogger(ReqUpdateUser.class);
		
	/**
	 * Constructor for ReqUpdateUser, 
	 * set the action to <code>UpdateUser</code>
	 * @see RequestInterface
	 */
	public ReqUpdateUser() {
		super("UpdateUser");
		logger.trace("Entering ReqUpdateUser()...");
	}
	
		
	/**
     * Executes the <code>UpdateUser</code> request and returns the result in XML format
     * @param req_par_table the parameter-section of the request as HashMap
     * @return the result as XML-string
     * @throws Exception a general exception-thrown should not happen except there is something realy wrong
     */
	public String process(HashMap req_par_table) throws Exception {
		logger.trace("Entering ReqUpdateUser.process(" + req_par_table + ")...");
		SQLCaller _sqlCaller = new SQLCaller();		
		_sqlCaller.setServer(Configuration.getDataSourceType());
		SQLResultToXML _xmlCreator = new SQLResultToXML();
		String xmlString=null;	
		DBConnector connector = null;
		DBConnection conn =null;
		boolean loginChanged = false;
		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			conn.conn.setAutoCommit(false);
			ResultSet rs;
			
			String userLogin = (String)req_par_table.get("user_login");
			String userId = (String)req_par_table.get("user_id");
			User user = UserManager.getManager().getUser(Long.parseLong(userId));
			// The comparison ignores case, so changing only the case of a login does not count as
			// a login change and the cache is not purged.
			loginChanged = !user.getUserLogin().equalsIgnoreCase(userLogin);
			
			HashMap lParam = new HashMap(1);
			// The duplicate check uses the uppercased login, so logins that differ only in case
			// count as the same.
			lParam.put("user_login", userLogin.toUpperCase());
			lParam.put("user_id", userId);
			
			
			//check if other user has same user_login! note:changed to uppercase values
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"CheckIfUserExistsWithOtherId", lParam);
			// A null result is only logged and the update goes on; only a returned row means
			// another id already owns the login.
			if (rs == null) {
				logger.debug("Found resultSet NULL...");
			}else if (rs.next()) {
				throw new AuthorizationException("User already exists", CODE_OBJECT_ALREADY_EXISTS, getAction());
			} 
			
			String tmpLogin = userLogin;
			String updater = req_par_table.get("update_by").toString();
			
			req_par_table.put("update_by",updater);
			req_par_table.put("user_login", tmpLogin);
			
			//convert pw_expiration value (if set) to a sql date
			String dateExpiration = (String) req_par_table.get("pw_expiration");
			
			// The literal text "null", blanks and an empty value are all left unconverted.
			if (dateExpiration != null && dateExpiration.trim().length()>0 && !dateExpiration.equals("null")) {
					Date date = FormatData.formatDateASMToBase(dateExpiration);
					req_par_table.put("pw_expiration", new java.sql.Date(date.getTime()));
			}
			
			// Only an exactly empty string is cleared; a blank or "null" value stays in the map as
			// it is.
			if("".equals(dateExpiration))req_par_table.put("pw_expiration", null);
			
			//update_date 
			req_par_table.put("update_date", new java.sql.Date((new java.util.Date()).getTime()));
			
			// control the parameter and values
			UserControl.controlParameters(req_par_table, "UpdateUser");
			
			String email = (String) req_par_table.get("user_email");
			// The address is parsed only after the generic check; a parse failure is reported as a
			// plain Exception, not an AuthorizationException.
			if ((email != null)&&(!email.equals(""))){
				try {
					new MailAddress(email);
				} catch (ParseException pe) {
					logger.debug("invalid email address: " + pe.getMessage());
					throw new Exception("invalid email address");
				}
			}
			String encryptedPassword = user.getPassword();
			// The new login is checked against the stored encrypted password, because a login
			// change can break the equal-login rule.
			boolean comply = PWValidater.getInstance().isEncryptedPwAndUserLoginComplyWithEqualAllowedRule(userLogin, 
					encryptedPassword);
			if (!comply){
				throw new AuthorizationException(CodeTranslator.getText(CODE_PW_SAME_AS_LOGIN),CODE_PW_SAME_AS_LOGIN,getAction());
			}
			
			
			// update user data
			rs =  _sqlCaller.execute(Configuration.getApiXml(), conn.conn,"UpdateUser", req_par_table);
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			xmlString = _xmlCreator.getXML();					
			
			// If all was ok we commit the transaction here
			conn.conn.commit();
			// The cache is purged only after commit, so a rolled-back change leaves it as it was.
			if(loginChanged){
				UserManager.getManager().purgeUserLoginCache();
			}		
		} catch (Exception e) {
			// Something was wrong, we have to rollback the transaction here!
			if (conn != null){
				conn.conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null && connector != null){
				connector.releaseConnection(conn);
			}
			_sqlCaller.cleanUp();
					
		}

		return xmlString;
	}
}
