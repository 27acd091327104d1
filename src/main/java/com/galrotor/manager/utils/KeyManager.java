package com.galrotor.manager.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;

import javax.crypto.KeyGenerator;

import org.apache.log4j.Logger;

/**
 * Keeps the Triple DES key that protects the stored passwords. The key is kept serialized in the
 * key file "kfile" of the conf folder of the platform home; it is made there on first use.
 */
public class KeyManager {

	private static final Logger logger = Logger.getLogger(KeyManager.class);

	public static final String CONF_DIR = "conf";
	public static final String KFILE_NAME = "kfile";
	public static final String ALGORITHM = "DESede";

	private static final KeyManager instance = new KeyManager();

	private static String platformHome;

	public KeyManager() {
	}

	public static KeyManager getInstance() {
		return instance;
	}

	public static void setPlatformHome(String home) {
		platformHome = home;
	}

	/**
	 * @return the key of the platform home set through {@link #setPlatformHome(String)}
	 */
	public Key retrieveKey() throws Exception {
		if (platformHome == null) {
			throw new IllegalStateException("The platform home is not set");
		}
		return retrieveKey(platformHome);
	}

	/**
	 * @param location	the key file, or a home folder whose conf/kfile holds the key
	 * @return the key
	 */
	public Key retrieveKey(String location) throws Exception {
		File keyFile = new File(location);
		if (keyFile.isDirectory()) {
			keyFile = new File(new File(keyFile, CONF_DIR), KFILE_NAME);
		}
		if (!keyFile.exists()) {
			return createKey(keyFile);
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(keyFile));
		try {
			return (Key) in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Make a new key and store it in the key file.
	 */
	protected synchronized Key createKey(File keyFile) throws Exception {
		if (keyFile.exists()) {
			return retrieveKey(keyFile.getPath());
		}
		logger.info("Creating the key file [" + keyFile.getPath() + "]");
		Key key = KeyGenerator.getInstance(ALGORITHM).generateKey();
		File parent = keyFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keyFile));
		try {
			out.writeObject(key);
		} finally {
			out.close();
		}
		return key;
	}
}
