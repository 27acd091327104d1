package com.galrotor.dashboard.datamodel;

import com.galrotor.manager.security.datamodel.Application;

import java.io.Serializable;

/**
 * Hibernate entity of one row of USM_ACTIVE_PORTLET: a system portlet of an application, in one
 * partition, and whether it is enabled there. The key is the portlet id together with the
 * partition id; portletID repeats the key's portlet id for the callers that read it directly
 * (only the key is stored, so a loaded portlet reads it from the key).
 */
public class DashboardPortlet implements Serializable {

	private static final long serialVersionUID = -1780664126951402933L;

	private DashboardPortletId id;
	private String portletID;
	private int applicationID;
	private Application application;
	private boolean enabled;

	/**
	 * @return the id
	 */
	public DashboardPortletId getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(DashboardPortletId id) {
		this.id = id;
	}

	/**
	 * @return the portletID (the key's, when there is a key)
	 */
	public String getPortletID() {
		return id != null && id.getPortletID() != null ? id.getPortletID() : portletID;
	}

	/**
	 * @param portletID
	 *            the portletID to set
	 */
	public void setPortletID(String portletID) {
		this.portletID = portletID;
	}

	/**
	 * @return the applicationID
	 */
	public int getApplicationID() {
		return applicationID;
	}

	/**
	 * @param applicationID
	 *            the applicationID to set
	 */
	public void setApplicationID(int applicationID) {
		this.applicationID = applicationID;
	}

	/**
	 * @return the application
	 */
	public Application getApplication() {
		return application;
	}

	/**
	 * @param application
	 *            the application to set
	 */
	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
