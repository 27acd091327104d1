package com.galrotor.manager.tools.docker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CheckDB2IsUpMain {

	/**
	 * Polls the DB2 database until it answers a query or the attempts run out.
	 * @param args host, port, database name, user name, password
	 */
	public static void main(String[] args){
		String hostName = args[0];
		String port = args[1];
		String databasename = args[2];
		String username = args[3];
		String password = args[4];
		int execute =1;
		// i runs from 0 to 60, so there are at most 61 attempts. The sleep comes first, so the
		// first check happens after 5 seconds and the total wait is up to about 305 seconds.
		for (int i = 0; i <=60; ++i) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				 e.printStackTrace();
			}
			System.out.println("CheckDB2IsUpMain.execute() Database connection check :-"+i);
			execute = new CheckDB2IsUpMain().execute(hostName,port,databasename,username,password);
			if(execute==1)
				break;
		}
		System.exit(0);
	}

	private int execute(String hostName, String port, String databasename, String username, String dbPassword) {

		//DB2
		try
	    {
			String jdbcClassName= "com.ibm.db2.jcc.DB2Driver";
	    	String url = "jdbc:db2://"+hostName+":"+port+"/"+databasename;
	        Connection connection = null;
	        Class.forName(jdbcClassName);
	        connection = DriverManager.getConnection( url, username, dbPassword );
	        Statement st = connection.createStatement();
	        String myQuery = "Select varchar(tabname,40) from syscat.tables";
	        // The result set is closed unread, because only the fact that the catalog query runs
	        // counts as the database being up.
	        ResultSet resultSet = st.executeQuery(myQuery);
	        resultSet.close();
	        st.close();
	        connection.close();
	        System.out.println("CheckDB2IsUpMain.execute() Database is up and running");
	        return 1;
	    }
	    catch( ClassNotFoundException cnfe )
	    {
	       return 0;
	    }
	    catch( SQLException sqle )
	    {
	      return 0;
	    }
	    catch (Throwable e) {
			return 0;
		}

	}


}
