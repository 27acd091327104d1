package com.galrotor.manager.utils;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the user name and password of the mail server to JavaMail.
 */
public class JavaMailAuthenticator extends Authenticator {

	private final String userName;
	private final String password;

	public JavaMailAuthenticator(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName, password);
	}
}
