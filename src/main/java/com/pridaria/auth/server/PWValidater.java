/*
 * Static helpers that enforce a password policy read from the shared AMConfig instance: check
 * tests a plaintext password's makeup, checkHistory rejects reuse of stored recent passwords and
 * then records the new hash, checkExpiration and getExpirationDate apply the validity period, and
 * addFailedAttempt and resetFailedAttemptsCount keep the per-user failed-login counter. Database
 * work runs on a Connection and SQLCaller passed in by the caller, using named statements from the
 * configured API XML; this class never commits or closes anything. Policy violations are thrown as
 * AuthorizationException carrying a RequestInterface code and a message localized for the current
 * user.
 */
package com.pridaria.auth.server;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.manager.web.auth.client.ClientCodeTranslator;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.galrotor.manager.web.auth.util.MessageDigest;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <p>Title: PWValidater</p>
 * <p>Description:PWValidater validates passwords against the configured password policy.</p>
 *
 */

public class PWValidater
{
    private static final Logger logger = Logger.getLogger(PWValidater.class);
    
    /**
     * Config flags are compared to this case-insensitively, so "FALSE" or "False" also switch a
     * permission off, while null or any other value leaves it on.
     */
    private static final String FALSE_STRING = "false";

    /**
     * Obtained once when the class loads; every method asks it for policy values on each call.
     */
    private static AMConfig amConfig = AMConfigFactory.getInstance();

    /**
     * Clears the counter by writing "0" through the ResetFailedAttempts statement; action is used
     * only in the trace output.
     */
    public static void resetFailedAttemptsCount(String action, String userId,
                                                Connection conn,
                                                SQLCaller sqlCaller)
        throws Exception
    {
        if(logger.isTraceEnabled()) {
            logger.trace("Entering resetFailedAttemptsCount("
                         + action
                         + ", "
                         + userId
                         + ", "
                         + conn
                         + ", "
                         + sqlCaller
                         + ")...");
        }
        HashMap map = new HashMap();
        map.put("user_id", userId);
        map.put("pw_failed_tries", "0");
        sqlCaller.execute(amConfig.getApiXml(),
                          conn,
                          "ResetFailedAttempts",
                          map);
    }

    /**
     * failedAttemptsAlready is the count stored before this failure; it is raised by one and
     * either written back or used to disable the account.
     */
    public static void addFailedAttempt(String action, String userId,
                                        int failedAttemptsAlready,
                                        Connection conn,
                                        SQLCaller sqlCaller)
        throws Exception
    {
        if(logger.isTraceEnabled()) {
            logger.trace("Entering addFailedAttempt("
                         + action
                         + ", "
                         + userId
                         + ", "
                         + failedAttemptsAlready
                         + ", "
                         + conn
                         + ", "
                         + sqlCaller
                         + ")...");
        }
        // When the configured maximum is zero or negative, failed attempts are not recorded at
        // all.
        String maxFailsStr = String.valueOf(amConfig.getPwConsecutiveFailedAttemptsMax());
        if(maxFailsStr != null) {
            // A non-numeric configured value makes parseInt throw NumberFormatException out of
            // this method.
            int maxFails = Integer.parseInt(maxFailsStr);
            if(maxFails > 0) {
                HashMap map = new HashMap();
                map.put("user_id", userId);
                // Pre-increment makes the test count the current failure: with a maximum of 3 and
                // 2 earlier failures the value becomes 3, reaches the limit and the user is
                // disabled with a stored count of 3.
                if(++failedAttemptsAlready >= maxFails) {
                    map.put("user_status", "2");
                    map.put("pw_failed_tries",
                            String.valueOf(failedAttemptsAlready));
                    sqlCaller.execute(amConfig.getApiXml(),
                                      conn,
                                      "DisableUser",
                                      map);
                }
                else {
                    // Below the limit the ResetFailedAttempts statement is reused to store the
                    // new, non-zero count, e.g. 0 earlier failures stores "1".
                    map.put("pw_failed_tries", "" + failedAttemptsAlready);
                    sqlCaller.execute(amConfig.getApiXml(),
                                      conn,
                                      "ResetFailedAttempts",
                                      map);
                }
            }
        }
    }

    /**
       @param hashedPW - hashed password
    */
    public static void checkHistory(String action, String userId, String pw,
                                    String hashedPW,
                                    Connection conn,
                                    SQLCaller sqlCaller)
        throws Exception
    {
        // Compares the new plaintext pw with up to the configured number of stored history rows
        // and throws on any match; only when no match is found is hashedPW added as a new history
        // entry, after possibly deleting one old entry.
        if(logger.isTraceEnabled()) {
            logger.trace("Entering checkHistory("
                         + action
                         + ", "
                         + userId
                         + ", "
                         + "****"
                         + ", "
                         + hashedPW
                         + ", "
                         + conn
                         + ", "
                         + sqlCaller
                         + ")...");
        }
        // History checking is skipped entirely when the count is not positive.
        String pwhistorysizeStr = String.valueOf(amConfig.getPwHistoryCount());
        if(pwhistorysizeStr == null) {
            return;
        }
        int pwhistorysize = Integer.parseInt(pwhistorysizeStr);
        if(pwhistorysize <= 0) {
            return;
        }
        HashMap map = new HashMap();
        map.put("user_id", userId);
        // maxSeqNum takes the seq_num of the first row returned and seqNum that of the last row
        // examined, so the row order from GetPWHistory decides which entries are checked and which
        // is deleted; with no rows the new entry gets seq_num 1.
        int seqNum = -1;
        int maxSeqNum = 0;
        ResultSet rs = sqlCaller.execute(amConfig.getApiXml(),
                                         conn,
                                         "GetPWHistory",
                                         map);
        // If the statement yields no ResultSet, nothing is checked and nothing is recorded.
        if(rs != null) {
            int count = 0;
            // rs.next() runs before the count test, and count++ increments even when the test
            // fails.
            while(rs.next() && count++ < pwhistorysize) {
                seqNum = rs.getInt("seq_num");
                if(count == 1) {
                    maxSeqNum = seqNum;
                }
                String encryptedPW = rs.getString("password");
                if(MessageDigest.compare(pw, encryptedPW)
                   ||
                   // Check if the new password matches any of
                   // the current or previous passwords
                   MessageDigest.oldCompare(pw, encryptedPW)) {
                    // Thrown before any delete or insert, so a rejected password leaves the
                    // history unchanged.
                    throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                        getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PW_RECENTLY_USED), RequestInterface.CODE_PW_RECENTLY_USED, action);
                }
            }
            // count equals the limit only when rows ran out after exactly that many were read:
            // with a size of 3 and 3 rows count ends at 3, while with 5 rows the fourth next()
            // succeeds and the failing count++ < 3 test still raises count to 4.
            if(count == pwhistorysize) {
                // The row removed is identified by the seq_num of the last row examined.
                map.put("seq_num", "" + seqNum);
                sqlCaller.execute(amConfig.getApiXml(),
                                  conn,
                                  "DeletePWHistory",
                                  map);
            }
            // The stored value is hashedPW, not pw, so callers must pass the hash of the same
            // password being checked.
            map.put("password", hashedPW);

            // Setting the archive date
            Date today = new Date(new java.util.Date().getTime());
            map.put("archive_date", today);
            // The new entry's number is one above the first row's seq_num, e.g. a first row of 7
            // gives 8.
            map.put("seq_num", "" + (maxSeqNum + 1));

            sqlCaller.execute(amConfig.getApiXml(), conn,
                              "InsertPWHistory",
                              map);
        }
    }

    /**
     * date is treated as the moment the password expires, as produced by getExpirationDate, not as
     * the day it was set; a resetflag of 1 forces a password change before any expiry test.
     */
    public static void checkExpiration(String action, Date date, int resetflag)
        throws Exception
    {
        if(logger.isTraceEnabled()) {
            logger.trace("Entering checkExpiration("
                         + action
                         + ", "
                         + date
                         + ", "
                         + resetflag
                         + ")...");
        }
        String pwValid = null;
        int daysToExpire = -1;
        // The reset check comes first and applies even when expiry checking is switched off.
        if(resetflag == 1) {
            throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PASSWORD_RESET), RequestInterface.CODE_PASSWORD_RESET, action);
        }
        // A validity period that is not positive turns expiration checking off.
        if((pwValid = String.valueOf(amConfig.getPwValidityInDays())) != null
           &&
           pwValid.trim().length() > 0) {
            daysToExpire = Integer.parseInt(pwValid);
        }
        if(daysToExpire > 0) {
            // With expiry enabled, a user with no stored expiration date is treated as expired.
            if(date == null) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PASSWORD_EXPIRED), RequestInterface.CODE_PASSWORD_EXPIRED, action);
            }
            java.util.Date now = new java.util.Date();
            java.util.Date exp = new java.util.Date(date.getTime());
            if(now.after(exp)) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PASSWORD_EXPIRED), RequestInterface.CODE_PASSWORD_EXPIRED, action);
            }
        }
    }

    /**
     * Returns the expiration moment for a password set now; with a non-positive validity it
     * returns the current time, which checkExpiration then ignores because it reads the same
     * setting.
     */
    public static Date getExpirationDate()
        throws Exception
    {
        logger.trace("Entering getExpirationDate()...");
        String pwValid = "";
        int daysToExpire = -1;
        if((pwValid = String.valueOf(amConfig.getPwValidityInDays())) != null
           &&
           pwValid.trim().length() > 0) {
            daysToExpire = Integer.parseInt(pwValid);
        }
        if(daysToExpire > 0) {
            java.util.Date t = new java.util.Date();
            long timeToday = t.getTime();
            // The L suffixes keep the product in long arithmetic: 90 days gives 7,776,000,000 ms,
            // while int arithmetic would overflow past about 24 days.
            long offSet = daysToExpire * 24L * 60L * 60L * 1000L; //calculate miliseconds in specified days
            return new Date(timeToday + offSet);
        }
        return new Date(new java.util.Date().getTime());
    }

    // A valid password string has a minimum length of n, should contain at
    // least m alphabetic and k numeric characters.
    public static void check(String action, String user, String pw)
        throws Exception
    {
        if(logger.isTraceEnabled()) {
            logger.trace("Entering check("
                         + action
                         + ", "
                         + user
                         + ", "
                         + "****"
                         + ")...");
        }
        // A null password is reported as a system error, not as a blank password.
        if(pw == null) {
            throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                getLanguageLocaleForCurrentUser(), RequestInterface.CODE_SYSTEM_ERROR), RequestInterface.CODE_SYSTEM_ERROR, action);
        }

        // Checks run when blanks are disallowed or the password is non-empty, so an empty password
        // with blanks allowed, or with the flag null, passes without any further checks.
        if(FALSE_STRING.equalsIgnoreCase(amConfig.getPwBlankAllowed())
           ||
           pw.length() > 0) {

            // Reachable with an empty password only when blanks are disallowed.
            if(pw.length() == 0) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PW_BLANK), RequestInterface.CODE_PW_BLANK, action);
            }

            // Rules are tested in a fixed order (blank, same as login, length, digits, letters)
            // and only the first failure is reported.
            boolean comply = isPwAndUserLoginComplyWithEqualAllowedRule(user, pw);

             if (comply == false) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                    getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PW_SAME_AS_LOGIN), RequestInterface.CODE_PW_SAME_AS_LOGIN, action);
            }

            String pwLengthMinimum = String.valueOf(amConfig.getPwLengthMinimum());
            if(pwLengthMinimum != null) {
                int min = Integer.parseInt(pwLengthMinimum);
                if(pw.length() < min) {
                    throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                    getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PASSWORD_LENGTH_TOO_SHORT), RequestInterface.CODE_PASSWORD_LENGTH_TOO_SHORT, action);
                }
            }

            // Count alphabetic and numeric characters
            // for the minimum checks below.
            int letterCount = 0;
            int numericCount = 0;
            // Character.isDigit and isLetter are Unicode-aware and digits are tested first;
            // symbols count toward length only, e.g. "abc12!" gives 3 letters, 2 digits and length
            // 6.
            for(int x = 0; x < pw.length(); x++) {
                if(Character.isDigit(pw.charAt(x))) {
                    numericCount++;
                } else if(Character.isLetter(pw.charAt(x))) {
                    letterCount++;
                }
            }

            String pwNumericMin = String.valueOf(amConfig.getPwNumericMinimum());
            if(pwNumericMin != null) {
                int min = Integer.parseInt(pwNumericMin);
                if(numericCount < min) {
                    throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                    getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PW_MISSING_NUMERIC_MIN), RequestInterface.CODE_PW_MISSING_NUMERIC_MIN, action);
                }
            }
            String pwAlphaMin = String.valueOf(amConfig.getPwAlphaMinimum());
            if(pwAlphaMin != null) {
                int min = Integer.parseInt(pwAlphaMin);
                if(letterCount < min) {
                    throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.
                    getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PW_MISSING_ALPHA_MIN), RequestInterface.CODE_PW_MISSING_ALPHA_MIN, action);
                }
            }
        }
    }

    /**
     * Is the user password and user login compliant with the
     * rule of "if the password can be the same as the
     * user login".
     *
     * @param user
     * @param plaintextPassword
     * */
    public static boolean isPwAndUserLoginComplyWithEqualAllowedRule(
        String user, String plaintextPassword) {
        // The rule applies only when the config value equals "false" ignoring case; the match is
        // case-insensitive, so user "Admin" with password "admin" does not comply.
        if(logger.isTraceEnabled()) {
            logger.trace("Entering "
                         + "isPwAndUserLoginComplyWithEqualAllowedRule("
                         + user
                         + ", "
                         + "****"
                         + ")...");
        }
        boolean comply = true;
        String configValue = amConfig.getPwSameAsUserLoginAllowed();
        if(configValue != null &&
           configValue.equalsIgnoreCase(FALSE_STRING) &&
           user.equalsIgnoreCase(plaintextPassword)) {
            // Not allowed
            comply = false;
        }
        return comply;
    }

    /**
       * Is the user password and user login compliant with the
       * rule of "if the password can be the same as the
       * user login".
       *
       * @param user
       * @param encryptedPassword
       * */
    public static boolean
            isEncryptedPwAndUserLoginComplyWithEqualAllowedRule(
        String user, String encryptedPassword) throws Exception {
        // Same rule as the plaintext variant, but the login is tested as a candidate password
        // against the stored hash through MessageDigest.compare rather than by case-insensitive
        // string equality.
        if(logger.isTraceEnabled()) {
            logger.trace("Entering "
                         + "isEncryptedPwAndUserLoginComplyWithEqualAllowedRule("
                         + user
                         + ", "
                         + encryptedPassword
                         + ")...");
        }
        boolean comply = true;
        String configValue = amConfig.getPwSameAsUserLoginAllowed();
        if(configValue != null &&
           configValue.equalsIgnoreCase(FALSE_STRING) &&
           MessageDigest.compare(user, encryptedPassword)) {
            // Not allowed
            comply = false;
        }
        logger.debug("comply with the allow user login to be equal to the "
                     + "password: "
                     + comply);
        return comply;
    }
}
