/*
 * Authenticates a login by running the query named by this request's action with the caller's
 * parameters and checking the first returned row in order: account status, password digest,
 * account origin, then password expiry. Any check that fails throws an AuthorizationException
 * carrying a matching code. A wrong password first records a failed attempt. A full success resets
 * the failed-attempt count and returns XML rooted at the action name. The connection is released
 * and the SQLCaller cleaned up in every case.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.MessageDigest;

import java.sql.ResultSet;
import java.util.HashMap;

public class ReqValidate extends RequestInterface
{
    /**
     * Constructor
     */
    public ReqValidate() {
        super("authenticate");
    }

    /**
     * @see com.pridaria.auth.server.RequestInterface#process(HashMap)
     */
    public String process(HashMap parameters) throws Exception {
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer(Configuration.getDataSourceType());
        SQLResultToXML _xmlCreator = new SQLResultToXML();

        DBConnector connector = null;
        DBConnection conn = null;
        try {
            int userStatus = 0;
            int systemDefined = 0;
            int failedAttempts = 0;
            String userId = "0";

            // prepare database
            connector = new DBConnector();
            conn = connector.getConnection();
            // The query name is getAction(), which is "authenticate" as passed to the superclass
            // constructor.
            ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, getAction(), parameters);

            boolean pwMatch = false;
            // A null result set is reported as an invalid login, the same code given when no row
            // comes back.
            if (rs == null){
                // user does not exist
                throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_LOGIN), CODE_INVALID_LOGIN, getAction());
            }

            // Only the first row is read; if there is none, pwMatch stays false and the check
            // below throws the invalid-login error.
            if (rs != null && rs.next()) {
                userStatus = rs.getInt("user_status");
                if (userStatus == USMUser.STATUS_DISABLED) {
                    // status is disabled
                    throw new AuthorizationException(CodeTranslator.getText(CODE_USER_DISABLED), CODE_USER_DISABLED, getAction());
                }

                failedAttempts = rs.getInt("pw_failed_tries");
                userId = rs.getString("user_id");
                String pw = rs.getString("password");
                pwMatch = MessageDigest.compare((String)parameters.get("password"), pw);
                if (!pwMatch)
                {
                    // When the current digest comparison fails, the older comparison is tried, so
                    // a password stored in either form is accepted.
                    pwMatch = MessageDigest.oldCompare((String)parameters.get("password"), pw);
                }

                // The failed attempt is written using the count just read from the row before the
                // exception leaves, so every wrong password raises the stored count.
                if (!pwMatch) {
                    //Password does not match, add failed attempt and throw exception
                    PWValidater.addFailedAttempt(getAction(), userId, failedAttempts, conn.conn, _sqlCaller);
                    throw new AuthorizationException(CodeTranslator.getText(CODE_PW_ATTEMPT_FAILED), CODE_PW_ATTEMPT_FAILED, getAction());
                }

                // Account origin is checked only after the password matched, so a wrong password
                // on a synchronised account still reports a failed attempt.
                systemDefined = rs.getInt("system_defined");
                if (systemDefined == USMUser.SystemDefined.SYNCHED) {
                    // an account synchronised from LDAP is not allowed to access front end
                    throw new AuthorizationException(CodeTranslator.getText(CODE_AUTHENTICATION_CONFIGURED_FOR_LDAP_ONLY), CODE_AUTHENTICATION_CONFIGURED_FOR_LDAP_ONLY, getAction());
                }

                //Check password expiration
                PWValidater.checkExpiration( getAction(), rs.getDate("pw_expiration"), rs.getInt("pw_reset") );
            }

            // Reached with pwMatch false only when the query returned no row.
            if (!pwMatch) {
                throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_LOGIN), CODE_INVALID_LOGIN, getAction());
            }

            //Reset failed attempts count for the account
            PWValidater.resetFailedAttemptsCount(getAction(), userId, conn.conn, _sqlCaller);

            _xmlCreator.setRootName(getAction());

            return _xmlCreator.getXML();
        } finally {
            if (conn != null && connector != null)
                connector.releaseConnection(conn);
            _sqlCaller.cleanUp();
        }
    }
}
