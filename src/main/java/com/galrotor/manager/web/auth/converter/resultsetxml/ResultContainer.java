/*
 * Carries one result, made of a payload object, a name, a numeric status and a status message, and
 * converts it to and from XML with XStream. Encode leaves out fields that callers of an older
 * protocol version, read from CallContext, do not know, and its string form drops everything up to
 * the end of the XML declaration. Decode builds the object from a stream or a string. The string
 * form first cuts out the body of a root element, and if XStream fails it still returns a
 * container whose status is read from the message as plain XML.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.galrotor.management.security.datamodel.impl.DisplayableEntityImpl;
import com.galrotor.management.security.datamodel.impl.FunctionImpl;
import com.galrotor.management.security.datamodel.impl.GroupImpl;
import com.galrotor.management.security.datamodel.impl.PolicyImpl;
import com.galrotor.management.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.web.auth.client.MessageUtil;
import com.galrotor.manager.web.auth.server.CallContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class ResultContainer {

	private String name;
	/**
	 * Stays -1 in a fresh container, and also after a failed decode that cannot read a status from
	 * the message.
	 */
	private long statusCode;
	private String statusMessage;

	/**
	 * May be any object XStream can serialize, and it is written into the XML with the other
	 * fields.
	 */
	private Object data;

	private static final String DISPLAY_NAME																= "displayName";

	public ResultContainer()
	{
		data								= null;
		name								= null;
		statusCode							= -1;
		statusMessage						= null;
	}

	public ResultContainer(	Object data, String name, long statusCode, String statusMessage)
	{
		this.data							= data;
		this.name							= name;
		this.statusCode						= statusCode;
		this.statusMessage					= statusMessage;
	}

	public void Encode(OutputStream output)
	{
		XStream encoder									= new XStream();

		// Worked cases: version 0 drops displayName and relatedRoleId, version 1 drops only
		// relatedRoleId, and version 2 or higher writes every field.
		int version										= CallContext.getVersion();

		//  older callers do not know displayName
		if(version < 1)
		{
			encoder.omitField(DisplayableEntityImpl.class, DISPLAY_NAME);
			encoder.omitField(PolicyImpl.class, DISPLAY_NAME);
			encoder.omitField(RoleImpl.class, DISPLAY_NAME);
			encoder.omitField(GroupImpl.class, DISPLAY_NAME);
		}

		//  older callers do not know relatedRoleId
		if(version < 2)
		{
			encoder.omitField(FunctionImpl.class, "relatedRoleId");
		}

		try
        {
            // The writer encodes as UTF-8, the same charset the string form of Encode uses to
            // decode the buffer.
            encoder.toXML(this, new OutputStreamWriter(output,"UTF-8"));
        }
        catch(UnsupportedEncodingException uee)
        {
        	encoder.toXML(this);
        }
	}

	public String Encode()
	{
		ByteArrayOutputStream output			= new ByteArrayOutputStream();

		Encode(output);

		String	encoding						= "UTF-8";
		String	encodedResult					= null;

		try
        {
			encodedResult						= new String(output.toByteArray(), encoding);
        }
        catch(UnsupportedEncodingException ee)
        {
			encodedResult						= new String(output.toByteArray());
        }

		// strip the XML declaration
		String	piCloseText						= "?>";

		// Only the first "?>" counts, so "<?xml version=\"1.0\"?><x/>" becomes "<x/>"; text with
		// no "?>" is returned unchanged.
		int		piClosePos						= encodedResult.indexOf(piCloseText);
		if (piClosePos >= 0) {
			encodedResult						= encodedResult.substring(piClosePos + piCloseText.length());
		}

		return(encodedResult);
	}

	/* decoder of both Decode methods: setupDefaultSecurity limits which types XStream will build
	 * from the input, and the company's own packages are allowed beside them.
	 */
	private static XStream createDecoder()
	{
		XStream decoder									= new XStream(new DomDriver());
		XStream.setupDefaultSecurity(decoder);
		decoder.allowTypesByWildcard(new String[] { "com.galrotor.**", "com.pridaria.**" });
		return decoder;
	}

	/**
	 * The cast throws ClassCastException if the XML holds some other allowed type.
	 */
	public static ResultContainer Decode(InputStream input)
	{
		return (ResultContainer) createDecoder().fromXML(input);
	}

	/* decode the ResultContainer object from inputString, which is the XML string.
	 * If the string cannot be decoded, a ResultContainer with the status taken
	 * from the message (or -1) is returned.
	 * Throws a RuntimeException if the XML does not map to a ResultContainer.
	 */
	public static ResultContainer Decode(String inputString)
	{
            String rootOpenTag												= "<root>";
            String rootCloseTag												= "</root>";

            // For "<a><root><x/></root></a>" the decoder sees only "<x/>". If "<root>" appears
            // without "</root>", the end index is -1 and substring throws
            // StringIndexOutOfBoundsException before any decoding.
            int rootOpenPos													= inputString.indexOf(rootOpenTag);
            int rootClosePos												= inputString.indexOf(rootCloseTag);

            if (rootOpenPos >= 0) {
                    inputString 												= inputString.substring(rootOpenPos + rootOpenTag.length(),
                                            rootClosePos);
            }

            Object resultObj												= null;
            try
            {
                    // Catching Throwable sends every decoding failure, not only parse errors, to
                    // the status-reading path below.
                    resultObj													= createDecoder().fromXML(inputString);
            }
            catch(Throwable t)
            {
                    // XStream may throw for messages that are not XML
                    ResultContainer result										= new ResultContainer();
                    // Empty strings are used instead of null, so readers of a failed result get a
                    // non-null name and data.
                    result.setData("");
                    result.setName("");

                    try
                    {
                            DocumentBuilderFactory docBuilderFactory				= DocumentBuilderFactory.newInstance();
                            // DOCTYPE declarations are rejected and entity references are left
                            // unexpanded before MessageUtil parses the message.
                            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            docBuilderFactory.setExpandEntityReferences(false);
                            DocumentBuilder _docBuilder						     = docBuilderFactory.newDocumentBuilder();

                            result.setStatusCode(MessageUtil.getStatusCode(_docBuilder,inputString));
                            result.setStatusMessage(MessageUtil.getStatusMessage(_docBuilder, inputString));
                    }
                    // the status could not be read from the message
                    catch(Exception e)
                    {
                            // Uses the same -1 as a fresh container, with a fixed message so
                            // callers still get text.
                            result.setStatusCode(-1);
                            result.setStatusMessage("Failed to understand return message");
                    }

                    return result;
            }

            try
            {

                // A null from fromXML passes the cast and is returned as null.
                return (ResultContainer) resultObj;
            }
            catch(ClassCastException eCast)
            {
                    throw new RuntimeException("Unexpected data type returned from " +
                            "the server '" +
                            resultObj.getClass().toString() +
                            "'.  Expected type 'ResultContainer'");
            }
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name				= value;
	}

	public long getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(long value)
	{
		statusCode			= value;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusMessage(String value)
	{
		statusMessage		= value;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object value)
	{
		data					= value;
	}
}
