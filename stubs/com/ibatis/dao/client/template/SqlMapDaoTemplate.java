/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.client.template.SqlMapDaoTemplate), which iBatis 2.3 left out
 * (the registry's last build, ibatis2-dao 2.1.7, does not compile against ibatis-sqlmap 2.3.4).
 * Base class of DAOs working on the SQL map client (ibatis-sqlmap) of their DaoManager; the
 * convenience methods run the named statement and turn an SQLException into a DaoException.
 */
package com.ibatis.dao.client.template;

import com.ibatis.dao.client.Dao;
import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.engine.impl.StandardDaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;

import java.sql.SQLException;
import java.util.List;

public abstract class SqlMapDaoTemplate implements Dao {

  protected DaoManager daoManager;

  public SqlMapDaoTemplate(DaoManager daoManager) {
    this.daoManager = daoManager;
  }

  protected SqlMapExecutor getSqlMapExecutor() {
    if (!(daoManager instanceof StandardDaoManager) || ((StandardDaoManager) daoManager).getSqlMapClient() == null) {
      throw new DaoException("The DaoManager has no SQL map client configured.");
    }
    return ((StandardDaoManager) daoManager).getSqlMapClient();
  }

  public Object queryForObject(String id, Object parameterObject) {
    try {
      return getSqlMapExecutor().queryForObject(id, parameterObject);
    } catch (SQLException e) {
      throw new DaoException("Failed to execute queryForObject - id [" + id + "], parameterObject [" + parameterObject + "].  Cause: " + e, e);
    }
  }

  public List queryForList(String id, Object parameterObject) {
    try {
      return getSqlMapExecutor().queryForList(id, parameterObject);
    } catch (SQLException e) {
      throw new DaoException("Failed to execute queryForList - id [" + id + "], parameterObject [" + parameterObject + "].  Cause: " + e, e);
    }
  }

  public Object insert(String id, Object parameterObject) {
    try {
      return getSqlMapExecutor().insert(id, parameterObject);
    } catch (SQLException e) {
      throw new DaoException("Failed to insert - id [" + id + "], parameterObject [" + parameterObject + "].  Cause: " + e, e);
    }
  }

  public int update(String id, Object parameterObject) {
    try {
      return getSqlMapExecutor().update(id, parameterObject);
    } catch (SQLException e) {
      throw new DaoException("Failed to update - id [" + id + "], parameterObject [" + parameterObject + "].  Cause: " + e, e);
    }
  }

}
