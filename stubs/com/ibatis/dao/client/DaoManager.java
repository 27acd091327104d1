/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.client.DaoManager), which no package registry serves.
 * Hands out the configured data access objects and controls the transaction of the current thread.
 */
package com.ibatis.dao.client;

public interface DaoManager {

  Dao getDao(Class iface);

  void startTransaction();

  void commitTransaction();

  void endTransaction();
}
