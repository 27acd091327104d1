/*
 * Socket factory that JNDI can load by class name through the socket-factory property, calling its
 * static getDefault. Every socket it creates comes from the SSL factory supplied by
 * UnicaSSLSocketFactory.
 */
package com.galrotor.manager.ldap;

import com.galrotor.manager.web.auth.util.UnicaSSLSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

public class LdapSocketFactory extends SocketFactory {
	private static Logger logger_ = Logger.getLogger(LdapSocketFactory.class);
	/**
	 * Set once in the constructor, and then used by every createSocket overload.
	 */
	private SSLSocketFactory fact_ = null;

	/**
	 * Returns null after logging when the SSL factory cannot be obtained, so the caller has to
	 * cope with a null factory.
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
		// Exceptions are propagated, and getDefault turns them into a null result.
		fact_ = UnicaSSLSocketFactory.getSSLSocketFactory();
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		// This overload and each of those below forward their arguments unchanged to the SSL
		// factory.
		return fact_.createSocket(host, port);
	}

	public Socket createSocket(InetAddress address, int port)
			throws IOException {
		return fact_.createSocket(address, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort) throws IOException, UnknownHostException {
		return fact_.createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return fact_.createSocket(address, port, localAddress, localPort);
	}
}
