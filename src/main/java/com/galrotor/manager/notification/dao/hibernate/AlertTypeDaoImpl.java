package com.galrotor.manager.notification.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.AlertTypeDao;
import com.galrotor.manager.notification.datamodel.AlertType;
import com.galrotor.manager.notification.datamodel.impl.AlertTypeImpl;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Looks up alert types by name and application id, and can optionally build an unsaved instance
 * when none is found.
 */
public class AlertTypeDaoImpl extends BaseDaoImpl<AlertType, Long> implements AlertTypeDao {
    private final static String NAMED_QUERY_REF_GET_ALERT_TYPE = "AlertType.GetByNameAndAppId";


    /**
     * Return the alert type matching name and application or null
     *
     * @throws com.galrotor.manager.exceptions.DbAccessException
     */
    @Override
    public AlertType getAlertType(String name, int application) throws DbAccessException {
        return getAlertTypeInternal(name, application, false);
    }

    /**
     * Return the alert type matching name and application or an empty instance initialized with name and app id
     * This is useful if we need to create new alert type entry for undefined notification types.
     *
     * @throws com.galrotor.manager.exceptions.DbAccessException
     */
    @Override
    public AlertType getOrCreateAlertType(String name, int application) throws DbAccessException {
        return getAlertTypeInternal(name, application, true);
    }

    /**
     * With createIfNull set, a miss returns a new, unsaved instance carrying the name, app id and
     * current date. It is never persisted here.
     */
    private AlertType getAlertTypeInternal(String name, int application, boolean createIfNull) throws DbAccessException {

        AlertType result = null;
        List<AlertType> types = (List<AlertType>) getHibernateTemplate().findByNamedQueryAndNamedParam(NAMED_QUERY_REF_GET_ALERT_TYPE,
                new String[]{"name", "appId"},
                new Object[]{name, application});

        //we at this point should only find 1 alert-type
        if (types.size() > 0) {
            // Exactly one match is required. When two or more rows match, only a warning is logged
            // and null is returned.
            if (types.size() == 1) {
                result = types.get(0);
            } else {
                LOG.warn("More than one alert type found for type name [" + name + "] and application [" + application + "]");
            }
        } else {
            if (!createIfNull) {
                LOG.info("No registered alert type found for type name [" + name + "] and application [" + application + "]");
            } else {
                // If reflective instantiation fails, the error is logged and null is returned even
                // though creation was requested.
                try {
                    result = getEntityClass().newInstance();
                    result.setName(name);
                    result.setAppId(application);
                    result.setCreateDate(new Date());
                } catch (IllegalAccessException iae) {
                    LOG.error(iae);
                } catch (InstantiationException ie) {
                    LOG.error(ie);
                }
            }
        }
        return result;
    }

    @Override
    protected Class<? extends AlertType> getEntityClass() {
        return AlertTypeImpl.class;
    }

    private static Logger LOG = Logger.getLogger(AlertTypeDaoImpl.class);
}
