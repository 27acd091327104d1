/*
 * Makes log4j build a MigLogger for each logger requested through this factory.
 */
package com.galrotor.migration.common;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class MigLoggerFactory implements LoggerFactory
	{
		public Logger makeNewLoggerInstance( String name ) 
		{
			return new MigLogger( name ); 
		}
	}
