/*
 * Base for read commands. A subclass's no-argument execute() builds a Category tree, and the final
 * execute(response) turns that tree into an XML document and writes it to the response. A version
 * of "2" selects Protocol2XmlConverter; any other value, including the servlet's default "1",
 * selects Protocol1XmlConverter. The two helper methods repeat this conversion for a given
 * category or collection of categories and an explicit version. Every output path ends in
 * outputXmlDocument.
 */
package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;
import com.galrotor.management.config.Category;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.util.Protocol1XmlConverter;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 *
 * <p>This is the base class for all commands that result in an
 * XML document containing the resulting category/categories being
 * sent back to the client.</p>
 *
 */
public abstract class GetCommand extends Command
{
	protected final static String PROTOCOL_VERSION_2 = "2";

	public GetCommand(String suiteName, String applicationName, String categoryPath, String protocolVersion)
	{
		super(suiteName, applicationName, categoryPath, protocolVersion);
	}

  /**
   * Being final, this method fixes the order for every read command: build the category, then
   * convert it and write it. A ConfigurationServletException from execute() passes straight
   * through before anything is written.
   */
  public final void execute(HttpServletResponse rsp) throws IOException, ConfigurationServletException
  {
    Category category = execute();

    try
    {
      Document categoryDocument = null;

      // When the command is built through the servlet, protocolVersion is never null, because a
      // blank value has already been defaulted to "1".
      if(protocolVersion.equals(PROTOCOL_VERSION_2))
      {
        categoryDocument = Protocol2XmlConverter.createCategoryDocument(suiteName, category);
      }
      else
      {
        categoryDocument = Protocol1XmlConverter.createCategoryDocument(suiteName, category);
      }

      outputXmlDocument(rsp, categoryDocument);
    }
    catch( ConfigurationException ce )
    {
      // A converter failure becomes a client error with the unexpected-error status, which the
      // servlet sends as an HTTP error if the response is not yet committed.
      throw new ConfigurationServletException(ce, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
    }
  }

	/**
	 * <p>This method is put here in support of subclassing.</p>
	 *
	 *
	 */
	protected void outputCategory(HttpServletResponse rsp, Category category, String version) throws IOException, ConfigurationServletException
	{
    try
    {
      Document categoryDocument = null;

      if(version.equals(PROTOCOL_VERSION_2))
      {
        categoryDocument = Protocol2XmlConverter.createCategoryDocument(suiteName, category);
      }
      else
      {
        categoryDocument = Protocol1XmlConverter.createCategoryDocument(suiteName, category);
      }

      outputXmlDocument(rsp, categoryDocument);
		}
    catch( ConfigurationException ce )
    {
      throw new ConfigurationServletException(ce, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
    }
	}

	/**
	 * <p>This method is put here in support of subclassing.</p>
	 *
	 *
	 */
	protected void outputCategories(HttpServletResponse rsp, Collection categories, String version) throws IOException, ConfigurationServletException
	{
    try
    {
      Document categoryDocument = null;

      if(version.equals(PROTOCOL_VERSION_2))
      {
        categoryDocument = Protocol2XmlConverter.createCategoryDocument(suiteName, categories);
      }
      else
      {
        categoryDocument = Protocol1XmlConverter.createCategoryDocument(suiteName, categories);
      }

      outputXmlDocument(rsp, categoryDocument);
		}
    catch( ConfigurationException ce )
    {
      throw new ConfigurationServletException(ce, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
    }
	}

	protected void outputXmlDocument(HttpServletResponse rsp, Document xmlDocument) throws IOException
	{
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		String xml = outputter.outputString(xmlDocument);

		rsp.setContentType("text/xml; charset=UTF-8");
		// The content length is the UTF-8 byte count rather than the character count, so a value
		// such as "é" counts as two bytes, not one.
		byte[] charBytes = xml.getBytes("UTF-8");
		rsp.setContentLength(charBytes.length);
		PrintWriter writer = rsp.getWriter();
		writer.write(xml);
		// Closing the writer ends the response body, so nothing further can be written to it.
		writer.close();
	}
}
