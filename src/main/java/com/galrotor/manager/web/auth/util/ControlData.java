package com.galrotor.manager.web.auth.util;

import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.client.ClientCodeTranslator;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.AuthorizationException;
import com.galrotor.manager.web.auth.server.RequestInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Cette classe regroupe les methodes communes pour controler les donnees
 * recuperees de l'ecran et de la base de donnees.
 */
public class ControlData {

	private static final String ERROR_DATA_TOO_LARGE = "Data exceeding the database column size";
	private static Logger logger = Logger.getLogger(ControlData.class);

	/**
	 * Effectue un controle du format de date envoye par l'ecran
	 * 
	 * @param dateScreen date saisie a l'ecran
	 * @param action action en cours
	 * @return date au format MM JJ AAAA HH:MM:SS
	 * @throws AuthorizationException
	 */
	public static String controlDateScreenFormat(String dateScreen,
			String action) throws AuthorizationException {
		// Dates are parsed through I18nUtility, so the accepted input format follows that utility
		// rather than a fixed pattern.
		logger.debug("controlDateScreenFormat :" + dateScreen + ".");
		String dateASM = "";
		// An empty or blank date is allowed and gives "", not an error.
		if (dateScreen == null || dateScreen.trim().length() <= 0) {
			return dateASM;
		}

		try {

			Date date = I18nUtility.parseDate(dateScreen);
			// Output pattern example: 5 March 2021, 14:07:09 becomes "03 05 2021 14:07:09".
			SimpleDateFormat sdfASM = new SimpleDateFormat("MM dd yyyy HH:mm:ss");
			dateASM = sdfASM.format(date);
		} catch (ParseException e) {
			logger.error("error parsing date: " + e.getMessage());
			// Error code -1026 is the one used for a bad date; it is sent both as the message key
			// and as the exception code.
			throw new AuthorizationException(ClientCodeTranslator.getInstance().
					getLocalizedMessage(
							I18nUtility.getLanguageLocaleForCurrentUser(),
							RequestInterface.CODE_INCORRECT_DATE_FORMAT),
					RequestInterface.CODE_INCORRECT_DATE_FORMAT, action);
		}
		return dateASM;
	}

	/**
	 * Convenience form that rejects over-long input instead of truncating it.
	 */
	public final static String alphaNumericControl(String data, int length,
			String nameColumn, USMUser userConnected, String action)
			throws AuthorizationException {
		boolean truncate = false;

		return alphaNumericControl(data, length, nameColumn,
				userConnected, action, truncate);
	}

	public final static String alphaNumericControl(String data, int length,
			String nameColumn, USMUser userConnected, String action,
			boolean truncate) throws AuthorizationException {
		String value = data;
		// A negative limit yields "" even when data is present.
		if (length < 0) {
			return "";
		}

		// Blank input becomes "", but accepted input keeps its surrounding spaces, and those
		// spaces count toward the length.
		if (data == null || data.trim().length() == 0) {
			return "";
		}

		// Example: length 5 with "abcdefg" throws -1025 unless truncate is set, in which case it
		// returns "abcde".
		if (data.length() > length) {
			if (!truncate) {
				// nameColumn is dereferenced only on this path, so a null column name fails only
				// for over-long data.
				logger
						.warn(ERROR_DATA_TOO_LARGE + " "
								+ nameColumn.toUpperCase()
								+ " can not have more than " + length
								+ " characters.");
				throw new AuthorizationException(ClientCodeTranslator.getInstance().
						getLocalizedMessage(
								I18nUtility.getLanguageLocaleForCurrentUser(),
								RequestInterface.CODE_DATA_TOO_LONG),
						RequestInterface.CODE_DATA_TOO_LONG, action);

			}

			value = data.substring(0, length);

			logger.warn(ERROR_DATA_TOO_LARGE + ", "
					+ nameColumn.toUpperCase() + " is truncated to [" + value
					+ "]");

		}

		return value;
	}

	/**
	 * Générique Controle numérique
	 * 
	 * @param pData
	 *            String à controler
	 * @param pEntLength
	 *            Nb de chiffre max
	 * @param columnName
	 *            Column à controler (pour les log)
	 * @param user
	 *            Utilisateur
	 * @param action
	 *            Action en cours (utilisée pour créer un
	 *            AuthorizationException)
	 * @throws AuthorizationException
	 *             Erreur éventuelle correspondante
	 */
	public static void numericControl(String pData, int pEntLength,
			String columnName, USMUser user, String action)
			throws AuthorizationException {

		// Lecture de la valeur à contrôler
		if (pData == null || pData.trim().length() <= 0 || pData.equals("null")) {
			// Null, blank, or the literal text "null" all pass without any check.
			return;
		}

		// Suppr des blancs
		pData = pData.trim();
		try {
			Long lResult = Long.valueOf(pData);
			// The limit is a digit count: with pEntLength 3, any value from -999 to 999 passes and
			// 1000 fails. The sign is not counted because abs is taken.
			if (Math.abs(lResult.longValue()) >= Math.pow(10.0, pEntLength)) {
				// Builds the bound text for the log message only; pEntLength 3 gives "999".
				char lTab[] = new char[pEntLength];
				Arrays.fill(lTab, '9');
				String lBorne = " (<= " + String.valueOf(lTab) + ")";
				logger.error(columnName + ", numeric format:" + lBorne);
				throw new AuthorizationException(ClientCodeTranslator.getInstance().
						getLocalizedMessage(
								I18nUtility.getLanguageLocaleForCurrentUser(),
								RequestInterface.CODE_INCORRECT_NUMBER_FORMAT),
						RequestInterface.CODE_INCORRECT_NUMBER_FORMAT, action);
			}
		} catch (NumberFormatException e) {
			// Also reached for decimals, for stray inner characters, and for values beyond the
			// long range.
			logger.error(columnName + " numeric format error " + e.getMessage());
			throw new AuthorizationException(ClientCodeTranslator.getInstance().
					getLocalizedMessage(
							I18nUtility.getLanguageLocaleForCurrentUser(),
							RequestInterface.CODE_INCORRECT_NUMBER_FORMAT),
					RequestInterface.CODE_INCORRECT_NUMBER_FORMAT, action);
		}
		return;
	}

}
