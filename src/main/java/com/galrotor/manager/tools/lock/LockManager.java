package com.galrotor.manager.tools.lock;

import com.galrotor.manager.tools.count.LicenseManager;
import com.galrotor.manager.tools.lock.dao.hibernet.USMOptimisticLockDao;
import com.galrotor.manager.tools.lock.datamodel.USMOptimisticLock;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

public class LockManager implements InitializingBean, DisposableBean, ApplicationContextAware {
	private USMOptimisticLockDao lockDao;
	protected static ApplicationContext appContext;
	private static Logger logger = Logger.getLogger(LockManager.class);
	private static LockManager manager;
	public static final String LOCK_MANAGER_BEAN = "LockManager";
	private SessionFactory sessionFactory;
	private static final int LOCK_MAX_TIME = 30;
	private static final int UNLOCKER_THREAD_TIME = 20;
	private ScheduledExecutorService scheduler;

	/**
	 * Returns the singleton instance of the lock manager. Instantiates the
	 * manager if necessary.
	 * 
	 * @return the singleton instance of the lock manager.
	 */
	public static final LockManager getInstance() {
		logger.debug("Entering LockManager.getInstance()...");

		/*
		 * Double-checked locking for lazy initialization of the singleton.
		 */
		if (manager == null) {
			synchronized (LicenseManager.class) {
				if (manager == null) {
					manager = (LockManager) appContext.getBean(LOCK_MANAGER_BEAN);
					manager.startAutoUnlockService();
				}
			}
		}

		logger.trace("LockManager : " + manager);

		return manager;

	}
	
	private void startAutoUnlockService()
	{
		 // Starts once, on the bean that setLockDao sets up: getInstance hands out that bean,
		 // or its transaction proxy, which holds no DAO of its own
		 if (scheduler != null || lockDao == null)
			 return;
		 scheduler = Executors.newScheduledThreadPool(1);
		 // Runs the unlocker immediately and then every 20 minutes
		 scheduler.scheduleAtFixedRate(new Runnable()
		 {
		 	public void run()
		 	{
		 		
		 		logger.info("Running unlocker thread, verifying already aquired locks...");
		 		List<USMOptimisticLock> lockedRows = lockDao.getOptimisticLockByLockStatus(USMOptimisticLock.LOCKED);
		 		if (lockedRows.size() == 0)
		 		{
		 			logger.info("No locked rows...");
		 			return;
		 		}
		 		Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis());
		 		logger.info("Seems we need to release logs " + lockedRows.size());
		 		Session session = sessionFactory.openSession();
				Transaction tx = session.beginTransaction();
				try
				{
					for (int i = 0; i < lockedRows.size();i++)
			 		{
			 			USMOptimisticLock lock = lockedRows.get(i);
			 			// If the lock has been acquired since 1800000 milliseconds then release it
			 			if ((currentTimeStamp.getTime() - lock.getLockAquiredOn().getTime()) > (LOCK_MAX_TIME * 60 * 1000))
			 			{
			 				try
			 				{
			 					lock.setLockStatus(USMOptimisticLock.OPENED);
			 					lock.setLockAquiredOn(new Timestamp(System.currentTimeMillis()));
			 					session.update(lock);
			 					logger.trace("A lock has been automatically released...");
			 				}
			 				catch(OptimisticLockingFailureException e)
			 				{
			 					logger.error("Error while releasing the lock " + lock.getId());
			 				}
			 			}
			 		}
					tx.commit();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					tx.rollback();
				}
				finally
				{
					if (session != null)
						session.close();
				}
		 		
		 	}
		 }, 0, UNLOCKER_THREAD_TIME, TimeUnit.MINUTES);
	}
	
	/**
	 * Tries to acquire a lock &lt;lockKey&gt;. Adds the given entry if the
	 * lockKey if it does not exists. Else Acquires the lock only if the status
	 * of lock is open.
	 * 
	 * @param lockKey
	 * @param forcefully
	 * @return true/false: true if the lock is acquired, else false.
	 */
	public boolean acquireLock(String lockKey, boolean forcefully) {
		if (lockKey != null) {
			Session session = sessionFactory.openSession();
			Transaction tx = session.beginTransaction();
			try
			{
				USMOptimisticLock lock = lockDao.getOptimisticLockByKey(lockKey);
				if (lock != null) {
					if (lock.getLockStatus() == USMOptimisticLock.OPENED || forcefully) {
						lock.setLockStatus(USMOptimisticLock.LOCKED);
						lock.setLockAquiredOn(new Timestamp(System.currentTimeMillis()));
						try
						{
							lock.setAquiredBy(InetAddress.getLocalHost().getHostName());
						}
						catch(UnknownHostException e)
						{
							logger.error("Unable to get the machine host name, srtting it as unknown-host " + e.getMessage());
							lock.setAquiredBy("unknown-host");
						}
						lockDao.update(lock);
						// the DAO works in the call's transaction: its version check runs here, not after the return
						TransactionAspectSupport.currentTransactionStatus().flush();
						tx.commit();
						return true;
					}
				} 
				else
				{
					// no lock entry yet, add one
					try
					{
						lock = new USMOptimisticLock();
						lock.setLockKey(lockKey);
						lock.setLockStatus(USMOptimisticLock.LOCKED);
						lock.setLockAquiredOn(new Timestamp(System.currentTimeMillis()));
						try
						{
							lock.setAquiredBy(InetAddress.getLocalHost().getHostName());
						}
						catch(UnknownHostException e)
						{
							logger.error("Unable to get the machine host name, srtting it as unknown-host " + e.getMessage());
							lock.setAquiredBy("unknown-host");
						}
						lockDao.save(lock);
						session.flush();
						tx.commit();
						return true;
					}
					catch(DataIntegrityViolationException e)
					{
						logger.error("Lock already added by a different process for : "  + lockKey);
						// the failed insert is rolled back with the call's transaction, quietly
						TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
						return false;
					}
				}
			}
			catch(OptimisticLockingFailureException e)
			{
				e.printStackTrace();
				tx.rollback();
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			}
			finally
			{
				session.close();
			}
		}
		return false;
	}

	/**
	 * Tries to acquire a lock &lt;lockKey&gt;.
	 * 
	 * @param lockKey
	 * @return true/false: true if the lock is acquired, else false.
	 */
	public boolean acquireLock(String lockKey) {
		return acquireLock(lockKey, false);
	}

	/**
	 * Tries to release a lock &lt;lockKey&gt;.
	 * 
	 * @param lockKey
	 * @return true/false: true if the lock is released, else false.
	 */
	public boolean releaseLock(String lockKey) {
		if (lockKey != null) {
			Session session = sessionFactory.openSession();
			Transaction tx = session.beginTransaction();
			try
			{
				USMOptimisticLock lock = lockDao.getOptimisticLockByKey(lockKey);
				
				if (lock != null && lock.getLockStatus() == USMOptimisticLock.LOCKED) {
					lock.setLockStatus(USMOptimisticLock.OPENED);
					lock.setLockAquiredOn(new Timestamp(System.currentTimeMillis()));
					lockDao.update(lock);
				}
				tx.commit();
				return true;
			}
			catch(OptimisticLockingFailureException e)
			{
				e.printStackTrace();
				tx.rollback();
			}
			finally
			{
				session.close();
			}
			
		}
		return false;
	}

	public void releaseAllAcquiredLocks(String machine) {
		if (machine == null)
			return;
		List<USMOptimisticLock> lockList = lockDao.getOptimisticLockAquiredBy(machine);
		for (int i = 0; i < lockList.size(); i++) {
			USMOptimisticLock lock = lockList.get(i);
			if (lock.getLockStatus() == USMOptimisticLock.LOCKED) {
				lock.setLockStatus(USMOptimisticLock.OPENED);
				lockDao.update(lock);
			}
		}
	}

	public void setLockDao(USMOptimisticLockDao lockDao) {
		this.lockDao = lockDao;
		startAutoUnlockService();
	}
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
	}

	/** Stops the unlocker with the context. */
	@Override
	public void destroy() {
		if (scheduler != null)
			scheduler.shutdownNow();
	}

}
