/*
 * Enforces password policy taken from the manager configuration. It checks a new plaintext
 * password against length, character-class and login-equality rules, rejects reuse of recent
 * passwords and records the new hash, checks expiry and forced-reset state, and counts failed
 * logins until an account is disabled. Each rule failure is raised as an AuthorizationException
 * that carries a request code, its localized message and the caller's action name. The
 * configuration, user manager and history manager are static fields shared by every caller. The
 * singleton's constructor fills them, and the static setters can replace them for all callers at
 * once.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.PwHistoryManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.PwHistory;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.spring.util.PasswordEncoderImpl;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.client.ClientCodeTranslator;
import com.galrotor.manager.web.auth.util.MessageDigest;

import java.sql.Date;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PWValidater {
    private static final Logger logger = Logger.getLogger(PWValidater.class);
    /**
     * Created during static initialization, and its constructor assigns the three static
     * collaborators declared below. Those fields have no initializers of their own, so the values
     * stored here are not overwritten later in the same static initialization.
     */
    private static PWValidater pwValidater = new PWValidater();
    private static final String FALSE_STRING = "false";
    /**
     * Default set of allowed special characters, used when the PW_ALLOWED_SPECIAL_CHARS system
     * property is missing or blank.
     */
    private static final String specialChars = "*!@#$&";
    private static AMConfig managerConfig;
    private static UserManager userManager;
    private static PwHistoryManager pwHistoryManager;

    /**
     * Every construction reassigns the shared static collaborators, which replaces any that were
     * set through the setters.
     */
    protected PWValidater() {
        managerConfig = AMConfigFactory.getInstance();
        userManager = UserManager.getInstance();
        pwHistoryManager = PwHistoryManager.getInstance();
    }

    public static PWValidater getInstance() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.getInstance()...");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("PWValidater: " + pwValidater);
        }
        return pwValidater;
    }

    public static AMConfig getManagerConfig() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.getManagerConfig()...");
        }
        return managerConfig;
    }

    /**
     * Since the field is static, the new configuration applies to every caller, including the
     * singleton.
     */
    public static void setManagerConfig(AMConfig managerConfig) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.setManagerConfig(" + managerConfig + ")...");
        }
        PWValidater.managerConfig = managerConfig;
    }

    public static void setUserManager(UserManager userManager) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.setUserManager(" + userManager + ")...");
        }
        PWValidater.userManager = userManager;
    }

    public static void setPwHistoryManager(PwHistoryManager pwHistoryManager) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.setPwHistoryManager(" + pwHistoryManager + ")...");
        }
        PWValidater.pwHistoryManager = pwHistoryManager;
    }

    public void resetFailedAttemptsCount(String userName) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.resetFailedAttemptsCount(" + userName + ")...");
        }
        userManager.resetFailedTries(userName);
    }

    /**
     * failedAttemptsAlready is the count before this failure. When the configured maximum is zero
     * or less, nothing is recorded. With a maximum of 3, a count of 2 already gives 3, which
     * reaches the limit, so the user is disabled with 3 recorded; a count of 1 gives 2, so the
     * stored count is only incremented.
     */
    public void addFailedAttempt(String userName, int failedAttemptsAlready) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.addFailedAttempt(" + userName + ")...");
        }
        int maxFails = managerConfig.getPwConsecutiveFailedAttemptsMax();
        if (maxFails > 0) {
            int actualFailedAttempts = failedAttemptsAlready + 1;
            if (actualFailedAttempts >= maxFails) {
                userManager.disableUser(userName, actualFailedAttempts);
            } else {
                userManager.incrementFailedTries(userName);
            }
        }
    }

    /**
     * Rejects the plaintext pw if it matches any of the most recent history entries, and otherwise
     * stores hashedPW as a new entry. With a history count of zero or less, nothing is checked or
     * stored.
     */
    public static void checkHistory(String action, long userId, String pw, String hashedPW) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering checkHistory(" + action + ", " + userId + ", ****, ****)...");
        }
        int pwHistorySize = managerConfig.getPwHistoryCount();
        if (logger.isDebugEnabled()) {
            logger.debug("pwHistorySize: " + pwHistorySize);
        }
        if (pwHistorySize <= 0) {
            return;
        }
        // seqNum ends as the sequence number of the last entry examined. maxSeqNum takes the first
        // entry's number, so the new entry is numbered first+1, or 1 when the list is empty.
        long seqNum = -1;
        long maxSeqNum = 0;
        List<PwHistory> pwHistories = pwHistoryManager.getAllPwHistoryByUserId(userId);
        Iterator<PwHistory> it = pwHistories.iterator();
        int count = 0;
        // Only the first pwHistorySize entries of the list are examined. The count++ sits after
        // hasNext, so it is skipped once the list runs out, but it still runs on the test that
        // ends the loop when more entries remain.
        while (it.hasNext() && count++ < pwHistorySize) {
            PwHistory pwHistory = it.next();
            seqNum = pwHistory.getSeqNum();
            if (count == 1)
                maxSeqNum = seqNum;
            String encryptedPW = pwHistory.getPassword();
            // A match under either the current or the older digest comparison counts as reuse, and
            // the exception leaves the history unchanged.
            if (MessageDigest.compare(pw, encryptedPW) || MessageDigest.oldCompare(pw, encryptedPW)) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_RECENTLY_USED), RequestInterface.CODE_PW_RECENTLY_USED, action);
            }
        }
        // a full history drops its last checked entry before the new one is stored
        if (count == pwHistorySize) {
            // With a history count of 3: exactly 3 entries leave count at 3, so the last examined
            // entry is deleted. Five entries leave count at 4 after the stopping test, so nothing
            // is deleted. Two entries leave count at 2.
            pwHistoryManager.deletePwHistory(userId, seqNum);
        }
        pwHistoryManager.addPwHistory(userId, maxSeqNum + 1, hashedPW, Calendar.getInstance().getTime());
    }

    /**
     * A resetflag of 1 means a forced reset and is reported before any expiry test, even when
     * expiry is disabled. Expiry applies only when the configured validity in days is positive. In
     * that case a null date counts as expired; otherwise the password expires once the current
     * time passes date.
     */
    public void checkExpiration(String action, java.sql.Date date, int resetflag) throws AuthorizationException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.checkExpiration(" + action + ", " + date + ", " + resetflag + ")...");
        }
        if (resetflag == 1) {
            throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PASSWORD_RESET), RequestInterface.CODE_PASSWORD_RESET, action);
        }
        int daysToExpire = managerConfig.getPwValidityInDays();
        if (daysToExpire > 0) {
            java.util.Date exp = null;
            java.util.Date now = new java.util.Date();
            if (date != null) {
                // The comparison uses the stored millisecond value, so the time of day matters,
                // not only the calendar day.
                exp = new java.util.Date(date.getTime());
            }
            if (date == null || now.after(exp)) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PASSWORD_EXPIRED), RequestInterface.CODE_PASSWORD_EXPIRED, action);
            }
        }
    }

    /**
     * Returns the current time plus the configured validity. With a validity of zero or less it
     * returns the current instant, which counts as expired if expiry is later switched on.
     */
    public java.sql.Date getExpirationDate() throws Exception {
        logger.trace("Entering PWValidater.getExpirationDate()...");
        int daysToExpire = managerConfig.getPwValidityInDays();
        if (daysToExpire > 0) {
            java.util.Date t = new java.util.Date();
            long timeToday = t.getTime();
            // The 24L forces long arithmetic: 90 days gives 7,776,000,000 ms, which would overflow
            // an int.
            long offSet = daysToExpire * 24L * 60L * 60L * 1000L;
            return new java.sql.Date(timeToday + offSet);
        } else {
            return new java.sql.Date((new java.util.Date()).getTime());
        }
    }

    public void check(String action, String userLogin, String newPassword) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.check(" + action + ", " + userLogin + ", ****)...");
        }
        String oldPassword = null;
        // A null old password skips the old-password verification in the full check.
        check(action, userLogin, oldPassword, newPassword);
    }

	/**
	 * Checks run in a fixed order, and the first failure throws: null, blank, equal to login, old
	 * password, minimum then maximum length, digits, letters, lowercase, uppercase, the letter
	 * minimum against the case minimums, special count, and finally whether each special character
	 * is allowed.
	 */
	public void check(String action, String userLogin, String oldPlaintextPassword, String newPlaintextPassword) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.check(" + action + ", " + userLogin + ", ****, ****)...");
        }

        if (newPlaintextPassword == null) {
            throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_SYSTEM_ERROR), RequestInterface.CODE_SYSTEM_ERROR, action);
        }

        // The rules apply unless blanks are allowed and the password is empty. An empty password
        // passes untouched when the blank-allowed setting is anything but "false" in any letter
        // case, including null.
        if ("false".equalsIgnoreCase(managerConfig.getPwBlankAllowed()) || newPlaintextPassword.length() > 0) {
            if (newPlaintextPassword.length() == 0) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_BLANK), RequestInterface.CODE_PW_BLANK, action);
            }

            boolean comply = isPwAndUserLoginComplyWithEqualAllowedRule(userLogin, newPlaintextPassword);
            if (!comply) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_SAME_AS_LOGIN), RequestInterface.CODE_PW_SAME_AS_LOGIN, action);
            }
            
            // Runs only when an old password is given. It must match the user's stored encoded
            // password, or the request is refused as an invalid login.
            if ( oldPlaintextPassword != null ) {
            	PasswordEncoderImpl passwordEncoder = new PasswordEncoderImpl();
            	
            	User user = userManager.getUserByName(userLogin);
            	String encodedPassword = user.getPassword();
            	
            	boolean passwordValid = passwordEncoder.matches(oldPlaintextPassword, encodedPassword);
            	if ( !passwordValid ) {
                    throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_INVALID_LOGIN), RequestInterface.CODE_INVALID_LOGIN, action);
            	}
            }
        
            int pwLengthMinimum = managerConfig.getPwLengthMinimum();
            if (newPlaintextPassword.length() < pwLengthMinimum) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PASSWORD_LENGTH_TOO_SHORT), RequestInterface.CODE_PASSWORD_LENGTH_TOO_SHORT, action);
            }

            // A maximum of zero or less means no upper limit. The minimum has no such guard, so a
            // minimum of zero or less always passes.
            int pwLengthMaximum = managerConfig.getPwLengthMaximum();
            if (pwLengthMaximum > 0 && newPlaintextPassword.length() > pwLengthMaximum) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PASSWORD_LENGTH_TOO_LONG), RequestInterface.CODE_PASSWORD_LENGTH_TOO_LONG, action);
            }

            int letterCount = 0;
            int numericCount = 0;
            int totalSpecialCount = 0;
            // Each character falls into exactly one class: digits are tested first, then letters,
            // and everything else counts as special, spaces included.
            for (int x = 0; x < newPlaintextPassword.length(); x++) {
                if (Character.isDigit(newPlaintextPassword.charAt(x))) {
                    numericCount++;
                } else if (Character.isLetter(newPlaintextPassword.charAt(x))) {
                    letterCount++;
                } else {
                    totalSpecialCount++;
                }
            }

            int pwNumericMin = managerConfig.getPwNumericMinimum();
            if (numericCount < pwNumericMin) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_MISSING_NUMERIC_MIN), RequestInterface.CODE_PW_MISSING_NUMERIC_MIN, action);
            }

            int pwAlphaMin = managerConfig.getPwAlphaMinimum();
            if (letterCount < pwAlphaMin) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_MISSING_ALPHA_MIN), RequestInterface.CODE_PW_MISSING_ALPHA_MIN, action);
            }

            // Letters without case count toward the letter minimum but toward neither case count.
            int lowercaseCount = 0;
            int uppercaseCount = 0;
            for (int x = 0; x < newPlaintextPassword.length(); x++) {
                if (Character.isLowerCase(newPlaintextPassword.charAt(x))) {
                    lowercaseCount++;
                } else if (Character.isUpperCase(newPlaintextPassword.charAt(x))) {
                    uppercaseCount++;
                } 
            }

            int pwLowercaseMin = managerConfig.getPwLowercaseMinimum();
            if (lowercaseCount < pwLowercaseMin) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_MISSING_LOWERCASE_MIN), RequestInterface.CODE_PW_MISSING_LOWERCASE_MIN, action);
            }

            int pwUppercaseMin = managerConfig.getPwUppercaseMinimum();
            if (uppercaseCount < pwUppercaseMin) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_MISSING_UPPERCASE_MIN), RequestInterface.CODE_PW_MISSING_UPPERCASE_MIN, action);
            }
            // This tests the configuration rather than the password. With a letter minimum of 2
            // and case minimums of 2 and 1, any password that gets this far is refused, because 2
            // is less than 3.
            if ( pwAlphaMin > 0 && pwAlphaMin < pwLowercaseMin + pwUppercaseMin ) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_INVALID_ALPHA_MIN), RequestInterface.CODE_PW_INVALID_ALPHA_MIN, action);
            }

            int pwSpecialMin = managerConfig.getPwSpecialMinimum();
            if (totalSpecialCount < pwSpecialMin) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_MISSING_SPECIAL_MIN), RequestInterface.CODE_PW_MISSING_SPECIAL_MIN, action);
            }

            int specialCount = 0;
            // The allowed set is read from the system property on each call, so a changed property
            // applies to the next check.
            String allowedSpecialChars = getAllowedSpecialCharacters();
            for (int i = 0; i < newPlaintextPassword.length(); i++) {
            	if (allowedSpecialChars.contains(newPlaintextPassword.substring(i, i+1))) {
            		specialCount++;
                }
            }

            // Every special character must come from the allowed set. With the default set,
            // "abc1!%" has two specials but only "!" is allowed, so 2 > 1 and the password is
            // refused.
            if (totalSpecialCount > specialCount) {
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser(),RequestInterface.CODE_PW_INVALID_SPECIAL), RequestInterface.CODE_PW_INVALID_SPECIAL, action);
            } 
        } 
    }

    /**
     * Fails only when the setting equals "false", ignoring case, and the login equals the
     * password, also ignoring case, so "Admin" against "admin" fails. A null setting allows them
     * to be equal.
     */
    public boolean isPwAndUserLoginComplyWithEqualAllowedRule(String username, String plaintextPassword) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.isPwAndUserLoginComplyWithEqualAllowedRule(" + username + ", ****)...");
        }
        boolean comply = true;
        String pwSameAsUserLoginAllowed = managerConfig.getPwSameAsUserLoginAllowed();
        if (logger.isDebugEnabled()) {
            logger.debug("pwSameAsUserLoginAllowed: " + pwSameAsUserLoginAllowed);
        }
        if (pwSameAsUserLoginAllowed != null && pwSameAsUserLoginAllowed.equalsIgnoreCase(FALSE_STRING)) {
            if (username.equalsIgnoreCase(plaintextPassword)) {
                comply = false;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("comply with the allow user login to be equal to the password: " + comply);
        }
        return comply;
    }

    /**
     * Applies the same rule to a stored hash: the plaintext login is compared with
     * encryptedPassword by digest, so a login equal to its own password is caught without the
     * plaintext password.
     */
    public boolean isEncryptedPwAndUserLoginComplyWithEqualAllowedRule(String user, String encryptedPassword) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PWValidater.isEncryptedPwAndUserLoginComplyWithEqualAllowedRule(" + user + ", ****)...");
        }
        boolean comply = true;
        String configValue = managerConfig.getPwSameAsUserLoginAllowed();
        if (configValue != null && configValue.equalsIgnoreCase(FALSE_STRING) && MessageDigest.compare(user, encryptedPassword)) {
            comply = false;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("comply with the allow user login to be equal to the encrypted password: " + comply);
        }
        return comply;
    }
    
	/**
	 * Returns the PW_ALLOWED_SPECIAL_CHARS system property when it has non-whitespace content, and
	 * otherwise the built-in default set.
	 */
	public String getAllowedSpecialCharacters() {
		if (logger.isDebugEnabled()) {
            logger.debug("Entering PWValidater.getAllowedSpecialCharacters...");
        }
		String allowedSpecialChars = System.getProperty("PW_ALLOWED_SPECIAL_CHARS");
		allowedSpecialChars = StringUtils.isNotBlank(allowedSpecialChars) ? allowedSpecialChars : specialChars;
		return allowedSpecialChars;
	}
}
