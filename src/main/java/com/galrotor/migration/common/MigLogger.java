package com.galrotor.migration.common;

import org.apache.log4j.Logger;

public class MigLogger extends Logger {


		/**
		 * The trailing "." is part of the FQCN string.
		 */
		static String FQCN = MigLogger.class.getName() + ".";

		// our MigLoggerFactory for creating MigLogger objects
		private static MigLoggerFactory migFactory = new MigLoggerFactory();

		protected MigLogger( String name ) {
			super( name );
		}
		

		// hide the static getLogger methods of Logger:
	    public  static Logger getLogger( String name ) 
		  {
			  // Routing through migFactory makes log4j create a MigLogger, which GetColumnsData's
			  // cast relies on.
			  return Logger.getLogger( name, migFactory );
		  }
		  

		  public  static Logger getLogger( Class clazz ) 
		  {
			  return Logger.getLogger( clazz.getName(), migFactory );
		  }
		  
	}
