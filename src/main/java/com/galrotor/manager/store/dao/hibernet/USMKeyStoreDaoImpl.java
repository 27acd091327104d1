/*
 * Implements USMKeyStoreDao on Spring's HibernateDaoSupport, so each lookup, insert and update
 * goes through its HibernateTemplate against the USMKeyStore entity.
 */
package com.galrotor.manager.store.dao.hibernet;

import com.galrotor.manager.store.datamodel.USMKeyStore;

import java.util.List;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class USMKeyStoreDaoImpl extends HibernateDaoSupport implements
        USMKeyStoreDao {

    @Override
    public USMKeyStore getKeyStoreByKey(String key) {

        @SuppressWarnings("unchecked")
        List<USMKeyStore> store = (List<USMKeyStore>) getHibernateTemplate()
                .find("from USMKeyStore r where r.storeKey=?0", key);

        // The query may match several rows, but only the first is returned, and null when none
        // match.
        return (store.size() == 0) ? null : store.get(0);
    }

    @Override
    public long save(USMKeyStore usmKeyStore) {

        // The cast assumes the entity's generated identifier is mapped as a Long.
        return (Long) getHibernateTemplate().save(usmKeyStore);
    }

    @Override
    public void update(USMKeyStore usmKeyStore) {

        getHibernateTemplate().update(usmKeyStore);

    }

}
