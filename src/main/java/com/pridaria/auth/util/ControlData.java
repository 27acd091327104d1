package com.pridaria.auth.util;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.client.ClientCodeTranslator;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.server.RequestInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Use to Control date<br>
 * Contains a validation for various user data type
 */

public class ControlData {

    // ==========================================================================
    // Private attributes
    // ==========================================================================

    /** Message of error data too large */
    private static final String ERROR_DATA_TOO_LARGE = "Data exceeding the database column size";


    // Logger for the class
    private static Logger logger = Logger.getLogger(ControlData.class);

    /**
     * Format the date to be stored into ASM
     */
    public static String controlDateScreenFormat(String dateScreen, String action) throws AuthorizationException {
        logger.debug("controlDateScreenFormat :" + dateScreen + ".");
        // Blank or null input returns "" rather than null.
        String dateASM = "";
        if (dateScreen != null && dateScreen.trim().length() > 0) {
            try {
                Date date = I18nUtility.parseDate(dateScreen);
                // The pattern gives, for example, "03 07 2024 14:05:09". A new instance is made
                // per call because SimpleDateFormat is not thread-safe.
                SimpleDateFormat sdfASM = new SimpleDateFormat("MM dd yyyy HH:mm:ss");
                dateASM = sdfASM.format(date);
            } catch (ParseException e) {
                logger.error("error parsing date: " + e.getMessage());
                // Parse failures become error code -1026, localized for the current user.
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(
                        I18nUtility.getLanguageLocaleForCurrentUser(), RequestInterface.CODE_INCORRECT_DATE_FORMAT), RequestInterface.CODE_INCORRECT_DATE_FORMAT, action);

            }
        }
        return dateASM;
    }

    /**
     * Control available when data exceed number of authorized characters
     * 
     * @param data
     *            a data
     * @param length
     *            the normal length of the data
     * @param nameColumn
     *            the name of the column
     */
    public static final String alphaNumericControl(String data, int length, String nameColumn, USMUser userConnected,
            String action) throws AuthorizationException {

        boolean truncate = false;
        // The default is to reject over-long data rather than truncate it.
        return alphaNumericControl(data, length, nameColumn, userConnected, action, truncate);
    }

    public static final String alphaNumericControl(String data, int length, String nameColumn, USMUser userConnected,
            String action, boolean truncate) throws AuthorizationException {
        String value = data;
        // A negative length always yields "", whatever the data.
        if (length < 0) {
            return "";
        }

        // Blank input is returned as "", not trimmed or kept, so all-space values are dropped. The
        // length check that follows counts untrimmed characters.
        if (data == null || data.trim().length() == 0) {
            return "";
        } else if (data.length() > length) {
            if (truncate == false) {
                logger.warn(ERROR_DATA_TOO_LARGE + " " + nameColumn.toUpperCase() + " can not have more than " + length
                        + " characters.");

                // Over-length data becomes error code -1025. nameColumn must not be null, because
                // it is upper-cased in the log line first.
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(
                    I18nUtility.getLanguageLocaleForCurrentUser(), RequestInterface.CODE_DATA_TOO_LONG), 
                    RequestInterface.CODE_DATA_TOO_LONG, action);

            } else {
                // For example, with length 3, "abcdef" becomes "abc".
                value = data.substring(0, length);
                logger.warn(ERROR_DATA_TOO_LARGE + ", " + nameColumn.toUpperCase() + " is truncated to [" + value
                        + "]");

            }
        }
        return value;
    }

    /**
     * Control numeric value
     * 
     * @param pData
     *            a data
     * @param pEntLength
     *            the entire length of the data
     * @param columnName
     *            the name of the columns
     * @param user
     *            the user that create/modify the element
     * @param action
     *            add,modify, delete or search
     * @throws AuthorizationException
     *             formatting data isn't good
     */

    public static void numericControl(String pData, int pEntLength, String columnName, USMUser user, String action)
            throws AuthorizationException {
        // Format has to be only numbers. Limit is the left part, in base 10
        // Don't forget protect about NullPointerException
        if (pData != null && pData.trim().length() > 0 && !pData.equals("null")) {
            // Suppress the spaces at left and right
            pData = pData.trim();
            try {
                Long lResult = Long.valueOf(pData);
                // Limits by digit count. For example, with pEntLength 3, 999 passes and 1000
                // fails. Long.MIN_VALUE keeps a negative absolute value and so passes.
                if (Math.abs(lResult.longValue()) >= Math.pow(10, pEntLength)) {
                    // Create the string for the error massage
                    char lTab[] = new char[pEntLength];
                    // Builds the "999..." bound shown in the log; a negative pEntLength would
                    // throw here.
                    Arrays.fill(lTab, '9');
                    String lBorne = " (<= " + String.valueOf(lTab) + ")";
                    // retain error
                    logger.error(columnName + ", numeric format:" + lBorne);
                    throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(
                        I18nUtility.getLanguageLocaleForCurrentUser(), RequestInterface.CODE_INCORRECT_NUMBER_FORMAT), 
                        RequestInterface.CODE_INCORRECT_NUMBER_FORMAT, action);

                }
            } catch (NumberFormatException e) {
                // Error number. retain error;
                logger.error(columnName + " numeric format error " + e.getMessage());
                // Non-integers, decimals and values beyond the long range all map to code -1027,
                // the same code as an oversized number.
                throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(
                    I18nUtility.getLanguageLocaleForCurrentUser(), RequestInterface.CODE_INCORRECT_NUMBER_FORMAT),
                    RequestInterface.CODE_INCORRECT_NUMBER_FORMAT, action);
            }
        }
    }

}
