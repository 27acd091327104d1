package com.galrotor.management.common.configuration.validation;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.IConfigurationElementValidator;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * UniqueValueValidator is a configuration element validator that checks that
 * the value of a property is different from the value of the same property in
 * the sibling elements.
 */
public class UniqueValueValidator implements IConfigurationElementValidator {
    /**
     * Constructs an instance of UniqueValueValidator
     */
    public UniqueValueValidator() {
    }

    /**
     * Validates that the value of a property is different from the value of the
     * same property in the sibling elements.<br></br>
     * <p>
     * This method expects the arguments map to contain a "path" argument
     * specifying wich property must be compared.
     * </p>
     * <p>
     * This method can receive in the validation arguments an "ignoreCase"
     * argument: by default, value comparison is case sensitive. Passing
     * "ignoreCase" equal to true makes the comparison case insensitive.
     * </p>
     * 
     * @return null if no errors occurred, else a list containing one
     *         ConfigurationElementException.
     */
    @Override
    public List validate(IConfigMaster configMaster, ConfigurationElement element, Map arguments) {
        // Elements with no parent found have no siblings and are accepted without checks.
        ConfigurationElement parent = configMaster.getElementByID(element.getParent_id());

        if (parent != null) {
            String path = (String) arguments.get("path");

            // A null or non-Property result at "path" throws here; siblings lacking the property
            // are skipped below.
            Property prop = (Property) element.getElementByPath(path);
            String value = prop.getValue();

            // Any "ignoreCase" other than "true" in any letter case, including absence, yields a
            // case-sensitive comparison.
            boolean ignoreCase = Boolean.valueOf((String) arguments.get("ignoreCase")
                    ).booleanValue();

            for (Iterator i = parent.getChildElements().iterator(); i.hasNext();) {
                ConfigurationElement sibling = (ConfigurationElement) i.next();

                // Skips the element itself by id, so its own value never counts as a duplicate.
                if (sibling.getId().equals(element.getId()))
                    /**
                     * 上面判断是不是和自己比较
                     */
                    continue;

                ConfigurationElement comp = sibling.getElementByPath(path);
                if (comp instanceof Property) {
                    String compValue = ((Property) comp).getValue();

                    // Two null values count as duplicates through the reference check; a null
                    // value never equals a non-null sibling value. Only the first clash is
                    // reported.
                    if ((value == compValue) || ((value != null) && (ignoreCase ? value.equalsIgnoreCase(compValue)
                                    : value.equals(compValue)))/**
                                                               * 看看，是不是相等的，如果是则返回重复
                                                               */)
                        return Collections.singletonList(ConfigurationElementException.duplicateValue(prop,
                                value,
                                sibling));
                }
            }

        }

        return null;
    }
}
