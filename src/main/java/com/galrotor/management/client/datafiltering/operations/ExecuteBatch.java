/*
 * Runs a list of operations in insertion order against one DfInterface, logging the batch name
 * around the run and each operation's alias around its call. Nothing is caught, so an exception
 * from any operation stops the batch: earlier operations have already taken effect and later ones
 * never run. A list element that is not an Operation raises RuntimeException when it is reached.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ExecuteBatch extends Operation {
  private static Logger logger = Logger.getLogger(ExecuteBatch.class);

  /**
   * Default batch name; setName replaces it only in log output.
   */
  protected static final String BATCH_OPERATION = "batch";

  private String name = BATCH_OPERATION;
  private ArrayList operations = new ArrayList();

  public void addOperation(Operation operation) {
    operations.add(operation);
  }

  public void execute(DfInterface df) throws AMSCheckedException {
    if (operations == null) {
      return;
    }

    logger.info("Starting batch '" + getName() + "'");

    for (int i = 0; i < operations.size(); i++) {
      Object objOperation = operations.get(i);
      if (! (objOperation instanceof Operation)) {
        throw new RuntimeException(" Object '" +
          objOperation.getClass().getName() +
          " in " + getClass().getName() +
          " is not an operation.");
      }
      Operation operation = (Operation) objOperation;
      logger.info("Starting operation '" + operation.getAlias() + "'");

      // Operations share the same DfInterface and run strictly in list order, so an operation that
      // looks up ids can rely on the operations before it having run.
      operation.execute(df);

      logger.info("Finished operation '" + operation.getAlias() + "'");
    }

    logger.info("Finished batch '" + getName() + "'");
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
