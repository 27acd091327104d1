package com.galrotor.migration.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Object to manage access to the Configuration System 
 */
public class ConfigServerAccess
{
	protected ResourceBundle bundle;
	
	/** Utility Constructor to use default ResourceBundle */
	public ConfigServerAccess()
	{
		bundle = ResourceBundle.getBundle("MigrationTools");
	}
	
	/**
	 * Construct based on a ResourceBundle
	 * 
	 * @param resourceBundle ResourceBundle to use for error messages
	 */
	public ConfigServerAccess(ResourceBundle resourceBundle)
	{
		bundle = resourceBundle;
	}
	
	/**
	 * Initialize the connection using HTTP POST
	 * 
	 * @param url URL to the config system to post
	 * 
	 * @return boolean result
	 */
	private boolean initConnection(URL url)
	{
		boolean stat = false;
		try
		{
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain");
			osw = new OutputStreamWriter(conn.getOutputStream(), "UTF8");
			stat = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			conn = null;
			osw = null;
		}
		return stat;
	}
	
	/**
	 * Post the currently initialized content
	 */
	private void postContent()
	{
		try
		{
			// The body must be flushed before the response code is read, which also completes the
			// request.
			osw.flush();
			conn.connect();	
			int rc = conn.getResponseCode();
			if( rc == HttpURLConnection.HTTP_OK )
			{
				String msg = bundle.getString("ConfigServerAccess.ContentPostSuccess0"); 
				System.out.println(msg);
			}
			else
			{
				String responseMsg = conn.getResponseMessage();
				if( (responseMsg != null) && (responseMsg.length() > 0) )
				{
					String msgPattern = bundle.getString("ConfigServerAccess.ContentPostFailedMsg2");
					System.out.println( I18NTools.formatMsg2Params(msgPattern, new Integer(rc), responseMsg));
				}
				else
				{
					String msgPattern = bundle.getString("ConfigServerAccess.ContentPostFailed1");
					System.out.println( I18NTools.formatMsg1Param(msgPattern, new Integer(rc)));
				}
			}
			
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		// The connection and writer are single-use; they are cleared after every post, successful
		// or not.
		osw = null;
		conn = null;
	}
	
	/**
	 * Post the content of a file to the config system
	 * 
	 * @param fileName Name of the file to be posted
	 * @param url URL to be used to post
	 * @param suiteName SuiteName of post - used for config AffServer
	 */
	public void postContentFile(String fileName, URL url, String suiteName)
	{
		try
		{
			if( !initConnection(url) )
			{
				return;
			}
			// Without a suite name the file content is sent unwrapped.
			if( suiteName != null )
			{
				// The config system requires the top element to have the specific suite's name
				osw.write("<configuration name=\"" + suiteName + "\">");
			}
			BufferedReader br = 
				new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF8"));
			String line = br.readLine();
			// Lines are joined without separators because readLine strips line endings.
			while( line != null )
			{
				osw.write(line) ;
				line = br.readLine(); 
			}
			if( suiteName != null )
			{
				osw.write("</configuration>");
			}
							
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			// After a read or write error the content is not posted and the connection is
			// released.
			conn.disconnect();
			osw = null;
			conn = null;
			return;
		}
		postContent();
	}
	

	/**
	 * Get the partition URL to use for posting/retrieving settings.
	 * 
	 * @param configServerURL String defining the URL to connect to
	 * @param suiteName Suite name to get/post in the config system
	 * @param appName Application name to get/post in the config system
	 * @param partitionName Partition name to get/post in the config system
	 * @param partCategory Category to get/post in the Partition
	 * @param isGet Boolean indicating if the category should be fetched (true) or posted (false)
	 * 
	 * @return URL to be used for get/post application data (null if error)
	 */
	public URL getPartitionURL(String configServerURL, String suiteName, String appName,
			String partitionName, String partCategory, boolean isGet)
	{
		URL url = null;
		try
		{
			URL asmURL = new URL(configServerURL);
			String path = asmURL.getPath();
			// Trailing slashes are removed so the built path has no "//", e.g. "/authorization/"
			// becomes "/authorization".
			while (path.endsWith("/"))
		    {
		        path = path.substring(0, path.length()-1);
		    }
			Object[] params = null;
			String cmd;
			if( isGet ) 
			{
			    cmd = "GetApplicationCategory"; 
			}
			else
			{
			    cmd = "PostApplicationCategory";
			}

		    params = new Object[] { path, partitionName, partCategory, suiteName,
	                appName, cmd }; 
	        // For the test values in main this gives
	        // "/authorization/config/partitions/partition1/dataSources?cmd=PostApplicationCategory&suiteName=Affinium&applicationName=Campaign".
	        path = MessageFormat.format("{0}/config/partitions/{1}/{2}?cmd={5}&suiteName={3}&applicationName={4}", params);
	        
			// Query values are inserted without URL encoding, so names containing "&", "?" or
			// spaces change the request.
			url = new URL(asmURL.getProtocol(), asmURL.getHost(), 
					asmURL.getPort(), path);
		}
		catch (MalformedURLException urle)
		{
			String msgPattern = bundle.getString("ConfigServerAccess.BadConfigSvrURL1");
			System.out.println( I18NTools.formatMsg1Param(msgPattern, configServerURL));
			url = null;
		}
		return url;
	}
	
	/**
	 * Main program for testing
	 * 
	 * @param args command line arguments (unused)
	 */
	static public void main(String args[])
	{
		 String testURL = "http://localhost:7001/authorization";
		 String testSuiteName = "Affinium";
		 String testAppName = "Campaign";
		 String testPartitionName = "partition1";
		 String testAppPath = "dataSources";
		 String testFileName = "dbconfig.xml";
		 
		 ConfigServerAccess csa = new ConfigServerAccess();
		 URL url = csa.getPartitionURL(testURL, testSuiteName, testAppName,
				 testPartitionName, testAppPath, false);
		 if( url != null )
		 {
			 csa.postContentFile(testFileName, url, testSuiteName);
		 }
	}
	
	/** Connection object */
	private HttpURLConnection conn;

	/** OutputStream writer */
	private OutputStreamWriter osw;
}
