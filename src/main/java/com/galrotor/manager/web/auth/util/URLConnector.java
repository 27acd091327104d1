package com.galrotor.manager.web.auth.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * Class to be used for resolving URL connections.  If the protocol scheme used
 * is HTTP, this object will by default provide a URLConnection with no special
 * configurations.  HTTPS URLs are currently rejected.
 *
 */
public class URLConnector {

	private boolean _isHTTPS = false;
	protected URLConnection urlConnection_ = null;
	private static Logger logger_ = Logger.getLogger(URLConnector.class.getName());
	private static final String SUN_JSSE_HANDLER = "sun.net.www.protocol.https.Handler";
	private static final String IBM_JSSE_HANDLER = "com.ibm.net.ssl.www.protocol.https.Handler";


	/**
	 * Creates a URL connection object based on the url string, using JSSE classes
	 * built with the platform's SDK.
	 * 
	 * @param urlString the String representation of the URL
	 * 
	 * @throws UnsupportedOperationException if the URL uses HTTPS
	 * @throws Exception if an error occurs
	 * 
	 */
	public URLConnector(String urlString)
	throws Exception
	{
		if(urlString.trim().toLowerCase().indexOf("https")==0){
			throw new UnsupportedOperationException("HTTPS connection currently is not supported");
		}

		if(urlString.trim().toLowerCase().indexOf("https")==0){
			_isHTTPS = true;
		}else{
			_isHTTPS = false;
		}

		URL url;
		URLConnection tmpConn;
		if(_isHTTPS){
			// trying to use sockFactory associated with the platform
			url = new URL(urlString);		
			tmpConn = url.openConnection();

			if( tmpConn instanceof HttpsURLConnection){
				logger_.debug("https= "+_isHTTPS + ", using platform JSSE: "+tmpConn.getClass().getName());
				urlConnection_ = tmpConn;
			}else{
				// try to use the sockFactory associated with the JVM
				String jsseClassName = SUN_JSSE_HANDLER;
				URLStreamHandler jvmHandler;
				try{
					jvmHandler = (URLStreamHandler)Class.forName(jsseClassName).newInstance();					
				}catch(ClassNotFoundException e){
					// retry with IBM's classes instead of Sun's classes
					jsseClassName = IBM_JSSE_HANDLER;
					try {
						jvmHandler = (URLStreamHandler)Class.forName(jsseClassName).newInstance();
					} catch (ClassNotFoundException e2) {
						throw new SSLException("unsupported SSL provider classes");
					}
				}
				URL url2 = new URL(null, urlString, jvmHandler);
				tmpConn = url2.openConnection();
				if(!(tmpConn instanceof HttpsURLConnection)){
					throw new SSLException("unsupported SSL implementation class: "+tmpConn.getClass().getName());
				}
				logger_.debug( "using JVM JSSE: "+tmpConn.getClass().getName());
				urlConnection_ = tmpConn;
			}
			HttpsURLConnection httpsConn = (HttpsURLConnection)urlConnection_;
			httpsConn.setHostnameVerifier(new VerifyAllHostnameVerifier());
			httpsConn.setSSLSocketFactory(UnicaSSLSocketFactory.getSSLSocketFactory());
		}else{
			url = new URL(urlString);
			urlConnection_ = url.openConnection();
		}
	}

	public OutputStream getOutputStream() throws Exception{		
		return urlConnection_.getOutputStream();
	}

	public InputStream getInputStream() throws Exception{
		return urlConnection_.getInputStream();
	}

	public void setDoInput(boolean set){
		urlConnection_.setDoInput(set);
	}

	public void setDoOutput(boolean set){
		urlConnection_.setDoOutput(set);
	}

	public void setUseCaches(boolean set){
		urlConnection_.setUseCaches(set);
	}

	public void setRequestProperty(String name, String val){
		urlConnection_.setRequestProperty(name, val);
	}

	public static SSLSocketFactory getSSLSocketFactory() throws Exception {
		return UnicaSSLSocketFactory.getSSLSocketFactory();
	}

}
