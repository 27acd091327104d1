/*
 * Persistence contract for ClientSecret entities: add and update one, or fetch one by its secret
 * string or by a long identifier. Every method declares DbAccessException.
 */
package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.impl.ClientSecret;

public interface ClientSecretDao
{
    public void addclientSecret(ClientSecret clientSecret) throws DbAccessException;         

    public void updateClientSecret(ClientSecret clientSecret) throws DbAccessException;  
    
    public ClientSecret getClientSecret(String secret) throws DbAccessException;
    
    public ClientSecret getClientSecretByClientId(long partitionId) throws DbAccessException;
}
