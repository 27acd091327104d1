package com.galrotor.management.exceptions;

import com.galrotor.afc.configuration.ConfigurationCheckedException;
import com.galrotor.afc.exceptions.ErrorCodeEnum;
import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.NumericProperty;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Exception coming from certain configuration element manipulations and validations.
 * <p>
 * There are quite a few exception factory methods for producing instances of this class for various problems.  The
 * exceptions are actually instances of {@link #ConfigurationElementException <code>ConfigurationElementException</code>}.
 */
public class ConfigurationElementException extends ConfigurationCheckedException {
	private static final Logger logger = Logger.getLogger(ConfigurationElementException.class);

	private static final long serialVersionUID = 7L;

    private Integer id;

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     */
    public ConfigurationElementException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum);
        // Every constructor sets the id to zero and nothing in this class changes it, so getId()
        // returns 0 unless a subclass or caller alters the field.
        id = new Integer(0);
        logger.trace("Entering ConfigurationElementException(" + errorCodeEnum + ")...");
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param arguments     the substitution arguments for parameterized messages.
     */
    public ConfigurationElementException(ErrorCodeEnum errorCodeEnum, Object[] arguments) {
        super(errorCodeEnum, arguments);
        id = new Integer(0);
        logger.trace("Entering ConfigurationElementException(" + errorCodeEnum + ", " + arguments + ")...");
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param cause         the causing exception.
     */
    public ConfigurationElementException(ErrorCodeEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
        id = new Integer(0);
        logger.trace("Entering ConfigurationElementException(" + errorCodeEnum + ", " + cause + ")...");
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param arguments     the substitution arguments for parameterized messages.
     * @param cause         the causing exception.
     */
    public ConfigurationElementException(ErrorCodeEnum errorCodeEnum, Object[] arguments, Throwable cause) {
        super(errorCodeEnum, arguments, cause);
        id = new Integer(0);
        logger.trace("Entering ConfigurationElementException(" + errorCodeEnum + ", " + arguments + ", " + cause + ")...");
    }

    /**
     * Exception representing a queried name did not match any configuration elements.
     *
     * @param method the method used to find/get configuration elements.
     * @param sought the string value that was sought.
     * @return a new exception.
     */
    public static ConfigurationElementException notFound(String method, String sought) {
        logger.debug("Entering notFound(" + method + ", " + sought + ")...");

        Serializable[] parms = new Serializable[2];
        parms[0] = method;
        parms[1] = sought;
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_NOT_FOUND, parms);
    }

    /**
     * Exception representing a queried name did not match any configuration elements.
     *
     * @param method the method used to find/get configuration elements.
     * @param sought the string value that was sought.
     * @param cause the underlying reason.
     * @return a new exception.
     */
    public static ConfigurationElementException notFound(String method, String sought, Throwable cause) {
        logger.debug("Entering notFound(" + method + ", " + sought + ", cause)...");

        Serializable[] parms = new Serializable[2];
        parms[0] = method;
        parms[1] = sought;
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_NOT_FOUND, parms, cause);
    }

    /**
     * Exception representing an element was configured/changed to an invalid value.
     *
     * @param element the element that was operated on.
     * @param badValue the bad value, may or may not be different from the element's current value.
     * @param reason the reason the value was invalid.
     * @return new exception.
     */
    public static ConfigurationElementException notValidated(ConfigurationElement element, Serializable badValue, Serializable reason) {
        logger.trace("Entering notValidated(" + element + ", " + badValue + ", reason)...");

        Serializable[] parms = new Serializable[3];
        // The element's localizable form, not the element itself, becomes the first message
        // argument; the cast throws ClassCastException if getLocalizable() returns something that
        // is not Serializable.
        parms[0] = (Serializable) element.getLocalizable();
        // A null bad value becomes an empty argument, so the message keeps its three slots and
        // simply shows nothing for the value.
        if(badValue == null) {
            parms[1] = "";
        } else {
            // The value goes in square brackets, e.g. 42 is passed as the parts "[", 42, "]"; the
            // overload that takes a cause uses double quotes instead.
            parms[1] = new Serializable[]{"[", badValue, "]"};
        }
        // A null reason also becomes an empty argument so the parameter count never changes.
        if(reason == null) {
            parms[2] = "";
        } else {
            parms[2] = reason;
        }
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION, parms);
    }

    /**
     * Exception representing an element was configured/changed to an invalid value.
     *
     * @param element the element that was operated on.
     * @param badValue the bad value, may or may not be different from the element's current value.
     * @param reason the reason the value was invalid.
     * @param cause the underlying reason.
     * @return new exception.
     */
    public static ConfigurationElementException notValidated(ConfigurationElement element, Serializable badValue, Serializable reason, Throwable cause) {
        // The cause is not included in this trace line, only the element and bad value.
        logger.trace("Entering notValidated(" + element + ", " + badValue + ", reason)...");

        Serializable[] parms = new Serializable[3];
        parms[0] = (Serializable) element.getLocalizable();
        if(badValue == null) {
            parms[1] = "";
        } else {
            // This overload wraps the bad value in double quotes, e.g. "abc" rather than [abc],
            // unlike the overload without a cause.
            parms[1] = new Serializable[]{"\"", badValue, "\""};
        }
        if(reason == null) {
            parms[2] = "";
        } else {
            parms[2] = reason;
        }
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION, parms, cause);
    }

    /**
     * Exception representing an element was configured/changed to an invalid value.
     *
     * @param element the element that was operated on.
     * @param reasons a list of the reasons the value was invalid.  Each is either a String or a Serializable array.
     * @return new exception.
     */
    public static ConfigurationElementException notValidated(ConfigurationElement element, List reasons) {
        logger.trace("Entering notValidated(" + element + ", " + reasons + ")...");

        Serializable[] parms = new Serializable[3];
        parms[0] = (Serializable) element.getLocalizable();
        // The bad-value slot is always empty here because the list of reasons carries all the
        // detail.
        parms[1] = "";

        // each reason is preceded by a line break
        Serializable[] reasonArray = new Serializable[reasons.size() * 2];
        int index = 0;
        for(Iterator i = reasons.iterator(); i.hasNext();) {
            reasonArray[index++] = "\n";
            // Each reason must be Serializable, either a String or a Serializable array, or the
            // cast throws ClassCastException.
            reasonArray[index++] = (Serializable) i.next();
        }
        parms[2] = reasonArray;
            
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION, parms);
    }

    /**
     * Returns the id of this exception.
     *
     * @return the id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Exception thrown when a possible new name will not be a valid element internalName.
     *
     * @param badValue the bad value.
     * @return a new exception.
     */
    public static ConfigurationElementException badName(String badValue) {
        logger.trace("Entering badName(" + badValue + ")...");

        Serializable[] parms = new Serializable[1];
        parms[0] = badValue;
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_INVALID_INTERNAL_NAME, parms);
    }

    /**
     * Exception thrown when a configuration element id does not identify an element of the expected type.
     *
     * @param found the id that was found.
     * @param parent the expected type.
     * @return a new exception.
     */
    public static ConfigurationElementException wrongType(Integer found, String parent) {
        logger.trace("Entering wrongType(" + found + ", " + parent + ")...");

        Serializable[] parms = new Serializable[2];
        parms[0] = found;
        parms[1] = parent;
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_BAD_ELEMENT_TYPE, parms);
    }

    /**
     * Exception thrown when a configuration element id does not identify an element of the expected type.
     *
     * @param found the id that was found.
     * @param parent the expected type.
     * @param cause the underlying reason.
     * @return a new exception.
     */
    public static ConfigurationElementException wrongType(Integer found, String parent, Throwable cause) {
        logger.trace("Entering wrongType(" + found + ", " + parent + ", " + cause + ")...");

        Serializable[] parms = new Serializable[2];
        parms[0] = found;
        parms[1] = parent;
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_BAD_ELEMENT_TYPE, parms, cause);
    }

    /**
     * Exception thrown when a possible new parent element's childNameTree name path conflicts with an existing element.
     *
     * @param pathName the colliding name path.
     * @return a new exception.
     */
    public static ConfigurationElementException duplicatePath(String pathName) {
        logger.trace("Entering duplicatePath(" + pathName + ")...");

        Serializable[] parms = new Serializable[1];
        parms[0] = pathName;
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_DUPLICATE_CHILD_ELEMENT_NAME, parms);
    }

    /**
     * Exception thrown when an element added to a collection has the same id as an element already in the collection.
     *
     * @param conflict the offending duplicate id.
     * @param element1 the new element causing the conflict.
     * @param element2 the existing element which the new element collides with.
     * @return a new exception.
     */
    public static ConfigurationElementException duplicateId(Integer conflict, String element1, String element2) {
        logger.trace("Entering duplicateId(" + conflict + ", " + element1 + ", " + element2 + ")...");

        Serializable[] parms = new Serializable[3];
        parms[0] = conflict;
        parms[1] = element1;
        parms[2] = element2;
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_DUPLICATE_ID, parms);
    }

    /**
     * Exception thrown when two different configuration instances have an element with the same tree path
     * but no corresponding element with the same id.
     *
     * @param path a description of the tree element.
     * @return a new exception.
     */
    public static ConfigurationElementException structureMismatch(String path) {
        logger.trace("Entering structureMismatch(" + path + ")...");

        Serializable[] parms = new Serializable[1];
        parms[0] = path;
        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_STRUCTURE_MISMATCH, parms);
    }

    /**
     * Exception thrown when there's an attempt to put a duplicate value into a collection that doesn't allow duplicate values.
     *
     * @param duplicateElement the element <b>in which</b> the duplicate is being inserted.
     * @param duplicateValue the duplicate value.
     * @param existingSourceElement the element from which the duplicate value originated.
     * @return a new exception.
     */
    public static ConfigurationElementException duplicateValue(ConfigurationElement duplicateElement,
                                                               Serializable duplicateValue,
                                                               ConfigurationElement existingSourceElement) {
        logger.trace("Entering duplicateValue(" + duplicateElement + ", " + duplicateValue + ", " + existingSourceElement + ")...");

        Serializable[] parms = new Serializable[3];
        // The elements themselves are passed as arguments here, unlike notValidated, which passes
        // the element's localizable form.
        parms[0] = duplicateElement;
        parms[1] = duplicateValue;
        parms[2] = existingSourceElement;

        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_DUPLICATE_VALUE, parms);
    }

    /**
     * Exception thrown in response to an attempt to assign a value less than the min value of a numeric property.
     *
     * @param property the property that caused the exception.
     * @param minValue the minimum value that would be allowed
     * @return the exception.
     */
    public static ConfigurationElementException valueTooLow(NumericProperty property, Serializable minValue) {
        logger.trace("Entering valueTooLow(" + property + ", " + minValue + ")...");

        Serializable[] parms = new Serializable[3];
        parms[0] = property;
        // The second argument is the property's current numeric value, read at the time the
        // exception is built, so the property should already hold the rejected value.
        parms[1] = property.getNumeric_value();
        parms[2] = minValue;

        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_VALUE_TOO_LOW, parms);
    }

    /**
     * Exception thrown in response to an attempt to assign a value more than the max value of a numeric property.
     *
     * @param property the property that caused the exception.
     * @param maxValue the maximum value that would be allowed
     * @return the exception.
     */
    public static ConfigurationElementException valueTooHigh(NumericProperty property, Serializable maxValue) {
        logger.trace("Entering valueTooHigh(" + property + ", " + maxValue + ")...");

        Serializable[] parms = new Serializable[3];
        parms[0] = property;
        // As in valueTooLow, the property's current value is reported next to the allowed maximum.
        parms[1] = property.getNumeric_value();
        parms[2] = maxValue;

        return new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_VALUE_TOO_HIGH, parms);
    }
}
