package com.galrotor.platform.dashboard.datamodel.impl;

import java.io.Serializable;
import java.util.Date;

/**
 * Hibernate entity holding the quick links chosen for one quicklinks portlet, as the XML string
 * built by the portlet manager (root element "quicklinkPref").
 */
public class PortletQuicklinkPref implements Serializable {

	private static final long serialVersionUID = 3712090218376602514L;

	private Long id;
	private PortletImpl portlet;
	private String preference;
	private Long createBy;
	private Date createDate;

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the portlet
	 */
	public PortletImpl getPortlet() {
		return portlet;
	}

	/**
	 * @param portlet
	 *            the portlet to set
	 */
	public void setPortlet(PortletImpl portlet) {
		this.portlet = portlet;
	}

	/**
	 * @return the preference
	 */
	public String getPreference() {
		return preference;
	}

	/**
	 * @param preference
	 *            the preference to set
	 */
	public void setPreference(String preference) {
		this.preference = preference;
	}

	/**
	 * @return the createBy
	 */
	public Long getCreateBy() {
		return createBy;
	}

	/**
	 * @param createBy
	 *            the createBy to set
	 */
	public void setCreateBy(Long createBy) {
		this.createBy = createBy;
	}

	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * @param createDate
	 *            the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
