/*
 * Wraps a method result (data object, name, status code and status message) in one object that is
 * serialized to XML with XStream and read back from it. Encode writes the container as UTF-8 XML
 * and, based on the CallContext version, leaves out display name and relatedRoleId fields; the
 * string form also cuts off the leading XML declaration. Decode rebuilds a container through a
 * decoder limited to XStream's default types plus the com.galrotor and com.pridaria packages. The
 * string form first unwraps an enclosing root element, and when XStream cannot read the text it
 * returns a container built from a status code and message parsed out of the XML.
 */
package com.pridaria.auth.converter.resultsetxml;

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

/*
 * Container used to encode/decode method call results using XStream
 */

public class ResultContainer
{
    // used to encode/decode method result (e.g. User, ACL, UserListing, etc)
    private String name;
    // used in exception handling on client side
    private long statusCode;
    private String statusMessage;
    private Object data;
    private static final String DISPLAY_NAME = "displayName";

    public ResultContainer()
    {
        data = null;
        name = null;
        // -1 marks a status that was never set; Decode's fallback also uses -1 when no status can
        // be read.
        statusCode = -1;
        statusMessage = null;
    }

    public ResultContainer(Object data_, String name_, long statusCode_,
            String statusMessage_)
    {
        data = data_;
        name = name_;
        statusCode = statusCode_;
        statusMessage = statusMessage_;
    }

    public void Encode(OutputStream output)
    {
        XStream encoder = new XStream();
        // Versions below 1 drop displayName from four classes and versions below 2 drop
        // relatedRoleId. For example, version 0 omits both, version 1 omits only relatedRoleId,
        // and version 2 omits neither.
        int version = CallContext.getVersion();
        if (version < 1)
        {
            encoder.omitField(DisplayableEntityImpl.class, DISPLAY_NAME);
            encoder.omitField(PolicyImpl.class, DISPLAY_NAME);
            encoder.omitField(RoleImpl.class, DISPLAY_NAME);
            encoder.omitField(GroupImpl.class, DISPLAY_NAME);
        }
        if (version < 2)
        {
            encoder.omitField(FunctionImpl.class, "relatedRoleId");
        }
        try
        {
            encoder.toXML(this, new OutputStreamWriter(output, "UTF-8"));
        }
        catch (UnsupportedEncodingException uee)
        {
            encoder.toXML(this);
        }
    }

    public String Encode()
    {
        // Runs the stream Encode into an in-memory buffer, so both forms share the same
        // version-dependent field omissions, then turns the bytes back into text as UTF-8 to match
        // the writer.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Encode(output);

        String encodedResult;
        String encoding = "UTF-8";

        try
        {
            encodedResult = new String(output.toByteArray(), encoding);
        }
        catch (UnsupportedEncodingException ee)
        {
            // JVM doesnt support UTF-8, use the platform default encoding
        	encodedResult = new String(output.toByteArray());
        }

        /*
         * take the output and remove any xml header. This forces the client to
         * set the header to whatever is required
         */
        String piCloseText = "?>";
        // For example, "<?xml version=\"1.0\"?><x/>" becomes "<x/>", and text with no "?>" is
        // returned unchanged.
        int piClosePos = encodedResult.indexOf(piCloseText);
        if (piClosePos >= 0)
        {
        	encodedResult = encodedResult.substring(piClosePos
                    + piCloseText.length());
        }

        return encodedResult;
    }

    /**
     * Decoder that accepts only the default types plus the company's own packages; both Decode
     * variants use it.
     */
    private static XStream createDecoder()
    {
        // Default security plus the two wildcards means fromXML throws for any type outside those
        // packages; in the string Decode that exception goes to the status fallback.
        XStream decoder = new XStream(new DomDriver());
        XStream.setupDefaultSecurity(decoder);
        decoder.allowTypesByWildcard(new String[] { "com.galrotor.**",
                "com.pridaria.**" });
        return decoder;
    }

    /**
     * The stream variant allows the same types as the string variant.
     */
    public static ResultContainer Decode(InputStream input)
    {
        // Unlike the string form, this has no fallback: parse errors and the exception from
        // casting a non-container result reach the caller.
        Object result = createDecoder().fromXML(input);
        return (ResultContainer) result;
    }

    /**
     * Helper method for decode'ing input string as a resultset
     * 
     * @param inputString
     * @return the decoded container, or one carrying the parsed error status
     */
    public static ResultContainer Decode(String inputString)
    {
        // strip an enclosing <root> element if present
        String rootOpenTag = "<root>";
        String rootCloseTag = "</root>";
        // For example, "<root><x/></root>" is cut down to "<x/>", the text between the first
        // opening tag and the first closing tag.
        int rootOpenPos = inputString.indexOf(rootOpenTag);
        int rootClosePos = inputString.indexOf(rootCloseTag);
        if (rootOpenPos >= 0)
        {
            inputString = inputString.substring(rootOpenPos
                    + rootOpenTag.length(), rootClosePos);
        }

        Object resultObj = null;
        try
        {
            // Catching Throwable sends every decode failure, whether malformed XML or a rejected
            // type, to the fallback below, so the caller gets a container instead of an exception.
            resultObj = createDecoder().fromXML(inputString);
        }
        catch (Throwable t)
        {
            ResultContainer result = new ResultContainer();
            // Data and name become empty strings rather than null in the fallback container.
            result.setData("");
            result.setName("");

            // not an encoded container; try to read a status code and message
            // out of the returned xml instead
            try
            {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // External general and parameter entities are turned off and entity references are
                // not expanded when the returned XML is parsed.
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                // Both values are read from the same unwrapped string. Any exception during
                // builder setup or parsing instead gives a status of -1 and a fixed message.
                result.setStatusCode(MessageUtil.getStatusCode(docBuilder,
                        inputString));
                result.setStatusMessage(MessageUtil.getStatusMessage(docBuilder,
                        inputString));
            }
            catch (Exception e)
            {
                result.setStatusCode(-1);
                result
                        .setStatusMessage("Failed to understand return message");
            }

            return result;

        }

        ResultContainer resultContainer;

        try
        {
            // A decoded object of any other type is reported as a RuntimeException that names its
            // class.
            resultContainer = (ResultContainer) resultObj;
        }
        catch (ClassCastException eCast)
        {
            String resultString = resultObj.getClass().toString();
            throw new RuntimeException(
                    "Unexpected data type returned from the server '"
                            + resultString + "'.  Expected type 'ResultContainer'");
        }
        return resultContainer;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    public long getStatusCode()
    {
        // -1 when the status was never set or could not be read from the returned XML.
        return statusCode;
    }

    public void setStatusCode(long value)
    {
        statusCode = value;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public void setStatusMessage(String value)
    {
        statusMessage = value;
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object value)
    {
        data = value;
    }
}
