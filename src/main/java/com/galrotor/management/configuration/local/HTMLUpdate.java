package com.galrotor.management.configuration.local;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.configuration.CheckboxProperty;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.DropdownProperty;
import com.galrotor.management.configuration.ElementData;
import com.galrotor.management.configuration.IntegerProperty;
import com.galrotor.management.configuration.MultivalueProperty;
import com.galrotor.management.configuration.NumericProperty;
import com.galrotor.management.configuration.RadioProperty;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.TimeProperty;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class HTMLUpdate {

	/**
	 * This method handles updating the Checkbox property settings from the HttpServletRequest.
	 */
	protected void updateCheckbox(CheckboxProperty target, HttpServletRequest request)
	{
		Iterator scan = target.getChildValues().iterator();	// cycle through the children checkboxes
		int cnt = 0;
		while (scan.hasNext())	{
			ConfigurationValue value = (ConfigurationValue)scan.next();
			String formId = target.getId() + ":" + value.getParent_order();
			String formVal = request.getParameter(formId);
			value.setSelected(formVal != null && formVal.length() != 0);
			cnt++;
		}
	}

	/**
	 * This method handles updating the Dropdown property settings from the HttpServletRequest.
	 */
	protected void updateDropdown(DropdownProperty target, HttpServletRequest request)
	{
		Iterator scan = target.getChildValues().iterator();	// cycle through the options
		String formVal = request.getParameter(target.getId().toString());
		int cnt = 1;
		while (scan.hasNext()){
			ConfigurationValue value = (ConfigurationValue)scan.next();
			value.setSelected( formVal != null && formVal.equals(""+cnt) );
			cnt++;
		}
	}

	/**
	 * This method handles updating the Multi property settings from the HttpServletRequest.
	 */
	protected void updateMulti(MultivalueProperty target, HttpServletRequest request)
	{
		ConfigurationValue oneLine = new ConfigurationValue();
		String formVal = request.getParameter(target.getId().toString());
		int cnt = 1;
		target.clearChildValues();
		//this oneLine carries all common information for ConfigurationValue data type.
		oneLine.setParent_id(target.getId());
		oneLine.setPredefined(false);
		oneLine.setUser_id(new Long(0));
		oneLine.setEnvironment_id(new Integer(0));

		if (formVal == null) formVal = "";
		StringTokenizer lines = new StringTokenizer(formVal.trim(),"\n\r");
		cnt = 1;
		while (lines.hasMoreTokens()) { // until we run dry, spit lines out as another value
			oneLine.setParent_order(cnt);
			oneLine.setString_value(lines.nextToken());
			target.addChildValue(oneLine);
			oneLine = (ConfigurationValue)oneLine.clone();
			cnt++;
		}
		if (cnt == 1) { // previously found no lines, store as empty single line.
			oneLine.setParent_order(cnt);
			oneLine.setString_value("");
			target.addChildValue(oneLine);
		}
	}

	/**
	 * This method handles updating the Numeric and Integer properties from the HttpServletRequest.
	 */
	protected void updateNumeric(NumericProperty target, HttpServletRequest request)
		throws ParseException {
		ConfigurationValue value = (ConfigurationValue)target.getChildValues().get(0);
		String formVal = request.getParameter(target.getId().toString());

		if (formVal != null && formVal.trim().length() != 0) {
			if (target instanceof IntegerProperty)
				value.setNumeric_value(new Double(formVal));
			else  
				value.setNumeric_value(new Double(I18nUtility.getNumberFormatForCurrentUser(4).parse(formVal).doubleValue()));
		} else {
			value.setNumeric_value(null);
		}
	}

	/**
	 * This method handles updating the Radio type properties from the HttpServletRequest.
	 */
	protected void updateRadio(RadioProperty target, HttpServletRequest request)
		throws NumberFormatException {
		Iterator scan = target.getChildValues().iterator();	// cycle through the children radio buttons
		String formVal = request.getParameter(target.getId().toString());
		int cnt = 1;
		while (scan.hasNext())	{
			ConfigurationValue value = (ConfigurationValue)scan.next();
			value.setSelected( formVal != null && formVal.equals(""+cnt) );
			cnt++;
		}
	}

	/**
	 * This method handles updating the String type properties from the HttpServletRequest.
	 */
	protected void updateString(StringProperty target, HttpServletRequest request)
		throws NumberFormatException {
		ConfigurationValue value = 
			(ConfigurationValue)target.getChildValues().get(0);
		String formVal = request.getParameter(target.getId().toString());
		if (formVal==null) formVal = "";
		value.setString_value(formVal.trim());
	}
	
	/**
	 * This method handles updating the TimeProperty settings from the HttpServletRequest.
	 */
	protected void updateTime(TimeProperty target, HttpServletRequest request)
		throws ParseException {
		String formStr = request.getParameter(target.getId().toString());

		if (formStr != null && formStr.trim().length() != 0) {
		    try {
				Date when = I18nUtility.parseDateTime(formStr);
			    target.setDate_value(when);
			    target.setDateOnly(false);
			} catch (ParseException e) {
			    try {
				Date when = I18nUtility.parseDate(formStr);
			    	target.setDate_value(when);
			        target.setDateOnly(true);
				} catch (ParseException e1) {
					Date when = I18nUtility.parseTime(formStr);
			    	target.setDate_value(new Date( (when.getTime()%ElementData.ONEDAY_MILLIS)+123));
			    	target.setDateOnly(false);
				}
			}
		} else {
			target.setDate_value(null);
		}
	}
	
	/**
	 * Updates the element from the request parameters. Hidden elements are left unchanged.
	 */
	public void UpdateEntry(ConfigurationElement target, HttpServletRequest request)
		throws ConfigurationElementException {
		if (!target.isHidden()) {
		try {
					if (target instanceof CheckboxProperty)
				updateCheckbox((CheckboxProperty)target, request);
			else if (target instanceof DropdownProperty)
				updateDropdown((DropdownProperty)target,request);
			else if (target instanceof RadioProperty)
				updateRadio((RadioProperty)target,request);
			else if (target instanceof NumericProperty)
				updateNumeric((NumericProperty)target,request);
			else if (target instanceof MultivalueProperty)
				updateMulti((MultivalueProperty)target,request);
			else if (target instanceof StringProperty)
				updateString((StringProperty)target, request);
			else if (target instanceof TimeProperty)
				updateTime((TimeProperty)target, request);
		} catch (NumberFormatException nfe) {
			throw ConfigurationElementException.notValidated(target, request.getParameter(target.getId().toString()), nfe.getMessage());
		} catch (ParseException pe) {
			throw ConfigurationElementException.notValidated(target, request.getParameter(target.getId().toString()), pe.getMessage());
		}
		}
	}
}
