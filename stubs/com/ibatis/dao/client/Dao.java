/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.client.Dao), which no package registry serves.
 * Marker interface of the data access objects handed out by a DaoManager.
 */
package com.ibatis.dao.client;

public interface Dao {
}
