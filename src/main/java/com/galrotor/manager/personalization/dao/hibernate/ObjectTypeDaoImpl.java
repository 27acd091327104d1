/*
 * Object types are looked up and stored through Hibernate. A lookup binds an application's numeric
 * ID and a name to a named query inside a template callback and returns the first match or null.
 * Bulk adds go to the base class's batch save.
 */
package com.galrotor.manager.personalization.dao.hibernate;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.dao.ObjectTypeDao;
import com.galrotor.manager.personalization.datamodel.ObjectType;
import com.galrotor.manager.personalization.datamodel.impl.ObjectTypeImpl;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.Collection;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class ObjectTypeDaoImpl extends BaseDaoImpl<ObjectType, Long> implements ObjectTypeDao
{
    private static final String QUERY_REF_GET_ENTRY = "ObjectType.getObjectType"; 
    
    public ObjectType getObjectType(final ApplicationEnum application,final String name) throws DbAccessException
    {
        ObjectType resultObjectType = null;
        try {
        HibernateTemplate template = getHibernateTemplate();
        // The callback works directly on the Session so each parameter can be bound with its own
        // type, and its list result is cast to object types.
        List<ObjectType> objectTypes = (List<ObjectType>) template.execute(new HibernateCallback() {
            @Override
            public Object doInHibernate(Session session) throws HibernateException {
                Query q = session.getNamedQuery(QUERY_REF_GET_ENTRY);
                q.setInteger("appId", application.getAppId());
                q.setString("name", name);
                return q.list();
            }
        });
        // A null or empty result gives null. When several rows match, only the first is returned,
        // in whatever order the query yields them.
        if (objectTypes == null || objectTypes.size() == 0) {
            resultObjectType = null;
        } else {
            resultObjectType = objectTypes.get(0);
        }
        }catch(DataAccessException dae){
            logger.error("Error :", dae);
        }
        return resultObjectType;
    }

	@Override
	protected Class<? extends ObjectType> getEntityClass() {
		return ObjectTypeImpl.class;
	}

	public void addObjectTypes(Collection<ObjectType> objectTypes) throws DbAccessException {
		bulkSave(objectTypes);
	}
}
