/*
 * Reads two Liferay XML fragments with JDOM into string maps. One is a dashboard name document,
 * keyed by language id plus its default locale; the other is a portlet preferences document of
 * name/value pairs grouped under the portlet's name. Both parsers use the builder from
 * createSafeBuilder, print parse and read errors, and return whatever was collected up to that
 * point.
 */
package com.galrotor.platform.dashboard.migrate.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import com.galrotor.platform.dashboard.migrate.util.DashboardMigrationConstants;

public class LiferayXmlParserUtil {

	/**
	 * Creates a builder that does not resolve external entities or DTDs
	 */
	private static SAXBuilder createSafeBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	public static Map<String, String> parserDashboardName(String xml) {

		Map<String, String> map = new HashMap<String, String>();
		SAXBuilder builder = createSafeBuilder();

		try {

			Document document = builder.build(new StringReader(xml));
			Element root = document.getRootElement();

			// The default locale value goes into the same map as the names, under the attribute's
			// own key, and it is read before any name element.
			Attribute attribute = root.getAttribute(DashboardMigrationConstants.DEFAULT_LOCALE);
			String defaultLocaleValue = attribute.getValue();
			map.put(DashboardMigrationConstants.DEFAULT_LOCALE, defaultLocaleValue);

			List nameList = root.getChildren("name");

			Iterator iterator = nameList.iterator();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				// Each name element adds its text under its language-id, and a repeated
				// language-id keeps the last text.
				String languageKEY = element.getAttributeValue("language-id");
				String dashboardName = element.getValue();

				map.put(languageKEY, dashboardName);

			}

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;

	}

	public static Map<String, Map<String, String>> parsePortlePreferenceXml(String portletName, String xml) {

		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		// A null document yields an empty outer map with no entry for the portlet. Any other input
		// always gets an entry, which stays empty or partial if parsing fails.
		if (xml == null) {
			return map;
		}
		Map<String, String> keyValueMap = new HashMap<String, String>();
		map.put(portletName, keyValueMap);
		SAXBuilder builder = createSafeBuilder();

		try {
			Document document = builder.build(new StringReader(xml));
			Element root = document.getRootElement();

			List children = root.getChildren("preference");

			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();

				// Each preference element is expected to have name and value children. The value
				// text is kept as is, so "100%" stays a string, and a repeated name keeps its last
				// value.
				Element name = element.getChild("name");
				String strName = name.getValue();

				Element value = element.getChild("value");
				String strValue = value.getValue();

				keyValueMap.put(strName, strValue);

			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Prints the parsed map for a three-entry sample stored under an empty portlet name.
	 */
	public static void main(String[] args) {
		String s = "<portlet-preferences><preference>\t<name>hspace</name>\t<value>0</value></preference><preference>\t<name>form-method</name>\t<value>post</value></preference><preference>\t<name>width</name>\t<value>100%</value></preference></portlet-preferences>";
		Map<String, Map<String, String>> parsePortlePreferenceXml = parsePortlePreferenceXml("", s);

		System.out.println("LiferayXmlParserUtil.main()" + parsePortlePreferenceXml);

	}

}
