/*
 * Declares storage of client secret entries: add, update, and lookup by application name or by
 * numeric client id, each failing with DbAccessException.
 */
package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.impl.ClientSecret;

public interface ClientSecretDao
{
    public void addclientSecret(ClientSecret clientSecret) throws DbAccessException;         

    public void updateClientSecret(ClientSecret clientSecret) throws DbAccessException;  
    
    /**
     * Lookup goes by the application name, the identifier of the entry.
     */
    public ClientSecret getClientSecret(String appName) throws DbAccessException;
    
    /**
     * Second lookup key, for callers that hold the client id rather than the application name.
     */
    public ClientSecret getClientSecretByClientId(long clientId) throws DbAccessException;
}
