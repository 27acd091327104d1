/*
 * Serializable container of the maps a dashboard report page reads: per-user report entries keyed
 * by User, lists of those entries keyed by a Long, dashboards keyed by a String, and dashboard
 * lists keyed by Role. Each setter stores the given map reference and each getter returns that
 * same reference, so the caller and this object share one map.
 */
package com.galrotor.platform.dashboard.report.dto;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.platform.dashboard.dto.DashboardDTO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * the bean creates dashboard details in DashboardReport home page. 
 */
public class DashboardReportDTO  implements Serializable{
	
	/**
	 * Fixed serialization version; changing it stops instances serialized with the current value
	 * from deserializing.
	 */
	private static final long serialVersionUID = 6362119957337305049L;
	private Map<User ,DashboardUserReportDTO > userReportDtoList;
	/**
	 * A map rather than a list: each Long key holds a list of user report entries.
	 */
	private Map<Long ,List<DashboardUserReportDTO> > parttitionUserReportDtoList ;
	private Map<String, DashboardDTO> dashboardMap;
	
	private Map<Role, List<DashboardDTO>> groupDashboardList;
	
	
	public Map<User, DashboardUserReportDTO> getUserReportDtoList() {
		return userReportDtoList;
	}
	public void setUserReportDtoList(
			Map<User, DashboardUserReportDTO> userReportDtoList) {
		this.userReportDtoList = userReportDtoList;
	}
	public Map<Long, List<DashboardUserReportDTO>> getParttitionUserReportDtoList() {
		return parttitionUserReportDtoList;
	}
	public void setParttitionUserReportDtoList(
			Map<Long, List<DashboardUserReportDTO>> parttitionUserReportDtoList) {
		this.parttitionUserReportDtoList = parttitionUserReportDtoList;
	}
	
	public Map<String, DashboardDTO> getDashboardMap() {
		return dashboardMap;
	}
	public void setDashboardMap(Map<String, DashboardDTO> dashboardMap) {
		this.dashboardMap = dashboardMap;
	}
	public Map<Role, List<DashboardDTO>> getGroupDashboardList() {
		return groupDashboardList;
	}
	public void setGroupDashboardList(Map<Role, List<DashboardDTO>> groupDashboardList) {
		this.groupDashboardList = groupDashboardList;
	}
	
}
