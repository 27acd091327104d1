/*
 * On a refresh of a web application context, reads scheduler task registrations from the
 * configuration and, for the product whose name matches this application's seed name, registers
 * one TaskReceiver bean per object type and wraps each in a periodic executor task. All such tasks
 * go to one daemon ScheduledExecutorFactoryBean that is registered as a singleton under a fixed
 * name. Static flags cache the enabled check and record whether setup already ran, so later
 * refreshes are skipped until a ContextClosedEvent clears the flag. Delay and period come from
 * configuration, falling back to 10000 ms.
 */
package com.galrotor.suite.scheduler.util;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.suite.scheduler.exceptions.SchedulerCheckedException;
import com.galrotor.suite.scheduler.exceptions.SchedulerRunTimeException;
import com.galrotor.suite.scheduler.manager.TaskReceiver;
import com.galrotor.suite.scheduler.task.SchedulerTimerTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.concurrent.ScheduledExecutorFactoryBean;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;
import org.springframework.web.context.WebApplicationContext;

public class AutoBeanDeclarer implements ApplicationListener {

	private static Logger LOG = Logger.getLogger(AutoBeanDeclarer.class.getName());
	private static final String UNICA_SCHEDULER_TIMER_FACTORY= "UnicaSchedulerTimerFactory";
	/**
	 * Static, so it is shared by every instance and context loaded by this class loader; it is set
	 * after setup even when no tasks were built.
	 */
	private static boolean schedulerClientInitialized=false;
	private static final int SCHEDULER_TIMER_DELAY_DEFAULT = 10000;
	private static final int SCHEDULER_TIMER_CLIENT_POLLING = 10000;
	/**
	 * Null means not yet checked; if the check throws it stays null, counts as disabled, and is
	 * retried on the next refresh.
	 */
	private static Boolean isSchedulerEnabled = null;

	public void onApplicationEvent(ApplicationEvent applicationEvent) {
		Object source = applicationEvent.getSource();
		if(applicationEvent instanceof ContextRefreshedEvent && source instanceof WebApplicationContext) {
			LOG.info("AutoBeanDeclarer.onApplicationEvent: Processing ContextRefreshedEvent for WebApplicationContext");
			ConfigurableApplicationContext applicationContext = (ConfigurableApplicationContext)applicationEvent.getSource();
			DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory)applicationContext.getBeanFactory();
			String currentAppSeedName="";
			if(applicationEvent.getSource() instanceof WebApplicationContext) {
				WebApplicationContext webContext = (WebApplicationContext)applicationEvent.getSource();
				currentAppSeedName = webContext.getServletContext().getInitParameter("applicationSeedName");
				// A missing or empty init parameter throws here, before any configuration is read
				// or beans are registered.
				if(StringUtils.isEmpty(currentAppSeedName)) {
					throw new RuntimeException("applicationSeedName context parameter has to be set in Web.xml");
				}
				LOG.info("AutoBeanDeclarer.onApplicationEvent: AppEvent Source = WebApplicationContext" + " and currentAppSeedName = " + currentAppSeedName);
				try {
					if (isSchedulerEnabled == null ) {
						isSchedulerEnabled = SchedulerUtil.isSchedulerEnabled();
					}
				} catch(SchedulerCheckedException sce) {
					LOG.error("Error checking Scheduler enabled status. ", sce);
				}
				LOG.info(Boolean.TRUE.equals(isSchedulerEnabled)?"Scheduler is Enabled. Please restart server and client if Platform Scheduler enabled property is changed. ":
					"Scheduler is disabled. Scheduler clients will not be initialized.");

				LOG.info("AutoBeanDeclarer.onApplicationEvent schedulerClientInitialized = " + schedulerClientInitialized +  " and statusManager bean is present  = " + applicationContext.containsBean("statusManager"));
				// Unless the scheduler is enabled, setup has not yet run, and a statusManager bean
				// exists, nothing is registered and the flag stays false, so a later refresh can
				// try again.
				if(Boolean.TRUE.equals(isSchedulerEnabled) && !schedulerClientInitialized && applicationContext.containsBean("statusManager")) {
					LOG.info("AutoBeanDeclarer.onApplicationEvent : statusManager bean found.");
					ConfigurationElement taskRegistrations;
					try {
						String path ="suite|scheduler|taskRegistrations";
						taskRegistrations = ConfigurationManager.getInstance().getElementHierarchyByPath(path);
					} catch (Exception e) {
						LOG.warn("Error getting taskRegistrations from Configuration");
						// The failure is rethrown as unchecked and the initialized flag is left
						// false.
						throw new SchedulerRunTimeException("Error getting task Registrations from Configuration using ", e);
					}

					List<ConfigurationElement> products = taskRegistrations.getChildElements();
					List<ScheduledExecutorTask> scheduledDExecutorTasks = new ArrayList<ScheduledExecutorTask>();

					for (ConfigurationElement product : products) {

						String productId = product.getName();
						// When set, this property replaces the servlet seed name for the match
						// below, e.g. seed Campaign with property Platform means only the product
						// named Platform gets receivers.
						String property =System.getProperty("unica.scheduler.client.product");

						if(property!=null){
							LOG.info("AutoBeanDeclarer.onApplicationEvent: Picking currnetAppSeedName from System property as: "+property);
							currentAppSeedName=property;
						}
						LOG.info("AutoBeanDeclarer.onApplicationEvent: Current APP Seed Name is : "+currentAppSeedName);
						// Case-insensitive, so a product named campaign matches the seed name
						// Campaign.
						if(productId.equalsIgnoreCase(currentAppSeedName)) {
							Set<ConfigurationElement> objectTypes =product.getChildren();
							for (ConfigurationElement objectTypeElement : objectTypes) {
								String objectType = objectTypeElement.getName();

								MutablePropertyValues properties = new MutablePropertyValues();
								properties.addPropertyValue("productId", productId);
								properties.addPropertyValue("objectType", objectType);
								BeanDefinition beanDefinition = new RootBeanDefinition(TaskReceiver.class, null, properties);
								// The same productId_objectType_TaskReceiever name is used to
								// fetch the bean at the getBean call below, so both spellings must
								// stay identical.
								beanFactory.registerBeanDefinition(productId+"_"+objectType+"_TaskReceiever", beanDefinition);
								LOG.info("AutoBeanDeclarer.onApplicationEvent: Defining TaskReceiver Bean for productId " + productId + " and objectType " +objectType);

								ScheduledExecutorTask scheduledExecutorTask = new ScheduledExecutorTask();

								// Both values are read again from configuration for each object
								// type, so a slow or failing lookup repeats per task.
								int schedulerTimerDelay = getTimerDelay();
								int schedulerTimerPeriod = getTimerPeriod();

								scheduledExecutorTask.setDelay(schedulerTimerDelay);
								scheduledExecutorTask.setPeriod(schedulerTimerPeriod);
								SchedulerTimerTask timerTask = new SchedulerTimerTask();
								// Fetching by name instantiates the receiver from the definition
								// just registered, with productId and objectType set.
								timerTask.setTaskReceiver((TaskReceiver)applicationContext.getBean(productId+"_"+objectType+"_TaskReceiever"));
								scheduledExecutorTask.setRunnable(timerTask);

								scheduledDExecutorTasks.add(scheduledExecutorTask);
							}
						}
					}
					// With no matching product or no object types, no executor is created, yet the
					// flag below is still set.
					if(!scheduledDExecutorTasks.isEmpty() ) {
						ScheduledExecutorFactoryBean timerFactoryBean = new ScheduledExecutorFactoryBean();
						timerFactoryBean.setDaemon(true);
						timerFactoryBean.setScheduledExecutorTasks(scheduledDExecutorTasks.toArray(new ScheduledExecutorTask[scheduledDExecutorTasks.size()]));
						BeanDefinition beanDefinition = new RootBeanDefinition(ScheduledExecutorFactoryBean.class);
						// The definition names only the class; the working instance is the one
						// configured above and passed to initializeBean.
						beanFactory.registerBeanDefinition(UNICA_SCHEDULER_TIMER_FACTORY, beanDefinition);
						// initializeBean runs the bean's initialization callbacks; for
						// ScheduledExecutorFactoryBean, afterPropertiesSet creates the daemon
						// executor and schedules every task here.
						beanFactory.initializeBean(timerFactoryBean, UNICA_SCHEDULER_TIMER_FACTORY);
						// Registered as a singleton and for destruction, so closing or refreshing the
						// context shuts the executor down.
						beanFactory.registerSingleton(UNICA_SCHEDULER_TIMER_FACTORY, timerFactoryBean);
						beanFactory.registerDisposableBean(UNICA_SCHEDULER_TIMER_FACTORY, timerFactoryBean);
					}


					schedulerClientInitialized = true;

				}
			}

		}
		// A close event from any context, web or not, clears the flag so the next web refresh sets
		// the scheduler up again.
		if (applicationEvent instanceof ContextClosedEvent) {
			schedulerClientInitialized = false;
		}
	}

	/**
	 * Returns the polling period in milliseconds: a value of 30000 gives 30000, while a missing or
	 * empty value gives 10000, and so does any error (a non-Property element, or a value like abc
	 * that fails parsing), which is caught and logged.
	 */
	private int getTimerPeriod() {
		int period = SCHEDULER_TIMER_CLIENT_POLLING;
		try {
			// This path starts with Affinium, unlike the taskRegistrations path used above.
			Property periodProperty = (Property)ConfigurationManager.getInstance().getElementByPath("Affinium|suite|scheduler|clientPollingInterval");
			if(periodProperty!=null && (!StringUtils.isEmpty(periodProperty.getValue()))) { 
				period = Integer.parseInt(periodProperty.getValue());
			} else {
				period = SCHEDULER_TIMER_CLIENT_POLLING;
			}
		} catch (Exception e) {
			LOG.warn("Error getting clientPollingInterval from Configuration using default value of " + SCHEDULER_TIMER_CLIENT_POLLING + " milliseconds");
		}
		return period;
	}

	/**
	 * Returns the initial delay in milliseconds by the same rules as getTimerPeriod, e.g. an empty
	 * clientInitializationDelay value yields 10000.
	 */
	private int getTimerDelay() {
		int delay = SCHEDULER_TIMER_DELAY_DEFAULT;
		try {
			Property delayProperty = (Property)ConfigurationManager.getInstance().getElementByPath("Affinium|suite|scheduler|clientInitializationDelay");
			if(delayProperty!=null && (!StringUtils.isEmpty(delayProperty.getValue()))) { 
				delay = Integer.parseInt(delayProperty.getValue());
			} else {
				delay = SCHEDULER_TIMER_DELAY_DEFAULT;
			}
		} catch (Exception e) {
			LOG.warn("Error getting clientInitializationDelay from Configuration using default value of " + SCHEDULER_TIMER_DELAY_DEFAULT + " milliseconds");
		}
		return delay;
	}
}
