/*
 * Implements queued count storage with the inherited HibernateTemplate, and each lookup returns a
 * possibly empty list. The two max-consumption queries compare addedCounts against a subquery over
 * the same product, so ties return several entries.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCountQueue;

import java.util.List;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Persists queued count entries in DB
 */
public class USMCountQueueDaoImpl extends HibernateDaoSupport implements USMCountQueueDao {

    @Override
    public long save(USMCountQueue queue) {
        return (long) getHibernateTemplate().save(queue);
    }

    @Override
    public void update(USMCountQueue queue) {
        getHibernateTemplate().update(queue);
    }

    @Override
    public List<USMCountQueue> getAll() {
        // Runs the named query registered as "USMCountQueue.GetAll" with no parameters, so its
        // filter and order come from that query's definition.
        List<USMCountQueue> list =  (List<USMCountQueue>) getHibernateTemplate().findByNamedQuery("USMCountQueue.GetAll", new Object[]{});

        return list;
    }

    @Override
    public List<USMCountQueue> getAllForAudited(int audited){
        List<USMCountQueue> list =  (List<USMCountQueue>) getHibernateTemplate().find(
                "from USMCountQueue r where r.audited=?0 order by r.product desc"
                , audited);
        return list;
    }

    @Override
    public List<USMCountQueue> getAllForProduct(int product){
        List<USMCountQueue> list =  (List<USMCountQueue>) getHibernateTemplate().find(
                "from USMCountQueue r where r.product=?0 order by r.dateAdded"
                , product);
        return list;
    }

    @Override
    public List<USMCountQueue> getAllForProduct(int product, int audited){
        List<USMCountQueue> list =  (List<USMCountQueue>) getHibernateTemplate().find(
                "from USMCountQueue r where r.product=?0 and r.audited=?1"
                , product, audited);

        return list;
    }

    @Override
    public List<USMCountQueue> getAllForFeatureName(String featureName){
        List<USMCountQueue> list =  (List<USMCountQueue>) getHibernateTemplate().find(
                "from USMCountQueue r where r.featureName=?0"
                , featureName);
        return list;
    }

    @Override
    public void delete(USMCountQueue queue) {
        getHibernateTemplate().delete(queue);
   }

    @Override
    public List<USMCountQueue>  getMaxconsumption(int product) {
        // The ?0 placeholder appears in both the subquery and the outer filter, so one product
        // value binds both. Every entry that shares the top addedCounts is returned.
        List<USMCountQueue> maxConsuption = (List<USMCountQueue>) getHibernateTemplate().find("from USMCountQueue r1 where r1.addedCounts=(select max(r.addedCounts) from USMCountQueue r where r.product=?0) and r1.product=?0", product);
        return maxConsuption;

   }

    @Override
    public List<USMCountQueue>  getMaxconsumptionGroupByPartition(int product) {
        // The subquery yields each partition's maximum, and the outer query keeps any entry of the
        // product whose addedCounts is in that set. For example, if partition A holds 5 and 8 and
        // partition B holds 5, the maxima are {8, 5}, so A's entry with 5 is returned too.
        List<USMCountQueue> maxConsuption = (List<USMCountQueue>) getHibernateTemplate().find("from USMCountQueue r1 where r1.addedCounts IN (select max(r.addedCounts) from USMCountQueue r where r.product=?0 GROUP BY r.partition) and r1.product=?0", product);
        return maxConsuption;

    }


}
