package com.galrotor.afc.utils;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility class for XML processing.
 *
 */
public class XmlUtil {

    /**
     * This class cannot be instantiated.
     */
    private XmlUtil() {
    }


    /**
     * Retuns the XML document subtree pretty formatted with indentation. If the node cannot be formatted,
     * the empty string is returned.
     * @param document  document which is to be formatted
     * @return pretty formatted document in a string. In case of error, the empty string is returned.
     */
    public static String prettyFormat(Document document) {
        return prettyFormatInternal(document);
    }


    /**
     * Retuns the XML document subtree pretty formatted with indentation. If the node cannot be formatted,
     * the empty string is returned.
     * @param element   element (root of sub-tree) which is to be formatted
     * @return pretty formatted subtree. In case of error, the empty string is returned.
     */
    public static String prettyFormat(Element element) {
        return prettyFormatInternal(element);
    }


    /**
     * Internal method which accepts the Node as parameter and tries to format it only if it is one of
     * the allowed types. If the node cannot be formatted, the empty string is returned.
     * @param node  node to be formated
     * @return formatted string or the empty string
     */
    private static String prettyFormatInternal(Node node) {
        // A null node yields the empty string rather than an exception, the same result as a
        // serialization IOException.
        if (node == null) {
            return "";
        }

        // The serializer writes into an in-memory StringWriter with 4-space indentation. The
        // returned text is whatever was buffered once serialize completes.
        StringWriter writer = new StringWriter();
        OutputFormat outFormat = new OutputFormat();
        outFormat.setIndenting(true);
        outFormat.setIndent(4);
        XMLSerializer serializer = new XMLSerializer(writer, outFormat);

        try {
            // Only Element, Document and DocumentFragment are accepted because XMLSerializer has
            // overloads only for these types. The public overloads pass only Element or Document,
            // so the exception branch cannot be reached through them.
            if (node instanceof Element) {
                Element elem = (Element) node;
                serializer.serialize(elem);
            } else if (node instanceof Document) {
                Document doc = (Document) node;
                serializer.serialize(doc);
            } else if (node instanceof DocumentFragment) {
                DocumentFragment f = (DocumentFragment) node;
                serializer.serialize(f);
            } else {
                throw new IllegalArgumentException("BUG: This internal pretty print function does not support: " +
                        node.getClass().getName());
            }
        } catch (IOException ioe) {
            return "";
        }

        return writer.toString();
    }
}
