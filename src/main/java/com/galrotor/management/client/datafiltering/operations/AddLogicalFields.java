/*
 * Submits a list of LogicalField objects in one call and records, for each one, the returned id
 * against the id the field had before submission. The prior ids are copied into tempIds before
 * addLogicalFields runs. Unlike the other add operations, the fields' own ids are not changed, and
 * the mapping is keyed by LogicalField.class rather than the runtime class.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.ArrayList;

public class AddLogicalFields extends Operation {

  // -------------------------------------------------------------
  // Members
  // -------------------------------------------------------------
  private ArrayList logicalFields;

  // -------------------------------------------------------------
  // Methods
  // -------------------------------------------------------------
  public ArrayList getLogicalFields() {
    return this.logicalFields;
  }

  public void setLogicalFields(ArrayList logicalFields) {
    this.logicalFields = logicalFields;
  }

  public void execute(DfInterface df) throws AMSCheckedException {

    ArrayList tempIds = new ArrayList();
    for (int i = 0; i < logicalFields.size(); i++) {
      LogicalField logicalField = (LogicalField) logicalFields.get(i);
      logicalField.setType(logicalField.getType());
      Long tempId = new Long(logicalField.getId());
      tempIds.add(tempId);
    }

    ArrayList actualIds = df.addLogicalFields(logicalFields);

    for (int i = 0; i < logicalFields.size(); i++) {
      // Pairs by position: the i-th returned id is mapped to the i-th saved id, so the returned
      // list must follow the input order and be at least as long.
      mapActualId(LogicalField.class, (Long)tempIds.get(i), (Long)actualIds.get(i));
    }
  }
}
