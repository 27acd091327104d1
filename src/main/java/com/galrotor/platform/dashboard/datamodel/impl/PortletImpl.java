package com.galrotor.platform.dashboard.datamodel.impl;

import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.manager.security.datamodel.impl.AuditableImpl;
import com.galrotor.platform.dashboard.datamodel.Portlet;

/**
 * This class is a model object for portlet
 * 
 */
public class PortletImpl extends AuditableImpl implements Portlet {

	private static final long serialVersionUID = 8011740923002083022L;

	private Long partitionId;

	private Integer status;

	private Integer portletType;

	private String systemPortletRef;

	private IframePortletDetails iframePortletDetails;

	private DashboardPortlet dashboardPortlet;

	/**
	 * This Long updatedBy is a separate field from any updateBy the audited parent may hold. The
	 * two are not kept in sync here.
	 */
	private Long updatedBy;

	/**
	 * Primitive int, so it defaults to zero and can never be null, unlike the Integer status and
	 * portletType fields.
	 */
	private int systemDefined;

	/**
	 * @return the systemDefined
	 */
	@Override
	public int getSystemDefined() {
		return systemDefined;
	}

	/**
	 * @param systemDefined
	 *            the systemDefined to set
	 */
	@Override
	public void setSystemDefined(int systemDefined) {
		this.systemDefined = systemDefined;
	}

	/**
	 * @return the partitionId
	 */
	@Override
	public Long getPartitionId() {
		return partitionId;
	}

	/**
	 * @param partitionId
	 *            the partitionId to set
	 */
	@Override
	public void setPartitionId(Long partitionId) {
		this.partitionId = partitionId;
	}

	/**
	 * @return the status
	 */
	@Override
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	@Override
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the portletType
	 */
	@Override
	public Integer getPortletType() {
		return portletType;
	}

	/**
	 * @param portletType
	 *            the portletType to set
	 */
	@Override
	public void setPortletType(Integer portletType) {
		this.portletType = portletType;
	}

	/**
	 * @return the systemPortletRef
	 */
	@Override
	public String getSystemPortletRef() {
		return systemPortletRef;
	}

	/**
	 * @param systemPortletRef
	 *            the systemPortletRef to set
	 */
	@Override
	public void setSystemPortletRef(String systemPortletRef) {
		this.systemPortletRef = systemPortletRef;
	}

	/**
	 * @return the updatedBy
	 */
	@Override
	public Long getUpdatedBy() {
		return updatedBy;
	}

	/**
	 * @return the iframePortletDetails
	 */
	@Override
	public IframePortletDetails getIframePortletDetails() {
		return iframePortletDetails;
	}

	/**
	 * @param iframePortletDetails
	 *            the iframePortletDetails to set
	 */
	@Override
	public void setIframePortletDetails(IframePortletDetails iframePortletDetails) {
		this.iframePortletDetails = iframePortletDetails;
	}

	/**
	 * @param updatedBy
	 *            the updatedBy to set
	 */
	@Override
	public void setUpdatedBy(Long updatedBy) {
		this.updatedBy = updatedBy;
	}

	/**
	 * @return the dashboardPortlet
	 */
	public DashboardPortlet getDashboardPortlet() {
		return dashboardPortlet;
	}

	/**
	 * @param dashboardPortlet
	 *            the dashboardPortlet to set
	 */
	public void setDashboardPortlet(DashboardPortlet dashboardPortlet) {
		this.dashboardPortlet = dashboardPortlet;
	}
}
