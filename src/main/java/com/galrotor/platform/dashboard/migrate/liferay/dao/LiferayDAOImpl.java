package com.galrotor.platform.dashboard.migrate.liferay.dao;

import com.galrotor.platform.dashboard.dto.MigrationDashboardDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.internal.SessionImpl;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * 
 * Main DAO Implementation class to access the data from the liferay database.
 *
 */
public class LiferayDAOImpl extends HibernateDaoSupport implements LiferayDAO {
	private static final Logger logger = Logger.getLogger(LiferayDAOImpl.class);

	// Query to find the global dashboard from the liferay database.
	private static final String FIND_GLOBAL_DASHBOARD_SQL = "select lay.plid plid, grp.groupId groupId,lay.name xmlName,grp.name groupName,  lay.typeSettings portletSettings from group_ grp ,Layout lay  where grp.groupId = lay.groupId and grp.groupId=14 and privateLayout=1 and lay.type_='portlet'";
	// Query which fetches all the user who are part of the dashboard i.e other
	// than the Admin.
	private static final String FIND_DASHBOARD_USER_SQL = "select screenName as userName from User_ where userId in (select UGR.userId from UserGroupRole UGR,  Role_ role  where role.roleId = UGR.roleId and  UGR.groupId= ?  and role.name like   '%Community Member%') and screenName <> 'platform_admin' ";
	// Query which fetches all the admin users of the dashboard.
	private static final String FIND_DASHBOARD_ADMIN_USER_SQL = "select screenName as userName from User_ where userId in (select UGR.userId from UserGroupRole UGR,  Role_ role  where role.roleId = UGR.roleId and  UGR.groupId= ?  and role.name like   '%Community Owner%') and screenName <> 'platform_admin' ";
	// Query which fetches all the Dashboards available from the liferay except
	// the global dashboard.
	private static final String FIND_PLATFORM_USER_DASHBOARDS_SQL = "select lay.plid plid, grp.groupId groupId,lay.name xmlName,grp.name groupName, lay.typeSettings portletSettings from group_ grp ,Layout lay  where grp.groupId = lay.groupId and  privateLayout=1 and lay.type_='portlet' and grp.type_=2";
	// Query which fetches the preference of portlet from liferay
	private static final String FIND_PORTLET_PREFERENCE = "select portletId as id , preferences as pref from PortletPreferences where portletId = ? ";

	/**
	 * This method check if portal tables present or not.
	 * 
	 * @return
	 */
	@Override
	public boolean checkDashboardTablesPresent() {
		logger.debug("Checking the Global dashboard present or not.");
		// Any failure in the lookup, such as a missing table, is treated the same as no global
		// dashboard and yields false instead of an exception.
		try {
			MigrationDashboardDTO findGlobalDashboard = this.findGlobalDashboard();
			if (findGlobalDashboard == null) {
				logger.debug("Global dashboard not present");
				return false;
			} else {
				logger.debug("Global dashboard present");
				return true;
			}
		} catch (Exception e) {
			logger.error("Global dashboard not present as the table might be not present.");
			logger.error("Exception while listing tables" + e.getMessage());
			return false;
		}
	}

	/**
	 * This method fetches all the dashboards created by the users except the
	 * Global dashboard.
	 * 
	 * @return
	 */
	@Override
	public List<MigrationDashboardDTO> findLiferayPlatformUserConfiguredDashboards() {
		// An empty result becomes null, so callers must check for null rather than for an empty
		// list.
		List<MigrationDashboardDTO> findDashboardList = this.findDashboard(FIND_PLATFORM_USER_DASHBOARDS_SQL);
		if (findDashboardList != null && findDashboardList.size() > 0) {
			return findDashboardList;
		} else {
			return null;
		}
	}

	/**
	 * This method fetches Global dashboard information of liferay.
	 * 
	 * @return
	 */
	@Override
	public MigrationDashboardDTO findGlobalDashboard() {
		// Only the first row is returned if the query matches several layouts; no rows gives null.
		List<MigrationDashboardDTO> findDashboard = this.findDashboard(FIND_GLOBAL_DASHBOARD_SQL);
		if (findDashboard != null && findDashboard.size() > 0) {
			return findDashboard.get(0);
		} else {
			return null;
		}

	}

	/**
	 * This executes the query and creates list of dashboards and returns it.
	 * 
	 * @param sql
	 * @return List<MigrationDashboardDTO>
	 */
	private List<MigrationDashboardDTO> findDashboard(String sql) {

		List<MigrationDashboardDTO> dtoList = new ArrayList<MigrationDashboardDTO>();
		// A new session is opened per call and closed in the finally block, so no connection
		// outlives this method.
		final Session openSession = getHibernateTemplate().getSessionFactory().openSession();
		SessionImpl sessionImpl = (org.hibernate.internal.SessionImpl) openSession;
		Connection connection = sessionImpl.connection();
		ResultSet resultSet = null;
		PreparedStatement prepareStatement = null;

		try {

			prepareStatement = connection.prepareStatement(sql);
			resultSet = prepareStatement.executeQuery();
			while (resultSet.next()) {
				MigrationDashboardDTO dto = new MigrationDashboardDTO();
				dto.setPlid(resultSet.getLong("plid"));
				dto.setGroupId(resultSet.getLong("groupId"));
				dto.setXmlName(resultSet.getString("xmlName"));
				dto.setPortletSettings(resultSet.getString("portletSettings"));
				dtoList.add(dto);
			}
		} catch (SQLException e) {
			logger.error("SQLException while listing tables" + e.getMessage());

		} finally {
			// Closing happens in reverse order of opening; a failure closing one resource skips
			// the rest, but the session is still closed after the block.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (prepareStatement != null) {
					prepareStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {

				logger.error("Exception while closing connection" + e.getMessage());
			}
			openSession.close();
		}
		return dtoList;

	}

	/**
	 * This method fetches all the List of Dashboard Admin for particular
	 * Dashboard.
	 * 
	 * @return
	 */
	@Override
	public List<String> findDashboardAdminUserNames(long liferayDashboardId) {
		return this.findDashboardUsers(liferayDashboardId, FIND_DASHBOARD_ADMIN_USER_SQL);
	}

	/**
	 * This method fetches all the List of Dashboard for particular Dashboard.
	 * 
	 * @return
	 */
	@Override
	public List<String> findDashboardUserNames(long liferayDashboardId) {
		return this.findDashboardUsers(liferayDashboardId, FIND_DASHBOARD_USER_SQL);
	}

	/**
	 * This method fetches all the List of Dashboard for particular Dashboard.
	 * 
	 * @param liferayDashboardId
	 * @param query
	 * 
	 * @return List<String>
	 */
	private List<String> findDashboardUsers(long liferayDashboardId, String query) {
		// Never returns null: a failed query or a group with no matching users gives an empty
		// list.
		List<String> list = new ArrayList<String>();
		Session openSession = getHibernateTemplate().getSessionFactory().openSession();
		SessionImpl sessionImpl = (SessionImpl) openSession;
		Connection connection = sessionImpl.connection();
		ResultSet resultSet = null;
		PreparedStatement prepareStatement = null;
		try {
			prepareStatement = connection.prepareStatement(query);
			// The group id binds the single placeholder in both user queries, which differ only in
			// the role name they match.
			prepareStatement.setLong(1, liferayDashboardId);
			resultSet = prepareStatement.executeQuery();
			while (resultSet.next()) {
				String userName = resultSet.getString("userName");
				list.add(userName);
			}
		} catch (SQLException e) {
			logger.error("SQLException while listing tables" + e.getMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (prepareStatement != null) {
					prepareStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				logger.error("Exception while closing connection" + e.getMessage());
			}
			openSession.close();
		}
		return list;
	}

	/**
	 * This method fetches the individual portlet properties
	 * 
	 * @param portletName
	 * @return String
	 */
	@Override
	public String findPortletPreference(String portletName) {
		Session openSession = getHibernateTemplate().getSessionFactory().openSession();
		SessionImpl sessionImpl = (org.hibernate.internal.SessionImpl) openSession;
		Connection connection = sessionImpl.connection();
		ResultSet resultSet = null;
		String response = null;
		PreparedStatement prepareStatement = null;
		try {
			prepareStatement = connection.prepareStatement(FIND_PORTLET_PREFERENCE);
			prepareStatement.setString(1, portletName);
			resultSet = prepareStatement.executeQuery();
			// When several rows share the portlet id, the last row read wins; no row or an SQL
			// error leaves the result null.
			while (resultSet.next()) {
				response = resultSet.getString("pref");
			}
		} catch (SQLException e) {
			logger.error("SQLException while listing tables" + e.getMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (prepareStatement != null) {
					prepareStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				logger.error("Exception while closing connection" + e.getMessage());
			}
			openSession.close();
		}
		return response;

	}

}
