/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.client.Dao), which iBatis 2.3 left out
 * (the registry's last build, ibatis2-dao 2.1.7, does not compile against ibatis-sqlmap 2.3.4).
 * Marker interface of the data access objects handed out by a DaoManager.
 */
package com.ibatis.dao.client;

public interface Dao {
}
