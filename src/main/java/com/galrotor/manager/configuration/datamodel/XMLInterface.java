package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.exceptions.AMSCheckedException;

import java.io.InputStream;
import java.io.Writer;

/**
 * used to unmarshal configuration data objects
 * into actual ConfigurationElements
 */
public interface XMLInterface {
	/**
	 * writes the provided ConfigurationElement to the provided Writer object
	 * @param ConfigObj the object to write
	 * @param outStream the stream to write the object to
	 * @param encoding the encoding method to use
	 */
	void toXML(ConfigurationElement ConfigObj, Writer outStream, String encoding) throws AMSCheckedException;
	
	/**
	 * parses XML data from an InputStream to build a ConfigurationElement
	 * @param inStream the stream to read
	 * @return the built ConfigurationElement
	 */
	ConfigurationElement fromXML(InputStream inStream) throws AMSCheckedException;
	
	/**
	 * parses a string containing XML data to build a ConfigurationElement
	 * @param inStream the string to read
	 * @return the built ConfigurationElement
	 */
	ConfigurationElement fromXML(String inStream) throws AMSCheckedException;
}
