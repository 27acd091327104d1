package com.galrotor.manager.tomcat.utils;

import com.galrotor.manager.utils.PasswordManager;

/**
 * Encrypts and decrypts secrets (such as client secrets) stored by the platform, with the
 * platform's password encryption.
 */
public class PasswordUtil {

	private static final PasswordUtil instance = new PasswordUtil();

	private PasswordUtil() {
	}

	public static PasswordUtil getInstance() {
		return instance;
	}

	public String encrypt(String plainText) throws Exception {
		return PasswordManager.getInstance().encrypt(plainText);
	}

	public String decrypt(String encryptedText) throws Exception {
		return PasswordManager.getInstance().decrypt(encryptedText);
	}
}
