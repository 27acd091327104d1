package com.galrotor.manager.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.encryption.pbe.config.SimplePBEConfig;

/**
 * Holds one shared PasswordManager. The PBE encryptor, key manager, platform home and datasource
 * login are all static, so every instance reads and writes the same state.
 */
public class PasswordManager {
	protected static final String JDBC_PROPERTIES_FILENAME = "jdbc.properties";

	protected static final String ALGORITHM_PBEWITHMD5ANDDES = "PBEWithMD5AndDES";

	private static final Logger logger = Logger.getLogger(PasswordManager.class);
	
	public static final String ENCRYPTION_PASSWORD = "secretPassword";
	
	public static final String CONF_DIR = "conf";
	
	public static final String TOOLS_DIR = "tools";
	
	public static final String BIN_DIR = "bin";

	public static final String PFILE_NAME = "pfile";
	
	public static final String ENTRY_KEY_KEYSTORE = "keystore_pwd";
	
	/**
	 * Created eagerly when the class loads, so the static PBE encryptor is configured before any
	 * static getter is called.
	 */
	protected static PasswordManager _instance = new PasswordManager();

	protected static HashMap<String, byte[]> _pwMap;

	public static String platformHome;

	private static KeyManager keyManager = KeyManager.getInstance();
	
	private static String datasourceLogin;
	
	private static StandardPBEStringEncryptor pbeStringEncryptor;

	/** The pfile read by {@link #getPassword(Key, String, String)}. */
	private String pwFilename;

	/**
	 * Creates a PasswordManager and configures the PBE string encryptor
	 */
	public PasswordManager() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager()...");
		}
		
		// Create a simple configuration
		SimplePBEConfig pbeConfig = new SimplePBEConfig();
		// A value encrypted here decrypts only while this password and the algorithm below stay
		// the same. Changing either leaves existing ENC(...) values unreadable.
		pbeConfig.setPassword(ENCRYPTION_PASSWORD);
		pbeConfig.setAlgorithm(ALGORITHM_PBEWITHMD5ANDDES);
		// Create the new instance
		pbeStringEncryptor = new StandardPBEStringEncryptor();
		pbeStringEncryptor.setConfig(pbeConfig);
		// Every construction replaces the shared static encryptor, so a new instance also resets
		// the one that existing instances use.
		setPbeStringEncryptor(pbeStringEncryptor);
			
		if (logger.isDebugEnabled()) {
			logger.debug("this" + this);
		}
	}

	/**
	 * Creates a PasswordManager that reads passwords from the given pfile
	 * 
	 * @param pwFilename String path of the pfile
	 */
	public PasswordManager(String pwFilename) {
		this();
		this.pwFilename = pwFilename;
	}

	/**
	 * 
	 * @return single instance of PasswordManager
	 */
	public static PasswordManager getInstance() {
		logger.trace("Entering PasswordManager.getInstance()...");
		return _instance;
	}

	/**
	 * 
	 * @return the manager home
	 */
	public static String getPlatformHome() {
		return platformHome;
	}

	/**
	 * Sets the manager home directory
	 * 
	 * @param String
	 *            the manager home directory URL
	 */
	public static void setPlatformHome(String platformHome) {
		PasswordManager.platformHome = platformHome;
	}

	/**
	 * Sets the key manager 
	 * 
	 * @param key Key Manager
	 */
	public static void setKeyManager(KeyManager keyManager) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.setKeyManager(" + keyManager+ ")...");
		}
		PasswordManager.keyManager = keyManager;
	}

	/**
	 * 
	 * @return the datasource login
	 */
	public static String getDatasourceLogin() {
		return datasourceLogin;
	}

	/**
	 * Sets the datasource login 
	 * 
	 * @param String
	 *            the datasource login
	 */
	public static void setDatasourceLogin(String datasourceLogin) {
		PasswordManager.datasourceLogin = datasourceLogin;
	}

	protected static StandardPBEStringEncryptor getPbeStringEncryptor() {
		return pbeStringEncryptor;
	}

	protected static void setPbeStringEncryptor(
			StandardPBEStringEncryptor pbeStringEncryptor) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.setPbeStringEncryptor(" + pbeStringEncryptor + ")...");
		}
		PasswordManager.pbeStringEncryptor = pbeStringEncryptor;
	}

	/**
	 * Encrypts the passed-in database password and stores the encrypted password in jdbc.properties
	 * 
	 * @param platformHomeFolder
	 * @param password
	 * @throws Exception 
	 */
	public void encryptDatabasePw(String platformHomeFolder,
			String password) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.encryptDatabasePw(" + platformHomeFolder +
					", [****])...");
		}
		
		// Uses the PBE encryptor, not the key-manager key. The result is written into
		// jdbc.properties, not into the pfile.
		String encryptedPassword = encrypt(password);
		logger.debug("Encrypted password:[" + encryptedPassword + "]");	
		
		persistEncryptedPasswordInPropertyFile(platformHomeFolder, encryptedPassword);
		
	}
	
	public String encryptDatabasePw(String password) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.encryptDatabasePw([****])...");
		}
		
		// Same encryption as the two-argument overload, but it returns the value and persists
		// nothing.
		String encryptedPassword = getPbeStringEncryptor().encrypt(password);
		logger.debug("Encrypted password:[" + encryptedPassword + "]");	
		
		return encryptedPassword;
		
	}
	
	public void encryptKeystorePw(String platformHomeFolder,
			String password) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.encryptKeystorePw(" + platformHomeFolder + ", [****])...");
		}
		
		// Retrieve the key from the key manager
		Key key = keyManager.retrieveKey(platformHomeFolder);

		byte[] encryptedPassword = encryptPassword(key, password);
		
		// A null database password leaves any existing database entry in the pfile unchanged, so
		// only the keystore entry is replaced.
		persistPasswordsMap(platformHomeFolder, null, encryptedPassword);
	}
	
	public String encrypt(String plaintextPassword) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.encrypt([****])...");
		}
		
		String encryptedPassword = getPbeStringEncryptor().encrypt(plaintextPassword);
		if (logger.isDebugEnabled()) {
			logger.debug("encryptedPassword: " + encryptedPassword);
		}
		return encryptedPassword;
	}
	
	public String decrypt(String encryptedPassword) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.decrypt([" + encryptedPassword + "])...");
		}
		
		return getPbeStringEncryptor().decrypt(encryptedPassword);
	}
	
	/**
	 * 
	 * @return KeyManager
	 */
	protected static KeyManager getKeyManager() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.getKeyManager()...");
		}
		return keyManager;
	}

	/**
	 * Gets the passwords map from the file
	 * 
	 * @param pwFile File
	 * @throws Exception 
	 */
	protected HashMap<String, byte[]> getPasswordsMapFromFile(File pwFile) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PasswordManager.getPasswordsMapFromFile()...");
		}
		
		        // This map will hold both the Database password and Keystore password
				HashMap<String, byte[]> passwordsMap = new HashMap<String, byte[]>();
				
				
				// Get the current passwords from the pfile
				ObjectInputStream _ois = new ObjectInputStream(new FileInputStream(pwFile));
				// The stream is never closed here. The unchecked cast only holds if the file was
				// written by persistPasswordsMap.
				passwordsMap = (HashMap<String, byte[]>) _ois.readObject();
				return passwordsMap;
		
	}
	
	/**
	 * Persists a map in a file. 
	 * 
	 * @param platformHomeFolder String
	 * @param databasePassword byte[]
	 * @param keystorePassword byte[]
	 * @throws Exception 
	 */
	protected void persistPasswordsMap(String platformHomeFolder, byte[] databasePassword, byte[] keystorePassword) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering persistPasswordsMap(" + platformHomeFolder + ", [" + databasePassword + "], [" + keystorePassword + "])...");
		}

		// No separator is added between the home folder and CONF_DIR, so the caller must pass a
		// folder ending in a separator. For example "/opt/home/" gives "/opt/home/conf/pfile".
		String pwFilename = platformHomeFolder + CONF_DIR + File.separator + PFILE_NAME;

		File pwFile = new File(pwFilename);
		
        // This map will hold both the Database password and Keystore password
		HashMap<String, byte[]> passwordsMap = new HashMap<String, byte[]>();
		
		
		// Get the current passwords from the pfile
		HashMap<String, byte[]> persistedPasswordsMap
			= pwFile.exists() ? getPasswordsMapFromFile(pwFile) : new HashMap<String, byte[]>();
		logger.debug("Current passwords map from file: " + persistedPasswordsMap);

		passwordsMap = persistedPasswordsMap;
		
		
		if (databasePassword != null) {
			// The database entry is always stored under this literal key, and getDatabasePassword
			// reads the same key. Both must change together.
			String login = "sa";
		    if (login == null) {
		    	throw new Exception("'DataSourceLogin' property must be set in config file");    	
		    }
		    passwordsMap.put(login, databasePassword);
			logger.debug("Put the following in the hashmap: [" + login + "=" + databasePassword + "]");
		}
			
		// Both entries can be set in one call. Any other keys already in the file are kept.
		if (keystorePassword != null) {

			passwordsMap.put(ENTRY_KEY_KEYSTORE, keystorePassword);
			logger.debug("Put the following in the hashmap: [" + ENTRY_KEY_KEYSTORE + "=" + keystorePassword + "]");
		}		

		try {
			
			logger.debug("Persisting the passwords map [" + passwordsMap + "] to a file...");
			// The file is truncated as soon as it is opened. If the write fails after that, the
			// previous contents are lost.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(pwFile));
			oos.writeObject(passwordsMap);
			oos.close();
			
			logger.debug("Successfully persisted the [" + pwFile + "] file");
		}
		catch (Exception e) {
			logger.error("Exception writing the [" + pwFile + "] file");
			throw e;
		}
		
	}
	
	/**
	 * Persists an encrypted password in jdbc.properties file. 
	 * 
	 * @param platformHomeFolder String
	 * @param encryptedPassword String
	 * @throws Exception 
	 */
	protected void persistEncryptedPasswordInPropertyFile(String platformHomeFolder, String encryptedPassword) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering persistEncryptedPasswordInPropertyFile(" + platformHomeFolder + ", [" + encryptedPassword + "])...");
		}

		// Unlike the pfile path, this one inserts a separator, so the home folder may be given
		// with or without a trailing separator.
		String jdbcPropertiesFilename = platformHomeFolder + File.separator + TOOLS_DIR + File.separator + BIN_DIR + File.separator + JDBC_PROPERTIES_FILENAME;
		if (logger.isDebugEnabled()) {
			logger.debug("jdbcPropertiesFilename: " + jdbcPropertiesFilename);
		}

		File jdbcPropertiesFile = new File(jdbcPropertiesFilename);
		
		Properties jdbcProperties = new Properties();
		jdbcProperties.load(new FileInputStream(jdbcPropertiesFile));
		logger.debug("jdbcProperties: " + jdbcProperties);

		// The ENC(...) wrapper marks the value as encrypted when the properties file is read.
		// Other keys are rewritten as loaded, and the input stream is never closed.
		jdbcProperties.setProperty("uasm.data_source_password", "ENC(" + encryptedPassword + ")");
		logger.debug("jdbcProperties: " + jdbcProperties);
        
		// store rewrites the whole file, so comments and key order from the original are lost.
		jdbcProperties.store(new FileOutputStream(jdbcPropertiesFile), "Created by encryptPasswords tool");
		
	}
	
	/**
	 * Encrypts provided password using the provided key
	 * 
	 * @param key Key
	 * @param password String
	 * @return byte[] encrypted password
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws UnsupportedEncodingException
	 */
	protected byte[] encryptPassword(Key key, String password)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {

		logger.trace("Entering encryptPassword(key, ****)...");
		
		// Get a cipher for DESede - triple DES
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding", SecurityProvider.systemJCEProvider);
		
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// ECB with PKCS5 padding always produces a multiple of the 8-byte block size. For example,
		// 5 UTF-8 bytes become 8 bytes and 8 bytes become 16.
		byte[] encryptedPassword = cipher.doFinal(password.getBytes("UTF8"));

		logger.debug("Encrypted password: [" + encryptedPassword + "]");
		
		return encryptedPassword;		
	}

	/**
	 * Decrypts provided password using the provided key
	 * 
	 * @param key Key
	 * @param encryptedPassword byte[]
	 * @return decrypted password 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws UnsupportedEncodingException
	 */
	protected String decryptPassword(Key key, byte[] encryptedPassword)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {

		logger.trace("Entering decryptPassword(" + key + ", " + encryptedPassword + ")...");
		
		// Get a cipher for DESede - triple DES
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding", SecurityProvider.systemJCEProvider);
		
		cipher.init(Cipher.DECRYPT_MODE, key);

		// Throws BadPaddingException if the key differs from the one used to encrypt or the bytes
		// are damaged. A null array from a missing map entry fails here as well.
		byte[] result = cipher.doFinal(encryptedPassword);
		String decryptedPassword = new String(result, "UTF8");
		
		logger.debug("Decrypted password: [****]");
		
		return decryptedPassword;		
	
	}	
	
	/**
	 * Retrieves the database password from pfile
	 * 
	 * @param managerHomeFolder String
	 * @return String database password
	 * @throws Exception
	 */
	public String getDatabasePassword(String managerHomeFolder)
			throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getDatabasePassword(" + managerHomeFolder + ")...");
		}
		// Builds the same pfile path as persistPasswordsMap, so the folder must also end in a
		// separator.
		String pwFilename = managerHomeFolder + CONF_DIR + File.separator + PFILE_NAME;

		File pwFile = new File(pwFilename);
		
		// Get the current passwords map from the pfile
		HashMap<String, byte[]> passwordsMap
			= getPasswordsMapFromFile(pwFile);
		logger.debug("Current passwords map from file: " + passwordsMap);

		// Retrieve the database password and decrypt it from the map
	    byte[] encryptedDatabasePassword = passwordsMap.get("sa");
	    logger.debug("encryptedDatabasePassword: " + encryptedDatabasePassword);
	    
		// Retrieve the key from the key manager
		Key key = keyManager.retrieveKey(managerHomeFolder);
		
		return decryptPassword(key, encryptedDatabasePassword);
		
	}
	
	/**
	 * Retrieves a password from the pfile given to {@link #PasswordManager(String)}
	 * 
	 * @param key Key that decrypts the entry
	 * @param alias String store the password belongs to (for instance "asm_repository", the
	 *        database of the repository); the pfile holds the entries of that store
	 * @param login String entry of the password map
	 * @return String password
	 * @throws Exception
	 */
	public String getPassword(Key key, String alias, String login)
			throws Exception {
		logger.trace("Entering getPassword(key, " + alias + ", " + login + ")...");
		HashMap<String, byte[]> passwordsMap = getPasswordsMapFromFile(new File(pwFilename));
		return decryptPassword(key, passwordsMap.get(login));
	}

	/**
	 * Retrieves the repository database password of a login from a pfile, decrypted with the key
	 * kept in a kfile (as the migration tools find them in the conf directory)
	 * 
	 * @param pwFile File the pfile
	 * @param keyFile File the kfile
	 * @param login String entry of the password map
	 * @return String password
	 * @throws Exception
	 */
	public static String determinePassword(File pwFile, File keyFile, String login) throws Exception {
		return new PasswordManager(pwFile.getPath()).getPassword(new KeyManager().retrieveKey(keyFile.getPath()),
				"asm_repository", login);
	}

	/**
	 * Retrieves the keystore password from pfile
	 * 
	 * @param managerHomeFolder String
	 * @return String keystore password
	 * @throws Exception
	 */
	public String getKeystorePassword(String managerHomeFolder)
			throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getKeystorePassword(" + managerHomeFolder + ")...");
		}

		String pwFilename = managerHomeFolder + CONF_DIR + File.separator + PFILE_NAME;

		File pwFile = new File(pwFilename);
		
		// Get the current passwords map from the file
		HashMap<String, byte[]> passwordsMap
		  = getPasswordsMapFromFile(pwFile);
		logger.debug("Current passwords map from file: " + passwordsMap);
	    
		// Retrieve the keystore password and decrypt it from the map
	    byte[] encryptedKeystorePassword = passwordsMap.get(ENTRY_KEY_KEYSTORE);
	    logger.debug("encryptedKeystorePassword: " + encryptedKeystorePassword);
	    
		// Retrieve the key from the key manager
		Key key = keyManager.retrieveKey(managerHomeFolder);
		
		return decryptPassword(key, encryptedKeystorePassword);
		
	}
	
	
	
}
