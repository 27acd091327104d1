package com.galrotor.suite.scheduler.tools.quartz;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.manager.tools.AbstractCliTools;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.beans.TriggerEventMap;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.StdScheduler;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

public class QuartzJobDetailsRecovery extends AbstractCliTools {

	/**
	 * <p>Initializes the argument list that this tool expects.</p>
	 */
	public QuartzJobDetailsRecovery() {
		// Initialize the parent class with our common options
		try {
			setCommonOptions();
			setSpecificOptions();
		} catch (Exception e) {
			logger.error("Cannot set the configurationManager. Cause: " + e.getMessage(), e);
		}
	}
	
	private static ClassPathXmlApplicationContext applicationContext = null;
	
	/** Log4j logger of this tool. */
    private static Logger logger = Logger.getLogger(QuartzJobDetailsRecovery.class);
    
    /**
     * This is <code>enum</code> class to define names of databases and there driver delegates 
     */
	private enum DatabaseProductName {
		MS_SQL_SERVER("org.quartz.impl.jdbcjobstore.MSSQLDelegate"), 
		IBM_DB2("org.quartz.impl.jdbcjobstore.DB2v8Delegate"), 
		ORACLE("org.quartz.impl.jdbcjobstore.oracle.OracleDelegate"), 
		ORACLE_WEBLOGIC("org.quartz.impl.jdbcjobstore.oracle.weblogic.WebLogicOracleDelegate"), 
		MY_SQL("org.quartz.impl.jdbcjobstore.StdJDBCDelegate"), 
		ONEDB("org.quartz.impl.jdbcjobstore.StdJDBCDelegate"), 
		INFORMIX("org.quartz.impl.jdbcjobstore.StdJDBCDelegate"), 
		MARIADB("org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
		private String driverDelegateName;
		DatabaseProductName(String driverDelegateName) {
			this.driverDelegateName = driverDelegateName;
		}
		public String getDriverDelegateName() {
			return driverDelegateName;
		}
		/**
		 * Returns the driver delegate name for quartz in String format
		 */
		public String toString() {
			return driverDelegateName;
		}
	}
	
	private static String SCHEDULER_BEAN_NAME = "scheduler";

    private static final String DATASOURCE_BEAN_NAME = "dataSource";
    
    /**
	 * Short tool name, returned as the command name
	 */
	private static final String QUARTZJOB_TOOL_COMMAND = "quartzjobtool";
	
    public static void main(String[] args) throws Exception {
    	AbstractCliTools.configureLog4J();
		/* Initializing this tool */
		QuartzJobDetailsRecovery qjdr = new QuartzJobDetailsRecovery();
        
		logger.debug("Intializing application context...");
		try {
			/* Initialize the application context */
			String configLocations[] = { "classpath:manager-service.xml",
					"classpath:manager-persistence.xml",
					"classpath:manager-persistence-StandAlone.xml" };
			// A failure here is logged and rethrown, so main ends with the original cause.
			applicationContext = new ClassPathXmlApplicationContext(configLocations);
		} catch(Throwable e) {
			logger.error("Cannot initialize application context. Cause: " + e.getMessage(), e);
			throw new Exception("Cannot initialize application context.", e);
		}
		
		// Command-line options are parsed only after the context is built; a parse error (printed
		// by execute) ends the tool, whose context threads would otherwise keep it running.
		try {
			qjdr.execute(args);
		} catch (ParseException pe) {
			System.exit(-1);
		}
		
		logger.debug("Application context intialized.");

        /* Get dataSource object from application context */
        DataSource dataSource = (DataSource)applicationContext.getBean(DATASOURCE_BEAN_NAME);

        /* Intializing Quartz prperties */
        logger.debug("Intializing quartz properties...");
		// The Quartz properties are built before the scheduler bean is registered, because the
		// driver delegate is picked from the live database product name.
		Properties quartzProperties = getQuartzProperties(dataSource);
		logger.debug("Quartz properties intialized.");

        /* Initialize the Quartz framework context */
        logger.debug("Intializing quartz context...");
        initializeQuartzContext(quartzProperties, dataSource);
        logger.debug("Quartz context intialized.");

        UnicaJDBCDelegate unicaJDBCDelegate = null;
        try {
	        // The bean registered under this name is a SchedulerFactoryBean; the Spring context
	        // hands back the Scheduler it produces, which is why the cast is to StdScheduler.
	        StdScheduler schedulerFactoryBean = (StdScheduler)applicationContext.getBean(
	                SCHEDULER_BEAN_NAME);
	        
	        /* Initialize the unica JDBC delegate */
	        unicaJDBCDelegate = new UnicaJDBCDelegate(
	                dataSource.getConnection(),
	                schedulerFactoryBean.getSchedulerName());
	        
	        /* Get all JOB Groups */
	        List<String> jobGroupNames = schedulerFactoryBean.getJobGroupNames();
	        for (String jobGroupName : jobGroupNames) {
	            logger.debug("Updating Job detail for job group " + jobGroupName);
	            GroupMatcher<JobKey> matcher = GroupMatcher.jobGroupEquals(jobGroupName);
	            
	            /* Get all jobs in a specified JOB Group */
	            Set<JobKey> jobKeys = schedulerFactoryBean.getJobKeys(matcher);
	            int count = 0;
				int size = jobKeys.size();
				logger.info("Updating " + size + " jobs assosiated with " + jobGroupName + " job group");
	            for (JobKey jobKey : jobKeys) {
	                JobDetailImpl jobDetail = (JobDetailImpl)
	                        schedulerFactoryBean.getJobDetail(jobKey);
	                JobDataMap jobDataMap = jobDetail.getJobDataMap();
	                // Every job is expected to carry a Task under the "task" key; a job without
	                // one gives a null task and the next line throws, which ends the whole run
	                // with exit code -1.
	                Task task = (Task)jobDetail.getJobDataMap().get("task");
	                
	                UserImpl user = task.getUser();
	                // The user's association maps are cleared so they are not written back into
	                // the stored job data with the task.
	                if (user != null) { 
	                    user.setDashboardUserMap(null);
	                    user.setDashboardAdminUserMap(null);
	                    user.setUserPersonalization(null);
	                    user.setUserRoleMap(null);
	                    task.setUser(user);
	                }

	                // The triggers are read before the other collections are cleared so that they
	                // can be stored again as a plain HashSet below.
	                Set<TriggerEventMap> triggers = task.getTriggers();
	                
	                task.setRuns(null);
	                task.setTaskNotifications(null);
	                task.setTriggers1(null);
	                
	                Set<String> dependsOn = task.getDependsOn();
	                // Store the collections back as plain HashSets
	                if (triggers != null) {
	                    HashSet<TriggerEventMap> triggersHashSet = new HashSet<TriggerEventMap>(triggers);
	                    task.setTriggers(triggersHashSet);
	                }
	                if (dependsOn != null) {	                    
	                    HashSet<String> dependsOnHashSet = new HashSet<String>(dependsOn);
	                    task.setDependsOn(dependsOnHashSet);
	                }
	                // The task is written back into the same JobDataMap that the job detail holds,
	                // so updateJobDetail stores the changed task.
	                jobDataMap.put("task", task);
	                unicaJDBCDelegate.updateJobDetail(jobDetail);
	                ++count;
					// Progress sleeps one second per job, so a group of 300 jobs takes at least
					// five minutes.
					progressPercentage(count,size,jobKey.getName(),jobGroupName);
	            }
	            logger.debug(size + " Jobs for job group " + jobGroupName + " updated successfully");
	        }
        } catch(Exception e){
        	// Any failure stops the tool at once; jobs already updated in earlier groups stay
        	// updated.
        	e.printStackTrace();
        	System.exit(-1);
        }
        finally {
        	if(unicaJDBCDelegate != null) {
        		unicaJDBCDelegate.closeConnection();
        	}
        }
        System.out.println("All job details are updated successfully");
        System.exit(0);
    }
	
	/**
     * This method initializes Quartz context. Here we are mapping Quartz
     * properties into schedulerFactoryProperties and adding it in bean factory
     * of the application
     * 
     * @param quartzProperties
     *            {@link Properties} object which holds Quartz related
     *            properties
     * @param dataSource
     *            holds {@link DataSource} object which is hold database
     *            connection information
     */
    private static void initializeQuartzContext(Properties quartzProperties, DataSource dataSource) {
        MutablePropertyValues schedulerFactoryProperties = new MutablePropertyValues();
        schedulerFactoryProperties.addPropertyValue(DATASOURCE_BEAN_NAME, dataSource);
        schedulerFactoryProperties.addPropertyValue("quartzProperties", quartzProperties);
        // Auto startup is off, so no jobs are fired while the update loop runs.
        schedulerFactoryProperties.addPropertyValue("autoStartup", "false");
        RootBeanDefinition beanDefinition = new RootBeanDefinition(SchedulerFactoryBean.class);
        beanDefinition.setPropertyValues(schedulerFactoryProperties);
        DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory)applicationContext.getBeanFactory();
        beanFactory.registerBeanDefinition(SCHEDULER_BEAN_NAME, beanDefinition);
        // The bean is registered and then initialized at once so that the following getBean lookup
        // finds a scheduler built with these properties and this data source.
        beanFactory.initializeBean(beanDefinition, SCHEDULER_BEAN_NAME);
    }

	/**
	 * Preparing Quartz properties. This will return properties form required
	 * configurations like Database, Thread, Jobstore, etc
	 * 
	 * @param dataSource
	 *            holds {@link DataSource} object which is hold database
	 *            connection information
	 * 
	 * @return {@link Properties} object which is holds all quartz configuration
	 * 
	 * @throws Exception
	 *             in case of anything goes wrong while accessing database
	 */
	private static Properties getQuartzProperties(DataSource dataSource) throws Exception {
		Properties quartzProperties = new Properties();
		// This key lacks the leading "o", so Quartz does not read it as the instance name.
		quartzProperties.put("rg.quartz.scheduler.instanceName", "UnicaScheduler");
		quartzProperties.put("org.quartz.scheduler.skipUpdateCheck", "true");
		quartzProperties.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		quartzProperties.put("org.quartz.threadPool.threadCount", "10");
		quartzProperties.put("org.quartz.threadPool.threadPriority", "5");
		quartzProperties.put("org.quartz.scheduler.instanceId", "AUTO");
		quartzProperties.put("org.quartz.jobStore.misfireThreshold", "60000");
		quartzProperties.put("org.quartz.jobStore.class", "org.springframework.scheduling.quartz.LocalDataSourceJobStore");
		quartzProperties.put("org.quartz.jobStore.lockHandler.class", "org.quartz.impl.jdbcjobstore.UpdateLockRowSemaphore");
		// Throws when the database product name matches none of the known vendors, so the
		// scheduler is never started against an unknown database.
		quartzProperties.put("org.quartz.jobStore.driverDelegateClass", getDBProductName(dataSource).getDriverDelegateName());
		quartzProperties.put("org.quartz.jobStore.useProperties", "false");
		quartzProperties.put("org.quartz.jobStore.tablePrefix", "QRTZ_");
		// This SQL is used by the UpdateLockRowSemaphore lock handler; {0} is replaced by the
		// table prefix, giving QRTZ_LOCKS.
		quartzProperties.put("org.quartz.jobStore.selectWithLockSQL", "SELECT * FROM {0}LOCKS UPDLOCK WHERE LOCK_NAME = ?");
		// Clustering follows the platform configuration, so the tool takes part in the same
		// cluster locking as the running scheduler.
		quartzProperties.put("org.quartz.jobStore.isClustered", Boolean.toString(AMConfigDB.getInstance().isClustered()));
		quartzProperties.put("org.quartz.plugin.shutdownhook.class", "org.quartz.plugins.management.ShutdownHookPlugin");
		quartzProperties.put("org.quartz.plugin.shutdownhook.cleanShutdown", "true");
		return quartzProperties;
	}

	/**
	 * Fetching database and determines its name and according to that it returns the driver delegate name
	 * 
	 * @param dataSource
	 * 		holds {@link DataSource} object which is hold database connection information
	 * @return
	 * 		returns the enum {@link DatabaseProductName} driver delegate name to fulfill the selected database
	 * @throws Exception
	 * 		in case anything goes wrong while accessing database	
	 */
	private static DatabaseProductName getDBProductName(DataSource dataSource) throws Exception {
		DatabaseProductName driverDelegateName = null;
		String dbProductName = "";
		try {
			// The connection opened here is only used to read the metadata.
			dbProductName = dataSource.getConnection().getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			throw e;
		}
		if (dbProductName == null) {
			throw new Exception("Cannot determine database product name for scheduler server initialization.");
		} else {
			dbProductName = dbProductName.toLowerCase();
		}
		// Matching uses substrings of the lower-cased product name and checks vendors in this
		// order; the first match wins.
		if (dbProductName.indexOf("microsoft") != -1) {
			driverDelegateName = DatabaseProductName.MS_SQL_SERVER;
		} else if (dbProductName.indexOf("oracle") != -1) {
			driverDelegateName = DatabaseProductName.ORACLE;
		} else if (dbProductName.indexOf("db2") != -1) {
			driverDelegateName = DatabaseProductName.IBM_DB2;
		} else if (dbProductName.indexOf("mysql") != -1) {
			driverDelegateName = DatabaseProductName.MY_SQL;
		} else if (dbProductName.indexOf("informix") != -1) {
			driverDelegateName = DatabaseProductName.INFORMIX;
		} else if (dbProductName.indexOf("onedb") != -1) {
			driverDelegateName = DatabaseProductName.ONEDB;
		} else if (dbProductName.indexOf("mariadb") != -1) {
			driverDelegateName = DatabaseProductName.MARIADB;
        } else {
			throw new Exception("Cannot determine database product name for scheduler server initialization.");
		}
		return driverDelegateName;
	}

	/**
	 * Method to display the Progress bar
	 * 
	 * @param done is the value that is already updated
	 * @param total is the total items which need to be updated
	 * @param jobName is the Job Name
	 * @param groupName is the Group Name
	 */
	public static void progressPercentage(int done, int total, String jobName, String groupName) {
		int size = 10;
		String iconLeftBoundary = "[";
		String iconDone = "=";
		String iconRemain = ".";
		String iconRightBoundary = "]";

		// A zero total with zero done passes this check and then fails with division by zero on
		// the next line.
		if (done > total) {
			throw new IllegalArgumentException();
		}
		// Integer arithmetic: done 7 of total 9 gives 77 percent and a bar of 7 marks, since 10 *
		// 77 / 100 = 7.
		int donePercents = (100 * done) / total;
		int doneLength = size * donePercents / 100;

		StringBuilder bar = new StringBuilder(iconLeftBoundary);

		for (int i = 0; i < size; i++) {
			if (i < doneLength) {
				bar.append(iconDone);
			} else {
				bar.append(iconRemain);
			}
		}
		bar.append(iconRightBoundary);
		// The carriage return redraws the same console line each time; a newline is printed only
		// once the last job is done.
		System.out.print("\r" + bar + " " + donePercents + "% updated job " + jobName + " for group " + groupName);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (done == total) {
			System.out.print("\n");
		}
	}

	public String getCommandName() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getconfigurationTool.CommandName()...");
		}
		return QUARTZJOB_TOOL_COMMAND;
	}

	public void execute(String[] args) throws Exception {
		try {
			logger.debug("Parsing the command line...");
			CommandLine cmd = parse(args);

			if (logger.isTraceEnabled()) {
				logger.trace("Entering configurationTool.execute(args)...");
			}

			// Check the L option first since it will cause the lCommandLine to be reparsed.
			if (cmd.hasOption("L")) {
				String arg = cmd.getOptionValue("L");
				if (arg != null) {
					// Split into at most three parts, for example "en_US_POSIX" gives language
					// "en", country "US" and variant "POSIX".
					String localeParts[] = arg.split("_", 3);
					_locale = new Locale(localeParts[0], localeParts.length > 1 ? localeParts[1] : "", localeParts.length > 2 ? localeParts[2] : "");

					setCommonOptions();
					setSpecificOptions();
					cmd = parse(args);
				} else {
					logger.error(local("Error.BadLocale"));
				}
			}

			// Disable an audit done through configuration tool
			logger.debug("Disabling an audit done through configuration tool using system parameter ENABLE_TOOL_AUDIT...");
			// This system property is set before any configuration work, so that the tool's
			// actions are not audited.
			System.setProperty("ENABLE_TOOL_AUDIT", Boolean.FALSE.toString());

			/* Here we are going to initialze the all default settings*/
			if (cmd.hasOption("l")) {
				String logLevel = cmd.getOptionValue("l");
				setLogLevel(logLevel);
			} else {
				// Without -l the log level defaults to "low".
				String logLevel = "low";
				setLogLevel(logLevel);
			}
			if (logger.isDebugEnabled()) {
				getLogger().info("Log4j level: " + Logger.getRootLogger().getLevel());
			}

			if (cmd.hasOption("v")) {
				setVerbose(true);
			}
		} catch (ParseException pe) {
			logger.error(local("Error.ParseError") + "\n");
			usage();
			logger.debug(pe);
			if (isVerbose()) {
				logger.error("Verbose exception...", pe);
			}
			throw pe;
		}
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public void displayHelp() {
	}

	@Override
	public void displayManPage() {
	}

	@Override
	public void setSpecificOptions() {
	}
}
