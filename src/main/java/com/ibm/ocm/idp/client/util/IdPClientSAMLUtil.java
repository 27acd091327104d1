package com.ibm.ocm.idp.client.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * XML helpers of the identity-provider client.
 */
public final class IdPClientSAMLUtil {

	private IdPClientSAMLUtil() {
	}

	/**
	 * Serialize a DOM node as it stands (no indentation is added, so a signature stays valid).
	 *
	 * @return the XML text, UTF-8, without XML declaration
	 */
	public static String convertToString(final Node node) throws Exception {
		final TransformerFactory factory = TransformerFactory.newInstance();
		final Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "no");
		final StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
