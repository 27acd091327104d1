/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.client.DaoException), which no package registry serves.
 * Unchecked exception thrown by the DAO layer.
 */
package com.ibatis.dao.client;

public class DaoException extends RuntimeException {

  public DaoException(String msg) {
    super(msg);
  }

  public DaoException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
