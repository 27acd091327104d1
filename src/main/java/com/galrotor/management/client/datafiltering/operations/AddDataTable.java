/*
 * Submits one DataTable after rewriting, in place, each table field's logical field id through
 * lookupActualId under LogicalField. The id returned by addDataTable is then recorded against the
 * table's previous id and set on the table. Unlike AddAudience, a null field list is not replaced,
 * so getFields must return a list.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.common.datafiltering.objectmodel.TableField;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.ArrayList;

public class AddDataTable extends Operation {

  // -------------------------------------------------------------
  // Members
  // -------------------------------------------------------------
  private DataTable dataTable;

  // -------------------------------------------------------------
  // Methods
  // -------------------------------------------------------------
  public DataTable dataTable() {
    return this.dataTable;
  }

  public void setDataTable(DataTable dataTable) {
    this.dataTable = dataTable;
  }

  public void execute(DfInterface df) throws AMSCheckedException {

    // Table Fields
    ArrayList tableFields = dataTable.getFields();
    for (int i = 0; i < tableFields.size(); i++) {
      TableField tableField = (TableField)tableFields.get(i);

      // logicalFieldId
      long logicalFieldId = lookupActualId(LogicalField.class, tableField.getLogicalFieldId());
      tableField.setLogicalFieldId(logicalFieldId);
    }

    // Add DataTable
    Long actualId = df.addDataTable( dataTable);
    // The old id is read before setId replaces it, which is what lets mapActualId pair old and
    // new.
    mapActualId(dataTable.getClass(), dataTable.getId(), actualId);
    dataTable.setId( actualId);
  }

}
