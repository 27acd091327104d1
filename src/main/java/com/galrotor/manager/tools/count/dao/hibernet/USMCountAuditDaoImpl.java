/*
 * Stores and reads USMCountAudit rows, either through Hibernate's template or through plain JDBC
 * on a connection the caller supplies. The Hibernate queries match an exact date, dates before a
 * bound, or an inclusive date range, and sort the two list queries by date. The JDBC methods write
 * the five count columns directly and close only their statement, leaving the connection to the
 * caller.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCountAudit;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Persist count for products in DB
 */
public class USMCountAuditDaoImpl extends HibernateDaoSupport implements USMCountAuditDao {
    private static final Logger logger = Logger.getLogger( USMCountAuditDaoImpl.class );

    @Override
    public USMCountAudit getByDateAdded(Date dateAdded) {
        List<USMCountAudit> listAppConf = (List<USMCountAudit>) getHibernateTemplate().find("from USMCountAudit r where r.dateAdded=?0" , dateAdded);
        // Returns the first match, or null when no row has that date; any further rows with the
        // same date are dropped.
        return listAppConf.size()>0 ? listAppConf.get(0) : null;
    }

    @Override
    public List<USMCountAudit> getDateBefore(Date toDate) {
        // The bound is strict, so a row dated exactly toDate is not returned.
        return (List<USMCountAudit>) getHibernateTemplate().find("from USMCountAudit r where r.dateAdded < ?0 order by r.dateAdded " , toDate);
    }

    @Override
    public long save(USMCountAudit appConf) {
        logger.info("Creating new USM Application configuration  " + appConf);
        // Hibernate returns the generated identifier as Serializable; the cast assumes it is a
        // Long.
        return (long) getHibernateTemplate().save(appConf);
    }

    @Override
    public void update(USMCountAudit appConf) {
        logger.info("Updating exsisting USM Application configuration  " + appConf);
        getHibernateTemplate().update(appConf);
    }

    @Override
    public long save(USMCountAudit appConf, Connection connection) throws SQLException {
        try (PreparedStatement pst = connection.prepareStatement("Insert into USM_COUNT_AUDIT (DATE_ADDED, INTERACT, MKT_OPR,MKT_OPR_ENTR,CAMPAIGN, CNT_OPT) values (?,?,?,?,?,?)")) {
        // The date is rebuilt from its millisecond value before binding, so a null dateAdded
        // throws a NullPointerException here before anything is inserted.
        pst.setDate(1, new Date(appConf.getDateAdded().getTime()));
        pst.setLong(2, appConf.getInteract());
        pst.setLong(3, appConf.getMarketingOperations());
        pst.setLong(4, appConf.getMarketingOperationsEnterprise());
        pst.setLong(5, appConf.getCampaign());
        pst.setLong(6, appConf.getContactOptimize());

        // This yields the count of inserted rows, so a single insert returns 1.
        return pst.executeUpdate();
        }
    }

    @Override
    public void update(USMCountAudit appConf, Connection connection) throws SQLException {
        // ID is bound last, as the sixth parameter, to match the WHERE clause; an ID with no row
        // updates nothing and raises no error.
        try (PreparedStatement pst = connection.prepareStatement("Update USM_COUNT_AUDIT SET INTERACT=?, MKT_OPR = ?, MKT_OPR_ENTR =?, CAMPAIGN=?,CNT_OPT=? WHERE ID=?")) {
        pst.setLong(1, appConf.getInteract());
        pst.setLong(2, appConf.getMarketingOperations());
        pst.setLong(3, appConf.getMarketingOperationsEnterprise());
        pst.setLong(4, appConf.getCampaign());
        pst.setLong(5, appConf.getContactOptimize());
        // The statement is closed when this block ends; the connection stays open.
        pst.setLong(6, appConf.getId());
        pst.executeUpdate();
        }
    }

    @Override
    public List<USMCountAudit> getFilteredReport(Date startDate, Date endDate){
         // Both bounds are inclusive, so passing the same date as start and end returns the rows
         // for that date.
         return  (List<USMCountAudit>) getHibernateTemplate().find(
                "from USMCountAudit r where r.dateAdded >= ?0 and r.dateAdded <= ?1 order by r.dateAdded "
                , startDate, endDate);
    }

}
