package com.galrotor.manager.web.config.server.http;

import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.configuration.utils.Protocol1XmlConverter;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class is the superclass for all Get commands. Performs common validations and logic.
 */
abstract public class GetCommand extends Command {

	protected static final String PROTOCOL_VERSION_2 = "2";

	
	public GetCommand(String suiteName, String applicationName, String categoryPath, String protocolVersion) {
		super(suiteName, applicationName, categoryPath, protocolVersion);
	}


	/**
	 * Executes the command.
	 * @param response The response to send results back to the client.
	 * @throws IOException IOException.
	 * @throws ConfigurationServletException 
	 */
	public final void execute(HttpServletResponse response) throws IOException, ConfigurationServletException {
		Category category = execute();
		try {
			Document categoryDocument = null;
			if (protocolVersion.equals(PROTOCOL_VERSION_2)) {
				categoryDocument = Protocol2XmlConverter.createCategoryDocument(suiteName, category);
			} else {
				categoryDocument = Protocol1XmlConverter.createCategoryDocument(suiteName, category);
			}
			outputXmlDocument(response, categoryDocument);
		} catch (Exception ce) {
			throw new ConfigurationServletException(ce, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	}

	
	/**
	 * Outputs a single category to the response as XML.
	 *
	 * @param response The response to send results back to the client.
	 * @param category The category to be published.
	 * @param protocolVersion The revision of the protocol between client and server.
	 * @throws IOException IOException.
	 * @throws ConfigurationServletException 
	 */
	protected void outputCategory(HttpServletResponse response, Category category, String protocolVersion) 
		throws IOException, ConfigurationServletException {
		
		try {
			Document categoryDocument = null;
			if (protocolVersion.equals(PROTOCOL_VERSION_2)) {
				categoryDocument = Protocol2XmlConverter.createCategoryDocument(suiteName, category);
			} else {
				categoryDocument = Protocol1XmlConverter.createCategoryDocument(suiteName, category);
			}
			outputXmlDocument(response, categoryDocument);
		} catch (Exception ce) {
			throw new ConfigurationServletException(ce, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	}

	
	/**
	 * Outputs a collection of categories to the response as XML.
	 * 
	 * @param response The response to send results back to the client.
	 * @param categories The collection of categories to be published.
	 * @param protocolVersion The revision of the protocol between client and server.
	 * @throws IOException IOException.
	 * @throws ConfigurationServletException 
	 */
	protected void outputCategories(HttpServletResponse response, Collection categories, String protocolVersion) 
		throws IOException, ConfigurationServletException {
	
		try {
			Document categoryDocument = null;
			if (protocolVersion.equals(PROTOCOL_VERSION_2)) {
				categoryDocument = Protocol2XmlConverter.createCategoryDocument(suiteName, categories);
			} else {
				categoryDocument = Protocol1XmlConverter.createCategoryDocument(suiteName, categories);
			}
			outputXmlDocument(response, categoryDocument);
		} catch (Exception ce) {
			throw new ConfigurationServletException(ce, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	}

	
	/**
	 * Sends the xml document to the client.
	 * @param response Response to send data to the client.
	 * @param xmlDocument The xml document to send to the client.
	 * @throws IOException Error sending the XML document.
	 */
	protected void outputXmlDocument(HttpServletResponse response, Document xmlDocument) throws IOException {
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		String xml = outputter.outputString(xmlDocument);
		response.setContentType("text/xml; charset=UTF-8");
		
		byte[] charBytes = xml.getBytes("UTF-8");
		int bytecnt = charBytes.length;
		response.setContentLength(bytecnt);
		
		PrintWriter writer = response.getWriter();
		writer.write(xml);
		writer.close();
	}

	
}
