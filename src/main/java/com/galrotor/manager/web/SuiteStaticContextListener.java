/*
 * At startup, reads a yes/no setting from the platform database and, only when it is 'Yes' in any
 * case, registers a SuiteStaticContentSecurityFilter for each URL pattern in the
 * SuiteStaticContentSecurityFilterFileSet context parameter. The setting is read with plain JDBC
 * from a DataSource found through JNDI; a lookup or query failure is logged and counts as 'No', so
 * startup continues without the filter.
 */
package com.galrotor.manager.web;

import com.galrotor.manager.security.filter.SuiteStaticContentSecurityFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class SuiteStaticContextListener implements ServletContextListener {

    private static Logger logger = Logger.getLogger(SuiteStaticContextListener.class);

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		logger.info("SuiteStaticContextListener instance created.");
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {

		logger.info("SuiteStaticContextListener : contextInitialized");
		boolean configValue=getTheConfigurationValue();
		if(configValue==true)
		{
			logger.info("SuiteStaticContextListener : contextInitialized but Configuration value is set to (YES)");
			ServletContext servletContext = event.getServletContext();
			
			String fileList = servletContext.getInitParameter("SuiteStaticContentSecurityFilterFileSet");
			// The parameter is a comma-separated list, e.g. '*.js,*.css' gives two patterns;
			// entries are not trimmed, so spaces stay part of a pattern.
			String[] split = fileList.split(",");
			
			logger.info("SuiteStaticContextListener : contextInitialized configured file extensions are"+fileList);

			// The servlet API allows adding filters this way only while the context is
			// initializing, which is why it happens in this listener.
			FilterRegistration.Dynamic filterRegistration = servletContext.addFilter("suiteStaticContentSecurityFilter", new SuiteStaticContentSecurityFilter());
			filterRegistration.setAsyncSupported(true);
			filterRegistration.setInitParameter("allow", "GET");
			for (int i=0; i < split.length; i++)
			{
				logger.info("SuiteStaticContextListener : contextInitialized configured for"+split[i]);
				// Each pattern is mapped for every dispatcher type with isMatchAfter true, so this
				// filter runs after filters declared in the deployment descriptor.
				filterRegistration.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true, new String[]{split[i]});
			}
		}
		else
		{
			logger.info("SuiteStaticContextListener : contextInitialized but Configuration value is set to (NO)");
		}
		

	}

	private boolean getTheConfigurationValue() {
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		ResultSet executeQuery = null;
		DataSource dataSource = null;

		try
		{
			Context initContext = new InitialContext();
			
				try
				{
					// The bare name is tried first and the java:/comp/env name second; if both
					// fail, the bare Exception thrown below is caught by the outer catch, which
					// logs it and falls through to return false.
					String dataSourceName = "UnicaPlatformDS";
					dataSource = (DataSource) initContext
						.lookup(dataSourceName);
				}
				catch (Exception e)
				{
					try
					{
						String lookUpName = "java:/comp/env/UnicaPlatformDS";
						dataSource = (DataSource) initContext
							.lookup(lookUpName);
					}
					catch (Exception ex)
					{
						throw new Exception();
					}
				}
			
			
			connection = dataSource.getConnection();
			prepareStatement = connection
				.prepareStatement("select STRING_VALUE as stVal from USM_CONFIGURATION_VALUES where CONFIGURATION_ID = (SELECT n12.ID FROM USM_CONFIGURATION n10 LEFT JOIN USM_CONFIGURATION n11 ON n11.PARENT_ID=n10.ID  LEFT JOIN USM_CONFIGURATION n12 ON n12.PARENT_ID=n11.ID WHERE UPPER(n10.INTERNAL_NAME)=UPPER('Affinium') AND UPPER(n11.INTERNAL_NAME)=UPPER('suite') AND UPPER(n12.INTERNAL_NAME)=UPPER('Secure_Suite_Static_content') ) And SELECTED = 1");
			executeQuery = prepareStatement.executeQuery();
			String value = null;
			// If several rows match, the value from the last row is kept.
			while (executeQuery.next())
			{
				value = executeQuery.getString("stVal");
			}
			logger.info("SuiteStaticContextListener:getTheConfigurationValue The configuration value is :"+value);
			// A null value returns false at once; a non-null value other than 'Yes' leaves this
			// block and reaches the final return false.
			if (value != null)
			{
				if (value.equalsIgnoreCase("Yes"))
				{
					return true;
					
				}
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			logger.error("SuiteStaticContextListener:getTheConfigurationValue error while reading the configuration", e);
			e.printStackTrace();
		}
		finally
		{
			// Resources are closed in reverse order of opening, each in its own try, so a failure
			// closing one still lets the others close.
			if (executeQuery != null)
			{
				try
				{
					executeQuery.close();
				}
				catch (SQLException ee)
				{
					logger.error("SuiteStaticContextListener:getTheConfigurationValue error while closing resultset", ee);
				}
			}
			if (prepareStatement != null)
			{
				try
				{
					prepareStatement.close();
				}
				catch (SQLException ee)
				{
					logger.error("SuiteStaticContextListener:getTheConfigurationValue error while closing statement", ee);
				}
			}
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (SQLException ee)
				{
					logger.error("SuiteStaticContextListener:getTheConfigurationValue error while closing connection", ee);
				}
			}
			
		}
		
		return false;
	}
}
