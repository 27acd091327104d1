package com.galrotor.manager.web.auth.util;

import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.ldap.LDAPConfigurationMaster;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class FormatData
{

	public final static String READONLY = "readonly";
	private static Logger logger = Logger.getLogger(FormatData.class);
	
	/**
	 * Get internal date format from Base date
	 * @param dateBase Input Date
	 * @return formated Date into MM dd yyyy HH:mm:ss in a string, or "" for null or String input
	 */
	public static String formatDateBaseToASM(Object dateBase) throws DatamodelException
	{
		logger.trace("Entering formatDateBaseToASM(" + dateBase + ")...");
		String lRet = "";
		
		// Skip null and String inputs
		if (dateBase != null && !(dateBase instanceof String))
		{
			try
			{
				// A new formatter is built on each call because SimpleDateFormat is not
				// thread-safe and these methods are static.
				SimpleDateFormat sdfASM = new SimpleDateFormat("MM dd yyyy HH:mm:ss");
				lRet = sdfASM.format(dateBase);
			}
			catch (IllegalArgumentException iae)
			{
				throw new DatamodelException(AMSExceptionEnum.MODEL_INVALIDDATEFORMAT, iae);
			}
		}
		
		return lRet;

	}
	
	/**
	 * Format the date from its internal use format (MM dd yyyy HH:mm:ss) into an I18N
	 * format.
	 * @param dateAsm the date in format MM dd yyyy HH:mm:ss
	 * @return date formatted
	 */
	public static String formatDateASMToScreen(String dateAsm)
		throws DatamodelException
	{
		logger.trace("Entering formatDateASMToScreen(" + dateAsm + ")...");
		String lRet = "";
		
		// Check for null or empty inputs
		if (dateAsm != null && dateAsm.trim().length() > 0)
		{
			try
			{
				SimpleDateFormat sdfASM =
					new SimpleDateFormat("MM dd yyyy HH:mm:ss");

				Date date = sdfASM.parse(dateAsm);
				lRet = I18nUtility.formatDate(date);
			}
			catch (ParseException pe)
			{
				throw new DatamodelException(AMSExceptionEnum.MODEL_INVALIDDATEFORMAT, pe);
			}
			catch (IllegalArgumentException iae)
			{
				throw new DatamodelException(AMSExceptionEnum.MODEL_INVALIDDATEFORMAT, iae);
			}
		}
		logger.debug("formatDateASMToScreen(): lRet: " + lRet);
		
		return lRet;
	}

	/**
	 * Parse the date from its internal use format (MM dd yyyy HH:mm:ss) into a Date object
	 * @param date the date in format MM dd yyyy HH:mm:ss
	 * @return parsed date
	 */
	public static Date formatDateASMToBase(String date)
		throws DatamodelException
	{
		Date lRet = null;
		
		try
		{
			// No null check here: a null date makes SimpleDateFormat throw NullPointerException,
			// which is not wrapped in DatamodelException.
			SimpleDateFormat sdfASM = new SimpleDateFormat("MM dd yyyy HH:mm:ss");
			// Parsing is lenient by default, so "13 01 2020 00:00:00" rolls over to January 2021
			// instead of failing.
			lRet = sdfASM.parse(date);
		}
		catch (ParseException pe)
		{
			throw new DatamodelException(AMSExceptionEnum.MODEL_INVALIDDATEFORMAT, pe);
		}
		catch (IllegalArgumentException iae)
		{
			throw new DatamodelException(AMSExceptionEnum.MODEL_INVALIDDATEFORMAT, iae);
		}
		
		return lRet;
	}

	/**
	 * Format Alphanumeric data. Test if data is null or "null" or not
	 *
	 * @param lData
	 *            data to format.
	 * @return trimmed data if not null or "null", else an empty string
	 */
	public static String formatAlphanumeric(String lData)
	{
		String lRet;
		// if data is not null
		if (lData != null && !lData.equals("null"))
		{
			// trim it
			lRet = lData.trim();
		}
		else
		// else return an empty string
		{
			lRet = "";
		}

		return lRet;

	}

	/**
	 * format String to Label. Returns the input string unless it is null or = "null", else returns empty string
	 * @param lData the input string
	 * @return formated string
	 */
	public static String formatStringToLabel(String lData)
	{
		String lRet;
		// if data is not null
		if (lData != null && !lData.equals("null"))
		{
			lRet = lData;
		}
		else
		// else return an empty string
		{
			lRet = "";
		}

		return lRet;
	}
	/**
	 * This method is used to replace a value with the string in a given string.
	 *
	 * @param inputString Input string
	 * @param replaceCar Value to replace
	 * @param replaceBy Value to replace with
	 * @return formatted string
	 */
	public static String replace(String inputString, char replaceCar, String replaceBy)
	{
		// A null input or null replacement returns the input untouched, so a null input stays
		// null.
		if (inputString == null || replaceBy == null)
		{
			return inputString;
		}

		// Without any match the input passes through unchanged apart from the copy; for example
		// replace("a,b", ',', "--") gives "a--b".
		StringBuffer lTmpStringbuffer = new StringBuffer(500);

		int ii = 0;
		int j =inputString.indexOf(replaceCar);

		while(j >= 0)
		{
			  lTmpStringbuffer.append(inputString.substring(ii, j));
			  lTmpStringbuffer.append(replaceBy);
			  // Resume one past the match so a replaceBy that contains replaceCar is never
			  // re-scanned.
			  ii = j + 1;
			  j = inputString.indexOf(replaceCar, ii);
		 }
		 lTmpStringbuffer.append(inputString.substring(ii, inputString.length()));

		 return lTmpStringbuffer.toString();

	}



	/**
	 * Function to get the list of all the feilds which need to be read only
	 * @param isLDAPMapped to specify if we need to make the feilds that are mapped to the
	 * LDAP as readonly
	 * @return a Map containing name of the fields which need to be set to read only
	 */
	public static Map getReadOnlyFormFields(boolean isLDAPMapped){

		// Every fixed field starts with an empty value; callers tell readonly fields apart by the
		// READONLY value, not by key presence.
		Map readOnlyMap = new HashMap();

		readOnlyMap.put("user_login","");
		readOnlyMap.put("first_name","");
		readOnlyMap.put("last_name","");
		readOnlyMap.put("user_title","");
		readOnlyMap.put("department","");
		readOnlyMap.put("organization","");
		readOnlyMap.put("country","");
		readOnlyMap.put("user_email","");
		readOnlyMap.put("address1","");
		readOnlyMap.put("address2","");
		readOnlyMap.put("phone1","");
		readOnlyMap.put("phone2","");
		readOnlyMap.put("phone3","");
		readOnlyMap.put("alternate_login","");

		HashMap attrMap = null;
		try {
			attrMap = LDAPConfigurationMaster.getInstance().getUserAttributesMap();
		} catch (Exception e) {
			logger.error("Error whiler getting the attribut map", e);
		}
		// A null map from the lookup, or any lookup failure, returns only the fixed field list
		// with no field marked readonly.
		if(attrMap == null){
			return readOnlyMap;
		}

		if(isLDAPMapped){

			Iterator keyIt = attrMap.keySet().iterator();
			while(keyIt.hasNext()){
				String curKey = (String)keyIt.next();
				String curVal = (String)attrMap.get(curKey);

				// Only attributes mapped to a non-empty LDAP name are marked; an LDAP key not in
				// the fixed list is still added with the READONLY value.
				if(curVal != null && !curVal.equals("")){
					readOnlyMap.put(curKey,READONLY);
				}
			}
		}

		return readOnlyMap;
	}

}
