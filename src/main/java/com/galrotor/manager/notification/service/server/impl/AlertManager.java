/*
 * Stores, lists and sends user alerts through injected DAOs, wrapping database errors in
 * NotificationException. Sending takes each client alert, resolves every recipient's media (given
 * explicitly or looked up by subscription), groups recipients by locale, and saves one Alert per
 * locale the message has content for plus one default-content Alert. It then creates a suite row
 * and/or a queued email row that links each user to that Alert. Queued email rows are later read,
 * reserved, bulk-updated or recovered by the email-side methods. getInstance fetches the Spring
 * bean, so setApplicationContext must have run first.
 */
package com.galrotor.manager.notification.service.server.impl;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.AlertDao;
import com.galrotor.manager.notification.dao.AlertTypeDao;
import com.galrotor.manager.notification.dao.EmailAlertDao;
import com.galrotor.manager.notification.dao.SuiteAlertDao;
import com.galrotor.manager.notification.datamodel.Alert;
import com.galrotor.manager.notification.datamodel.EmailAlert;
import com.galrotor.manager.notification.datamodel.NotificationMessage;
import com.galrotor.manager.notification.datamodel.SuiteAlert;
import com.galrotor.manager.notification.datamodel.UserAlertMapId;
import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.Media;
import com.galrotor.manager.notification.service.client.Recipient;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;
import com.galrotor.manager.notification.service.server.MarkupMessageHelper;
import com.galrotor.manager.notification.service.server.vo.AlertVO;
import com.galrotor.manager.notification.service.server.vo.EmailAlertVO;
import com.galrotor.manager.notification.service.server.vo.SuiteAlertVO;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.utils.SortInfo;
import com.galrotor.manager.utils.dao.criteria.ConditionBuilderFactory;
import com.galrotor.manager.utils.dao.criteria.EntityProperty;
import com.galrotor.manager.utils.dao.criteria.ICondition;
import com.galrotor.manager.utils.dao.criteria.IConditionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AlertManager implements ApplicationContextAware {
	
	/**
	 * Codes stored in a SuiteAlert's read field; convertToVO treats only READ as read, so UNREAD,
	 * null or any other value comes out unread.
	 */
	public static final int UNREAD = 0;
	public static final int READ = 1;
	

	/**
	 * Returns the total, unread and important unread alert counts, in that order.
	 */
	public Long[] getAlertCount(Long userId) throws NotificationException {
		// The zero defaults are never returned partly filled, because a failure in any of the
		// three DAO calls throws instead.
		Long[] counters = new Long[] {0L, 0L, 0L};
		try {
			counters[0] = suiteAlertDao
					.getAlertCount(userId);
			counters[1] = suiteAlertDao
					.getUnreadCount(userId);
			counters[2] = suiteAlertDao
					.getImportantUnreadCount(userId);
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
		return counters;
	}

	private SuiteAlertVO convertToVO(SuiteAlert sa) {
		SuiteAlertVO result = new SuiteAlertVO();
		result.setAlertId(sa.getId().getAlertId());
		result.setUserId(sa.getId().getUserId());
		result.setRead(sa.getRead() != null && READ == sa.getRead());
		convertToVO(result, sa.getAlert());
		return result;
	}
	
	/**
	 * Fills the fields shared by suite and email VOs from the Alert entity: the stored markup
	 * message is parsed back into MessageContent, and its severity code is mapped back to the
	 * MessageSeverity enum.
	 */
	private void convertToVO(AlertVO target, Alert alert) {
		target.setApplicationId(alert.getApplicationId());
		target.setCategory(alert.getCategory());
		target.setSendDate(alert.getSendDate());
		MessageContent content = new MarkupMessageHelper().
			messageToContent(alert.getMessage());
		target.setContent(content);
		target.setSeverity(MessageSeverity.getBySevCode(
				alert.getMessage().getSeverity()));
	}
	
	/**
	 * Converts an email row by copying its delivery and retry data and mapping the stored status
	 * code back to the Status enum; the shared alert fields come from the overload above.
	 */
	private EmailAlertVO convertToVO(EmailAlert ea) {
		EmailAlertVO result = new EmailAlertVO();
		result.setAlertId(ea.getId().getAlertId());
		result.setUserId(ea.getId().getUserId());
		result.setDeliveryInfo(ea.getDeliveryInfo());
		result.setNumRetries(ea.getNumRetries());
		result.setUpdateDate(ea.getUpdateDate());
		result.setStatus(EmailAlertDao.Status.getByStatusCode(ea.getStatus()));
		convertToVO(result, ea.getAlert());
		return result;
	}

	/**
	 * Offset-based listing: start and count go to the DAO unchanged, and each returned entity is
	 * converted in DAO order.
	 */
	public List<SuiteAlertVO> getSuiteAlerts(long userId, int start,
			int count, Map<String, Boolean> sortCriteria) throws
			NotificationException {

		List<SuiteAlertVO> result = null;

		try {
			List<SuiteAlert> suiteAlerts = suiteAlertDao.getAlerts(userId,
					start, count, sortCriteria);
			result = new ArrayList<SuiteAlertVO>(suiteAlerts.size());
			for (SuiteAlert sa : suiteAlerts) {
				result.add(convertToVO(sa));
			}
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}

		return result;
	}


	/**
	 * This method gives the paginated list of Suite Alerts
	 * @param userId
	 * @param sort
	 * @param pageNum
	 * @param pageSize
	 * @return  List of Suite Alerts for a particular user
	 * @throws NotificationException
	 */
	public List<SuiteAlertVO> getSuiteAlerts(long userId, SortInfo[] sort,
		int pageNum, int pageSize) throws NotificationException {
		List<SuiteAlertVO> result = new ArrayList<SuiteAlertVO>();

		try {
			ConditionBuilderFactory cbf = ConditionBuilderFactory.getInstance();
			ICondition userIdCond = cbf.getBuilder().equals(
					new EntityProperty("id.userId"), userId);
			// Defaults give the first page of 10 rows; pageNum is 1-based, so pageNum 3 with
			// pageSize 20 gives firstResult (3-1)*20 = 40 and numResult 20, while pageNum 0 or
			// below stays on the first page.
			int firstResult = 0;
			int numResult = 10;
			if (pageSize > 0) {
				numResult = pageSize;
			}
			if (pageNum > 0) {
				//real pageNum is pageNum - 1
				firstResult = (pageNum - 1) * numResult;
			}
			List<SuiteAlert> suiteAlerts = suiteAlertDao.getPage(userIdCond,
					sort, firstResult, numResult);
			for (SuiteAlert sa : suiteAlerts) {
				result.add(convertToVO(sa));
			}
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}

		return result;
	}
	/*
	 * =========================================================================
	 * METHODS RELATED TO THE SEND OPERATION
	 * =========================================================================
	 */

	private Map<Long, List<Media>> getDeliveryDetails(
			com.galrotor.manager.notification.service.client.datamodel.Alert alert, 
			com.galrotor.manager.notification.datamodel.AlertType at) {
		// Builds the user-to-media map for one alert; with no recipients the map is returned
		// empty. A recipient with non-null media uses that list directly, and one with null media
		// is queued for the subscription lookup below.
		Map<Long, List<Media>> userIdToMediaListMap =
			new HashMap<Long, List<Media>>();
		List<Long> subscriptionUserIdList = new LinkedList<Long>();
		if (alert.getRecipients().length > 0) {
			for (Recipient rcpt : alert.getRecipients()) {
				if (rcpt.getMedia() != null) {
					List<Media> media = new LinkedList<Media>();
	    			media.addAll(Arrays.asList(rcpt.getMedia()));
	    			userIdToMediaListMap.put(rcpt.getUserId(), media);
				}
				else {
					subscriptionUserIdList.add(rcpt.getUserId());
				}
			}
			if (subscriptionUserIdList.size() > 0) {
				// look up subscribed media in chunks of 1000 users
				for (int index=0; index<subscriptionUserIdList.size(); index+=1000){					
					int fromIndex = index;
					int toIndex = fromIndex + 1000;
					if (toIndex > subscriptionUserIdList.size())
						toIndex = subscriptionUserIdList.size();
					List<Long> userIdSubList = 
						subscriptionUserIdList.subList(fromIndex, toIndex);
					Map<Long, List<Media>> userIdToSubscribedMediaMap = 
						SubscriptionManager.getInstance().getSubscribedMedia(
								userIdSubList.toArray(new Long[userIdSubList.size()]), 
								at);
					userIdToMediaListMap.putAll(userIdToSubscribedMediaMap);
				}
			} 
		}
		return userIdToMediaListMap;
	}
	
	/**
	 * Inverts the user-to-locale map into locale-to-users groups; a user with no locale in the
	 * returned map lands under the null key, which HashMap allows.
	 */
	private Map<Locale, Set<Long>> getLocaleToUserIdMap(Set<Long> userIds) 
			throws DbAccessException, AMSCheckedException, ConfigurationElementException {
		Map<Locale, Set<Long>> localeToUserIdsMap = new HashMap<Locale, Set<Long>>();
		Map<Long, Locale> userIdToLocaleMap = ConfigurationManager.getInstance().getLocales(userIds);
		for (Long userId : userIds) {
			Locale userLocale = userIdToLocaleMap.get(userId);
			Set<Long> userIdSet = localeToUserIdsMap.get(userLocale);
			if (userIdSet == null)
				userIdSet = new HashSet<Long>();
			userIdSet.add(userId);
			// The put is required because a newly created set is not yet in the map; for an
			// existing set it just stores the same set again.
			localeToUserIdsMap.put(userLocale, userIdSet);
		}
		return localeToUserIdsMap;
	}
	
	/**
	 * Builds an unsaved Alert for one locale. Localized content is used only when loc is non-null
	 * and the message has content for it; otherwise the default-locale content is used, so a null
	 * loc always produces the default-content alert.
	 */
	private Alert createAlert(com.galrotor.manager.notification.service.client.datamodel.Alert msg,
			com.galrotor.manager.notification.datamodel.AlertType at, Locale loc) {
		Alert al = alertDao.createNewInMemoryEntity();
		
		al.setApplicationId(msg.getSenderApp().getAppId());
		al.setCategory(msg.getMessageClass());
		al.setNote(msg.getInternalNote());
		al.setSendDate(msg.getDate());
		al.setAlertType(at);
		NotificationMessage nm = null;
		if (loc != null && msg.getContent(loc) != null) {
			nm = new MarkupMessageHelper().contentToMessage(
					msg.getContent(loc));
		} else {
			nm = new MarkupMessageHelper().contentToMessage(
					msg.getContentForDefaultLocale());
		}
		// Severity starts at NONE so that a message without a severity still stores a valid code.
		nm.setSeverity(MessageSeverity.NONE.getSevCode());
		if (msg.getSeverity() != null) {
			nm.setSeverity(msg.getSeverity().getSevCode());
		}
		al.setMessage(nm);
		
		return al;
	}
	
	/**
	 * Copies the media list into a set so that a repeated medium, e.g. [SUITE, SUITE], creates
	 * only one suite row; ALL creates both an email and a suite row, and any other value creates
	 * nothing.
	 */
	private void deliverAlert(Alert alert, Long userId, List<Media> media) 
	throws DbAccessException {
		Set<Media> mediaSet = new HashSet<Media>();
		Iterator<Media> iter = media.iterator();
		CollectionUtils.addAll(mediaSet, iter);
		for (Media m : mediaSet) {
			switch (m) {
				case EMAIL : {
					createEmailAlert(alert, userId);
					break;
				}
				case SUITE : {
					createSuiteAlert(alert, userId);
					break;
				}
				case ALL : {
					createEmailAlert(alert, userId);
					createSuiteAlert(alert, userId);
					break;
				}
				default: {
					//do nothing
				}
			}
		}
	}

	/**
	 * The Alert must already be saved, because the mapping id is built from alert.getId();
	 * sendAlerts therefore bulk-saves alerts before delivering.
	 */
	private void createSuiteAlert(Alert alert, Long userId)
			throws DbAccessException {
		SuiteAlert sa = suiteAlertDao.createNewInMemoryEntity();
		sa.setAlert(alert);
		sa.setId(new UserAlertMapId(userId, alert.getId()));
		suiteAlertDao.add(sa);
	}

	private void createEmailAlert(Alert alert, Long userId)
			throws DbAccessException {
		// An email row is created only when email is globally enabled and the user has a non-blank
		// address; otherwise nothing is stored and the skip is logged at info level.
		boolean isEmailEnabled = AMConfigDB.getInstance().isEmailEnabled();
		boolean isUserEmailAddress = 
				StringUtils.isNotBlank(UserManager.getInstance().getUser(userId).getEmail());
		if (isEmailEnabled && isUserEmailAddress) {
			EmailAlert ea = emailAlertDao.createNewInMemoryEntity();
			ea.setAlert(alert);
			ea.setId(new UserAlertMapId(userId, alert.getId()));
			// New email rows start QUEUED with zero retries, which is the status
			// getUndeliveredEmailAlerts selects on.
			ea.setStatus(EmailAlertDao.Status.QUEUED.getStatusCode());
			ea.setNumRetries(0);
			emailAlertDao.add(ea);
		} else if (logger.isInfoEnabled()) {
			logger.info("Skipping email delivery for [" + userId + 
					"], alert : [" + alert.getId() + "]. Is email enabled :[" + isEmailEnabled
					+ "], isUserEmailAddress : [" + isUserEmailAddress + "]");
		}
	}
	
	public void sendAlerts(com.galrotor.manager.notification.service.client.datamodel.Alert[] alerts) 
	throws NotificationException {
		// Key for the shared default-content Alert in localeToAlertMap, kept alongside the
		// Locale.toString() keys of localized alerts.
		String DEFAULT_LOCALE_IND = "DEFAULT";
		if (logger.isTraceEnabled()) 
			logger.trace("Entering AbstractAlertServiceImpl.sendAlerts(" + alerts + ")...");
		// A null or empty array is rejected before any database work.
		if (alerts == null || alerts.length <= 0)
			throw new NotificationException("List of messages cannot be null or empty");
		try {
	        com.galrotor.manager.notification.datamodel.AlertType at = null;
		    for (com.galrotor.manager.notification.service.client.datamodel.Alert msg : alerts) {
				// The alert type is looked up for each message by its message class and sender
				// application id, and is passed on to the subscription lookup and to every Alert
				// created for that message.
				at = alertTypeDao.getAlertType(msg.getMessageClass(), 
						msg.getSenderApp().getAppId());
				Map<Long, List<Media>> userIdToMediaMap = 
					getDeliveryDetails(msg, at);
				Map<Locale, Set<Long>> recipientLocales = 
					getLocaleToUserIdMap(userIdToMediaMap.keySet());
				List<Long> defaultContentRecipients = new LinkedList<Long>();
				if (logger.isDebugEnabled()) 
					logger.debug("Source locale set size : [" + msg.getLocales().size() +
							"], target locale set size : [" + recipientLocales.keySet().size() + "]");
				Map<String, Alert> localeToAlertMap = new HashMap<String, Alert>();
				// Each recipient locale the message has content for gets its own Alert; users in
				// any other locale group are collected for the single default-content Alert
				// created below.
				for (Locale loc : recipientLocales.keySet()) {
					if (msg.getLocales().contains(loc)) {
						localeToAlertMap.put(loc.toString(), createAlert(msg, at, loc));
					} else {
						defaultContentRecipients.addAll(recipientLocales.get(loc));
					}
				}
				// The default Alert is created only if at least one user needs it, so a message
				// whose locales cover every recipient stores no default copy.
				if (!defaultContentRecipients.isEmpty()) 
					localeToAlertMap.put(DEFAULT_LOCALE_IND, createAlert(msg, at, null));
				// Saving before delivery assigns the Alert ids that the suite and email mapping
				// rows need.
				alertDao.bulkSave(localeToAlertMap.values());
				// Each user's locale is looked up again so that every user can be matched to an
				// Alert key; when the user has no locale or there is no Alert for that locale, the
				// default Alert is used.
				Map<Long,Locale> userIdToLocaleMap = 
					ConfigurationManager.getInstance().getLocales(userIdToMediaMap.keySet());
				for (Long userId : userIdToMediaMap.keySet()) {
					Locale usrLocale = userIdToLocaleMap.get(userId);
					Alert al = null;
					if (usrLocale != null)
						al = localeToAlertMap.get(usrLocale.toString());
					if (al == null)
						al = localeToAlertMap.get(DEFAULT_LOCALE_IND);
					deliverAlert(al, userId, userIdToMediaMap.get(userId));
				}
			}
	    } catch (Exception ex) {
	    	throw new NotificationException(ex);
	    }
	}

	public void purgeAlerts(int maxAge) throws NotificationException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AlertManager.purgeAlerts(" + maxAge + ")...");
		}
		// Cutoff is now minus maxAge days, e.g. maxAge 30 passes the moment exactly 30 days ago to
		// purgeOlder.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_YEAR, -1 * maxAge);
		try {
			alertDao.purgeOlder(now.getTime());
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
	}

	public void deleteSuiteAlerts(Long userId, List<Long> alertIds)
			throws NotificationException {
		try {
			suiteAlertDao.deleteAlerts(userId, alertIds);
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
	}

	public void deleteAllSuiteAlerts(long userId)
			throws NotificationException {
		try {
			suiteAlertDao.deleteAllAlerts(userId);
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
	}

	public void markSuiteAlertsAsRead(Long userId, List<Long> alertIds)
			throws NotificationException {
		try {
			suiteAlertDao.markAlertsAsRead(userId, alertIds);
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
	}

	public void recoverUndeliveredEmailAlerts()
			throws NotificationException {
		try {
			// Cutoff is the current time minus the 15-minute window (900000 ms); the DAO recovers
			// undelivered email alerts relative to that moment.
			Date undeliveredSince = new Date(System.currentTimeMillis() -
					AlertManager.MAX_IN_PROCESS_TIME_WINDOW);
			emailAlertDao.recoverUndelivered(undeliveredSince);
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
	}

	public List<EmailAlertVO> getUndeliveredEmailAlerts()
			throws NotificationException {
		List<EmailAlertVO> result = null;
		try {
			IConditionBuilder cb = ConditionBuilderFactory.getInstance().getBuilder();
			// Selects only rows whose status equals the QUEUED code, passing no sort criteria, and
			// converts each to a VO.
			List<EmailAlert> pendingEmailAlerts = emailAlertDao.getAll(
					cb.equals(new EntityProperty("status"), 
					EmailAlertDao.Status.QUEUED.getStatusCode()), null);
			result = new ArrayList<EmailAlertVO>(pendingEmailAlerts.size());
			for (EmailAlert ea : pendingEmailAlerts) {
				result.add(convertToVO(ea));
			}
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
		return result;
	}

	public void updateAll(List<EmailAlertVO> emailAlerts)
			throws NotificationException {
		// A null list returns without touching the database; an empty list still reaches bulkSave
		// with no rows.
		if (emailAlerts == null) {
			return;
		}
		// Each VO is rebuilt as a fresh in-memory entity, so the saved rows carry the id, delivery
		// info, update date, retries and status from the VO.
		List<EmailAlert> pEmailAlertsList = new ArrayList<EmailAlert>(emailAlerts.size());
		for (EmailAlertVO ea : emailAlerts) {
			pEmailAlertsList.add(this.convertFromVO(ea));
		}
		try {
			emailAlertDao.bulkSave(pEmailAlertsList);
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
	}
	
	/**
	 * Returns the DAO's reservation result for the row matching this VO's user and alert ids.
	 */
	public boolean markAsInProcess(
			EmailAlertVO ea) throws NotificationException {
		boolean reserved = false;
		try {
			reserved = emailAlertDao.reserveForProcessing(
					this.convertFromVO(ea));
		} catch (DbAccessException dbEx) {
			throw new NotificationException(dbEx);
		}
		return reserved;
	}
	
	/**
	 * A null VO gives a null entity; otherwise the entity carries the composite id and delivery
	 * fields but no Alert, and the VO's status must be non-null for getStatusCode to be called.
	 */
	private EmailAlert convertFromVO(EmailAlertVO vo) {
		EmailAlert persistentObject = null;
		if (vo != null) {
			persistentObject = emailAlertDao.createNewInMemoryEntity();
			persistentObject.setId(new UserAlertMapId(vo.getUserId(),
					vo.getAlertId()));
			persistentObject.setDeliveryInfo(vo.getDeliveryInfo());
			persistentObject.setUpdateDate(vo.getUpdateDate());
			persistentObject.setNumRetries(vo.getNumRetries());
			persistentObject.setStatus(vo.getStatus().getStatusCode());
		}
		return persistentObject;
	}

	/**
	 * @param dao
	 *            the dao to set
	 */
	public void setAlertDao(AlertDao dao) {
		this.alertDao = dao;
	}

	/**
	 * @return the dao
	 */
	public AlertDao getAlertDao() {
		return alertDao;
	}

	public void setEmailAlertDao(EmailAlertDao dao) {
		this.emailAlertDao = dao;
	}

	public EmailAlertDao getEmailAlertDao() {
		return emailAlertDao;
	}

	public void setSuiteAlertDao(SuiteAlertDao dao) {
		this.suiteAlertDao = dao;
	}

	public SuiteAlertDao getSuiteAlertDao() {
		return suiteAlertDao;
	}

	public void setAlertTypeDao(AlertTypeDao alertTypeDao) {
		this.alertTypeDao = alertTypeDao;
	}

	public AlertTypeDao getAlertTypeDao() {
		return alertTypeDao;
	}

	/**
	 * Lazily fetches the bean named AlertManager from the stored context on first call;
	 * synchronized so concurrent first calls share one lookup, and appContext must already be set.
	 */
	public static synchronized AlertManager getInstance() {
		if (me == null) {
			me = (AlertManager)appContext.getBean("AlertManager");
		}
		return me;
	}
	
	/**
	 * Stores the context in a static field, shared by every instance and read by getInstance.
	 */
	public void setApplicationContext(ApplicationContext appContext) {
		AlertManager.appContext = appContext;
	}
	
	/**
	 * Cached singleton returned by getInstance, filled on its first call.
	 */
	private static AlertManager me = null;
	private static ApplicationContext appContext = null;

	private Logger logger = Logger.getLogger(AlertManager.class);

	private AlertDao alertDao = null;
	
	private SuiteAlertDao suiteAlertDao = null;
	private EmailAlertDao emailAlertDao = null;
	
	private AlertTypeDao alertTypeDao = null;
	
	// 15 minutes in milliseconds
	private static final long MAX_IN_PROCESS_TIME_WINDOW = 900000L;
}
