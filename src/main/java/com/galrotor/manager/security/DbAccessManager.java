/*
 * Manages per-user database credential records, each tying a user id and partition to a data
 * source name, a database login and an encrypted password, with storage handed to DbAccessDao and
 * login names resolved to users through UserDao. Spring injects both DAOs and the application
 * context; afterPropertiesSet checks the context and DbAccessDao, and getInstance looks up the
 * bean named DbAccessManager from the static context. Methods taking a login first fetch the User
 * and then work by its id; only getDbAccess(String, String) and the single getUsmDbAccess built on
 * it check that user for null. USMDBAccess views are built by copying fields from stored records,
 * and migrateDbAccess re-encrypts every stored password from IndustrialStrengthEncryption to
 * PasswordManager.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.DbAccessDao;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.security.datamodel.DbAccess;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.DbAccessImpl;
import com.galrotor.manager.utils.IndustrialStrengthEncryption;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

public class DbAccessManager implements InitializingBean,
		ApplicationContextAware {

	/**
	 * Bean name that getInstance passes to getBean; it has to match the bean name in the Spring
	 * context.
	 */
	public static final String DB_ACCESS_MANAGER = "DbAccessManager";
	/**
	 * Cached singleton, null until the first successful lookup; a failed lookup leaves it null so
	 * later calls try again.
	 */
	private static DbAccessManager dbAccessManager = null;
	private static Logger logger = Logger.getLogger(DbAccessManager.class);
	private DbAccessDao dbAccessDao;
	private UserDao userDao;
	/**
	 * Static, set by setApplicationContext and read by getInstance, so the lookup depends on
	 * Spring having called that setter first.
	 */
	private static ApplicationContext appContext;

	/**
	 * Constructor
	 */
	protected DbAccessManager() {
		super();
		if (logger.isTraceEnabled())
			logger.trace("Entering DbAccessManager()...");
	}
	
	public void setDbAccessDao(DbAccessDao dbAccessDao) {
		if (logger.isTraceEnabled())
			logger.trace("Entering DbAccessManager.setDbAccessDao("+ dbAccessDao + ")...");
		
		this.dbAccessDao = dbAccessDao;
		
		if (logger.isDebugEnabled())
			logger.debug("this.dbAccessDao: " + this.dbAccessDao);
	}
	
	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
	
	public void afterPropertiesSet() throws Exception {
		if (logger.isTraceEnabled())
			logger.trace("Entering DbAccessManager.afterPropertiesSet()...");
		// Startup fails when the context or dbAccessDao was not injected; userDao is not checked,
		// so a missing userDao shows up only when a login-based method runs.
		Assert.notNull(appContext, "DbAccessManager.afterPropertiesSet(): appContext cannot be null");
		Assert.notNull(dbAccessDao, "DbAccessManager.afterPropertiesSet(): dbAccessDao cannot be null");
	}	
		
	public UserDao getUserDao() {
		return userDao;
	}

	/**
	 * @param userDao
	 */
	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public static DbAccessManager getInstance() {

		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.getInstance()...");
		// When appContext is unset or no such bean exists, getBean throws, the catch resets the
		// field and the method returns null.
		if (dbAccessManager == null) {
		  try {
			dbAccessManager = (DbAccessManager) appContext.getBean(DB_ACCESS_MANAGER);
		
		  } catch (Exception e) {
			logger.error("Cannot get the instance of DbAccessManager, cause: " + e.getMessage() + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
			dbAccessManager = null;
		  }
		}
		if (logger.isDebugEnabled()) logger.debug("dbAccessManager: " + dbAccessManager);
		
		return dbAccessManager;
	}
	
	/**
	 * Factory method for getting a new DbAccess object
	 */
	public DbAccess makeDbAccess(long userId, String dataSourceName) {		
		if(logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.makeDbAccess("+userId+", "+dataSourceName+")...");

		// create blank object
		DbAccessImpl dbAccessImpl = new DbAccessImpl();

		// The check throws before the blank object is used, so a null, empty or whitespace-only
		// name such as "  " never yields an object.
		if ((dataSourceName == null) || (dataSourceName.trim().length() == 0)) {
			throw new IllegalArgumentException("dataSourceName parameter must be specified");
		}
		// Only the user id, data source and dates are set; partition, login and password are left
		// for the caller to set.
		dbAccessImpl.setUserId(userId);
		dbAccessImpl.setDataSource(dataSourceName);
		
		// One Date instance feeds both fields, so the create and update dates start equal.
		Date now = new Date();
		dbAccessImpl.setCreateDate(now);
		dbAccessImpl.setUpdateDate(now);
		
		return dbAccessImpl;
	}

	/**
	 * @param userLogin
	 * @param dataSource
	 * @param dbLogin
	 * @param encryptedDbPassword
	 */
	public void addDbAccess(String userLogin, String dataSource, String dbLogin, String encryptedDbPassword) throws DbAccessException, DatamodelException {
		
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.addDbAccess("+userLogin+", "+dataSource+", "+dbLogin+", "+encryptedDbPassword+")...");
		
		// If getUserByName returns null, the next line throws a NullPointerException before
		// anything is stored.
		User user = userDao.getUserByName(userLogin);
		
		long userLoginId = user.getId(); 
		
		// The partition is taken from the user record, so the new access record follows the user's
		// partition.
		long partitionId = user.getPartitionId();
		
		DbAccess dbAccess = new DbAccessImpl(
				userLoginId, 
				partitionId, 
				dataSource, 
				dbLogin, 
				encryptedDbPassword, 
				Calendar.getInstance().getTime());
		
		if (logger.isDebugEnabled()) logger.debug("dbAccess: " + dbAccess);
		
		dbAccessDao.addDbAccess(dbAccess);
	}
	
	/**
	 * @param dbAccess
	 */
	public void addDbAccess(DbAccess dbAccess) throws DbAccessException, DatamodelException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.addDbAccess("+dbAccess+")...");

		dbAccessDao.addDbAccess(dbAccess);
	}
	
	/**
	 * @param userLogin
	 * @param dataSource
	 */
	public DbAccess getDbAccess(String userLogin, String dataSource) throws DbAccessException {		
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.getDbAccess("+userLogin +", "+dataSource+")...");

		User user = userDao.getUserByName(userLogin);
		if (logger.isDebugEnabled() && user != null) logger.debug("user: " + user.getName());

		DbAccess dbAccess = null;
		
		// An unknown login gives a null result instead of an exception, and the DAO is not
		// queried.
		if (user != null) {
			dbAccess = dbAccessDao.getDbAccess(user.getId(), dataSource); 
		}
		if (logger.isDebugEnabled()) logger.debug("dbAccess: " + dbAccess);
		
		return dbAccess;
	}

	/**
	 * @param userLogin
	 * @param dataSource
	 * @throws DbAccessException
	 */
	public USMDBAccess getUsmDbAccess(String userLogin, String dataSource) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.getUsmDbAccess("+userLogin+", "+dataSource+")...");
		
		DbAccess dbAccess = getDbAccess(userLogin, dataSource);
		
		USMDBAccess usmDbAccess = null;
			
		if (dbAccess != null) {
			usmDbAccess = new USMDBAccess();
				
			usmDbAccess.setUserLogin(userLogin);
				
			// The user is fetched a second time, after getDbAccess already looked it up, only to
			// fill the user id.
			User user = userDao.getUserByName(userLogin);
				
			usmDbAccess.setUserId(user.getId());
			// The partition comes from the access record here, not from the user.
			usmDbAccess.setPartitionId(dbAccess.getPartitionId());
				
			usmDbAccess.setDataSource(dbAccess.getDataSource());
			usmDbAccess.setDbLogin(dbAccess.getDbLogin());
			// The password is copied as stored; nothing is decrypted here.
			usmDbAccess.setDbPassword(dbAccess.getDbPassword());
			if (logger.isDebugEnabled()) logger.debug("dbAccess: " + dbAccess);
		}
		
		return usmDbAccess;
	}
	
	/**
	 * @param id
	 * @param dataSource
	 * @throws DbAccessException
	 */
	public USMDBAccess getUsmDbAccess(long id, String dataSource) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.getUsmDbAccess("+id+", "+dataSource+")...");
		
		// Looks up by user id without touching UserDao, so userLogin on the result stays unset.
		DbAccess dbAccess = dbAccessDao.getDbAccess(id, dataSource);
		
		USMDBAccess usmDbAccess = null;
			
		if (dbAccess != null) {
			usmDbAccess = new USMDBAccess();
			
			usmDbAccess.setUserId(id);
			usmDbAccess.setPartitionId(dbAccess.getPartitionId());
			
			usmDbAccess.setDataSource(dbAccess.getDataSource());
			usmDbAccess.setDbLogin(dbAccess.getDbLogin());
			usmDbAccess.setDbPassword(dbAccess.getDbPassword());
			if (logger.isDebugEnabled()) logger.debug("dbAccess: " + dbAccess);
		}
		
		return usmDbAccess;
	}
	
	/**
	 * @param userLogin
	 */
	public List<DbAccess> getDbAccess(String userLogin) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.getDbAccess("+userLogin+")...");
		
		User user = userDao.getUserByName(userLogin);
		// A null user from getUserByName makes this line throw a NullPointerException.
		List<DbAccess> dbAccessList = dbAccessDao.getAllDbAccessByUserId(user.getId()); 
		if (logger.isDebugEnabled()) logger.debug("dbAccessList: " + dbAccessList);
		
		return dbAccessList;
	}
	
	/**
	 * @param userId
	 */
	public List<DbAccess> getDbAccessList(long userId) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.getDbAccessList("+userId+")...");
		
		List<DbAccess> dbAccessList = dbAccessDao.getAllDbAccessByUserId(userId);
		if (logger.isDebugEnabled()) logger.debug("dbAccessList: " + dbAccessList);
	
		return dbAccessList;
	}
	
	/**
	 * @param userLogin
	 * @throws DbAccessException
	 */
	public List<USMDBAccess> getUsmDbAccess(String userLogin) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.getUsmDbAccess("+userLogin+")...");
		
		User user = userDao.getUserByName(userLogin);
		// Each stored record becomes one USMDBAccess carrying the same login and user id, and an
		// empty list from the DAO gives an empty result.
		List<DbAccess> dbAccessList = dbAccessDao.getAllDbAccessByUserId(user.getId());
		
		List<USMDBAccess> usmDbAccessList = new ArrayList<USMDBAccess>();
		
		USMDBAccess usmDbAccess;
		for (Iterator<DbAccess> iterator = dbAccessList.iterator(); iterator.hasNext();) {
			DbAccess dbAccess = iterator.next();
			
			usmDbAccess = new USMDBAccess();
			
			usmDbAccess.setUserLogin(userLogin);
			usmDbAccess.setUserId(user.getId());
			usmDbAccess.setPartitionId(dbAccess.getPartitionId());
			
			usmDbAccess.setDataSource(dbAccess.getDataSource());
			usmDbAccess.setDbLogin(dbAccess.getDbLogin());
			usmDbAccess.setDbPassword(dbAccess.getDbPassword());
			
			usmDbAccessList.add(usmDbAccess);
		}
		
		if (logger.isDebugEnabled()) logger.debug("usmDbAccessList: " + usmDbAccessList);
		
		return usmDbAccessList;
	}	
	
	/**
	 * Retrieves all the DB Access records known by the USM
	 * @return List of DbAccess
	 * @throws DbAccessException
	 */
	public List<DbAccess> getAllDbAccesses() throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.getAllDbAccess()...");
		
		List<DbAccess> dbAccessList = dbAccessDao.getAllDbAccesses();
		if (logger.isDebugEnabled()) logger.debug("dbAccessList: " + dbAccessList);
		
		return dbAccessList;
	} 
	
	/**
	 * @param userLogin
	 * @param dataSource
	 * @param dbLogin
	 * @param encryptedDbPassword
	 */
	public void updateDbAccess(String userLogin, String dataSource, String dbLogin, String encryptedDbPassword) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.udpateDbAccess("+userLogin+", "+dataSource+", "+dbLogin+", "+encryptedDbPassword+")...");
		
		User user = userDao.getUserByName(userLogin);
		
		updateDbAccess(user.getId(), dataSource, dbLogin, encryptedDbPassword);
	}
	
	/**
	 * @param userId
	 * @param dataSource
	 * @param dbLogin
	 * @param encryptedDbPassword
	 */
	public void updateDbAccess(long userId, String dataSource, String dbLogin, String encryptedDbPassword) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.udpateDbAccess("+userId+", "+dataSource+", "+dbLogin+", "+encryptedDbPassword+")...");
		
		DbAccess existingDbAccess = null; 
		// The whole list for the user is scanned, and the name match ignores case, so a call with
		// "SALES" updates a record stored as "sales".
		List<DbAccess> dbAccessList = getDbAccessList(userId);
		
		if (dbAccessList != null && !dbAccessList.isEmpty()) {
			for (Iterator<DbAccess> iterator = dbAccessList.iterator(); iterator.hasNext(); ) {
				DbAccess candidate = iterator.next();
				
				if (candidate.getDataSource().equalsIgnoreCase(dataSource)) {
					existingDbAccess = candidate;
					// The matched record is changed in memory; it reaches storage only through
					// editDbAccess below.
					existingDbAccess.setDbLogin(dbLogin);
					existingDbAccess.setDbPassword(encryptedDbPassword);
					existingDbAccess.setUpdateDate(new Date());
					// Stops at the first case-insensitive match, leaving any later record with the
					// same name unchanged.
					break;
				}
			}	
		}
		
		// there's an existing entry for this datasourcename
		if (existingDbAccess != null) {
			dbAccessDao.editDbAccess(existingDbAccess);
		}
		else {
			// With no match, a new record is built and saved through editDbAccess as well, so both
			// branches use the same DAO call; no create date is set on it.
			DbAccess dbAccess = new DbAccessImpl();
			dbAccess.setUserId(userId);
			dbAccess.setDataSource(dataSource);
			// The partition comes from the user looked up by id; a null user from getUser throws
			// here.
			long partitionId = userDao.getUser(userId).getPartitionId();
			dbAccess.setPartitionId(partitionId);
			dbAccess.setDbLogin(dbLogin);
			dbAccess.setDbPassword(encryptedDbPassword);
			dbAccess.setUpdateDate(new Date());
			dbAccessDao.editDbAccess(dbAccess);
		}
	}
	
	/**
	 * @param userLogin
	 */
	public void deleteDbAccessForUser(String userLogin) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.deleteDbAccessForUser("+userLogin+")...");
		
		User user = userDao.getUserByName(userLogin);
		long userId = user.getId();
		// Each record is deleted with its own DAO call in list order, and an empty list deletes
		// nothing.
		List<DbAccess> dbAccesses = getDbAccessList(userId);
		for (DbAccess dbAccess : dbAccesses) {
			dbAccessDao.deleteDbAccess(dbAccess);
		}
	}
	
	/**
	 * @param userLogin
	 * @param dataSource
	 */
	public void deleteDbAccess(String userLogin, String dataSource) throws DbAccessException {
		if (logger.isTraceEnabled()) logger.trace("Entering DbAccessManager.deleteDbAccess("+userLogin+", "+dataSource+")...");
		
		User user = userDao.getUserByName(userLogin);
		// Deletes by user id and data source in one DAO call; whether case matters in the name
		// match depends on the DAO.
		dbAccessDao.deleteDbAccess(user.getId(), dataSource);
	}

	/**
	 * Migrate all DbAccess records by decrypting the stored db password and
	 * encrypting it again with the PasswordManager
	 * @param managerHome
	 */
	public void migrateDbAccess(String managerHome) throws Exception{
		if (logger.isTraceEnabled()) logger.trace("Entering migrateDbAccess("+managerHome+")...");
		
		PasswordManager passwordManager = PasswordManager.getInstance();
		
		// Reads the list through getInstance, which needs the application context set, while the
		// saves below use this instance's dbAccessDao.
		List<DbAccess> dbAccessList = DbAccessManager.getInstance().getAllDbAccesses();
		
		String dbPassword;
		String decryptedDbPassword;
		String encryptedPassword;
		
		for (Iterator<DbAccess> iterator = dbAccessList.iterator(); iterator.hasNext();) {
			DbAccess dbAccess = iterator.next();
			dbPassword = dbAccess.getDbPassword();
			
			// Decrypt the stored db password
			IndustrialStrengthEncryption.setPlatformHome(managerHome);
			// Records are converted and saved one at a time, so an exception ends the loop with
			// the records before it already saved in the new form.
			decryptedDbPassword = IndustrialStrengthEncryption.decrypt(dbPassword);
			
			// Now encrypt the decrypted password with the PasswordManager
			encryptedPassword = passwordManager.encrypt(decryptedDbPassword);
			
			// The decrypted password exists only in a local variable between the decrypt and
			// encrypt steps.
			dbAccess.setDbPassword(encryptedPassword);
			//Now edit the DB Access record for the user
			dbAccessDao.editDbAccess(dbAccess);	
		}
	}
	
	protected DbAccessDao getDbAccessDao() {
		return dbAccessDao;
	}

	/**
	 * Evict the dbAccess record corresponding to the given USMDBAccess.
	 * @param dbAccess
	 */
	public void evicitDBAccess(USMDBAccess dbAccess) throws DbAccessException{
		// Only passes the USMDBAccess to the DAO's evict method; no lookup by login or data source
		// happens here.
		dbAccessDao.evictDBAccess(dbAccess);
	}
}
