package com.galrotor.platform.dashboard.report;

import com.galrotor.platform.dashboard.report.dto.DashboardReportDTO;

/**
 * Each method builds a report DTO for one selection: by user, deleted users, dashboard or group.
 * Name-based finders accept partial names where paged.
 */
public interface DashboardReportManager {

	/**
	 * Find and generate report by user
	 * 
	 * @param exportFormat
	 * @param userId
	 * @param reportType
	 */
	public DashboardReportDTO generateReportByUsers(String exportFormat, Long userId, int reportType);

	/**
	 * Find and generate report for deleted user 
	 */
	public DashboardReportDTO generateReportforDeletedUsersDashboardData();
	
	/**
	 * Find and generate report by user using user name
	 * 
	 * @param userName
	 */
	public DashboardReportDTO findReportByUser(String userName);

	/**
	 * Find and generate report by user and used for partial search
	 * 
	 * @param userName
	 * @param reportType
	 * @param pageIndex
	 */
	public DashboardReportDTO findReportByUser(String userName, long reportType, int pageIndex);

	/**
	 * Find and generate report by Dashboard
	 * 
	 * @param dashboardName
	 * @param reportType
	 * @param pageIndex
	 */
	public DashboardReportDTO findReportByDashboard(String dashboardName, long reportType, int pageIndex);

	/**
	 * Find and generate report by group
	 * 
	 * @param groupName
	 * @param groupId
	 */
	public DashboardReportDTO findReportByGroup(String groupName, int groupId);

}
