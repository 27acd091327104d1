/*
 * Keeps per-user alert subscriptions, stored as one bitmask of media per alert type, and converts
 * them to and from arrays of per-medium SubscribedMedia flags. Spring injects the two DAOs and
 * passes its context to setApplicationContext; after that, getInstance looks up the bean named
 * "SubscriptionManager" from that static context. Reads join the user's stored rows with every
 * alert type and fall back to the alert type's default mask where the user has no row. Saves reuse
 * the stored row for each alert type, or create a new in-memory entity, and then bulk-save them.
 * Each public method logs and swallows DbAccessException, so callers get whatever was built before
 * the failure: usually empty, or null from getAlertType.
 */
package com.galrotor.manager.notification.service.server.impl;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.AlertTypeDao;
import com.galrotor.manager.notification.dao.SubscriptionDao;
import com.galrotor.manager.notification.datamodel.AlertType;
import com.galrotor.manager.notification.datamodel.Subscription;
import com.galrotor.manager.notification.service.client.Media;
import com.galrotor.manager.notification.service.server.vo.SubscribedMedia;
import com.galrotor.manager.notification.service.server.vo.SubscriptionVO;
import com.galrotor.manager.utils.dao.criteria.ConditionBuilderFactory;
import com.galrotor.manager.utils.dao.criteria.EntityProperty;
import com.galrotor.manager.utils.dao.criteria.ICondition;
import com.galrotor.manager.utils.dao.criteria.IConditionBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SubscriptionManager implements ApplicationContextAware
{

	/**
	 * Static and filled in only by Spring, so calling getInstance before setApplicationContext has
	 * run throws NullPointerException.
	 */
	private static ApplicationContext appContext = null;
	private final static Logger logger = Logger.getLogger(SubscriptionManager.class);
	private final static String SUBSCRIPTION_MANAGER = "SubscriptionManager";

	private SubscriptionDao subscriptionDao = null;
	private AlertTypeDao alertTypeDao = null;
	
	// Static accessors
	public static SubscriptionManager getInstance()
	{
		return (SubscriptionManager)appContext.getBean(SUBSCRIPTION_MANAGER);
	}

	// ApplicationContextAware interface implementation
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		SubscriptionManager.appContext = applicationContext;
	}
	
	/**
	 * Copies the id, user and alert type, then turns the stored mask into one flag per medium in
	 * Media enum order. The array is sized on the rule that exactly one value, ALL, is skipped.
	 */
	private SubscriptionVO convertToVO(Subscription s)
	{
		SubscriptionVO svo = new SubscriptionVO();
		
		// Note: shallow copies of alert type, user ID
		svo.setAlertType(s.getAlertType());
		svo.setId(s.getId());
		svo.setUserId(s.getUserId());
					
		SubscribedMedia[] subscribedMedia = new SubscribedMedia[Media.values().length - 1];
		int index = 0;
		for (Media m : Media.values())
		{
			if (m != Media.ALL)
			{
				SubscribedMedia sm = new SubscribedMedia();
				sm.setMedia(m);
				// A medium counts as subscribed when its bit is set in the mask; for example, mask
				// 5 with a medium mask of 4 gives 5 & 4 = 4, so that medium is flagged true.
				sm.setSubscribed((s.getSubscriptionMask() & m.getMask()) != 0);
				subscribedMedia[index++] = sm;
			}
		}
		
		svo.setSubscribedMedia(subscribedMedia);					
		return svo;
	}
	
	/**
	 * Builds a lookup keyed by alert type id so that callers can match a stored row to each alert
	 * type. Rows with no alert type are skipped, a null list gives an empty map, and if two rows
	 * share an alert type the later one wins.
	 */
	private Map<Long, Subscription> getAlertTypeIdToSubscriptionMap(long userId) throws DbAccessException
	{
		Map<Long, Subscription> alertTypeIdToSubscriptionMap = new HashMap<Long, Subscription>();
		List<Subscription> pSubscriptions = getSubscriptionDao().getUserSubscription(userId);
		if (pSubscriptions != null)
		{	
			for (Subscription s : pSubscriptions)
			{
				if (s.getAlertType() != null)
				{
					alertTypeIdToSubscriptionMap.put(s.getAlertType().getId(),  s);
				}
			}
		}		
		return alertTypeIdToSubscriptionMap;
	}
	
	public List<SubscriptionVO> getSubscriptionsForUser(long userId)
	{
		List<SubscriptionVO> subscriptions = new ArrayList<SubscriptionVO>();
		try
		{
			Map<Long, Subscription> alertTypeIdToSubscriptionMap = getAlertTypeIdToSubscriptionMap(userId);
			if (alertTypeIdToSubscriptionMap != null)
			{					
				// Loops over all alert types, not just the stored rows, so the result holds
				// exactly one entry per alert type.
				List<AlertType> alertTypes = getAlertTypeDao().getAll(null, null);
				for (AlertType at : alertTypes)
				{
					if (alertTypeIdToSubscriptionMap.get(at.getId()) != null)
					{
						subscriptions.add(convertToVO(alertTypeIdToSubscriptionMap.get(at.getId())));
					}
					else
					{
						// A default entry gets no id, which sets it apart from entries built from
						// a stored row.
						SubscriptionVO svo = new SubscriptionVO();
						svo.setUserId(userId);
						svo.setSubscribedMedia(getDefaultSubscriptionsForAlertType(at));
						svo.setAlertType(at);
						subscriptions.add(svo);
					}
				}	
			}	
		}
		catch(DbAccessException dbEx)
		{
			logger.error(dbEx);
		}
		return subscriptions;
	}

	/**
	 * Expands the alert type's default mask into per-medium flags in the same order as
	 * convertToVO. A null default mask leaves every medium unsubscribed.
	 */
	private SubscribedMedia[] getDefaultSubscriptionsForAlertType(AlertType at)
	{
		SubscribedMedia[] subscribedMedia = new SubscribedMedia[Media.values().length - 1];
		int index = 0;
		for (Media m : Media.values())
		{
			if (m != Media.ALL)
			{
				SubscribedMedia sm = new SubscribedMedia();
				sm.setMedia(m);
										
				if (at.getDefaultSubscription() != null && (at.getDefaultSubscription() & m.getMask()) > 0)
				{
					sm.setSubscribed(true);
				}
				else
				{
					sm.setSubscribed(false);
				}
				subscribedMedia[index++] = sm;
			}
		}
		return subscribedMedia;		
	}
	
	/**
	 * Each incoming VO is matched by alert type id to the user's stored row, so existing rows are
	 * updated rather than duplicated. Every VO must carry a non-null alert type. The userId
	 * parameter is used only to load the stored rows; the saved user comes from each VO.
	 */
	public void saveSubscriptionsForUser(long userId, List<SubscriptionVO> userSubscriptions)
	{
		try
		{
			List<Subscription> pSubscriptions = new ArrayList<Subscription>();
			Map<Long, Subscription> alertTypeIdToSubscriptionMap = getAlertTypeIdToSubscriptionMap(userId);
			if (userSubscriptions != null)
			{
				for (SubscriptionVO svo : userSubscriptions)
				{
					pSubscriptions.add(convertFromVO(svo, alertTypeIdToSubscriptionMap.get(svo.getAlertType().getId())));
				}				
			}
			// Nothing is written when the list is null or empty.
			if (!pSubscriptions.isEmpty())
			{
				getSubscriptionDao().bulkSave(pSubscriptions);
			}
		}
		catch(DbAccessException dbEx)
		{
			logger.error(dbEx);
		}
	}
	
	/**
	 * A null entity means the user has no row for this alert type yet, so a new one is created
	 * with creator fields set from the VO's user. The mask is then rebuilt by OR-ing the mask of
	 * each subscribed medium; for example, mediums with masks 1 and 4 give 5. Null array entries
	 * are ignored, but the array itself must not be null.
	 */
	private Subscription convertFromVO(SubscriptionVO svo, Subscription s)
	{
		if (s == null)
		{
			s = getSubscriptionDao().createNewInMemoryEntity();
			s.setCreateBy(svo.getUserId());
			s.setCreateDate(new Date());
		}
		s.setAlertType(svo.getAlertType());
		s.setUserId(svo.getUserId());
		
		int subscriptionMask = 0;
		for (SubscribedMedia sm : svo.getSubscribedMedia())
		{
			if (sm != null && sm.isSubscribed())
			{
				subscriptionMask |= sm.getMedia().getMask();
			}		
		}
		
		s.setSubscriptionMask(subscriptionMask);
		// The update date and updater are refreshed on every save, for both new and existing rows.
		s.setUpdateDate(new Date());
		s.setUpdateBy(svo.getUserId());
		return s;
	}

	/**
	 * Returns, for each user id, the media that user receives for one alert type. A single query
	 * fetches every matching row, and users without a row get the alert type's defaults. A null id
	 * array gives an empty map; if several rows share a user, the last one wins.
	 */
	public Map<Long, List<Media>> getSubscribedMedia(Long[] userIds, AlertType alertType)	
	{
		Map<Long, List<Media>> result = new HashMap<Long, List<Media>>();
		
		if (userIds != null)
		{
			IConditionBuilder cb = ConditionBuilderFactory.getInstance().getBuilder();
			ICondition cond = cb.and(cb.in(new EntityProperty("userId"), userIds), cb.equals(new EntityProperty("alertType"), alertType));

			try
			{
				List<Subscription> sList = getSubscriptionDao().getAll(cond, null);
				for (Subscription s : sList)
				{
					int mask = s.getSubscriptionMask();
					List<Media> mList = new LinkedList<Media>();
					for (Media m : Media.values())
					{
						// ALL is left out because it is not a delivery medium of its own here.
						if (m != Media.ALL && (mask & m.getMask()) > 0)
						{
							mList.add(m);
						}
					}
					result.put(s.getUserId(), mList);
				}
				
				// For users with no subscription information, we pick up default values for the alert type
				for (Long userId : userIds)
				{
					if (result.get(userId) == null) 
					{
						logger.info("Subscription info not found for user [" + userId + "], alertType [" + alertType + "]. Defaulting to the alert type settings.");
						SubscribedMedia[] defaults = getDefaultSubscriptionsForAlertType(alertType);
						
						List<Media> mList = new LinkedList<Media>();
						if (defaults != null)
						{
							for (SubscribedMedia sm : defaults)
							{
								if (sm.isSubscribed())
								{
									mList.add(sm.getMedia());
								}
							}
						}
						result.put(userId, mList);
					}
				}
					
			}
			catch(DbAccessException dbEx)
			{
				logger.error(dbEx);
			}
		}
		return result;
	}
	
	
	/**
	 * Returns null when either argument is null or when the lookup fails.
	 */
	public AlertType getAlertType(ApplicationEnum app, String alertTypeName)
	{
		AlertType at = null;
		try
		{	
			if (app != null && alertTypeName != null)
			{
				at = getAlertTypeDao().getAlertType(alertTypeName, app.getAppId());
			}
		}
		catch(DbAccessException dbEx)
		{
			logger.error(dbEx);
		}
		return at;
	}
	
	/**
	 * Indexes every alert type by id. The map is empty if the query fails.
	 */
	public Map<Long, AlertType> getAlertTypes()
	{
		Map<Long, AlertType> result = new HashMap<Long, AlertType>();
		try
		{
			List<AlertType> ats = getAlertTypeDao().getAll(null, null);
			for (AlertType at : ats)
			{
				result.put(at.getId(), at);
			}	
		}
		catch(DbAccessException dbEx)
		{
			logger.error(dbEx);
		}
		return result;
	}

	public SubscriptionDao getSubscriptionDao() {
		return subscriptionDao;
	}

	public void setSubscriptionDao(SubscriptionDao subscriptionDao) {
		this.subscriptionDao = subscriptionDao;
	}

	public AlertTypeDao getAlertTypeDao() {
		return alertTypeDao;
	}

	public void setAlertTypeDao(AlertTypeDao alertTypeDao) {
		this.alertTypeDao = alertTypeDao;
	}
}
