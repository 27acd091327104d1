/*
 * Holds a group id, a plid, an XML name and a portlet settings string as one serializable value,
 * with plain accessors and no checks.
 */
package com.galrotor.platform.dashboard.dto;

import java.io.Serializable;

public class MigrationDashboardDTO implements Serializable {

	private static final long serialVersionUID = -8717556391668869202L;
	/**
	 * These fields are package-private, so other classes in this package can skip the accessors;
	 * the ids start at 0 and the strings at null until set.
	 */
	long groupId;
	long plid;
	String xmlName;
	String portletSettings;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getPlid() {
		return plid;
	}

	public void setPlid(long plid) {
		this.plid = plid;
	}

	public String getXmlName() {
		return xmlName;
	}

	public void setXmlName(String xmlName) {
		this.xmlName = xmlName;
	}

	public String getPortletSettings() {
		return portletSettings;
	}

	public void setPortletSettings(String portletSettings) {
		this.portletSettings = portletSettings;
	}

}
