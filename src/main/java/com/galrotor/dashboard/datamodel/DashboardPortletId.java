package com.galrotor.dashboard.datamodel;

import java.io.Serializable;

/**
 * Composite key of a DashboardPortlet: the system portlet id and the partition id. Two keys are
 * equal when both parts are equal.
 */
public class DashboardPortletId implements Serializable {

	private static final long serialVersionUID = 5090212917712345781L;

	private String portletID;
	private Long partitionId;

	/**
	 * @return the portletID
	 */
	public String getPortletID() {
		return portletID;
	}

	/**
	 * @param portletID
	 *            the portletID to set
	 */
	public void setPortletID(String portletID) {
		this.portletID = portletID;
	}

	/**
	 * @return the partitionId
	 */
	public Long getPartitionId() {
		return partitionId;
	}

	/**
	 * @param partitionId
	 *            the partitionId to set
	 */
	public void setPartitionId(Long partitionId) {
		this.partitionId = partitionId;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof DashboardPortletId)) return false;
		DashboardPortletId castOther = (DashboardPortletId) other;
		return (portletID == null ? castOther.getPortletID() == null : portletID.equals(castOther.getPortletID()))
				&& (partitionId == null ? castOther.getPartitionId() == null : partitionId.equals(castOther.getPartitionId()));
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + (portletID == null ? 0 : portletID.hashCode());
		result = 37 * result + (partitionId == null ? 0 : partitionId.hashCode());
		return result;
	}
}
