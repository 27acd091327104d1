/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.client.DaoException), which iBatis 2.3 left out
 * (the registry's last build, ibatis2-dao 2.1.7, does not compile against ibatis-sqlmap 2.3.4).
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
