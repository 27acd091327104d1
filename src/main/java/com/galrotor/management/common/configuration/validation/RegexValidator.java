package com.galrotor.management.common.configuration.validation;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.IConfigurationElementValidator;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * RegexValidator is a configuration element validator that checks that a string
 * property matches a given regular expression.
 */
public class RegexValidator implements IConfigurationElementValidator {
    /**
     * Constructs an instance of RegexValidator
     */
    public RegexValidator() {
    }

    /**
     * Validates a string property against a regular expression.<br></br>
     * <p>
     * This method expects the arguments map to contain a "regex" argument
     * specifying the regular expression to be matched.
     * </p>
     * 
     * @return null if no errors occurred, else a list containing one
     *         ConfigurationElementException.
     */
    @Override
    public List validate(IConfigMaster configMaster, ConfigurationElement element, Map arguments) {
        // The cast throws ClassCastException for elements that are not StringProperty.
        StringProperty prop = (StringProperty) element;
        String value = prop.getString_value();

        String regex = (String) arguments.get("regex");
        // Reference equality lets a null value pass when no "regex" argument is given; otherwise a
        // null value or pattern makes Pattern.matches throw. The whole string must match, not just
        // a part.
        if ((value == regex) || Pattern.matches(regex, value)) {
            return null;
        } else {
            return Collections.singletonList(ConfigurationElementException.notValidated(prop, value, null));
        }
    }
}
