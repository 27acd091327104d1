package com.galrotor.management.configuration;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.junit.Test;

import com.galrotor.management.configuration.jdom.XMLLink;

/**
 * Configuration properties on their own: a property read back from the XML it writes, and a copy of
 * a property whose values were cleared.
 */
public class PropertyTest
{
    @Test
    public void radioPropertyLoadsFromItsOwnXml() throws Exception
    {
        ConfigurationElement.setXMLLink(XMLLink.class);
        RadioProperty radio = new RadioProperty();
        radio.setId(7);
        radio.setInternal_name("choice");
        StringWriter xml = new StringWriter();
        radio.toXML(xml);

        Property loaded = Property.loadXML(xml.toString());
        assertTrue(loaded instanceof RadioProperty);
        assertEquals("choice", loaded.getInternal_name());
    }

    @Test
    public void clearedNumericPropertyCopies() throws Exception
    {
        NumericProperty number = new NumericProperty();
        number.setInternal_name("count");
        number.clearChildValues();
        assertNull(((Property) number.deepCopy()).getValue());
    }
}
