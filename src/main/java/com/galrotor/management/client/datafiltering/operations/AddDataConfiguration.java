/*
 * Submits one DataConfiguration through addDataConfiguration and records the returned id against
 * the object's previous id with mapActualId before setting it on the object. Other operations in
 * this package look up config and namespace ids under DataConfiguration.class.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.exceptions.AMSCheckedException;

public class AddDataConfiguration extends Operation {

  // -------------------------------------------------------------
  // Members
  // -------------------------------------------------------------
  private DataConfiguration dataConfiguration;

  // -------------------------------------------------------------
  // Methods
  // -------------------------------------------------------------
  public DataConfiguration getDataConfiguration() {
    return this.dataConfiguration;
  }

  public void setDataConfiguration(DataConfiguration dataConfiguration) {
    this.dataConfiguration = dataConfiguration;
  }

  public void execute(DfInterface df) throws AMSCheckedException {

    Long actualId = df.addDataConfiguration(dataConfiguration);
    // The key is the runtime class from getClass(), so a subclass instance would be recorded under
    // the subclass rather than DataConfiguration.class.
    mapActualId(dataConfiguration.getClass(), dataConfiguration.getId(), actualId);
    dataConfiguration.setId( actualId);
  }

}
