package com.galrotor.manager.store.dao.hibernet;

import com.galrotor.manager.store.datamodel.USMKeyStore;

/**
 * USMKeyStoreDao
 * 
 * Data access object for {@link USMKeyStore}.
 *
 */
public interface USMKeyStoreDao {

    /**
     * Returns the first stored entry whose store key equals the given key, or null when none
     * matches.
     */
    public USMKeyStore getKeyStoreByKey(String key);

    public long save(USMKeyStore usmKeyStore);

    public void update(USMKeyStore usmKeyStore);

}
