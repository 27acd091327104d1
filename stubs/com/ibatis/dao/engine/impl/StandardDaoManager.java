/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.engine.impl.StandardDaoManager), which iBatis 2.3 left out
 * (the registry's last build, ibatis2-dao 2.1.7, does not compile against ibatis-sqlmap 2.3.4).
 * Keeps one instance of each configured DAO and runs the transactions of the current thread
 * on the SQL map client of ibatis-sqlmap.
 */
package com.ibatis.dao.engine.impl;

import com.ibatis.dao.client.Dao;
import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds each registered DAO on its first getDao call, using its DaoManager constructor or else
 * its no-argument one, and caches it per interface; getDao hands out that bare instance, whereas
 * the iBatis StandardDaoManager hands out a proxy that wraps each call in its own transaction when
 * none is explicit.
 */
public class StandardDaoManager implements DaoManager {

  private final SqlMapClient sqlMapClient;
  private final Map<Class, Class> daoImpls = new HashMap<Class, Class>();
  private final Map<Class, Dao> daoInstances = new HashMap<Class, Dao>();
  /** True while the current thread runs a transaction started through this manager. */
  private final ThreadLocal<Boolean> explicitTransaction = new ThreadLocal<Boolean>();

  public StandardDaoManager(SqlMapClient sqlMapClient) {
    this.sqlMapClient = sqlMapClient;
  }

  public void addDao(Class iface, Class impl) {
    synchronized (daoInstances) {
      daoImpls.put(iface, impl);
    }
  }

  public SqlMapClient getSqlMapClient() {
    return sqlMapClient;
  }

  public Dao getDao(Class iface) {
    synchronized (daoInstances) {
      Dao dao = daoInstances.get(iface);
      if (dao == null) {
        Class impl = daoImpls.get(iface);
        if (impl == null) {
          throw new DaoException("There is no DAO implementation found for " + iface + " in this context.");
        }
        try {
          Constructor c = impl.getConstructor(DaoManager.class);
          dao = (Dao) c.newInstance(this);
        } catch (NoSuchMethodException e) {
          try {
            dao = (Dao) impl.newInstance();
          } catch (Exception e2) {
            throw new DaoException("Could not create DAO " + impl.getName() + ": " + e2, e2);
          }
        } catch (Exception e) {
          throw new DaoException("Could not create DAO " + impl.getName() + ": " + e, e);
        }
        daoInstances.put(iface, dao);
      }
      return dao;
    }
  }

  public boolean isExplicitTransaction() {
    return Boolean.TRUE.equals(explicitTransaction.get());
  }

  public void startTransaction() {
    try {
      sqlMapClient.startTransaction();
      explicitTransaction.set(Boolean.TRUE);
    } catch (SQLException e) {
      throw new DaoException("Error starting transaction: " + e, e);
    }
  }

  public void commitTransaction() {
    try {
      sqlMapClient.commitTransaction();
    } catch (SQLException e) {
      throw new DaoException("Error committing transaction: " + e, e);
    }
  }

  public void endTransaction() {
    try {
      sqlMapClient.endTransaction();
    } catch (SQLException e) {
      throw new DaoException("Error ending transaction: " + e, e);
    } finally {
      explicitTransaction.remove();
    }
  }
}
