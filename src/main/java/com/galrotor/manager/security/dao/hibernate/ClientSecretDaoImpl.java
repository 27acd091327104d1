/*
 * Stores and reads ClientSecret records through Hibernate. The two write methods each open their
 * own session and run saveOrUpdate inside an explicit transaction. On any exception they roll back
 * and rethrow, and they close the session whether or not the write succeeded. The two readers use
 * the Spring HibernateTemplate instead and turn a Spring DataAccessException into a
 * DbAccessException. A secret is looked up either by its identifier, the appName, or by client id
 * through a named query.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.ClientSecretDao;
import com.galrotor.manager.security.datamodel.impl.ClientSecret;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class ClientSecretDaoImpl extends HibernateDaoSupport implements ClientSecretDao {
    private static final Logger logger =
        Logger.getLogger(ClientSecretDaoImpl.class);

    @Override
    public void addclientSecret(ClientSecret clientSecret) throws DbAccessException {
        // The level check skips building the concatenated message when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Adding ClientSecret: " + clientSecret);
        }
        
  
        // Both start as null so the catch and finally blocks can tell how far the try got before a
        // failure.
        Transaction tx = null;
        Session session = null;
        try {
            session = getSessionFactory().openSession();
            tx = session.beginTransaction();
  
            // saveOrUpdate inserts a new entity or updates one Hibernate sees as already
            // persisted, so adding an existing secret updates its row.
            session.saveOrUpdate(clientSecret);
  
            tx.commit();
  
        } catch (Exception ex) {
            // tx is still null when openSession or beginTransaction itself failed, and then there
            // is nothing to roll back.
            if (tx != null) {
                tx.rollback();
            }
            logger.error("Error while adding ClientSecret ", ex);
            // The exception is rethrown unchanged after rollback and logging, not wrapped.
            throw ex;
        } finally {
            // The session is closed here on success and on failure, because it was opened by this
            // method rather than bound to a Spring transaction.
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public void updateClientSecret(ClientSecret clientSecret) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Updating ClientSecret: " + clientSecret);
        }
        
  
        Transaction tx = null;
        Session session = null;
        try {
            session = getSessionFactory().openSession();
            tx = session.beginTransaction();
  
            // Uses the same saveOrUpdate path as addclientSecret, so a secret not yet stored is
            // inserted.
            session.saveOrUpdate(clientSecret);
  
            tx.commit();
  
        } catch (Exception ex) {
            if (tx != null) {
                tx.rollback();
            }
            logger.error("Error while updating ClientSecret ", ex);
            throw ex;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
    
    @Override
    public ClientSecret getClientSecret(String appName) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting ClientSecret: " + appName);
        }
        
        try {
            HibernateTemplate template = getHibernateTemplate();
            // Looks the row up by identifier; HibernateTemplate.get returns null when no row has
            // that appName.
            return (ClientSecret)template.get(ClientSecret.class, appName);
        } catch (DataAccessException dae) {
            logger.error("error :", dae);
            throw DbAccessException.sql("Get ClientSecret by appName", dae);
        }
    }
    
    @Override
    public ClientSecret getClientSecretByClientId(long clientId) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting ClientSecret: " + clientId);
        }
        
        try {
            HibernateTemplate template = getHibernateTemplate();
            List<ClientSecret> csList = (List<ClientSecret>) template.findByNamedQueryAndNamedParam("ClientSecret.GetClientSecretByClientID", "clientId", clientId);
            ClientSecret cs;
            // An empty result yields null; when the query returns several rows, only the first is
            // returned.
            if(csList.size()==0) { 
                cs= null;
            }
            else cs= (ClientSecret)csList.get(0);
            
            return cs;
        } catch (DataAccessException dae) {
            logger.error("error :", dae);
            throw DbAccessException.sql("Get ClientSecret by appName", dae);
        }
    }
}
