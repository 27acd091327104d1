package com.galrotor.management.configuration;

import com.galrotor.management.exceptions.AMSCheckedException;

import java.io.InputStream;
import java.io.Writer;

/** Interface defining XML creation for ConfigurationElements.
 * 
 */
public interface XMLInterface {
	/**
	 * Write the XML for a tree of {@link ConfigurationElement} objects.
	 * @param topCategory the top element of the tree to write
	 * @param output the <class>Writer</class> to use for the XML output
	 * @param encoding the character encoding of the output
	 */
	void toXML( ConfigurationElement topCategory, Writer output, String encoding) throws AMSCheckedException;

	/**
	 * Parse an XML configuration to populate the ConfigurationElement objects.
	 * @param input the InputStream containing the XML configuration
	 * @return the top element, with all ensuing children linked
	 */
	ConfigurationElement fromXML( InputStream input) throws AMSCheckedException;

	/**
	 * Create a new ConfigurationElement corresponding to the XML fragment passed.
	 * @param input an XML string
	 * @return the new element
	 */
	ConfigurationElement fromXML( String input) throws AMSCheckedException;


}
