package com.galrotor.platform.dashboard.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * Describes one portlet read during migration: its preferences, its kind flags and where it sits
 * in a column.
 */
public class MigrationPortletDTO implements Serializable {

	private static final long serialVersionUID = -2254294467518509261L;
	String portletName;
	String portletPreference;
	/**
	 * Every kind flag starts as false. More than one flag can be set, because nothing here checks
	 * them against each other.
	 */
	boolean systemPortlet = false;
	boolean iframePortlet = false;
	boolean adminPortlet = false;
	boolean netinsitePortlet = false;
	String columnName = null;
	/**
	 * Column index starts at 0, and the column name starts as null.
	 */
	int columnIndex = 0;
	/**
	 * The parsed preference map is null until set.
	 */
	Map<String, String> parsePortlePreferenceXml;

	/**
	 * @return the parsePortlePreferenceXml
	 */
	public Map<String, String> getParsePortlePreferenceXml() {
		return parsePortlePreferenceXml;
	}

	/**
	 * @param parsePortlePreferenceXml
	 *            the parsePortlePreferenceXml to set
	 */
	public void setParsePortlePreferenceXml(Map<String, String> parsePortlePreferenceXml) {
		this.parsePortlePreferenceXml = parsePortlePreferenceXml;
	}

	/**
	 * @return the netinsitePortlet
	 */
	public boolean isNetinsitePortlet() {
		return netinsitePortlet;
	}

	/**
	 * @param netinsite
	 *            the netinsitePortlet to set
	 */
	public void setNetinsitePortlet(boolean netinsite) {
		this.netinsitePortlet = netinsite;
	}

	/**
	 * @return the iframePortlet
	 */
	public boolean isIframePortlet() {
		return iframePortlet;
	}

	/**
	 * @param iframePortlet
	 *            the iframePortlet to set
	 */
	public void setIframePortlet(boolean iframePortlet) {
		this.iframePortlet = iframePortlet;
	}

	/**
	 * @return the adminPortlet
	 */
	public boolean isAdminPortlet() {
		return adminPortlet;
	}

	/**
	 * @param adminPortlet
	 *            the adminPortlet to set
	 */
	public void setAdminPortlet(boolean adminPortlet) {
		this.adminPortlet = adminPortlet;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * @return the portletName
	 */
	public String getPortletName() {
		return portletName;
	}

	/**
	 * @param portletName
	 *            the portletName to set
	 */
	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}

	/**
	 * @return the portletPreference
	 */
	public String getPortletPreference() {
		return portletPreference;
	}

	/**
	 * @param portletPreference
	 *            the portletPreference to set
	 */
	public void setPortletPreference(String portletPreference) {
		this.portletPreference = portletPreference;
	}

	/**
	 * @return the systemPortlet
	 */
	public boolean isSystemPortlet() {
		return systemPortlet;
	}

	/**
	 * @param systemPortlet
	 *            the systemPortlet to set
	 */
	public void setSystemPortlet(boolean systemPortlet) {
		this.systemPortlet = systemPortlet;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName
	 *            the columnName to set
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return the columnIndex
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * @param columnIndex
	 *            the columnIndex to set
	 */
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * Debug text of the name, the raw and parsed preferences, and the kind flags. It leaves out
	 * the column fields. A null value prints as the word "null".
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("\n portletName:-" + portletName + "\n portletPreference:-" + portletPreference
				+ "\n parsePortlePreferenceXml:-" + parsePortlePreferenceXml);
		builder.append("\n");
		// The iframePortlet label has no ":-" separator, unlike the others, so its output reads
		// "--iframePortlettrue".
		builder.append(" systemPortlet:-" + systemPortlet + "--iframePortlet" + iframePortlet + "--adminPortlet:-"
				+ adminPortlet + "--netinsitePortlet:-" + netinsitePortlet);
		return builder.toString();
	}
}
