package com.galrotor.manager.spring.util;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.CampaignSecurityManager;
import com.galrotor.manager.security.OfferSecurityManager;
import com.galrotor.manager.security.PlanSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;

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
import org.springframework.web.context.WebApplicationContext;

/**
 * The AutoBeanDeclarer Class dynamically declares the application specific
 * "SuiteSecurityManager" bean on context refresh, if the context does not already contain one,
 * and resets the 'owner' field of the Suite configuration when it is empty.
 */
public class AutoBeanDeclarer implements ApplicationListener {
   
   private static Logger LOG = Logger.getLogger(AutoBeanDeclarer.class.getName());

   /**
    * Internal Flag to denote that the context refresh has been handled
    */
   private static boolean inititializationComplete = false;


 
   private static ConfigurableApplicationContext applicationContext = null;



   @Override
   public void onApplicationEvent(ApplicationEvent applicationEvent) {
        
       Object source = applicationEvent.getSource();
       
       
      /*
       * ContextRefreshedEvent should be the first Event that should be fired on a Spring container refresh.
       */
      if(applicationEvent instanceof ContextRefreshedEvent && !inititializationComplete) {
         
//    	 The cast to writable ConfigurableApplicationContext allows us to retrieve the BeanFactory associated with the context that allows us to get
//         access to the beans that have been added to the context. It also helps us to dynamically add new beans or bean definitions.
         applicationContext = (ConfigurableApplicationContext) applicationEvent.getSource();
         
         DefaultListableBeanFactory beanFactory = 
        		 (DefaultListableBeanFactory) applicationContext.getBeanFactory();
         
         String currentAppSeedName = getAppSeedName(applicationEvent, source);         
         
         //add application specific SuiteSecurityManagers based on the concrete implementers of the BaseSecurityManager object
         //chosen by the application seed name (Plan, Campaign or Offer), BaseSecurityManager otherwise
         if(!applicationContext.containsBean("SuiteSecurityManager")) {
        	 

                MutablePropertyValues props = new MutablePropertyValues();
                props.addPropertyValue("userManager", applicationContext.getBean("UserManager"));
                props.addPropertyValue("roleManager", applicationContext.getBean("RoleManager"));
                props.addPropertyValue("permissionManager", applicationContext.getBean("PermissionManager"));
                props.addPropertyValue("dbAccessManager", applicationContext.getBean("DbAccessManager"));

                BeanDefinition beanDefinition = new RootBeanDefinition(
                      BaseSecurityManager.class, null, props);

                if(currentAppSeedName != null) {
                   if(SuiteSecurityManager.CAMPAIGN_APP_NAME.equals(currentAppSeedName)) {
                      beanDefinition = new RootBeanDefinition(
                            CampaignSecurityManager.class, null, props);
                   }
                   
                   else if(SuiteSecurityManager.PLAN_APP_NAME.equals(currentAppSeedName)) {
                      beanDefinition = new RootBeanDefinition(
                            PlanSecurityManager.class, null, props);
                   }
                   
                   else if(SuiteSecurityManager.OFFER_APP_NAME.equals(currentAppSeedName)) {
                      beanDefinition = new RootBeanDefinition(
                            OfferSecurityManager.class, null, props);
                   }   
                   
                }

                beanFactory.registerBeanDefinition("SuiteSecurityManager", beanDefinition);
                beanFactory.initializeBean(applicationContext.getBean("SuiteSecurityManager"), "SuiteSecurityManager");
        
                // The following code resets the 'owner' field for the Suite configuration (if the field is "empty")
            	IConfigurationManager cm = ConfigurationManager.getInstance();
            	try {
            		ConfigurationElement suite = cm.getElementByPath("Affinium|suite");
            		if (suite != null) {
            			String owner = suite.getOwner2();
            			if (owner == null || owner.trim().length() == 0) {
            				LOG.info("Recalculating the 'owner' field for the all elements in the configuration database...");
            				cm.resetSuiteOwner();
            			}
            		}
            	} catch (Exception e) {
            		LOG.error("Failed to reset the owner field for Suite configuration, cause: " + e.getMessage());
            		e.printStackTrace();
            	}
         }
         inititializationComplete = true;
         
      }
      
      /*
       * ContextClosedEvent should be the last Event that would be fired by the Spring container when it is being shutdown.
       */
      if(applicationEvent instanceof ContextClosedEvent) {
         inititializationComplete = false;
      }
      
   }

   private String getAppSeedName(ApplicationEvent applicationEvent, Object source) {
      
      String currentAppSeedName = null;
      
      if(source instanceof WebApplicationContext) {
          WebApplicationContext webContext = (WebApplicationContext) applicationEvent.getSource();
          //The Seed Name of the Application that needs to be set 
          //as a Context initial parameter in the Web.xml that governs the Application that 
          //is being deployed e.g. Campaign, Plan or Offer 
          currentAppSeedName = webContext.getServletContext().getInitParameter("applicationSeedName");  
          if(StringUtils.isEmpty(currentAppSeedName)) {
             throw new RuntimeException("applicationSeedName context parameter has to be set in Web.xml");
          }
      }
      
      if(LOG.isDebugEnabled()) {
    	  LOG.debug("AUtoBeanDeclarer.getAppSeedName(): currentAppSeedName: " + currentAppSeedName);
      }

      return currentAppSeedName;
   }
}
