/*
 * Holds one attribute description for a personalizable object type. Its setters are
 * package-private, so only code in this package fills it in, such as the manager's conversion from
 * stored attributes. Readers get public getters.
 */
package com.galrotor.manager.personalization;

public class PersonalizableAttributes
{

    String attributeName;
    String attributeDataType;
    /**
     * This is a Boolean wrapper and stays null until setIsMandatory runs.
     */
    Boolean isMandatory;
    String defaultValue;

    public String getAttributeName()
    {
        return attributeName;
    }

    void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }

    public String getAttributeDataType()
    {
        return attributeDataType;
    }

    void setAttributeDataType(String attributeDataType)
    {
        this.attributeDataType = attributeDataType;
    }

    public Boolean getIsMandatory()
    {
        return isMandatory;
    }

    void setIsMandatory(Boolean isMandatory)
    {
        this.isMandatory = isMandatory;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

}
