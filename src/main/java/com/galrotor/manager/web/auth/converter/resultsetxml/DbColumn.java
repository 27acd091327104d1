package com.galrotor.manager.web.auth.converter.resultsetxml;

/**
 * The column a mapped object property is written as in a result set: its column name and the
 * data type name written in the column's datatype attribute (for example "VarChar", "Integer",
 * "TimeStamp").
 */
public class DbColumn {

  //Instance Variables

  private String columnName;
  private String dataType;

  //Constructors

  public DbColumn(String pColumnName, String pDataType) {
    columnName = pColumnName;
    dataType = pDataType;
  }

  //Methods

  public String getColumnName() {
    return columnName;
  }

  public String getDataType() {
    return dataType;
  }
}
