package com.galrotor.afc.security.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the sign-on filter's configuration file into nested maps. The children of the root
 * element become the entries of the returned map, keyed by element name:
 * <ul>
 * <li>an element holding only text gives that text (trimmed);</li>
 * <li>an element whose child elements all have the same name gives a <code>Vector</code> of
 * their values (a list, e.g. <code>&lt;protected&gt;&lt;url&gt;/a&lt;/url&gt;&lt;url&gt;/b&lt;/url&gt;&lt;/protected&gt;</code>);</li>
 * <li>any other element gives a <code>HashMap</code> of its children, read the same way.</li>
 * </ul>
 * For example, an application entry is an element named by the application id holding
 * <code>affiniumApplicationEntryURL</code>, <code>affiniumLoginURL</code>, <code>protected</code>
 * (list of URLs), <code>locale</code> (with a list <code>locale</code> and a
 * <code>defaultLocale</code>), etc.
 */
public class AffiniumXMLUtil {

    public AffiniumXMLUtil() {
    }

    /**
     * @param filePath the configuration file.
     * @return the map of the children of the root element.
     * @throws Exception if the file can't be read or parsed.
     */
    public HashMap getMap(final String filePath) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        final DocumentBuilder builder = factory.newDocumentBuilder();
        final Document doc = builder.parse(new File(filePath));
        return toMap(doc.getDocumentElement());
    }

    private static List<Element> childElements(final Element element) {
        final List<Element> result = new ArrayList<Element>();
        final NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }

    private static HashMap toMap(final Element element) {
        final HashMap map = new HashMap();
        for (final Element child : childElements(element)) {
            map.put(child.getNodeName(), toValue(child));
        }
        return map;
    }

    private static Object toValue(final Element element) {
        final List<Element> children = childElements(element);
        if (children.isEmpty()) {
            return element.getTextContent().trim();
        }
        final String firstName = children.get(0).getNodeName();
        boolean list = true;
        for (final Element child : children) {
            list = list && child.getNodeName().equals(firstName);
        }
        if (list) {
            final Vector values = new Vector();
            for (final Element child : children) {
                values.add(toValue(child));
            }
            return values;
        }
        return toMap(element);
    }
}
