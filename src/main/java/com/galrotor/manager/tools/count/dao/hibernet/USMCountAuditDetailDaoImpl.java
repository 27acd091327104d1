/*
 * Saves and updates count audit detail records through the inherited HibernateTemplate. save casts
 * the generated identifier to long, which requires the entity's ID to be a Long.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCountAuditDetail;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Persist count audit details in DB
 */
public class USMCountAuditDetailDaoImpl extends HibernateDaoSupport implements USMCountAuditDetailDao {

    @Override
    public long save(USMCountAuditDetail auditDetail) {
        return  (long) getHibernateTemplate().save(auditDetail);
    }

    @Override
    public void update(USMCountAuditDetail auditDetail) {
        getHibernateTemplate().update(auditDetail);
    }
}
