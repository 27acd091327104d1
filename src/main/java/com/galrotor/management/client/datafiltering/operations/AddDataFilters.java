/*
 * Sends a batch of data filters through the DfInterface, first rewriting each filter's
 * configuration id and each constraint's logical field id with lookupActualId. It then pairs the
 * returned ids with the filters by position, records each pair with mapActualId and stores the new
 * id on the filter. setDataFilters must be called before execute, and the list's objects are
 * changed in place.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.ArrayList;

public class AddDataFilters extends Operation {

  // -------------------------------------------------------------
  // Members
  // -------------------------------------------------------------
  private ArrayList dataFilters;

  // -------------------------------------------------------------
  // Methods
  // -------------------------------------------------------------
  public ArrayList getDataFilters() {
    return this.dataFilters;
  }

  public void setDataFilters(ArrayList dataFilters) {
    this.dataFilters = dataFilters;
  }

  public void execute(DfInterface df) throws AMSCheckedException {

    // A null list fails here; an empty list still reaches addDataFilters.
    for (int i = 0; i < dataFilters.size(); i++) {
      DataFilter dataFilter = (DataFilter) dataFilters.get(i);

      // ConfigId
      long configId = lookupActualId(DataConfiguration.class, dataFilter.getConfigId());
      dataFilter.setConfigId(configId);

      // field constraints
      ArrayList fieldConstraints = dataFilter.getFieldConstraints();

      for (int iFieldConstraint = 0; iFieldConstraint < fieldConstraints.size(); iFieldConstraint++) {
        FieldConstraint fieldConstraint = (FieldConstraint) fieldConstraints.get(iFieldConstraint);

        // logicalFieldId
        long logicalFieldId = lookupActualId(LogicalField.class, fieldConstraint.getLogicalFieldId());
        fieldConstraint.setLogicalFieldId(logicalFieldId);
      }
    }

    // The result is read by index below, so it must be at least as long as the input and in the
    // same order.
    ArrayList actualIds = df.addDataFilters(dataFilters);

    for (int i = 0; i < dataFilters.size(); i++) {
      DataFilter dataFilter = (DataFilter) dataFilters.get(i);

      Long actualId = (Long)actualIds.get(i);
      // The old id is passed before setId replaces it, so these two calls cannot swap.
      mapActualId(dataFilter.getClass(), dataFilter.getId(), actualId);
      dataFilter.setId( actualId);
    }
  }
}
