/*
 * Reads and writes dashboard portlet data through the current Hibernate session. This covers
 * portlet definitions, the preference rows that tie a portlet to a dashboard and optionally to a
 * user, quicklink preferences and per-application portlet details. The Criteria-based finders
 * stack fixed restrictions, and several of them turn a list into one result by taking its first
 * element or returning null. The assign and de-assign finders each pick one of six native SQL
 * strings and pass it to a shared helper, which binds the same four parameters, maps each row to a
 * portlet and a preference, and keeps each portlet once. Every method works on whatever session is
 * current, so calls must run where one is open; flushCommitData writes the pending changes and
 * then empties that session.
 */
package com.galrotor.platform.dashboard.dao.impl;

import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.platform.dashboard.dao.PortletDAO;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;
import com.galrotor.platform.dashboard.datamodel.impl.PortletQuicklinkPref;
import com.galrotor.platform.dashboard.dto.PortletDTO;
import com.galrotor.platform.dashboard.util.DashboardConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Relies on AbstractBaseDAO for getHibernateTemplate, currentSession and logger, which every
 * method below uses to reach the session.
 */
public class PortletDAOImpl extends AbstractBaseDAO implements PortletDAO {

    /**
     * Native query for system portlets that the dashboard does not yet reference. A portlet
     * qualifies when no preference row of type 0 for this dashboard points to it and its
     * ACTIVE_SYSTEM_PORTLET_REF is set. The left outer join keeps portlets that have no preference
     * rows at all, with a null pref entity. Otherwise it returns one row per preference, so the
     * same portlet can appear several times.
     */
    private static final String SEARCH_SYSTEM_PORTLET_UN_ASSIGNED = "select {portlet.*},{pref.*} from USM_DASHBOARD_PORTLET portlet Left outer join USM_DASH_PORT_PREF_MAP pref ON  pref.PORTLET_ID =  portlet.id   Where portlet.id not In ( Select pref.PORTLET_ID from USM_DASH_PORT_PREF_MAP pref where pref.DASHBOARD_ID = :dashboardId and pref.PREF_DASH_PORTLET_TYPE = 0 )  and portlet.ACTIVE_SYSTEM_PORTLET_REF IS NOT NULL  and portlet.SYSTEM_DEFINED = :systemDefined  and portlet.STATUS = :status  and portlet.PARTITION_ID = :partitionId ";
    /**
     * Counterpart that keeps only portlets the dashboard already references. The extra
     * pref.DASHBOARD_ID filter limits the joined preference rows to this dashboard, so preferences
     * on other dashboards add no rows. The named parameter dashboardId appears twice, and one
     * setParameter call binds both places.
     */
    private static final String SEARCH_SYSTEM_PORTLET_DE_ASSIGNED = "select {portlet.*},{pref.*} from USM_DASHBOARD_PORTLET portlet Left outer join USM_DASH_PORT_PREF_MAP pref ON  pref.PORTLET_ID =  portlet.id   Where portlet.id  In ( Select pref.PORTLET_ID from USM_DASH_PORT_PREF_MAP pref where pref.DASHBOARD_ID = :dashboardId and pref.PREF_DASH_PORTLET_TYPE = 0 )  and portlet.ACTIVE_SYSTEM_PORTLET_REF IS NOT NULL  and portlet.SYSTEM_DEFINED = :systemDefined  and portlet.STATUS = :status  and portlet.PARTITION_ID = :partitionId and pref.DASHBOARD_ID = :dashboardId ";

    /**
     * Same shape as the system queries, but for portlets whose ACTIVE_SYSTEM_PORTLET_REF is null
     * and whose PORTLET_TYPE is 1 or 2. The string is split across concatenations, so each piece
     * keeps its spaces to stop SQL keywords running together.
     */
    private static final String SEARCH_IFRAME_PORTLET_UN_ASSIGNED = "select {portlet.*},{pref.*} from USM_DASHBOARD_PORTLET portlet Left outer join USM_DASH_PORT_PREF_MAP pref ON  pref.PORTLET_ID =  portlet.id   Where portlet.id not In ( Select pref.PORTLET_ID from USM_DASH_PORT_PREF_MAP pref where pref.DASHBOARD_ID = :dashboardId and pref.PREF_DASH_PORTLET_TYPE = 0 )  and portlet.ACTIVE_SYSTEM_PORTLET_REF IS " +
            " NULL  and portlet.SYSTEM_DEFINED = :systemDefined  and portlet.STATUS = :status  and portlet.PARTITION_ID = :partitionId   and portlet.PORTLET_TYPE in "
            + "( 1 , 2 ) ";
    /**
     * De-assign form of the previous query, again narrowing the joined preference rows to the
     * given dashboard.
     */
    private static final String SEARCH_IFRAME_PORTLET_DE_ASSIGNED = "select {portlet.*},{pref.*} from USM_DASHBOARD_PORTLET portlet Left outer join USM_DASH_PORT_PREF_MAP pref ON  pref.PORTLET_ID =  portlet.id   Where portlet.id In ( Select pref.PORTLET_ID from USM_DASH_PORT_PREF_MAP pref where pref.DASHBOARD_ID = :dashboardId and pref.PREF_DASH_PORTLET_TYPE = 0 ) "
            + "and portlet.ACTIVE_SYSTEM_PORTLET_REF IS " +
            " NULL  and portlet.SYSTEM_DEFINED = :systemDefined  and portlet.STATUS = :status  and portlet.PARTITION_ID = :partitionId   and portlet.PORTLET_TYPE in "
            + "( 1 , 2 )  and pref.DASHBOARD_ID = :dashboardId ";
    
    
    /**
     * Quicklink variant: it matches portlets whose ACTIVE_SYSTEM_PORTLET_REF equals the literal
     * 'quicklinksportlet', whose type is 3 and which the dashboard does not yet reference.
     */
    private static final String SEARCH_QL_PORTLET_UN_ASSIGNED = "select {portlet.*},{pref.*} from USM_DASHBOARD_PORTLET portlet Left outer join USM_DASH_PORT_PREF_MAP pref ON  pref.PORTLET_ID =  portlet.id   Where portlet.id not In ( Select pref.PORTLET_ID from USM_DASH_PORT_PREF_MAP pref where pref.DASHBOARD_ID = :dashboardId and pref.PREF_DASH_PORTLET_TYPE = 0 )  and portlet.ACTIVE_SYSTEM_PORTLET_REF =" +
    "'quicklinksportlet'  and portlet.SYSTEM_DEFINED = :systemDefined  and portlet.STATUS = :status  and portlet.PARTITION_ID = :partitionId   and portlet.PORTLET_TYPE in ( 3 ) ";
    
    /**
     * De-assign quicklink form, limited to portlets the dashboard already references and to that
     * dashboard's own preference rows.
     */
    private static final String SEARCH_QL_PORTLET_DE_ASSIGNED = "select {portlet.*},{pref.*} from USM_DASHBOARD_PORTLET portlet Left outer join USM_DASH_PORT_PREF_MAP pref ON  pref.PORTLET_ID =  portlet.id   Where portlet.id In ( Select pref.PORTLET_ID from USM_DASH_PORT_PREF_MAP pref where pref.DASHBOARD_ID = :dashboardId and pref.PREF_DASH_PORTLET_TYPE = 0 )"
    + " and portlet.ACTIVE_SYSTEM_PORTLET_REF='quicklinksportlet' and portlet.SYSTEM_DEFINED = :systemDefined  and portlet.STATUS = :status  and portlet.PARTITION_ID = :partitionId   and portlet.PORTLET_TYPE in ( 3 )  and pref.DASHBOARD_ID = :dashboardId ";
    

    /**
     * Returns admin-defined, portlet-level preferences for the dashboard; passing -1 as userId
     * makes the private overload take its admin branch.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<DashboardPortletPreferences> findDashboardPortlets(final long dashboardId) {
        return findDashboardPortlets(dashboardId, -1, true);
    }

    /**
     * User-specific variant: a userId of zero or more adds the createBy filter and switches to the
     * user-defined preference type. A negative userId falls into the admin branch instead.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<DashboardPortletPreferences> findDashboardPortletsWithUserPreferance(final long dashboardId,
                                                                                     final long userId) {
        return findDashboardPortlets(dashboardId, userId, true);

    }

    /**
     * Builds one Criteria over preference rows, filtered by dashboard and the enabled status, then
     * by owner type and preference kind. For example, userId 42 adds createBy = 42 and the
     * user-defined type, while userId -1 adds only the admin-defined type. portletInfo chooses
     * between portlet-level rows and dashboard-level rows.
     */
    @SuppressWarnings("unchecked")
    private List<DashboardPortletPreferences> findDashboardPortlets(final long dashboardId, final long userId,
                                                                    boolean portletInfo) {
        final Criteria criteria = createDashboardPortletPreferencesCriteria();
        criteria.add(Restrictions.eq("dashboardId", dashboardId));
        criteria.add(Restrictions.eq("status", DashboardConstants.PORTLET_ENABLED));
        if (userId >= 0) {
            criteria.add(Restrictions.eq("createBy", userId));
            criteria.add(Restrictions.eq("preferanceUserType",
                    DashboardConstants.PORTLET_ALLOWED_USER_DEFINED.longValue()));
        } else {
            criteria.add(Restrictions.eq("preferanceUserType", DashboardConstants.PORTLET_ADMIN_DEFINED.longValue()));
        }
        if (portletInfo) {
            criteria.add(Restrictions.eq("preferanceDashboardPortletType", DashboardConstants.PORTLET_PREFERENCE));
        } else {
            criteria.add(Restrictions.eq("preferanceDashboardPortletType", DashboardConstants.DASHBOARD_PREFERENCE));
        }

        return criteria.list();
    }

    /**
     * Creates a fresh Criteria over PortletImpl bound to the current session; each finder adds its
     * own restrictions, so every query needs a new one.
     */
    private Criteria createPortletCriteria() {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();

        return currentSession.createCriteria(PortletImpl.class);
    }

    /**
     * Looks up a portlet by display name within one partition and returns the first match, or null
     * when none exists. No order is set, so if several rows share the name, which one comes first
     * is up to the database.
     */
    @Override
    public PortletImpl findPortletByNameWithPartition(final String displayName, final Long partitionId) {
        final Criteria createPortleCriteria = createPortletCriteria();
        createPortleCriteria.add(Restrictions.eq("displayName", displayName));
        createPortleCriteria.add(Restrictions.eq("partitionId", partitionId));

        final List<PortletImpl> list = createPortleCriteria.list();
        if ((list != null) && (list.size() > 0)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same lookup across all partitions, so a name used in two partitions can return either row.
     */
    @Override
    public PortletImpl findExisitngPortletByName(final String displayName) {
        final Criteria createPortleCriteria = createPortletCriteria();
        createPortleCriteria.add(Restrictions.eq("displayName", displayName));
        final List<PortletImpl> list = createPortleCriteria.list();
        if ((list != null) && (list.size() > 0)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Matches on systemPortletRef, not on a display name. An empty result becomes null, so callers
     * must check for null rather than for an empty list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<PortletImpl> findPortletByName(final String systemPortletRef) {
        final Criteria createPortleCriteria = createPortletCriteria();
        createPortleCriteria.add(Restrictions.eq("systemPortletRef", systemPortletRef));
        final List<PortletImpl> list = createPortleCriteria.list();
        if ((list != null) && (list.size() > 0)) {
            return list;
        }
        return null;
    }

    /**
     * Reattaches a detached preference to the current session and schedules its update. Hibernate
     * throws if another instance with the same id is already in that session.
     */
    @Override
    public void update(final DashboardPortletPreferences pref) {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        currentSession.update(pref);
    }

    /**
     * save assigns the identifier and schedules the insert; the SQL runs when the session flushes,
     * not here.
     */
    @Override
    public void insert(final DashboardPortletPreferences pref) {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        currentSession.save(pref);
    }

    /**
     * Marks the preference for deletion; the row is removed when the session flushes.
     */
    @Override
    public void delete(final DashboardPortletPreferences pref) {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        currentSession.delete(pref);
    }
    
    /**
     * Removes a quicklink preference in the same way, through the current session.
     */
    @Override
    public void deleteQLPref(final PortletQuicklinkPref qlPref) {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        currentSession.delete(qlPref);
    }

    /**
     * Shared factory for criteria over preference rows, used by every preference finder in this
     * class.
     */
    private Criteria createDashboardPortletPreferencesCriteria() {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        return currentSession.createCriteria(DashboardPortletPreferences.class);
    }

    /**
     * Finds the admin-defined, portlet-level preference for one portlet on one dashboard;
     * 'portlet.id' walks the association to the portlet's id. Returns the first match or null.
     */
    @Override
    public DashboardPortletPreferences findPortletPreferanceBy(final Long dashboardId, final Long portletId) {
        final Criteria criteria = createDashboardPortletPreferencesCriteria();
        criteria.add(Restrictions.eq("dashboardId", dashboardId));
        criteria.add(Restrictions.eq("portlet.id", portletId));
        criteria.add(Restrictions.eq("preferanceUserType", DashboardConstants.PORTLET_ADMIN_DEFINED.longValue()));
        criteria.add(Restrictions.eq("preferanceDashboardPortletType", DashboardConstants.PORTLET_PREFERENCE));
        final List<DashboardPortletPreferences> list = criteria.list();
        if ((list != null) && (list.size() > 0)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Delegates with a null portletId, which skips the portlet filter and returns every preference
     * row of the dashboard, of any owner type and kind.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<DashboardPortletPreferences> findPortletPreferanceByDashboard(Long dashboardId) {
        return findPortletPreferanceByDashboard(dashboardId, null);
    }

    /**
     * When portletId is given, the result narrows to portlet-level rows for that portlet, still of
     * any owner type. Without it, no kind filter applies at all.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<DashboardPortletPreferences> findPortletPreferanceByDashboard(Long dashboardId, Long portletId) {

        final Criteria criteria = createDashboardPortletPreferencesCriteria();
        criteria.add(Restrictions.eq("dashboardId", dashboardId));
        if (portletId != null) {
            criteria.add(Restrictions.eq("preferanceDashboardPortletType", DashboardConstants.PORTLET_PREFERENCE));
            criteria.add(Restrictions.eq("portlet.id", portletId));
        }
        return criteria.list();
    }

    /**
     * Finds the user-defined, portlet-level preference for one portlet, dashboard and creating
     * user; returns the first match or null.
     */
    @Override
    public DashboardPortletPreferences findUserPortletPreferanceBy(final Long dashboardId, final Long portletId,
            final Long userId) {
        final Criteria criteria = createDashboardPortletPreferencesCriteria();
        criteria.add(Restrictions.eq("dashboardId", dashboardId));
        criteria.add(Restrictions.eq("portlet.id", portletId));
        criteria.add(Restrictions.eq("preferanceUserType", DashboardConstants.PORTLET_ALLOWED_USER_DEFINED.longValue()));
        criteria.add(Restrictions.eq("preferanceDashboardPortletType", DashboardConstants.PORTLET_PREFERENCE));
        criteria.add(Restrictions.eq("createBy", userId));
        final List<DashboardPortletPreferences> list = criteria.list();
        if ((list != null) && (list.size() > 0)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns all admin-defined, portlet-level preferences of a dashboard;
     * deleteAllPreferances(Long) deletes exactly this set.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<DashboardPortletPreferences> findPortletPreferanceBy(final Long dashboardId) {
        final Criteria criteria = createDashboardPortletPreferencesCriteria();
        criteria.add(Restrictions.eq("dashboardId", dashboardId));
        criteria.add(Restrictions.eq("preferanceUserType", DashboardConstants.PORTLET_ADMIN_DEFINED.longValue()));
        criteria.add(Restrictions.eq("preferanceDashboardPortletType", DashboardConstants.PORTLET_PREFERENCE));
        return criteria.list();
    }

    /**
     * Returns all portlet-level preferences that one user created on a dashboard with the
     * user-defined type; deleteAllUserPreferances deletes this list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<DashboardPortletPreferences> findUserPortletPreferanceBy(final Long dashboardId, final Long userId) {
        final Criteria criteria = createDashboardPortletPreferencesCriteria();
        criteria.add(Restrictions.eq("dashboardId", dashboardId));
        criteria.add(Restrictions.eq("preferanceUserType", DashboardConstants.PORTLET_ALLOWED_USER_DEFINED.longValue()));
        criteria.add(Restrictions.eq("preferanceDashboardPortletType", DashboardConstants.PORTLET_PREFERENCE));
        criteria.add(Restrictions.eq("createBy", userId));
        return criteria.list();
    }

    /**
     * Loads the admin rows and deletes them one by one; user-defined rows and dashboard-level rows
     * stay. An empty result leaves nothing to do.
     */
    @Override
    public void deleteAllPreferances(final Long dashboardId) {
        final List<DashboardPortletPreferences> preferences = findPortletPreferanceBy(dashboardId);
        for (final DashboardPortletPreferences preference : preferences) {
            delete(preference);
        }

    }

    /**
     * Deletes only the given user's own rows on the dashboard, leaving admin rows and other users'
     * rows in place.
     */
    @Override
    public void deleteAllUserPreferances(final Long dashboardId, final Long userId) {
        final List<DashboardPortletPreferences> preferences = findUserPortletPreferanceBy(dashboardId, userId);
        for (final DashboardPortletPreferences preference : preferences) {
            delete(preference);
        }

    }

    /**
     * Saves each preference in list order; nothing is flushed here, so the inserts reach the
     * database when the session flushes.
     */
    @Override
    public void addAllPreferances(final List<DashboardPortletPreferences> copyPreferances) {
        for (final DashboardPortletPreferences preference : copyPreferances) {
            insert(preference);
        }
    }

    /**
     * Deletes each preference passed in; a null list throws NullPointerException when the loop
     * starts.
     */
    @Override
    public void deleteAllPreferances(final List<DashboardPortletPreferences> list) {
        for (final DashboardPortletPreferences dashPortletPreferences : list) {
            delete(dashPortletPreferences);
        }
    }

    /**
     * Returns every preference row, on any dashboard and of any type, that points to the portlet.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<DashboardPortletPreferences> findAllPreferancebyPortletId(final Long portletId) {
        final Criteria criteria = createDashboardPortletPreferencesCriteria();
        criteria.add(Restrictions.eq("portlet.id", portletId));
        return criteria.list();
    }

    /**
     * Runs the same criteria as findAllPreferancebyPortletId, so both return the same rows for the
     * same portletId.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<DashboardPortletPreferences> findDashboardForPortlets(final Long portletId) {
        final Criteria criteria = createDashboardPortletPreferencesCriteria();
        criteria.add(Restrictions.eq("portlet.id", portletId));
        return criteria.list();
    }

    /**
     * Same query as findPortletByName: it matches on systemPortletRef and returns null instead of
     * an empty list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<PortletImpl> findSystemPortlet(final String systemPortletRef) {
        final Criteria createPortleCriteria = createPortletCriteria();
        createPortleCriteria.add(Restrictions.eq("systemPortletRef", systemPortletRef));
        final List<PortletImpl> list = createPortleCriteria.list();
        if ((list != null) && (list.size() > 0)) {
            return list;
        }
        return null;
    }

    /**
     * Returns enabled portlets in a partition that carry any systemPortletRef; unlike the
     * single-portlet lookups, the list is returned as is, possibly empty.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<PortletImpl> findSystemPortletByPartition(final long partitionId) {
        final Criteria createPortleCriteria = createPortletCriteria();
        createPortleCriteria.add(Restrictions.isNotNull("systemPortletRef"));
        createPortleCriteria.add(Restrictions.eq("partitionId", partitionId));
        createPortleCriteria.add(Restrictions.eq("status", DashboardConstants.PORTLET_ENABLED));
        return createPortleCriteria.list();
    }

    /**
     * Returns the first enabled portlet in the partition whose systemPortletRef equals the
     * argument, or null when none matches.
     */
    @SuppressWarnings("unchecked")
    @Override
    public PortletImpl findSystemPortletByPartition(final String systemPortletRef, final long partitionId) {
        final Criteria createPortleCriteria = createPortletCriteria();
        createPortleCriteria.add(Restrictions.isNotNull("systemPortletRef"));
        createPortleCriteria.add(Restrictions.eq("systemPortletRef", systemPortletRef));
        createPortleCriteria.add(Restrictions.eq("partitionId", partitionId));
        createPortleCriteria.add(Restrictions.eq("status", DashboardConstants.PORTLET_ENABLED));
        final List<PortletImpl> list = createPortleCriteria.list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Finds enabled system-defined portlets of the partition that the dashboard does not yet
     * reference; the helper binds the parameters and removes duplicate rows.
     */
    @Override
    public List<PortletImpl> findSystemPortletToAssignByPartition(final long partitionId, final long dashboardId) {
        final SQLQuery createSQLQuery = currentSession().createSQLQuery(SEARCH_SYSTEM_PORTLET_UN_ASSIGNED);
        return findPortletsToAssign(partitionId, dashboardId, DashboardConstants.PORTLET_SYSTEM_DEFINED.intValue(),
                createSQLQuery);
    }

    /**
     * Finds enabled system-defined portlets the dashboard already references, as candidates to
     * remove.
     */
    @Override
    public List<PortletImpl> findSystemPortletToDeAssignByPartition(final long partitionId, final long dashboardId) {
        final SQLQuery createSQLQuery = currentSession().createSQLQuery(SEARCH_SYSTEM_PORTLET_DE_ASSIGNED);
        return findPortletsToAssign(partitionId, dashboardId, DashboardConstants.PORTLET_SYSTEM_DEFINED.intValue(),
                createSQLQuery);
    }

    /**
     * Finds portlets of type 1 or 2 with no system reference that the dashboard lacks; the
     * systemDefined parameter is given the admin-defined constant here.
     */
    @Override
    public List<PortletImpl> findPublicIframePortlerToAssignByPartition(final long partitionId, final long dashboardId) {
        final SQLQuery createSQLQuery = currentSession().createSQLQuery(SEARCH_IFRAME_PORTLET_UN_ASSIGNED);
        return findPortletsToAssign(partitionId, dashboardId, DashboardConstants.PORTLET_ADMIN_DEFINED.intValue(),
                createSQLQuery);
    }

    /**
     * Finds portlets of those types, with the same admin-defined filter, that the dashboard
     * already references.
     */
    @Override
    public List<PortletImpl> findAllPublicIframePortletsToDeAssign(final long partitionId, final long dashboardId) {
        final SQLQuery createSQLQuery = currentSession().createSQLQuery(SEARCH_IFRAME_PORTLET_DE_ASSIGNED);
        return findPortletsToAssign(partitionId, dashboardId, DashboardConstants.PORTLET_ADMIN_DEFINED.intValue(),
                createSQLQuery);
    }

    /**
     * Shared executor for the six native queries. It registers the two aliases so each row comes
     * back as an Object[] holding a portlet and a preference, binds dashboardId, partitionId,
     * status and systemDefined, and keeps only element 0. Every query string passed in must use
     * exactly these aliases and parameter names, because Hibernate rejects a named parameter that
     * the string does not contain.
     */
    private List<PortletImpl> findPortletsToAssign(final long partitionId, final long dashboardId, final int systemDefine,
                                                   final SQLQuery createSQLQuery) {
        createSQLQuery.addEntity("portlet", PortletImpl.class);
        createSQLQuery.addEntity("pref", DashboardPortletPreferences.class);
        createSQLQuery.setParameter("dashboardId", dashboardId);
        createSQLQuery.setParameter("partitionId", new Long(partitionId));
        createSQLQuery.setParameter("status", DashboardConstants.PORTLET_ENABLED);
        createSQLQuery.setParameter("systemDefined", systemDefine);
        final List list = createSQLQuery.list();
        // Within one session Hibernate returns a single instance per row id, so repeats collapse.
        // For example, a portlet with three preference rows yields three rows holding the same
        // PortletImpl, and the set keeps it once.
        final Set<PortletImpl> set = new HashSet();
        final List<PortletImpl> arrayList = new ArrayList<PortletImpl>();

        // The outer join yields one row per preference; keep each portlet only once
        for (final Iterator iterator = list.iterator(); iterator.hasNext();) {
            final Object[] objectArr = (Object[]) iterator.next();
            final PortletImpl portlet = (PortletImpl) objectArr[0];
            set.add(portlet);
        }
        // The HashSet's iteration order is arbitrary, so the returned list has no defined order.
        arrayList.addAll(set);
        return arrayList;
    }

    /**
     * Looks up per-application portlet details for a batch of DTOs: all their systemPortletRef
     * values go into one IN list on the composite key's portletID, and a single partition filter
     * is applied.
     */
    @Override
    public List<DashboardPortlet> findApplicationDetailsforPortlets(final List<PortletDTO> buildPortletDTO) {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        final Criteria criteria = currentSession.createCriteria(DashboardPortlet.class);
        final List<String> list = new ArrayList<String>();
        long partitionId = -1;
        for (final PortletDTO portletDTO : buildPortletDTO) {
            list.add(portletDTO.getSystemPortletRef());
            // -1 means "not set yet", so only the first DTO's partition is kept, and DTOs from
            // other partitions are matched against it.
            if (partitionId == -1) {
                partitionId = portletDTO.getPartitionId();
            }
        }
        criteria.add(Restrictions.in("id.portletID", list));
        criteria.add(Restrictions.eq("id.partitionId", partitionId));
        return criteria.list();

    }

    /**
     * flush writes the pending inserts, updates and deletes, and clear then detaches every entity.
     * The order matters, because clearing first would discard the unflushed changes. Objects
     * loaded before this call must be reattached or reloaded before their further changes are
     * tracked.
     */
    @Override
    public void flushCommitData() {
        final Session session = currentSession();
        session.flush();
        session.clear();
    }

    /**
     * Loads every portlet-detail row whose applicationID equals the application constant below and
     * deletes each one in the current session. Debug logs record the start, each deleted portletID
     * and the end.
     */
    @Override
    public void deleteNetInsightPortlets() {
        logger.debug("Delete NetInsight portlets Start");
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        final Criteria criteria = currentSession.createCriteria(DashboardPortlet.class);

        criteria.add(Restrictions.eq("applicationID", DashboardConstants.NETINSIGHT_APPLICATION));
        final List list = criteria.list();
        if (list != null && list.size() > 0) {
            logger.debug("NetInsight portlets Present ");
            for (final Iterator iterator = list.iterator(); iterator.hasNext();) {
                final DashboardPortlet dashboardPortlet = (DashboardPortlet) iterator.next();
                if (dashboardPortlet != null) {
                    logger.debug("NetInsight portlets [" + dashboardPortlet.getPortletID() + "] Deleted");
                    currentSession.delete(dashboardPortlet);
                }
            }

        } else {
            logger.debug("No NetInsight portlets Present in the database");
        }
        logger.debug("Delete NetInsight portlets Ends");
    }

    /**
     * uniqueResult returns null when the portlet has no quicklink preference and throws when it
     * has more than one, so at most one per portlet is expected.
     */
    @Override
    public PortletQuicklinkPref findPortletQuicklinkPreference(Long portletId) {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        final Criteria criteria = currentSession.createCriteria(PortletQuicklinkPref.class);
        criteria.add(Restrictions.eq("portlet.id", portletId));
        return (PortletQuicklinkPref) criteria.uniqueResult();
    }
    
    /**
     * Saves a new quicklink preference; the insert is issued when the session flushes.
     */
    @Override
    public void insertQuicklinkPref(PortletQuicklinkPref qlPref) {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        currentSession.save(qlPref);
    }
    
    /**
     * Reattaches a quicklink preference held outside the session and schedules its update.
     */
    @Override
    public void updateQuicklinkPref(PortletQuicklinkPref qlPref) {
        final Session currentSession = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        currentSession.update(qlPref);
    }
    
    /**
     * Finds quicklink portlets in the partition that the dashboard does not yet reference, with
     * the admin-defined constant as systemDefined.
     */
    @Override
    public List<PortletImpl> findPublicQLPortletsToAssignByPartition(final long partitionId, final long dashboardId) {
        final SQLQuery createSQLQuery = currentSession().createSQLQuery(SEARCH_QL_PORTLET_UN_ASSIGNED);
        return findPortletsToAssign(partitionId, dashboardId, DashboardConstants.PORTLET_ADMIN_DEFINED.intValue(),
                createSQLQuery);
    }

    /**
     * Finds quicklink portlets the dashboard already references, as candidates to remove.
     */
    @Override
    public List<PortletImpl> findAllPublicQLPortletsToDeAssign(final long partitionId, final long dashboardId) {
        final SQLQuery createSQLQuery = currentSession().createSQLQuery(SEARCH_QL_PORTLET_DE_ASSIGNED);
        return findPortletsToAssign(partitionId, dashboardId, DashboardConstants.PORTLET_ADMIN_DEFINED.intValue(),
                createSQLQuery);
    }

    /**
     * Returns the portlet with this id only if it also belongs to the partition and has the
     * quicklink type; an id from another partition or of another type gives null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public PortletImpl findQLPortletByPortletIdPartition(long portletId, long partitionId) {
        Criteria createPortleCriteria = createPortletCriteria();
        createPortleCriteria.add(Restrictions.eq("id", portletId));
        createPortleCriteria.add(Restrictions.eq("partitionId", partitionId));
        createPortleCriteria.add(Restrictions.eq("portletType", DashboardConstants.PORTLET_TYPE_QUICKLINK));
        List<PortletImpl> portletList = createPortleCriteria.list();
        if (portletList.size() > 0) {
            return portletList.get(0);
        }
        return null;
    }
}
