/*
 * Supplies sockets for LDAP connections by handing every creation call to the SSL socket factory
 * that UnicaSSLSocketFactory returns when an instance is built. The static getDefault builds that
 * instance and returns null if it cannot.
 */
package com.pridaria.auth.ldap;

import com.pridaria.auth.util.UnicaSSLSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

public class LdapSocketFactory extends SocketFactory {

    /** the log4j logger to use */
	private static Logger logger_ = Logger.getLogger(LdapSocketFactory.class);

//wrapped SSL socket factory that all socket creation is delegated to.
    private SSLSocketFactory fact_ = null;

    /**
     * Any exception from the constructor is caught and logged here, so callers get null instead of
     * an exception and must check for it.
     */
    public static SocketFactory getDefault() {
    	SocketFactory result = null;
    	try {
    		result = new LdapSocketFactory();
    	} catch (Exception e) {
    		logger_.error("could not create custom SSL connection for LDAP", e);
    	}
        return result;
    }

    public LdapSocketFactory() throws Exception {
    	//Constructor - obtain the application's SSL socket factory.
		fact_ = UnicaSSLSocketFactory.getSSLSocketFactory();
    }

    public Socket createSocket(String host, int port)
    	   throws IOException, UnknownHostException {
      // Each overload passes its arguments unchanged to the wrapped factory, so host resolution
      // and the SSL setup happen there.
      return fact_.createSocket(host, port);
    }

    public Socket createSocket(InetAddress host, int port)
    	   throws IOException {
	  return fact_.createSocket(host, port);
    }

    public Socket createSocket(String host, int port,
             				   InetAddress localHost, int localPort)
             throws IOException, UnknownHostException {
	  return fact_.createSocket(host, port, localHost, localPort);
	}

    public Socket createSocket(InetAddress address, int port,
						       InetAddress localAddress, int localPort)
           throws IOException {
      return fact_.createSocket(address, port, localAddress, localPort);
    }

    /**
     * Returns an unconnected socket from the wrapped factory, and the caller connects it later.
     */
    public Socket createSocket() throws IOException {
      return fact_.createSocket();
    }

}
