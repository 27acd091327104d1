package com.galrotor.platform.dashboard.datamodel.impl;

import com.galrotor.platform.dashboard.datamodel.Portlet;

import java.io.Serializable;
import java.util.Date;

/**
 * Hibernate entity of one preference row of a dashboard (table USM_DASH_PORT_PREF_MAP). A row of
 * type PORTLET_PREFERENCE places a portlet on the dashboard (position, size, visibility and an
 * optional title); a row of type DASHBOARD_PREFERENCE holds the dashboard's own layout and title.
 * preferanceUserType tells admin-defined rows from the rows a user saved for himself (createBy).
 */
public class DashboardPortletPreferences implements Serializable {

	private static final long serialVersionUID = -4466180359207741902L;

	private Long id;
	private Long dashboardId;
	private Portlet portlet;
	private Integer status;
	private Long preferanceUserType;
	private Long preferanceDashboardPortletType;
	private Long top;
	private Long left;
	private Long width;
	private Long height;
	private Long isView;
	private String modifiedPortletTitle;
	private String modifiedDashboardTitle;
	private String portletLayoutDetails;
	private Long createBy;
	private Date createDate;
	private Long updateBy;
	private Date updateDate;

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
	 * @return the dashboardId
	 */
	public Long getDashboardId() {
		return dashboardId;
	}

	/**
	 * @param dashboardId
	 *            the dashboardId to set
	 */
	public void setDashboardId(Long dashboardId) {
		this.dashboardId = dashboardId;
	}

	/**
	 * @return the portlet
	 */
	public Portlet getPortlet() {
		return portlet;
	}

	/**
	 * @param portlet
	 *            the portlet to set
	 */
	public void setPortlet(Portlet portlet) {
		this.portlet = portlet;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the preferanceUserType
	 */
	public Long getPreferanceUserType() {
		return preferanceUserType;
	}

	/**
	 * @param preferanceUserType
	 *            the preferanceUserType to set
	 */
	public void setPreferanceUserType(Long preferanceUserType) {
		this.preferanceUserType = preferanceUserType;
	}

	/**
	 * @return the preferanceDashboardPortletType
	 */
	public Long getPreferanceDashboardPortletType() {
		return preferanceDashboardPortletType;
	}

	/**
	 * @param preferanceDashboardPortletType
	 *            the preferanceDashboardPortletType to set
	 */
	public void setPreferanceDashboardPortletType(Long preferanceDashboardPortletType) {
		this.preferanceDashboardPortletType = preferanceDashboardPortletType;
	}

	/**
	 * @return the top
	 */
	public Long getTop() {
		return top;
	}

	/**
	 * @param top
	 *            the top to set
	 */
	public void setTop(Long top) {
		this.top = top;
	}

	/**
	 * @return the left
	 */
	public Long getLeft() {
		return left;
	}

	/**
	 * @param left
	 *            the left to set
	 */
	public void setLeft(Long left) {
		this.left = left;
	}

	/**
	 * @return the width
	 */
	public Long getWidth() {
		return width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(Long width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public Long getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(Long height) {
		this.height = height;
	}

	/**
	 * @return the isView
	 */
	public Long getIsView() {
		return isView;
	}

	/**
	 * @param isView
	 *            the isView to set
	 */
	public void setIsView(Long isView) {
		this.isView = isView;
	}

	/**
	 * @return the modifiedPortletTitle
	 */
	public String getModifiedPortletTitle() {
		return modifiedPortletTitle;
	}

	/**
	 * @param modifiedPortletTitle
	 *            the modifiedPortletTitle to set
	 */
	public void setModifiedPortletTitle(String modifiedPortletTitle) {
		this.modifiedPortletTitle = modifiedPortletTitle;
	}

	/**
	 * @return the modifiedDashboardTitle
	 */
	public String getModifiedDashboardTitle() {
		return modifiedDashboardTitle;
	}

	/**
	 * @param modifiedDashboardTitle
	 *            the modifiedDashboardTitle to set
	 */
	public void setModifiedDashboardTitle(String modifiedDashboardTitle) {
		this.modifiedDashboardTitle = modifiedDashboardTitle;
	}

	/**
	 * @return the portletLayoutDetails
	 */
	public String getPortletLayoutDetails() {
		return portletLayoutDetails;
	}

	/**
	 * @param portletLayoutDetails
	 *            the portletLayoutDetails to set
	 */
	public void setPortletLayoutDetails(String portletLayoutDetails) {
		this.portletLayoutDetails = portletLayoutDetails;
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

	/**
	 * @return the updateBy
	 */
	public Long getUpdateBy() {
		return updateBy;
	}

	/**
	 * @param updateBy
	 *            the updateBy to set
	 */
	public void setUpdateBy(Long updateBy) {
		this.updateBy = updateBy;
	}

	/**
	 * @return the updateDate
	 */
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * @param updateDate
	 *            the updateDate to set
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

}
