/*
 * Stores and looks up Token entities through the HibernateTemplate provided by
 * HibernateDaoSupport, and wraps template DataAccessExceptions in DbAccessException tagged with an
 * operation name. Deleting by id reads through getToken first. Saves set FlushMode.COMMIT, so the
 * insert is written only when a transaction commits. A save runs on the thread's current session
 * when one can be obtained; addToken's fallback and addTokenForOfferApp instead open a separate
 * session with its own transaction, which is committed, rolled back on failure and closed in a
 * finally block.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.TokenDao;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.impl.TokenImpl;

import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class TokenDaoImpl extends HibernateDaoSupport implements TokenDao {

    private static final Logger log = Logger.getLogger(TokenDaoImpl.class);

    /**
     * Operation names passed to DbAccessException.sql, so a thrown exception says which DAO method
     * failed.
     */
    private static final String GET_TOKEN = "getToken";

    private static final String ADD_TOKEN = "addToken";

    private static final String EDIT_TOKEN = "editToken";

    private static final String DELETE_TOKEN = "deleteToken";

    /**
     * getToken rejects longer ids without querying; for example, a 129-character id returns null.
     */
    private static final int MAX_TOKEN_SIZE = 128;

    protected static final String GET_TOKEN_BY_TOKEN_ID = "Token.GetTokenByTokenId";

    protected static final String GET_TOKEN_BY_USER_ID_AND_DEST_APP = "Token.GetTokenByUserIdAndDestApp";

    public TokenDaoImpl() {
        if (log.isTraceEnabled()) {
            log.trace("Entering TokenDaoImpl()...");
        }
    }

    @Override
    public void addToken(Token token) throws DbAccessException {
        if (log.isTraceEnabled()) {
            log.trace("Entering TokenDaoImpl.addToken(" + token + ")...");
        }
        try {
            // If no current session can be obtained, the HibernateException raised here sends
            // control to the fallback below, which repeats the save in a session of its own.
            getHibernateTemplate().getSessionFactory().getCurrentSession().setFlushMode(FlushMode.COMMIT);
            getHibernateTemplate().save(token);
        } catch (HibernateException hibernateException) {
            log.error("Error while getting current hibernet session, creating new session");
                Session session = null;
                Transaction tx = null;
                try {
                    // This session is not bound to the thread, so this method owns it and must
                    // close it in the finally block whether the commit succeeds or fails.
                    session = getHibernateTemplate().getSessionFactory().openSession();
                    session.setFlushMode(FlushMode.COMMIT);
                    tx = session.beginTransaction();
                    session.save(token);
                    tx.commit();
                } catch (Exception ex) {
                    if (tx != null) {
                        // tx is still null when openSession or beginTransaction failed, and then
                        // there is nothing to roll back.
                        tx.rollback();
                    }
                    log.error("Error while creating token", ex);
                    // The exception propagates as it is and is not wrapped in DbAccessException,
                    // unlike template failures in the catch below.
                    throw ex;
                } finally {
                    if (session != null) {
                        session.close();
                    }
                }
        } catch (DataAccessException dae) {
            throw DbAccessException.sql(ADD_TOKEN, dae);
        }
    }

    @Override
    public Token getToken(String tokenId) throws DbAccessException {
        if (log.isTraceEnabled()) {
            log.debug("Entering TokenDaoImpl.getToken()...");
        }
        Token token = null;
        if (tokenId != null && tokenId.length() > MAX_TOKEN_SIZE) {
            // An id that is too long gives the same null result as an id with no row; a null id
            // passes this check and reaches the template.
            return null;
        }
        try {
            HibernateTemplate tpl = getHibernateTemplate();
            // get returns null instead of throwing when no row has this id.
            token = (Token) tpl.get(TokenImpl.class, tokenId);
        } catch (DataAccessException dae) {
            throw DbAccessException.sql(GET_TOKEN, dae);
        }
        return token;
    }

    @Override
    public void editToken(Token token) throws DbAccessException {
        if (log.isTraceEnabled()) {
            log.trace("Entering TokenDaoImpl.editDbAccess(" + token + ")...");
        }
        try {
            // The create date is replaced with the current time on every edit before update
            // reattaches the token.
            token.setCreateDate(new Date());
            getHibernateTemplate().update(token);

        } catch (DataAccessException dae) {
            throw DbAccessException.sql(EDIT_TOKEN, dae);
        }
    }

    @Override
    public void deleteToken(String tokenId) throws DbAccessException {
        if (log.isTraceEnabled()) {
            log.trace("Entering TokenDaoImpl.deleteToken()...");
        }
        // Looking the token up first makes an unknown or too-long id a silent no-op; a failed
        // lookup surfaces tagged as getToken, not deleteToken.
        Token token = getToken(tokenId);
        if (token != null) {
            try {
                getHibernateTemplate().delete(token);
            } catch (DataAccessException dae) {
                throw DbAccessException.sql(DELETE_TOKEN, dae);
            }
        }
    }

    @Override
    public void deleteToken(Token token) throws DbAccessException {
        if (log.isTraceEnabled()) {
            log.trace("Entering TokenDaoImpl.deleteToken(" + token + ")...");
        }
        try {
            // This overload does no existence check and hands the given instance straight to
            // delete.
            getHibernateTemplate().delete(token);
        } catch (DataAccessException dae) {
            throw DbAccessException.sql(DELETE_TOKEN, dae);
        }
    }

    // saves the token in a separately opened session with its own transaction
    @Override
    public void addTokenForOfferApp(Token token) throws DbAccessException {
        if (log.isTraceEnabled()) {
            log.trace("Entering TokenDaoImpl.addTokenForOfferApp(" + token + ")...");
        }

        Session session = null;
        Transaction tx = null;
        try {
            // Same self-contained pattern as addToken's fallback: commit-time flush, its own
            // transaction, rollback when tx was created, close in finally, and the original
            // exception rethrown unwrapped.
            session = getHibernateTemplate().getSessionFactory().openSession();
            session.setFlushMode(FlushMode.COMMIT);
            tx = session.beginTransaction();
            session.save(token);
            tx.commit();
        } catch (Exception se) {
            if (tx != null) {
                tx.rollback();
            }
            log.error("Error while creating assetpicker token from OFFER using newSessioin", se);
            throw se;
        } finally {
            if (session != null) {
                session.close();
            }
        }

    }

}
