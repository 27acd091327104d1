package com.galrotor.manager.utils;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers that serialize DOM nodes to indented text.
 */
public class XmlUtil {

	private XmlUtil() {
		//disabled to hide implicit public constructor
	}

	/**
	 * Prints a dom document to string.
	 * 
	 * @param document
	 *            The document to be serialized.
	 * @return A formatted string representation of the document. 
	 */
	public static String prettyFormat(Document document) {
		return prettyFormatInternal(document);
	}

	/**
	 * Prints a dom element to string.
	 * 
	 * @param element
	 *            The element to be serialized.
	 * @return A formatted string representation of the element.  
	 */
	public static String prettyFormat(Element element) {
		return prettyFormatInternal(element);
	}

	/**
	 * Returns "" for null input and also when serialization fails with IOException, so an empty
	 * result does not prove an empty node.
	 */
	private static String prettyFormatInternal(Node node) {
		if (node == null) return "";
		StringWriter writer = new StringWriter();
		OutputFormat outFormat = new OutputFormat();
		outFormat.setIndenting(true);
		// Each nesting level is indented by 4 spaces.
		outFormat.setIndent(4);
		XMLSerializer serializer = new XMLSerializer(writer, outFormat);

		try {
			if (node instanceof Element) {
				serializer.serialize((Element)node);
			} else if (node instanceof Document) {
				serializer.serialize((Document)node);
			} else if (node instanceof DocumentFragment) {
				serializer.serialize((DocumentFragment)node);
			} else {
				// Any node other than Element, Document or DocumentFragment is rejected.
				throw new IllegalArgumentException("BUG: This internal pretty print function" +
						" does not support: " + node.getClass().getName());
			}
		} catch (IOException ioe) {
			return "";
		}

		return writer.toString();
	}	

}
