/*
 * Implements partition count storage with Hibernate. Reads and inserts go through the inherited
 * HibernateTemplate, while update opens its own session and transaction. The date variant of the
 * product lookup matches only rows whose updatedOn equals the given instant exactly.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCampaignPartitionCount;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Persist count for campaign partitions in DB
 */
public class USMCampaignPartitionCountDaoImpl extends HibernateDaoSupport implements USMCampaignPartitionCountDao {
    private static final Logger logger = Logger.getLogger( USMCampaignPartitionCountDaoImpl.class );

    @Override
    public List<USMCampaignPartitionCount> getAll() {
        return (List<USMCampaignPartitionCount>) getHibernateTemplate().find("from USMCampaignPartitionCount");
    }

    @Override
    public long save(USMCampaignPartitionCount partitionCount) {
        logger.info("Creating new USMCampaignPartitionCount  " + partitionCount.getPartition());
        // The generated identifier is cast to long, so the entity's ID must be a Long or a
        // ClassCastException follows.
        return (long) getHibernateTemplate().save(partitionCount);
    }

    @Override
    public void update(USMCampaignPartitionCount partitionCount) {
        logger.info("Updating exsisting USMCampaignPartitionCount  " + partitionCount.getPartition());
        Transaction tx = null;
        Session session = null;
        try {

            // A fresh session is opened here instead of using the template, so the update commits
            // in its own transaction.
            session = getSessionFactory().openSession();
            tx = session.beginTransaction();
            session.update(partitionCount);
            tx.commit();
        }
        catch (Exception ex) {
            // tx is null if opening the session or starting the transaction failed, so rollback is
            // only tried once a transaction exists. The exception is then logged and rethrown.
            if (tx != null) {
                tx.rollback();
            }
            logger.error("Error while updating campaign partition counts ", ex);
            throw ex;
        }
        finally {
            // The session is closed on both success and failure.
            if(session !=null) {
                session.close();
            }
        }
    }

    @Override
    public List<USMCampaignPartitionCount> getAllForProduct(int product){
        List<USMCampaignPartitionCount> list =  (List<USMCampaignPartitionCount>) getHibernateTemplate().find(
                "from USMCampaignPartitionCount r where r.product=?0"
                , product);
        return list;
    }

    @Override
    public List<USMCampaignPartitionCount> getAllForProduct(int product, Date date){
        List<USMCampaignPartitionCount> list =  (List<USMCampaignPartitionCount>) getHibernateTemplate().find(
                "from USMCampaignPartitionCount r where r.product=?0 and r.updatedOn=?1"
                , product, new Timestamp(date.getTime()));

        return list;
    }
}
