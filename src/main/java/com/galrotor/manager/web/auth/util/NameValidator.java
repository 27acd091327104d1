package com.galrotor.manager.web.auth.util;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class NameValidator {

    private static Logger logger = Logger.getLogger(NameValidator.class.getName());

    // Maximum name length
    protected static final int MAX_LENGTH = 32;

    // Compiled pattern thread safe, Match executes are not
    protected static final Pattern namePattern = Pattern
            .compile("[\\p{L}\\p{Nd}-@_.][\\p{L}\\p{Nd}-@_.]*");

    // Letters and digits plus the punctuation ' - @ / ( ) : ; _ . and, after the
    // first character, blanks
    public static final Pattern groupRolePolicyNamePattern = Pattern
            .compile("[\\p{L}\\p{Nd}'\\-@/():;_.][\\p{L}\\p{Nd}'\\-@/():;_. ]*");

    /**
     * Determines whether the given name is a valid name for use as a login, group name,
     * role name or policy name. The name must not be null, must not be empty, must not
     * exceed MAX_LENGTH characters and cannot contain any of the following characters<br>
     * @#!&*^
     *
     * @param name the name to validate
     * @return the trimmed name
     * @throws NameFormatException if the name is not valid
     */
    public static String validate(String name) throws NameFormatException {
        // Validate name length and length > zero
        if (name == null || name.trim().length() == 0) {
            throw new NameFormatException("Names must not be zero length");
        }

        // trim blank space as names are not suppose to have blank space in it
        name = name.trim(); 

        if (name.length() > MAX_LENGTH) {
            throw new NameFormatException("Names must not exceed "
                    + Integer.toString(MAX_LENGTH) + " characters.");
        }

        // Validate no invalid characters
        char[] invalidChars = getInvalidChars();
        for (int i = 0; i < invalidChars.length; ++i) {
            if (name.indexOf(invalidChars[i]) >= 0) {
                throw new NameFormatException(
                        "Names may not contain illegal character '" + invalidChars[i] + "'");
            }
        }
        return name;
    }

    private static char[] getInvalidChars() {
        return new char[] {'@', '#', '!', '&', '*', '^'};
    }

    public static Boolean isLoginNameValid(String loginName) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering NameValidator.isLoginNameValid(" + loginName + ")...");
        }

        return namePattern.matcher(loginName).matches();
    }

    public static boolean isGroupRolePolicyStringXMLSafe(String strToCheck) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering NameValidator.isGroupRolePolicyStringXMLSafe(" + strToCheck + ")...");
        }

        return groupRolePolicyNamePattern.matcher(strToCheck).matches();
    }
}
