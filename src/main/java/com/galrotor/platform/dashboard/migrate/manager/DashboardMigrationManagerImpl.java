/*
 * Migrates dashboards from a legacy portal database, read through liferayDAO, into platform
 * dashboards, one copy per partition. migrateDashboard first loads the partition ids and prepares
 * system portlets: it deletes one kind, copies defaults into partitions and re-saves enabled ones.
 * It then checks that the source tables exist and migrates the global dashboard into every
 * partition. Each other configured dashboard goes only into the partitions of its users. For each
 * dashboard, the portlet-settings text is split into column lists, and each entry becomes an
 * iframe or system portlet plus a layout preference, inserted per partition. The static
 * systemPortletIdDashboardIdMap, filled during setup and read during portlet migration, links
 * these phases, so setup must run first.
 */
package com.galrotor.platform.dashboard.migrate.manager;

import com.galrotor.dashboard.DashboardManager;
import com.galrotor.dashboard.DashboardManagerImpl;
import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.dashboard.datamodel.DashboardPortletId;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AbstractSuiteSecurityManager;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DataSourcePopulator;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.platform.dashboard.dao.DashboardDAO;
import com.galrotor.platform.dashboard.dao.PortletDAO;
import com.galrotor.platform.dashboard.datamodel.Portlet;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMapId;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardImpl;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMapId;
import com.galrotor.platform.dashboard.datamodel.impl.IframePortletDetails;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;
import com.galrotor.platform.dashboard.dto.MigrationDashboardDTO;
import com.galrotor.platform.dashboard.dto.MigrationPortletDTO;
import com.galrotor.platform.dashboard.manager.PlatformDashboardManager;
import com.galrotor.platform.dashboard.manager.PlatformDashboardManagerImpl;
import com.galrotor.platform.dashboard.migrate.liferay.dao.LiferayDAO;
import com.galrotor.platform.dashboard.migrate.util.DashboardMigrationConstants;
import com.galrotor.platform.dashboard.migrate.xml.LiferayXmlParserUtil;
import com.galrotor.platform.dashboard.util.DashboardConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class DashboardMigrationManagerImpl implements DashboardMigrationManager {

	private static final Logger logger = Logger.getLogger(DashboardMigrationManagerImpl.class);

	/**
	 * Collaborators injected through the setters below. migrateDashboard reaches all four
	 * (userManager through findUnicaUsers), so each must be set before it runs.
	 */
	private LiferayDAO liferayDAO;
	private DashboardDAO dashboardDAO;
	private PortletDAO portletDAO;
	private UserManager userManager;
	/**
	 * Stays -1 until updateDefaultPortlets finds the role named "partition1" and copies its id
	 * here. It is later read to exclude that partition from duplication and as the target when a
	 * missing system portlet is created.
	 */
	private long defaultPartitionId = -1;

	/**
	 * Template values from the source settings text that buildDashboardLayoutPreference maps to
	 * platform layout names; any other value falls through to the half-width layout.
	 */
	private static final String FREEFORM = "freeform";
	private static final String ONE_COLUMN = "1_column";
	/**
	 * Used only to insert new dashboards; the portlet steps take DashboardManagerImpl instances
	 * locally instead.
	 */
	PlatformDashboardManager dashboardManager = PlatformDashboardManagerImpl.getInstance();
	/**
	 * Creator id passed to the setup and migration steps and stamped on the preferences built in
	 * buildDashboardLayoutPreference.
	 */
	long createBy = DashboardMigrationConstants.MIGRATOR_USER_ID;

	/**
	 * Cache from system portlet name to a map of partition id to that partition's portlet row.
	 * Being static, it is shared by all instances and persists across calls. Only the
	 * three-argument createSystemPortlet writes it, replacing the whole entry for a name;
	 * fecthSystemPortletList and migrateDashboardPortlets read it.
	 */
	private static Map<String, Map<Long, Portlet>> systemPortletIdDashboardIdMap = new HashMap<String, Map<Long, Portlet>>();

	@Override
	public void migrateDashboard() {
		// Partition ids are loaded first because setup and both migration phases loop over them.
		// findAllPartitions returns null when the security lookup fails.
		Set<Long> availablePartitionIds = findAllPartitions();
		// Setup runs before the table check, so portlet deletions and copies are already written
		// even when the check then stops the migration.
		setupMigration(availablePartitionIds);
		boolean tablesPresent = checkLiferayDashboardTablesPresent();

		if (!tablesPresent) {
			// Throwing here stops the run before any dashboard or user mapping is created.
			throw new IllegalStateException("Unable to proceed the Dashboard upgrade: no Liferay dashboard tables in the supplied database.");
		}
		startDashboardMigration(availablePartitionIds);
		logger.debug("Dashboard migration ends.");
	}

	/**
	 * Each step has its own try block, so a failure is logged and the next step still runs. The
	 * order matters: updateDefaultPortlets sets defaultPartitionId before syncActivePortlets fills
	 * the system-portlet cache.
	 */
	private void setupMigration(Set<Long> availablePartitionIds) {
		try {
			deleteNetInsightPortlets();
		} catch (Exception e) {
			logger.error("exception while deleting NetInsight Portlets " + e.getMessage());
		}
		try {
			updateDefaultPortlets(availablePartitionIds);
		} catch (Exception e) {
			logger.error("exception while updating portlets " + e.getMessage());
		}
		try {
			syncActivePortlets(availablePartitionIds, createBy);
		} catch (Exception e) {
			logger.error("exception while sync portlets " + e.getMessage());
		}
	}

	private void startDashboardMigration(Set<Long> availablePartitionIds) {
		// The global dashboard is handled in its own try block, so a failure there is logged and
		// the other dashboards are still attempted.
		try {
			MigrationDashboardDTO globalDashboard = liferayDAO.findGlobalDashboard();
			if (globalDashboard != null) {
				logger.debug("Migrating Global Dashboard.");
				migrateGlobalDashboard(globalDashboard, availablePartitionIds, createBy);
				logger.debug("Migrating Global Dashboard Ends.");
			}
		} catch (Exception e) {
			logger.error("Error while migrating Global Dashboard." + e.getMessage());
		}

		// This lookup sits outside both try blocks, so an exception from it propagates out of
		// migrateDashboard.
		List<MigrationDashboardDTO> findLiferayConfiguredDashboards = liferayDAO.findLiferayPlatformUserConfiguredDashboards();

		try {
			if (findLiferayConfiguredDashboards != null) {
				logger.debug("Migrating Other Dashboards.");
				migrateOtherDashboards(findLiferayConfiguredDashboards, availablePartitionIds, createBy);
				logger.debug("Migrating Other Dashboards.Ends");
			} else {
				logger.debug("No Other Dashboards are available to migrate.");
			}

		} catch (Exception e) {
			logger.error("Error while migrating Other Dashboards." + e.getMessage());
		}
	}

	/**
	 * Chooses the default partition from the role named "partition1" and makes its portlets match
	 * a source list. The source is partition 0's list when partitions 0 and 1 hold the same number
	 * of portlets, otherwise partition 1's. Example: 12 and 12 portlets give partition 0 as
	 * source, while 12 and 10 give partition 1. Only a DbAccessException from the role lookup is
	 * caught here; anything else reaches the catch in setupMigration.
	 */
	private void updateDefaultPortlets(Set<Long> availablePartitionIds) {
		DashboardManager dashboardManager = DashboardManagerImpl.getInstance();
		String roleName = "partition1";
		List<DashboardPortlet> sourcePartitionPortlets = null;
		try {
			Role roleByName = RoleManager.getInstance().getRoleByName(roleName);

			if (roleByName != null) {
				defaultPartitionId = roleByName.getId();
				logger.debug("Default partion name is [" + roleByName.getDisplayName() + "]  and Id [" + defaultPartitionId + "]");
				List<DashboardPortlet> zeroPartitionPortlets = dashboardManager.getPortlets(0);
				List<DashboardPortlet> onePartitionPortlets = dashboardManager.getPortlets(1);
				if (zeroPartitionPortlets.size() == onePartitionPortlets.size())
					sourcePartitionPortlets = zeroPartitionPortlets;
				else
					sourcePartitionPortlets = onePartitionPortlets;

				if (defaultPartitionId > 0) {
					// When the default partition is 1, nothing is inserted. Instead, each portlet
					// enabled in partition 0 enables the partition-1 portlet with the same id,
					// compared case-insensitively.
					if (defaultPartitionId == 1) {
						List<DashboardPortlet> defaultDashboardPortlet = dashboardManager.getPortlets(defaultPartitionId);
						for (Iterator iterator = zeroPartitionPortlets.iterator(); iterator.hasNext();) {
							DashboardPortlet zeroDashboardPortlet = (DashboardPortlet) iterator.next();
							if (zeroDashboardPortlet.isEnabled()) {

								for (Iterator iterator2 = defaultDashboardPortlet.iterator(); iterator2.hasNext();) {
									DashboardPortlet dashboardPortlet = (DashboardPortlet) iterator2.next();
									if (dashboardPortlet.getPortletID().equalsIgnoreCase(zeroDashboardPortlet.getPortletID())) {
										dashboardPortlet.setEnabled(true);
									}

									// update runs for every default-partition portlet on each pass
									// of the outer loop, whether or not its id matched.
									dashboardManager.update(dashboardPortlet);
								}

							}

						}
					} else {
						List<DashboardPortlet> defaultPartitionPortlets = dashboardManager.getPortlets(defaultPartitionId);

						// Copying happens only when the counts differ. A default partition that
						// already holds as many portlets as the source is left unchanged.
						if (defaultPartitionPortlets.size() != sourcePartitionPortlets.size()) {
							for (Iterator iterator = sourcePartitionPortlets.iterator(); iterator.hasNext();) {
								DashboardPortlet zeroDashboardPortlet = (DashboardPortlet) iterator.next();
								// This changes the partition id on the source portlet's own id
								// object before insert, and these same objects are later handed to
								// the duplication step.
								zeroDashboardPortlet.getId().setPartitionId(defaultPartitionId);
								dashboardManager.insert(zeroDashboardPortlet);
							}

						}
					}
				}

			}
			try {
				// This runs even when no role was found, in which case sourcePartitionPortlets is
				// still null and defaultPartitionId is still -1.
				duplicateAllSystemPortletsInAllAvailabelPartitions(availablePartitionIds, sourcePartitionPortlets);
			} catch (Exception e) {
				logger.error("exception while duplicating system Portlets " + e.getMessage());
			}

		} catch (DbAccessException e) {
			logger.error("exception while finding the default partition ID" + e.getMessage());
		}

	}

	/**
	 * Fills every partition that has no portlets yet, except the default partition, with system
	 * portlets built from sourcePortlets. All partitions are checked in a first pass before any
	 * are created, so the lookups are not affected by the inserts. The comparison with
	 * defaultPartitionId unboxes the Long, so it compares values.
	 */
	private void duplicateAllSystemPortletsInAllAvailabelPartitions(Set<Long> availablePartitionIds, List<DashboardPortlet> sourcePortlets) {
		if (logger.isDebugEnabled()) {
			logger.debug("Duplicating systme portlets in all platform partitions starts");
		}

		DashboardManager dashboardManager = DashboardManagerImpl.getInstance();
		List<DashboardPortlet> portlets = null;

		List<Long> needToDuplicate = new ArrayList<Long>();
		for (Iterator iterator = availablePartitionIds.iterator(); iterator.hasNext();) {
			Long partitionId = (Long) iterator.next();
			portlets = dashboardManager.getPortlets(partitionId);
			if (portlets == null || portlets.size() == 0) {
				if (defaultPartitionId != partitionId) {
					needToDuplicate.add(partitionId);
				}
			}
		}

		for (Iterator iterator = needToDuplicate.iterator(); iterator.hasNext();) {
			Long partitionId = (Long) iterator.next();
			dashboardManager.createSystemPortletsforPartition(sourcePortlets, partitionId);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Duplicating systme portlets in all platform partitions ends");
		}

	}

	private void updateExsistingSystemPortlets(Long partitionId, DashboardManager manager) {
		manager.updateAllPortletsforPartionId(partitionId);

	}

	private void deleteNetInsightPortlets() {
		logger.debug("DashboardMigrationManagerImpl delete NetInsight portlet start");
		portletDAO.deleteNetInsightPortlets();
		logger.debug("DashboardMigrationManagerImpl delete NetInsight portlet End");
	}

	/**
	 * For every portlet enabled in any partition, calls the two-argument createSystemPortlet. That
	 * re-saves the portlet's matching rows unchanged and reloads that name's cache entry. After
	 * this pass, systemPortletIdDashboardIdMap has an entry for each enabled portlet name. A name
	 * enabled in several partitions is reloaded once per partition, each time from the same name
	 * query.
	 */
	private void syncActivePortlets(Set<Long> availablePartitionIds, long createBy) {
		logger.debug("Sync active portlet start");
		DashboardManager instance = DashboardManagerImpl.getInstance();
		for (Iterator iterator = availablePartitionIds.iterator(); iterator.hasNext();) {
			Long partitionId = (Long) iterator.next();
			List<DashboardPortlet> portlets = instance.getPortlets(partitionId);
			for (Iterator iterator2 = portlets.iterator(); iterator2.hasNext();) {
				DashboardPortlet dashboardPortlet = (DashboardPortlet) iterator2.next();
				if (dashboardPortlet.isEnabled()) {
					createSystemPortlet(dashboardPortlet.getPortletID(), partitionId);
				}
			}
		}

		logger.debug("Sync active portlet ends");

	}

	/**
	 * Returns false after logging instead of throwing; migrateDashboard turns false into an
	 * IllegalStateException.
	 */
	private boolean checkLiferayDashboardTablesPresent() {
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Liferay Dashboard  Tables are present in the Migrated Database start");
		}
		boolean dashbaordPresent = liferayDAO.checkDashboardTablesPresent();
		if (!dashbaordPresent) {
			logger.error("No Liferay Dashboard tables are available to migrate in the supplied database.");
			logger.error("Migration script Stoped as no tables found.");
			return false;
		}

		logger.debug("Dashboard tables found script continued processing");
		return true;

	}

	/**
	 * Returns null when a SuiteSecurityException occurs, after logging it with its stack trace.
	 */
	private Set<Long> findAllPartitions() {
		logger.debug("Find All Partition Starts");
		Set<Long> availablePartitionIds = null;
		try {
			SuiteSecurityManager suiteSecurityManager = AbstractSuiteSecurityManager.getInstance();
			availablePartitionIds = suiteSecurityManager.getAvailablePartitionIds();
		} catch (SuiteSecurityException e) {
			logger.error("Error while retriving partitions" + e.getMessage(), e);
		}
		if (availablePartitionIds != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Find All Partition ends found [" + availablePartitionIds.size() + "]");
			}
		}
		return availablePartitionIds;
	}

	/**
	 * Handles each non-global dashboard in turn. The name is read from its XML and the layout from
	 * its template line. Dashboards whose name is null or blank are skipped before anything is
	 * written. The others are created as non-main dashboards in their users' partitions, after
	 * which their portlets are added.
	 */
	private void migrateOtherDashboards(List<MigrationDashboardDTO> findLiferayConfiguredDashboards, Set<Long> availablePartitionIds, long createdBy) {
		for (Iterator iterator = findLiferayConfiguredDashboards.iterator(); iterator.hasNext();) {
			MigrationDashboardDTO migrationDashboardDTO = (MigrationDashboardDTO) iterator.next();
			long liferayDashboardId = migrationDashboardDTO.getGroupId();
			String dashboardName = parseDashboardName(migrationDashboardDTO.getXmlName());
			if (dashboardName == null || dashboardName.trim().length() == 0) {
				logger.debug("Dashboard name is blank ");
				continue;
			}
			logger.debug("Migrating Dashboard with name[" + dashboardName + "]");
			String layout = findlayout(migrationDashboardDTO.getPortletSettings());
			Map<Long, DashboardImpl> dashboardPartionList = migrateDashboardAndUsers(liferayDashboardId, dashboardName, availablePartitionIds, createdBy,
					false, layout);
			migrateDashboardPortlets(migrationDashboardDTO, dashboardPartionList, createdBy, dashboardName, layout);

		}

	}

	/**
	 * Parses the column lists and builds, in column order, a list of portlets and a matching list
	 * of layout preferences. For each partition's dashboard it then walks the portlets and pairs
	 * each with the preference at the same index. Example: column-1 holding two iframe entries
	 * yields portlets at indexes 0 and 1 with their preferences at 0 and 1, written once per
	 * partition.
	 */
	private void migrateDashboardPortlets(MigrationDashboardDTO migrationDashboardDTO, Map<Long, DashboardImpl> partitionDashboardMap, long createdBy,
			String dashboardName, String layout) {
		PortletLayoutManager layoutManager = new PortletLayoutManager();
		logger.debug("Dashboard Portlet Layout Name is [" + layout + "]");
		HashMap<String, List<MigrationPortletDTO>> columnMap = parseDashboardColumnLayout(migrationDashboardDTO.getPortletSettings());
		List<PortletImpl> portletList = new ArrayList<PortletImpl>();
		List<DashboardPortletPreferences> portletPreferanceList = new ArrayList<DashboardPortletPreferences>();
		// parsePortletList returns a map whenever it returns at all, so the else branch runs only
		// when at least one column was parsed.
		if (columnMap != null && columnMap.isEmpty()) {
			logger.debug("No Dashboard Portlet found for migration.");
		} else {

			// Columns are read in the order 1, 3, 2, 4, and that order fixes the list positions
			// shared by portlets and preferences. Column keys other than these four are ignored.
			List<MigrationPortletDTO> list = columnMap.get("column-1");
			if (list != null) {
				processColumnInformation(createdBy, layout, layoutManager, portletList, portletPreferanceList, list);
			}
			list = columnMap.get("column-3");

			if (list != null)
				processColumnInformation(createdBy, layout, layoutManager, portletList, portletPreferanceList, list);

			list = columnMap.get("column-2");

			if (list != null)
				processColumnInformation(createdBy, layout, layoutManager, portletList, portletPreferanceList, list);

			list = columnMap.get("column-4");

			if (list != null)
				processColumnInformation(createdBy, layout, layoutManager, portletList, portletPreferanceList, list);

			for (Iterator iterator = partitionDashboardMap.keySet().iterator(); iterator.hasNext();) {
				Long partitionId = (Long) iterator.next();
				DashboardImpl dashboardImpl = partitionDashboardMap.get(partitionId);
				int cnt = 0;
				for (Iterator iterator2 = portletList.iterator(); iterator2.hasNext();) {

					PortletImpl portletImpl = (PortletImpl) iterator2.next();

					if (portletImpl != null) {
						// System portlets are not inserted; they are swapped for the cached row of
						// this partition, found by their systemPortletRef in
						// systemPortletIdDashboardIdMap.
						if (portletImpl.getSystemPortletRef() != null) {
							Map<Long, Portlet> map = systemPortletIdDashboardIdMap.get(portletImpl.getSystemPortletRef());
							portletImpl = (PortletImpl) map.get(partitionId);
						} else {
							// Other portlets are stamped with the current partition and inserted.
							// The iframe details row is inserted before the portlet that refers to
							// it.
							portletImpl.setPartitionId(partitionId);
							try {
								if (portletImpl.getIframePortletDetails() != null) {
									portletDAO.insert(portletImpl.getIframePortletDetails());
								}
								portletDAO.insert(portletImpl);
							} catch (DbAccessException e) {
								logger.error("Error While inserting Dashboard " + e.getMessage());
							}
						}
					}
					// Pending writes are flushed before the preference that points at this portlet
					// is inserted.
					portletDAO.flushCommitData();

					// cnt restarts at zero for each partition, keeping the preference index in
					// step with the position in portletList.
					DashboardPortletPreferences pref = portletPreferanceList.get(cnt);
					pref.setCreateDate(new Date());
					pref.setDashboardId(dashboardImpl.getId());
					pref.setPortlet(portletImpl);
					portletDAO.insert(pref);

					cnt++;
				}

			}
		}
	}

	/**
	 * Routes each parsed entry by the type flag set during parsing, checking admin, iframe,
	 * netinsight and system in that order. Entries with no matching flag, such as names starting
	 * with EXT, leave portlet null and are only logged, so no portlet or preference is added for
	 * them.
	 */
	private void processColumnInformation(long createdBy, String layout, PortletLayoutManager layoutManager, List<PortletImpl> portletList,
			List<DashboardPortletPreferences> portletPreferanceList, List<MigrationPortletDTO> list) {
		for (Iterator portIterator = list.iterator(); portIterator.hasNext();) {
			MigrationPortletDTO migrationPortletDTO = (MigrationPortletDTO) portIterator.next();
			PortletImpl portlet = null;
			if (migrationPortletDTO.isAdminPortlet()) {
				portlet = migrateDashboardPortletsAdmin(migrationPortletDTO, createdBy);
			} else if (migrationPortletDTO.isIframePortlet()) {
				portlet = migrateDashboardIframePortlet(migrationPortletDTO, createdBy, false);
			} else if (migrationPortletDTO.isNetinsitePortlet()) {
				portlet = migrateDashboardIframePortlet(migrationPortletDTO, createdBy, true);
			} else if (migrationPortletDTO.isSystemPortlet()) {
				// A system portlet gets one preference per cached partition. Only the first is
				// used here, both for its portlet and for the layout preference added to the list.
				List<DashboardPortletPreferences> migrateDashboardSystemPortlet = migrateDashboardSystemPortlet(migrationPortletDTO, createdBy);
				if (migrateDashboardSystemPortlet != null) {
					if (migrateDashboardSystemPortlet.size() > 0) {
						DashboardPortletPreferences dashboardPortletPreferences = migrateDashboardSystemPortlet.get(0);
						portlet = (PortletImpl) dashboardPortletPreferences.getPortlet();
						portletPreferanceList.add(layoutManager.managerPortletLayout(dashboardPortletPreferences, migrationPortletDTO, layout, createdBy));
					}
				}

			}

			if (portlet != null) {
				portletList.add(portlet);
				// Portlets with a system reference already had their preference added above. This
				// adds the layout preference only for the rest, so each listed portlet has exactly
				// one preference.
				if (portlet.getSystemPortletRef() == null) {
					portletPreferanceList.add(layoutManager.managerPortletLayout(migrationPortletDTO, layout, createdBy));
				}
			} else {
				logger.debug("Portlet is null:" + migrationPortletDTO.getPortletName());

			}
		}
	}

	private DashboardPortletPreferences copyProperties(DashboardPortletPreferences dashboardPortletPreferences) {
		return dashboardPortletPreferences;
	}

	/**
	 * Parses the entry's preference XML, stores the part under its own portlet name on the DTO,
	 * and builds one enabled, user-defined preference per partition found by
	 * fecthSystemPortletList. If that lookup returns null, the list is empty.
	 */
	private List<DashboardPortletPreferences> migrateDashboardSystemPortlet(MigrationPortletDTO migrationPortletDTO, long createdBy) {
		List<DashboardPortletPreferences> list = new ArrayList<DashboardPortletPreferences>();
		Map<String, Map<String, String>> parsePortlePreferenceXml = LiferayXmlParserUtil.parsePortlePreferenceXml(migrationPortletDTO.getPortletName(),
				migrationPortletDTO.getPortletPreference());
		migrationPortletDTO.setParsePortlePreferenceXml(parsePortlePreferenceXml.get(migrationPortletDTO.getPortletName()));
		Map<Long, Portlet> fecthSystemPortletList = fecthSystemPortletList(migrationPortletDTO.getPortletName(), createdBy);
		if (fecthSystemPortletList != null) {
			for (Iterator iterator = fecthSystemPortletList.keySet().iterator(); iterator.hasNext();) {
				Long partitionId = (Long) iterator.next();
				Portlet portlet = fecthSystemPortletList.get(partitionId);

				DashboardPortletPreferences dashboardPortletPreferences = new DashboardPortletPreferences();
				dashboardPortletPreferences.setPortlet(portlet);
				dashboardPortletPreferences.setCreateBy(createdBy);
				dashboardPortletPreferences.setCreateDate(new Date());
				dashboardPortletPreferences.setPreferanceDashboardPortletType(DashboardConstants.PORTLET_PREFERENCE);
				dashboardPortletPreferences.setPreferanceUserType(DashboardConstants.USER_DEFINED);
				dashboardPortletPreferences.setStatus(DashboardConstants.PORTLET_ENABLED);
				Map<String, String> map = parsePortlePreferenceXml.get(migrationPortletDTO.getPortletName());
				// is-view becomes a Long, defaulting to 0 when the key is absent or blank.
				// Example: "1" gives 1, "  " gives 0, and a non-numeric value throws
				// NumberFormatException from Long.parseLong.
				Long isView = 0l;
				if (map != null && map.containsKey("is-view")) {
					String isViewValue = map.get("is-view");
					if (isViewValue != null && isViewValue.trim().length() > 0)
						isView = Long.parseLong(isViewValue);
				} else {
					isView = 0l;
				}
				// The portlet title from the source overrides the displayed title only when
				// present.
				String liferayName = map != null ? map.get("portlet-setup-title-en_US") : null;
				if (liferayName != null) {
					dashboardPortletPreferences.setModifiedPortletTitle(liferayName);
				}
				dashboardPortletPreferences.setIsView(isView);

				list.add(dashboardPortletPreferences);
			}
		}

		return list;
	}

	/**
	 * A cache hit is returned directly. On a miss, the portlet is looked up by name. When that
	 * lookup returns null, the system portlet is created in the default partition, enabled in all
	 * partitions, and its fresh cache entry is returned. When the lookup returns a list, null is
	 * returned and no preferences are built.
	 */
	private Map<Long, Portlet> fecthSystemPortletList(String name, long createBy) {
		Map<Long, Portlet> map = systemPortletIdDashboardIdMap.get(name);
		if (map == null) {

			List<PortletImpl> list = findSystemPortletList(name);

			if (list == null) {
				map = createSystemPortlet(name, getDefaultPartitionId(), true);
			} else {
				return null;
			}
		} else {
			return map;
		}

		return map;
	}

	private long getDefaultPartitionId() {
		return defaultPartitionId;
	}

	/**
	 * Overload used by syncActivePortlets, which only re-saves matching rows without enabling them
	 * everywhere.
	 */
	private Map<Long, Portlet> createSystemPortlet(String name, long partitionId) {
		return createSystemPortlet(name, partitionId, false);
	}

	/**
	 * Saves the matching dashboard portlet rows first, then reloads every portlet with this system
	 * reference from portletDAO and keys them by partition id. The cache entry is replaced even
	 * with an empty map. If two rows share a partition, the later one wins.
	 */
	private Map<Long, Portlet> createSystemPortlet(String name, long partitionId, boolean enableInAllPartitions) {
		createSystemPortletsInAllPartitions(name, partitionId, enableInAllPartitions);

		Map<Long, Portlet> map = new HashMap<Long, Portlet>();
		List<PortletImpl> findSystemPortlet = portletDAO.findSystemPortlet(name);
		if (findSystemPortlet != null && findSystemPortlet.size() > 0) {

			for (Iterator iterator = findSystemPortlet.iterator(); iterator.hasNext();) {
				PortletImpl portletImpl = (PortletImpl) iterator.next();
				map.put(portletImpl.getPartitionId(), portletImpl);

			}

		}

		systemPortletIdDashboardIdMap.put(name, map);
		return map;

	}

	private void createSystemPortletsInAllPartitions(String name, long partitionId, boolean enableInAllPartitions) {
		DashboardManager instance = DashboardManagerImpl.getInstance();
		// Looks up rows by system reference and partition; the returned list is iterated directly,
		// so it must not be null.
		List<DashboardPortlet> portletList = instance.findBysystemPortletRef(name, partitionId);
		for (Iterator iterator = portletList.iterator(); iterator.hasNext();) {
			DashboardPortlet dashboardPortlet = (DashboardPortlet) iterator.next();
			if (enableInAllPartitions) {
				dashboardPortlet.setEnabled(true);
				// When enableInAllPartitions is set, the portlet is force-enabled and also enabled in
				// every partition before its edit is saved.
				instance.enablePortletInAllPartition(dashboardPortlet.getPortletID());
				instance.editDashboardPortlet(dashboardPortlet);
			} else {
				// Without enableInAllPartitions the enabled state is written back unchanged; only the
				// edit is saved.
				if (dashboardPortlet.isEnabled())
					dashboardPortlet.setEnabled(true);
				else
					dashboardPortlet.setEnabled(false);
				instance.editDashboardPortlet(dashboardPortlet);
			}
		}

	}

	private List<PortletImpl> findSystemPortletList(String name) {
		return portletDAO.findPortletByName(name);
	}

	/**
	 * Builds an unsaved iframe portlet with its details from the entry's preference XML. The
	 * parsed map for the portlet name must exist, because map.get is called on it directly. The
	 * display name is the source title when present, otherwise "Iframe". systemPortletRef is left
	 * null, so the portlet gets its own layout preference and is inserted per partition.
	 */
	private PortletImpl migrateDashboardIframePortlet(MigrationPortletDTO migrationPortletDTO, long createBy, boolean netInsite) {

		Map<String, Map<String, String>> parsePortlePreferenceXml = LiferayXmlParserUtil.parsePortlePreferenceXml(migrationPortletDTO.getPortletName(),
				migrationPortletDTO.getPortletPreference());
		Map<String, String> map = parsePortlePreferenceXml.get(migrationPortletDTO.getPortletName());

		String portletName = "Iframe";
		String liferayName = map.get("portlet-setup-title-en_US");

		if (liferayName != null) {
			portletName = liferayName;
		}

		PortletImpl impl = buildIframePortlet(portletName, null, createBy);
		migrationPortletDTO.setParsePortlePreferenceXml(map);
		IframePortletDetails details = buildIframePortletDetails(migrationPortletDTO, createBy, netInsite);
		impl.setIframePortletDetails(details);

		return impl;
	}

	/**
	 * Maps source preference keys onto iframe details. netInsite selects "portlet-url" instead of
	 * "src" as the source address. Flags compare case-insensitively, and anything other than POST,
	 * TRUE or BASIC falls back to GET, false or FORM.
	 */
	private IframePortletDetails buildIframePortletDetails(MigrationPortletDTO migrationPortletDTO, long createBy, boolean netInsite) {
		IframePortletDetails det = new IframePortletDetails();

		Map<String, String> xmlPreferanceMap = migrationPortletDTO.getParsePortlePreferenceXml();
		String src = xmlPreferanceMap.get("src");
		if (netInsite) {
			src = xmlPreferanceMap.get("portlet-url");
		}
		try {

			if (src != null)
				det.setSourceUrl(URLEncoder.encode(src, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			logger.error("exception in encoading the url:-" + src);
		}

		String formMethod = xmlPreferanceMap.get("form-method");
		if (formMethod != null && formMethod.equalsIgnoreCase("POST")) {
			det.setFormSubmitMethod(DashboardConstants.METHOD_POST);
		} else {
			det.setFormSubmitMethod(DashboardConstants.METHOD_GET);
		}
		String relative = xmlPreferanceMap.get("relative");
		if (relative != null && relative.equalsIgnoreCase("TRUE")) {
			det.setRelativePathtoContext(DashboardConstants.RELATIVEPATHTOCONTEXT_TRUE);
		} else {
			det.setRelativePathtoContext(DashboardConstants.RELATIVEPATHTOCONTEXT_FALSE);

		}

		String auth = xmlPreferanceMap.get("auth");
		if (auth != null && auth.equalsIgnoreCase("TRUE")) {
			det.setAuthenticate(DashboardConstants.AUTHENTICATE_TRUE);
		} else {
			det.setAuthenticate(DashboardConstants.AUTHENTICATE_FALSE);

		}

		String authType = xmlPreferanceMap.get("auth-type");
		if (authType != null && authType.equalsIgnoreCase("BASIC")) {
			det.setAuthenticationType(DashboardConstants.AUTHENTICATE_TYPE_BASIC);
		} else {
			det.setAuthenticationType(DashboardConstants.AUTHENTICATE_TYPE_FORM);

		}

		det.setUserName(xmlPreferanceMap.get("user-name"));
		det.setPassword(xmlPreferanceMap.get("password"));
		det.setHiddenVariables(xmlPreferanceMap.get("hidden-variables"));

		// Collects the optional HTML attributes as "key=value; " pairs in a fixed order. Example:
		// border "0" and width " 100 " give "border=0; width=100; ".
		StringBuilder builder = new StringBuilder();

		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("border"), "border"));
		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("bordercolor"), "bordercolor"));
		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("frameborder"), "frameborder"));
		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("height-maximized"), "height-maximized"));
		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("height-normal"), "height-normal"));
		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("hspace"), "hspace"));
		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("vspace"), "vspace"));
		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("scrolling"), "scrolling"));
		builder.append(checkEmptyOrNull(xmlPreferanceMap.get("width"), "width"));
		det.setHtmlAttributes(builder.toString());
		det.setCreateDate(new Date());
		det.setCreateBy(createBy);
		return det;
	}

	/**
	 * Only null is dropped. An empty or whitespace value still yields "key=; ", and other values
	 * are trimmed before formatting.
	 */
	private String checkEmptyOrNull(String string, String key) {
		if (string == null) {
			return "";
		}
		string = string.trim();
		string = key + "=" + string + "; ";
		return string;
	}

	private PortletImpl migrateDashboardPortletsAdmin(MigrationPortletDTO migrationPortletDTO, long createdBy) {

		return null;
	}

	/**
	 * Marks the portlet as an enabled, admin-defined iframe portlet.
	 */
	private PortletImpl buildIframePortlet(String name, String systemPortletRef, long createBy) {
		PortletImpl impl = new PortletImpl();
		impl.setSystemPortletRef(systemPortletRef);
		impl.setPortletType(DashboardConstants.PORTLET_TYPE_IFRAME);
		impl.setStatus(DashboardConstants.PORTLET_ENABLED);
		impl.setSystemDefined(DashboardConstants.PORTLET_ADMIN_DEFINED.intValue());
		impl.setDisplayName(name);
		impl.setCreateBy(createBy);
		impl.setCreateDate(new Date());
		return impl;
	}

	/**
	 * Resolves the dashboard's admin names and user names to platform users and takes the union of
	 * both groups' partitions. The dashboard is created only in those partitions, or in all
	 * partitions when no user resolves. Example: users in partitions 1 and 3 give dashboards in 1
	 * and 3 only. Admin mappings are written first, so the user step can leave out anyone just
	 * mapped as admin.
	 */
	private Map<Long, DashboardImpl> migrateDashboardAndUsers(long liferayDashboardId, String dashboardName, Set<Long> availablePartitionIds, long createdBy,
			boolean mainDashboard, String layout) {
		List<String> findDashboardAdminUserNames = liferayDAO.findDashboardAdminUserNames(liferayDashboardId);
		Map<String, UserImpl> unicaAdminUser = findUnicaUsers(findDashboardAdminUserNames);

		List<String> findDashboardUserNames = liferayDAO.findDashboardUserNames(liferayDashboardId);
		Map<String, UserImpl> unicaUsers = findUnicaUsers(findDashboardUserNames);

		Collection usersUnion = CollectionUtils.union(unicaAdminUser.values(), unicaUsers.values());
		Set<Long> partitionIdList = findAllUserPartitionsToCreateDashboard(usersUnion);
		if (partitionIdList == null || partitionIdList.size() == 0) {
			partitionIdList = availablePartitionIds;
		}
		Map<Long, DashboardImpl> dashboardPartionMap = createDashboardInAllPartitions(dashboardName, partitionIdList, mainDashboard, layout);

		List<DashboardAdminUserMap> migrateDashboardAdminUser = null;
		logger.debug("Migrating dashboard Admin users. User count is [" + unicaAdminUser.size() + "]");
		migrateDashboardAdminUser = migrateDashboardAdminUser(unicaAdminUser, dashboardPartionMap, createdBy);
		logger.debug("Migrating dashboard users. User count is [" + unicaUsers.size() + "]");
		migrateDashboardUser(unicaUsers.values(), dashboardPartionMap, createdBy, migrateDashboardAdminUser);

		return dashboardPartionMap;
	}

	/**
	 * Maps each resolved user to the dashboard in their own partition. Users are skipped when
	 * their partition has no new dashboard, when they were just mapped as admin, or when they hold
	 * the global administer-dashboards permission.
	 */
	private void migrateDashboardUser(Collection<UserImpl> unicaUsers, Map<Long, DashboardImpl> dashboardPartionMap, long createBy,
			List<DashboardAdminUserMap> migrateDashboardAdminUser) {
		for (Iterator iterator = unicaUsers.iterator(); iterator.hasNext();) {
			User user = (User) iterator.next();
			Long partitionId = user.getPartitionId();
			// The dashboard may be missing for this partition when it already existed by name and
			// so was left out of the map. Its users are then skipped.
			DashboardImpl dashboardImpl = dashboardPartionMap.get(partitionId);

			if (dashboardImpl == null) {
				continue;
			}
			long dashboardId = dashboardImpl.getId();
			DashboardUserMap dashboardUser = buildDashboardUser(dashboardId, user.getId(), createBy);

			boolean checkDeligateAdminUser = checkDeligateAdminUser(dashboardUser.getId().getUserId(), migrateDashboardAdminUser);

			boolean checkpermission = checkDashboardAdminpermission(dashboardUser.getId().getUserId());
			if (!checkDeligateAdminUser && !checkpermission) {
				dashboardDAO.insert(dashboardUser);
			}

		}
		portletDAO.flushCommitData();

	}

	/**
	 * A SuiteSecurityException is swallowed, and the user is then treated as not having the
	 * permission.
	 */
	private boolean checkDashboardAdminpermission(long userId) {
		SuiteSecurityManager securityManager = BaseSecurityManager.getInstance();
		try {
			return securityManager.hasGlobalPermission(userId, DataSourcePopulator.ADMINISTER_DASHBOARDS_PERMISSION_ID);
		} catch (SuiteSecurityException e) {

		}
		return false;
	}

	/**
	 * Linear scan over the admin rows inserted for this dashboard, matching by user id.
	 */
	private boolean checkDeligateAdminUser(long userId, List<DashboardAdminUserMap> migrateDashboardAdminUser) {

		if (migrateDashboardAdminUser != null && migrateDashboardAdminUser.size() > 0) {
			for (Iterator iterator = migrateDashboardAdminUser.iterator(); iterator.hasNext();) {
				DashboardAdminUserMap dashboardAdminUserMap = (DashboardAdminUserMap) iterator.next();
				long adminUserId = dashboardAdminUserMap.getId().getUserId();
				if (userId == adminUserId)
					return true;
			}

		}
		return false;

	}

	/**
	 * Inserts an admin mapping for each resolved admin whose partition has a new dashboard, unless
	 * they already hold the global administer-dashboards permission. Returns only the rows
	 * actually inserted, which migrateDashboardUser uses to skip those users.
	 */
	private List<DashboardAdminUserMap> migrateDashboardAdminUser(Map<String, UserImpl> unicaAdminUser, Map<Long, DashboardImpl> dashboardPartionMap,
			long createBy) {
		List<DashboardAdminUserMap> userList = new ArrayList<DashboardAdminUserMap>();
		for (Iterator iterator = unicaAdminUser.values().iterator(); iterator.hasNext();) {
			User user = (User) iterator.next();
			Long partitionId = user.getPartitionId();
			DashboardImpl dashboardImpl = dashboardPartionMap.get(partitionId);

			if (dashboardImpl == null) {
				continue;
			}
			long dashboardId = dashboardImpl.getId();
			DashboardAdminUserMap dashboardUser = buildAdmindashboardUser(dashboardId, user.getId(), createBy);
			if (!checkDashboardAdminpermission(dashboardUser.getId().getUserId())) {
				dashboardDAO.insert(dashboardUser);
				userList.add(dashboardUser);

			}

		}
		portletDAO.flushCommitData();
		return userList;
	}

	/**
	 * Collects the distinct partition ids of the given users; repeats collapse in the set.
	 */
	private Set<Long> findAllUserPartitionsToCreateDashboard(Collection findUnicaUser) {
		Set<Long> partitionIds = new HashSet<Long>();
		for (Iterator iterator = findUnicaUser.iterator(); iterator.hasNext();) {
			User user = (User) iterator.next();
			partitionIds.add(user.getPartitionId());
		}

		return partitionIds;

	}

	/**
	 * Resolves names to users, keyed by name. Null or empty names are skipped, and names with no
	 * user are only logged. A DbAccessException is logged per name, so one failed lookup does not
	 * stop the rest. Repeated names keep a single entry.
	 */
	private Map<String, UserImpl> findUnicaUsers(List<String> findDashboardAdminUserNames) {
		Map<String, UserImpl> map = new HashMap<String, UserImpl>();
		for (Iterator iterator = findDashboardAdminUserNames.iterator(); iterator.hasNext();) {
			String liferayUserName = (String) iterator.next();
			if (liferayUserName != null && liferayUserName.length() > 0) {
				try {
					UserImpl user = (UserImpl) userManager.getUserByName(liferayUserName);
					if (user != null) {
						map.put(liferayUserName, user);

					} else {
						logger.debug("Found user object NULL...");
					}

				} catch (DbAccessException e) {
					logger.error("Exception while finding a user by name " + e.getMessage());
				}

			}

		}
		return map;
	}

	/**
	 * The global dashboard goes into every available partition as the main, system-defined
	 * dashboard and gets no user mappings. Unlike the other dashboards, its name is not checked
	 * for blank.
	 */
	private void migrateGlobalDashboard(MigrationDashboardDTO globalDashboard, Set availablePartitionIds, long createBy) {
		String dashboardName = parseDashboardName(globalDashboard.getXmlName());
		logger.debug("Migrating Global Dashboard with name[" + dashboardName + "]");
		String layout = findlayout(globalDashboard.getPortletSettings());

		Map<Long, DashboardImpl> dashboardPartionMap = createDashboardInAllPartitions(dashboardName, availablePartitionIds, true, layout);
		migrateDashboardPortlets(globalDashboard, dashboardPartionMap, createBy, dashboardName, layout);

	}

	/**
	 * Partitions that already have a dashboard with this name are skipped and left out of the
	 * returned map, so the later portlet and user steps ignore them. The layout preference is
	 * built after insert so it can use the id the insert assigns. If the insert throws
	 * DatamodelException, the dashboard is still put in the map.
	 */
	private Map<Long, DashboardImpl> createDashboardInAllPartitions(String dashboardName, Set availablePartitionIds, boolean mainDashboard, String layout) {
		Map<Long, DashboardImpl> map = new HashMap<Long, DashboardImpl>();
		for (Iterator iterator = availablePartitionIds.iterator(); iterator.hasNext();) {
			Long partitionId = (Long) iterator.next();
			DashboardImpl exsisting = dashboardDAO.findbyNameAndPartitionId(partitionId, dashboardName);
			if (exsisting == null) {
				DashboardImpl impl = buildDashboardImpl(dashboardName, partitionId, mainDashboard);
				try {
					dashboardManager.insert(impl);
					DashboardPortletPreferences pref = buildDashboardLayoutPreference(layout, impl.getId());
					portletDAO.insert(pref);
				} catch (DatamodelException e) {
					logger.error("Error While creating Dashboard " + e.getMessage());
				}
				map.put(partitionId, impl);
			} else {
				logger.debug("Ignored the Dashboard as it is present in the system with Name [" + dashboardName + "]");

			}
		}

		return map;
	}

	/**
	 * Maps the source template case-insensitively: "freeform" gives Free_Flow, "1_column" gives
	 * Full_Width, and anything else, for example "2_columns", gives Half_Width.
	 */
	private DashboardPortletPreferences buildDashboardLayoutPreference(String layout, long dashboardId) {
		String newLayout = "Half_Width";
		if (FREEFORM.equalsIgnoreCase(layout)) {
			newLayout = "Free_Flow";
		} else if (ONE_COLUMN.equalsIgnoreCase(layout)) {
			newLayout = "Full_Width";
		}
		DashboardPortletPreferences pref = new DashboardPortletPreferences();
		pref.setDashboardId(dashboardId);
		pref.setCreateBy(createBy);
		pref.setPortletLayoutDetails(newLayout);
		pref.setPreferanceUserType(DashboardConstants.ADMIN_DEFINED);
		pref.setCreateDate(new Date());
		pref.setStatus(DashboardConstants.PORTLET_ENABLED);
		pref.setPreferanceDashboardPortletType(DashboardConstants.DASHBOARD_PREFERENCE);
		return pref;
	}

	/**
	 * The key pairs dashboard id and user id, so a user is mapped at most once per dashboard
	 * through this key.
	 */
	private DashboardUserMap buildDashboardUser(long dashboardId, long userId, long createBy) {
		DashboardUserMap map = new DashboardUserMap();
		map.setCreateBy(createBy);
		map.setCreateDate(new Date());
		DashboardUserMapId id = new DashboardUserMapId();
		id.setDashboardId(dashboardId);
		id.setUserId(userId);
		map.setId(id);

		return map;

	}

	private DashboardAdminUserMap buildAdmindashboardUser(long dashboardId, long userId, long createBy) {
		DashboardAdminUserMap map = new DashboardAdminUserMap();
		map.setCreateBy(createBy);
		map.setCreateDate(new Date());
		DashboardAdminUserMapId id = new DashboardAdminUserMapId();
		id.setDashboardId(dashboardId);
		id.setUserId(userId);
		map.setId(id);

		return map;

	}

	/**
	 * Main dashboards are flagged system-defined and the others admin-defined. The creator is a
	 * user object with only the migrator id set, used as a reference.
	 */
	private DashboardImpl buildDashboardImpl(String dashboardName, Long partitionId, boolean mainDashboard) {
		DashboardImpl impl = new DashboardImpl();
		impl.setDisplayName(dashboardName);
		impl.setPartitionId(partitionId);
		if (mainDashboard) {
			impl.setMainDashboard(DashboardConstants.MAIN_DASHBOARD);
			impl.setSystemDefined(DashboardConstants.SYSTEM_DEFINDED_DASHBOARD);
		} else {
			impl.setMainDashboard(DashboardConstants.NOT_A_MAIN_DASHBOARD);
			impl.setSystemDefined(DashboardConstants.ADMIN_USER_DEFINDED_DASHBOARD);
		}
		impl.setStatus(DashboardConstants.DASHBOARD_STATUS_ENABLED);
		impl.setCreateBy(DashboardMigrationConstants.MIGRATOR_USER_ID);
		impl.setCreateDate(new Date());
		impl.setDashboardType(DashboardConstants.DASHBOARD_TYPE_PUBLIC);
		UserImpl userimpl = new UserImpl();
		userimpl.setId(DashboardMigrationConstants.MIGRATOR_USER_ID);
		impl.setCreated(userimpl);
		impl.setUserLayout(DashboardConstants.DASHBOARD_USER_LAYOUT_NO);
		return impl;
	}

	private HashMap<String, List<MigrationPortletDTO>> parseDashboardColumnLayout(String portletSettings) {

		HashMap<String, List<MigrationPortletDTO>> map = parsePortletList(portletSettings);
		logger.debug("Dashboard Portlet column Information [" + map + "]");
		return map;
	}

	/**
	 * Reads one "key=value" pair per line. Keys containing "template" are left to findlayout, and
	 * lines without "=" or with an empty value are skipped. Each value is split on commas into
	 * entries numbered from 1. Example: "column-1=p1,p2" gives column-1 mapped to p1 at index 1
	 * and p2 at index 2. Only the text between the first and second "=" is used, and a repeated
	 * key replaces the earlier list.
	 */
	private HashMap<String, List<MigrationPortletDTO>> parsePortletList(String portletSettings) {
		String[] columnSplits = portletSettings.split("\n");
		HashMap<String, List<MigrationPortletDTO>> map = new HashMap<String, List<MigrationPortletDTO>>();
		if (columnSplits.length > 0) {
			for (int i = 0; i < columnSplits.length; i++) {
				String[] column = columnSplits[i].split("=");
				if (column.length > 1) {
					String columnkey = column[0];
					String portletList = column[1];
					if (columnkey != null && columnkey.contains("template")) {

					} else {
						if (columnkey != null && portletList != null && portletList.length() > 0) {
							List<MigrationPortletDTO> migrationPortletDTOList = new ArrayList<MigrationPortletDTO>();
							StringTokenizer tk = new StringTokenizer(portletList, ",");
							int count = 1;
							while (tk.hasMoreElements()) {
								MigrationPortletDTO migrationPortletDTO = new MigrationPortletDTO();
								migrationPortletDTO.setColumnName(columnkey);
								migrationPortletDTO.setColumnIndex(count);
								String portletName = tk.nextToken();
								identifyPortletTypeAndBuildProperties(migrationPortletDTO, portletName);
								migrationPortletDTO.setPortletName(portletName);
								migrationPortletDTOList.add(migrationPortletDTO);
								count++;
							}
							map.put(columnkey, migrationPortletDTOList);
						}

					}

				}
			}
		}
		return map;
	}

	/**
	 * Checks the prefixes in order. Entries starting with "EXT" get no type flag, so later steps
	 * drop them, yet their stored preference is still fetched like every other entry's.
	 */
	private void identifyPortletTypeAndBuildProperties(MigrationPortletDTO migrationPortletDTO, String portletName) {

		if (portletName.startsWith("48_")) {
			migrationPortletDTO.setIframePortlet(true);
		} else if (portletName.startsWith("EXT")) {
			logger.debug("Skipping the condition as portletName starts with EXT");
		} else if (portletName.startsWith("netinsightportlet")) {
			migrationPortletDTO.setNetinsitePortlet(true);
		} else {
			migrationPortletDTO.setSystemPortlet(true);
		}
		migrationPortletDTO.setPortletPreference(liferayDAO.findPortletPreference(portletName));

	}

	/**
	 * Returns the value of the first line containing "template". Example:
	 * "layout-template-id=1_column" gives "1_column". A template line without a value, or no
	 * template line at all, gives the freeform layout.
	 */
	private static String findlayout(String portletSettings) {
		String[] split = portletSettings.split("\n");
		if (split.length > 0) {
			for (int i = 0; i < split.length; i++) {
				String layout = split[i];
				if (layout.contains("template")) {
					String[] split2 = layout.split("=");
					if (split2.length > 1) {
						return split2[1];
					}
					return FREEFORM;
				}
			}
			return FREEFORM;
		} else {
			return FREEFORM;
		}

	}

	/**
	 * The default-locale value is itself used as the key for the name. Example:
	 * {default-locale=en_US, en_US=Sales} gives "Sales". The result is null when either key is
	 * missing.
	 */
	private String parseDashboardName(String xmlName) {
		Map<String, String> parserDashboardName = LiferayXmlParserUtil.parserDashboardName(xmlName);
		String defaultLocale = parserDashboardName.get("default-locale");
		return parserDashboardName.get(defaultLocale);
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public LiferayDAO getLiferayDAO() {
		return liferayDAO;
	}

	public void setLiferayDAO(LiferayDAO liferayDAO) {
		this.liferayDAO = liferayDAO;
	}

	public DashboardDAO getDashboardDAO() {
		return dashboardDAO;
	}

	public void setDashboardDAO(DashboardDAO dashboardDAO) {
		this.dashboardDAO = dashboardDAO;
	}

	public PortletDAO getPortletDAO() {
		return portletDAO;
	}

	public void setPortletDAO(PortletDAO portletDAO) {
		this.portletDAO = portletDAO;
	}

	private DashboardPortletPreferences addPortletToDashboardWithDefaultValues(Long createBy, int count) {
		DashboardPortletPreferences pref = new DashboardPortletPreferences();
		pref.setPreferanceUserType(DashboardConstants.PORTLET_ADMIN_DEFINED);
		pref.setPreferanceDashboardPortletType(DashboardConstants.PORTLET_PREFERENCE);
		pref.setHeight(DashboardConstants.height);
		pref.setWidth(DashboardConstants.width);
		pref.setTop(DashboardConstants.top * count);
		pref.setLeft(DashboardConstants.left * count);
		pref.setCreateBy(createBy);
		return pref;
	}

	@Override
	public void insertNewSystemPortlets(String[] addedSystemPortlets) {
		// Registers new system portlets in every partition as disabled. Each array entry must have
		// the form "portletId:appId", for example "p1:7", which gives portlet id "p1" and
		// application id 7.
		DashboardManager myDashboardManager = DashboardManagerImpl.getInstance();
		Set<Long> partitionIds = findAllPartitions();
		List<DashboardPortlet> newPortlets= new ArrayList<DashboardPortlet>();

		for (int i = 0; i < addedSystemPortlets.length; i++) {
			String newPortlet = addedSystemPortlets[i];
			String portletId = newPortlet.split(":")[0];
			// A non-numeric application id throws NumberFormatException, and an entry with no ":"
			// throws ArrayIndexOutOfBoundsException, before any partition is touched.
			int appId = Integer.valueOf(newPortlet.split(":")[1]);
			
			DashboardPortlet dp = new DashboardPortlet();
			// Only the portlet id is set on the key; the partition is left for the manager call
			// below to assign.
			DashboardPortletId id = new DashboardPortletId();
			id.setPortletID(portletId);
			dp.setId(id);
			dp.setApplicationID(appId);
			dp.setPortletID(portletId);
			dp.setEnabled(false);
			newPortlets.add(dp);
		}
			
		// The same list of new portlets is passed once for each partition. The partition lookup
		// returns null on a security error.
		for (Long partId: partitionIds) {
			myDashboardManager.createSystemPortletsforPartitionInUpgrade(newPortlets, partId);
		}

	}

}
