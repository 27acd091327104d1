/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.client.DaoManager), which iBatis 2.3 left out
 * (the registry's last build, ibatis2-dao 2.1.7, does not compile against ibatis-sqlmap 2.3.4).
 * Hands out the configured data access objects and controls the transaction of the current thread.
 */
package com.ibatis.dao.client;

public interface DaoManager {

  Dao getDao(Class iface);

  void startTransaction();

  void commitTransaction();

  void endTransaction();
}
