package com.galrotor.manager.exceptions;

import com.galrotor.manager.configuration.ConfigurationCheckedException;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.NumericProperty;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * ConfigurationElementException is a convenience class that provides constructor
 * helper-methods for creating configuration element related exceptions.  For
 * methods taking an <code>ErrorCodeEnum</code> as an argument,
 * the error codes must be recognized errors from the
 * <code>FrameworkErrorCodeEnum</code>.
 *
 * @see ConfigurationCheckedException
 * @see FrameworkErrorCodeEnum
 * @see com.galrotor.manager.exceptions.ErrorCodeEnum
 *
 */
public class ConfigurationElementException extends ConfigurationCheckedException {

	/**
	 * System logger
	 */
	private static final Logger logger = Logger.getLogger(ConfigurationElementException.class);

	/**
	 * Version id for serialization.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * ID of the <code>ConfigurationElementException</code>, if known.
	 */
	private Integer id = new Integer(0);

	/**
	 * Simple exception without parameters.
	 *
	 * @param	errorCodeEnum	An error type recognized by this class.
	 */
	public ConfigurationElementException(ErrorCodeEnum errorCodeEnum) {
		super(errorCodeEnum);
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException(" + errorCodeEnum + ")...");
	}

	/**
	 * Simple exception with parameters.
	 *
	 * @param	errorCodeEnum	An error type recognized by this class.
	 * @param	arguments		Message arguments (if any)
	 */
	public ConfigurationElementException(ErrorCodeEnum errorCodeEnum,
										 Object [] arguments) {
		super(errorCodeEnum, arguments);
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException(" +
						 errorCodeEnum +
						 ", " +
						 arguments +
						 ")...");

	}

	/**
	 * Simple exception with cause exception.
	 *
	 * @param	errorCodeEnum	An error type recognized by this class.
	 * @param	cause			The cause of the exception.
	 */
	public ConfigurationElementException(ErrorCodeEnum errorCodeEnum, Throwable cause) {
		super(errorCodeEnum, cause);
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException(" + errorCodeEnum + ", " + cause + ")...");
	}

	/**
	 * Simple exception with parameters and cause exception.
	 *
	 * @param	errorCodeEnum	An error type recognized by this class.
	 * @param	arguments		Message arguments (if any)
	 * @param	cause			The cause of the exception.
	 */
	public ConfigurationElementException(ErrorCodeEnum errorCodeEnum,
										 Object [] arguments,
										 Throwable cause) {
		super(errorCodeEnum, arguments, cause);
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException(" +
						 errorCodeEnum +
						 ", " +
						 arguments +
						 ", " +
						 cause +
						 ")...");
	}

	/**
	 * Create "element not found" exception.
	 *
	 * @param	method	Class and method throwing the exception.
	 * @param	sought	Identification of element which wasn't found.
	 */
	public static ConfigurationElementException notFound(String method, String sought) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.notFound(" + method + ", " + sought + ")...");
		// Parameter order matters: the message for this error code takes the method first, then
		// the sought identifier.
		Serializable [] parms = new Serializable[2];
		parms[0] = method;
		parms[1] = sought;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_NOT_FOUND, parms);
	}

	/**
	 * Create "element not found" exception.
	 *
	 * @param	method	Class and method throwing the exception.
	 * @param	sought	Identification of element which wasn't found.
	 * @param	cause	The cause of the exception.
	 */
	public static ConfigurationElementException notFound(String method, String sought, Throwable cause) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.notFound(" + method + ", " + sought + ", " + cause + ")...");
		Serializable [] parms = new Serializable[2];
		parms[0] = method;
		parms[1] = sought;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_NOT_FOUND, parms, cause);
	}

	/**
	 * Create "validation failed" exception.
	 *
	 * @param  element    Element failed validation.
	 * @param  badValue   Value which was rejected.
	 * @param reason      Reason for failed validation.
	 */
	public static ConfigurationElementException notValidated(ConfigurationElement element, Serializable badValue, Serializable reason) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.notValidated(" + element + ", " + badValue + ", " + reason + ")...");
		Serializable [] parms = new Serializable[3];
		// The cast throws ClassCastException if the element's localizable is not Serializable.
		parms[0] = (Serializable)element.getLocalizable();
		if (logger.isDebugEnabled())
			logger.debug("ConfigurationElementException.notValidated: parms[0]: " + parms[0]);
		// A null value becomes an empty string so the message slot is still filled; otherwise the
		// value is wrapped in brackets, for example 5 as "[", 5, "]".
		if (badValue == null)
			parms[1] = "";
		else
			parms[1] = new Serializable[] {"[", badValue, "]"};
		if (reason == null)
			parms[2] = "";
		else
			parms[2] = reason;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION, parms);
	}

	/**
	 * Create "validation failed" exception.
	 *
	 * @param  element    Element failed validation.
	 * @param  badValue   Value which was rejected.
	 * @param reason      Reason for failed validation.
	 */
	public static ConfigurationElementException notValidated(com.galrotor.management.configuration.ConfigurationElement element, Serializable badValue, Serializable reason) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.notValidated(" + element + ", " + badValue + ", " + reason + ")...");
		Serializable [] parms = new Serializable[3];
		// Same layout as the datamodel overload: localizable, bracketed bad value, reason.
		parms[0] = (Serializable)element.getLocalizable();
		if (logger.isDebugEnabled())
			logger.debug("ConfigurationElementException.notValidated: parms[0]: " + parms[0]);
		if (badValue == null)
			parms[1] = "";
		else
			parms[1] = new Serializable[] {"[", badValue, "]"};
		if (reason == null)
			parms[2] = "";
		else
			parms[2] = reason;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION, parms);
	}

	/**
	 * Create "validation failed" exception.
	 *
	 * @param  element    Element failed validation.
	 * @param  badValue   Value which was rejected.
	 * @param reason      Reason for failed validation.
	 * @param cause       The cause of the exception.
	 */
	public static ConfigurationElementException notValidated(ConfigurationElement element, Serializable badValue, Serializable reason, Throwable cause) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.notValidated(" + element + ", " + badValue + ", " + reason + ", " + cause + ")...");
		Serializable [] parms = new Serializable[3];
		parms[0] = (Serializable)element.getLocalizable();
		if (logger.isDebugEnabled())
			logger.debug("ConfigurationElementException.notValidated: parms[0]: " + parms[0]);
		// Unlike the overloads without a cause, which use brackets, this one wraps the value in
		// double quotes.
		if (badValue == null)
			parms[1] = "";
		else
			parms[1] = new Serializable[] {"\"", badValue, "\""};
		if (reason == null)
			parms[2] = "";
		else
			parms[2] = reason;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION, parms, cause);
	}

	/**
	 * Create "validation failed" exception.
	 *
	 * @param  element    Element failed validation.
	 * @param  badValue   Value which was rejected.
	 * @param reason      Reason for failed validation.
	 * @param cause       The cause of the exception.
	 */
	public static ConfigurationElementException notValidated(com.galrotor.management.configuration.ConfigurationElement element, Serializable badValue, Serializable reason, Throwable cause) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.notValidated(" + element + ", " + badValue + ", " + reason + ", " + cause + ")...");
		Serializable [] parms = new Serializable[3];
		parms[0] = (Serializable)element.getLocalizable();
		if (logger.isDebugEnabled())
			logger.debug("ConfigurationElementException.notValidated: parms[0]: " + parms[0]);
		// Double quotes here too, matching the other overload that takes a cause.
		if (badValue == null)
			parms[1] = "";
		else
			parms[1] = new Serializable[] {"\"", badValue, "\""};
		if (reason == null)
			parms[2] = "";
		else
			parms[2] = reason;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION, parms, cause);
	}

	/**
	 * Create "validation failed" exception for multiple reasons.
	 *
	 * @param  element    Element failed validation.
	 * @param reasons      List of multiple reasons for failed validation.
	 */
	public static ConfigurationElementException notValidated(ConfigurationElement element,
																List reasons) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.notValidated(" +
						 element + ", " +
						 reasons + ")...");
		Serializable [] parms = new Serializable[3];
		parms[0] = (Serializable)element.getLocalizable();
		if (logger.isDebugEnabled())
			logger.debug("ConfigurationElementException.notValidated: parms[0]: " + parms[0]);
		// The bad-value slot is left empty because this form reports only the reasons.
		parms[1] = "";
		// Two slots per reason, a newline and then the reason, so 3 reasons fill 6 slots and each
		// one starts on its own line. An empty list gives an empty array.
		Object[] reasonArray = new Serializable[reasons.size()*2];
		int index = 0;
		Iterator i = reasons.iterator();
		while (i.hasNext()) {
			reasonArray[index++] = "\n";
			// Storing into the Serializable array throws ArrayStoreException if a reason is not
			// Serializable.
			reasonArray[index++] = i.next();
		}
		parms[2] = reasonArray;

		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION,
												 parms);
	}

	/**
	 * Standard accessor for <code>id</code> property.
	 *
	 * @return	Identifier of the <code>ConfigurationElementException</code>, if known.
	 */
	public Integer getId() {return id;}

	/**
	 * Create "invalid internal name" exception.
	 *
	 * @param	badValue	The invalid internal name.
	 *
	 */
	public static ConfigurationElementException badName(String badValue) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.badName(" + badValue + ")...");
		Serializable [] parms = new Serializable[1];
		parms[0] = badValue;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_INVALID_INTERNAL_NAME, parms);
	}

	/**
	 * Create "element ID not correct type" exception.
	 *
	 * @param	found	The element ID which wasn't of the correct type.
	 * @param	parent	The parent of the element in question.
	 */
	public static ConfigurationElementException wrongType(Integer found, String parent) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.wrongType(" + found + ", " + parent + ")...");
		Serializable [] parms = new Serializable[2];
		parms[0] = found;
		parms[1] = parent;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_BAD_ELEMENT_TYPE, parms);
	}

	/**
	 * Create "element ID not correct type" exception.
	 *
	 * @param	found	The element ID which wasn't of the correct type.
	 * @param	parent	The parent of the element in question.
	 * @param	cause	The cause of the exception.
	 */
	public static ConfigurationElementException wrongType(Integer found, String parent, Throwable cause) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.wrongType(" + found + ", " + parent + ", " + cause + ")...");
		Serializable [] parms = new Serializable[2];
		parms[0] = found;
		parms[1] = parent;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_BAD_ELEMENT_TYPE, parms, cause);
	}

	/**
	 * Create "duplicate child element name" exception.
	 *
	 * @param	pathName	The configuration element path which is a duplicate of another sibling.
	 */
	public static ConfigurationElementException duplicatePath(String pathName) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.duplicatePath(" + pathName + ")...");
		Serializable [] parms = new Serializable[1];
		parms[0] = pathName;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_DUPLICATE_CHILD_ELEMENT_NAME, parms);
	}

	/**
	 * Create "duplicate ID" exception.
	 *
	 * @param	conflict	The element ID which is a duplicate.
	 * @param	element1	The first element.
	 * @param	element2	The second element.
	 */
	public static ConfigurationElementException duplicateId(Integer conflict,
															String element1,
															String element2) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.duplicateId(" + conflict + ", " + element1 + ", " + element2 + ")...");
		Serializable [] parms = new Serializable[3];
		parms[0] = conflict;
		parms[1] = element1;
		parms[2] = element2;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_DUPLICATE_ID, parms);
	}

	/**
	 * Create "structurally mismatched" exception.
	 *
	 * @param	path	The non-conformant path.
	 */
	public static ConfigurationElementException structureMismatch(String path) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.structureMismatch(" + path + ")...");
		Serializable [] parms = new Serializable[1];
		parms[0] = path;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_STRUCTURE_MISMATCH, parms);
	}

	/**
	 * Create "duplicate value" exception.
	 *
	 * @param	duplicateElement	The element carrying the duplicate value.
	 * @param	duplicateValue		The duplicate value.
	 * @param	existingSourceElement	The existing element which already has the value.
	 */
	public static ConfigurationElementException duplicateValue(ConfigurationElement duplicateElement,
															   Serializable duplicateValue,
															   ConfigurationElement existingSourceElement) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.duplicateValue(" + duplicateElement + ", " + duplicateValue + ", " + existingSourceElement + ")...");
		Serializable [] parms = new Serializable[3];
		// Elements are passed as message arguments themselves; how they appear depends on their
		// own string form.
		parms[0] = duplicateElement;
		parms[1] = duplicateValue;
		parms[2] = existingSourceElement;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_DUPLICATE_VALUE, parms);
	}

	/**
	 * Create "value too low" exception.
	 *
	 * @param	property	A <code>Property</code> which was too low.
	 * @param	minValue	The mimimum value the property should have.
	 */
	public static ConfigurationElementException valueTooLow(NumericProperty property,
															Serializable minValue) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.valueTooLow(" + property + ", " + minValue + ")...");
		Serializable [] parms = new Serializable[3];
		parms[0] = property;
		// The current value goes in the middle, so the order is property, actual value, then
		// limit.
		parms[1] = property.getNumeric_value();
		parms[2] = minValue;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_VALUE_TOO_LOW, parms);
	}

	/**
	 * Create "value too high" exception.
	 *
	 * @param	property	A <code>Property</code> which was too high.
	 * @param	maxValue	The maximum value the property should have.
	 */
	public static ConfigurationElementException valueTooHigh(NumericProperty property,
															 Serializable maxValue) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationElementException.valueTooHigh(" + property + ", " + maxValue + ")...");
		Serializable [] parms = new Serializable[3];
		parms[0] = property;
		// Same order as valueTooLow: property, actual value, maximum.
		parms[1] = property.getNumeric_value();
		parms[2] = maxValue;
		return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_VALUE_TOO_HIGH, parms);
	}
}
