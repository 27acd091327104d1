/*
 * Per-user personalization records are created, read, updated and deleted here. Add, edit and
 * delete log their argument and hand it to the base DAO's add, update and delete. The read binds
 * user ID, object type and object ID to a named query and returns the first match or null.
 */
package com.galrotor.manager.personalization.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.dao.PersonalizationDao;
import com.galrotor.manager.personalization.datamodel.Personalization;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class PersonalizationDaoImpl extends BaseDaoImpl<Personalization, Long> implements PersonalizationDao
{
	private static final Logger logger = Logger.getLogger(PersonalizationDaoImpl.class); 
	private static final String GET_PERSONALIZATION_BY_DETAILS = "Personalization.GetPersonalizationByDetails";
	
	/**
	 * The constructor only emits a trace message. The level check avoids building the string when
	 * tracing is off.
	 */
	public PersonalizationDaoImpl()
	{
		if(logger.isTraceEnabled())
		{
			logger.trace("Entering PersonalizationDaoImpl()...");
		}
	}

	public void addPersonalization(Personalization personalization)	throws DbAccessException
	{
		if(logger.isTraceEnabled())
		{
			logger.trace("Entering PersonalizationDaoImpl.addPersonalization(" + personalization + ")...");
		}
		
		add(personalization);
	}
	
	public Personalization getPersonalization(User user, int objectType,long objectID) throws DbAccessException
	{
		if(logger.isDebugEnabled())
		{
			logger.debug("Entering getPersonalization(" + user +"," + objectType +"," +objectID +
							")...");
		}

		try{
			String[] paramNames = { "userId", "objectType", "objectID" };
			// Values line up by position with the parameter names above. Each value is boxed, and
			// calling user.getId() means a null user throws NullPointerException before any query
			// runs.
			Object[] values = { new Long(user.getId()), new Integer(objectType),
						new Long(objectID) };
			HibernateTemplate template = getHibernateTemplate();
			// Personalization lookups are served from the query cache
			template.setCacheQueries(true);
			List<Personalization> personalizations = (List<Personalization>) (template.findByNamedQueryAndNamedParam(
					GET_PERSONALIZATION_BY_DETAILS, paramNames, values));
			// An empty list means no record exists for this user and object. When there are
			// several matches, the first in query order is returned.
			if (personalizations.size() == 0)
			{
				return null;
			}
			return personalizations.get(0);
		} catch (DataAccessException dae)
		{
			logger.error("error :" , dae);
			// The Spring exception is logged and then converted to the checked DbAccessException
			// carrying the query name, so callers only handle the application's exception type.
			throw DbAccessException.sql(GET_PERSONALIZATION_BY_DETAILS, dae);
		}			
	}
		
	public void editPersonalization(Personalization personalization) throws DbAccessException
	{
		if(logger.isDebugEnabled())
		{
			logger.debug("Entering PersonalizationDaoImpl.editPersonalization(" + personalization + ")...");
		}
		update(personalization);

	}

	public void deletePersonalization(Personalization personalization)
				throws DbAccessException
	{
		if (logger.isDebugEnabled()) 
		{
			logger.debug("Entering PersonalizationDaoImpl.deletePersonalization("+ personalization + ")...");
		}
		delete(personalization);

	}

	@Override
	protected Class<? extends Personalization> getEntityClass() {

		return null;
	}

}
