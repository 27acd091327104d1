package com.galrotor.management.client.datafiltering.operations;

/**
 * Integrated client to call the saveObject method of the Dlf Client
 */
public interface DlfClientInterface
{
     /**
     * @param objOperation
     *            the operation to execute
     * @return true if execution successful
     */
    public boolean saveObject(Object objOperation);
}
