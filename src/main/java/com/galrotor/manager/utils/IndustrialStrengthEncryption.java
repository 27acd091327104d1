package com.galrotor.manager.utils;

import com.galrotor.manager.configuration.BootstrapConfiguration;
import com.galrotor.manager.configuration.NamingException;

import java.security.Key;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

import java.util.Base64;

/**
 * Encrypts and decrypts passwords using Triple DES.
 */
public class IndustrialStrengthEncryption
{

    private static final Logger logger = Logger
            .getLogger(IndustrialStrengthEncryption.class);

    private static IndustrialStrengthEncryption instance = new IndustrialStrengthEncryption();

    private KeyManager keyManager;

    private SecurityProvider securityProvider;

    public static String platformHome;


    static
    {
        try
        {
            SecurityProvider.getInstance().init();
        }
        catch (Exception e)
        {
            logger.error("Couldn't initialize the Security provider!");
        }
    }

    /**
     * Constructor. Retrieves the singleton instances of the key manager and the
     * security provider for allowing use of Triple DES.
     */
    public IndustrialStrengthEncryption()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering IndustrialStrengthEncryption()...");

        setKeyManager(KeyManager.getInstance());
        setSecurityProvider(SecurityProvider.getInstance());
        try
        {
			setPlatformHome(BootstrapConfiguration.getInstance().getPlatformHome());
        }
        catch(NamingException e)
        {
        	logger.debug("Cannot instantiate IndustrialStrengthEncryption");
        	e.printStackTrace();
        }
    }

    /**
     * Retrieves the singleton instance of the IndustrialStrengthEncryption
     * class.
     * 
     * @return Singleton instance of the IndustrialStrengthEncryption class.
     */
    public static IndustrialStrengthEncryption getInstance()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering IndustrialStrengthEncryption.getInstance()...");

        return instance;
    }

    /**
     * Retrieves the keyManager.
     * 
     * @return KeyManager to retrieve.
     */
    public KeyManager getKeyManager()
    {
        return keyManager;
    }

    /**
     * Sets the keyManager.
     * 
     * @param keyManager
     *            keyManager to set.
     */
    public void setKeyManager(KeyManager keyManager)
    {
        this.keyManager = keyManager;
    }

    /**
     * Retrieves the security provider.
     * 
     * @return SecurityProvider security provider.
     */
    public SecurityProvider getSecurityProvider()
    {
        return securityProvider;
    }

    /**
     * Sets the security provider.
     * 
     * @param securityProvider
     *            Security provider to set.
     */
    public void setSecurityProvider(SecurityProvider securityProvider)
    {
        this.securityProvider = securityProvider;
    }

    /**
     * Retrieves the platformHome.
     * 
     * @return String platformHome.
     */
    public static String getPlatformHome()
    {
        return platformHome;
    }

    /**
     * Sets the platformHome.
     * 
     * @param platformHome
     *            platformHome to set.
     */
    public static void setPlatformHome(String platformHome)
    {
        IndustrialStrengthEncryption.platformHome = platformHome;
    }


    /**
     * Encrypts password. The encryption algorithm used is Triple DES.
     * 
     * (see SecurityProvider, KeyManager)
     * 
     * @param plaintextPassword
     *            Password to encrypt
     * @return String base-64 encoded ciphertext.
     * @throws Exception
     */
    public static String encrypt(String plaintextPassword) throws Exception
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering IndustrialStrengthEncryption.encrypt()...");

        // Initialize the needed objects.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding",
                SecurityProvider.systemJCEProvider);

        KeyManager.setPlatformHome(getPlatformHome());
        Key key = KeyManager.getInstance().retrieveKey();
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // Encrypt and base-64-encode the result.
        byte[] result = cipher.doFinal(plaintextPassword.getBytes("UTF8"));
        return Base64.getMimeEncoder(76, System.lineSeparator().getBytes()).encodeToString(result) + System.lineSeparator();
    }

    /**
     * Decrypts a string previously encrypted using Triple DES.
     * 
     * (see SecurityProvider, KeyManager)
     * 
     * @param encryptedPassword
     *            Encrypted password to decrypt.
     * @return String Decrypted plaintext version of the password.
     * @throws Exception
     */
    public static String decrypt(String encryptedPassword) throws Exception
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering IndustrialStrengthEncryption.decrypt("
                    + encryptedPassword + ")...");

        // Initialize the needed objects.
        byte[] encryptedBytes = Base64.getMimeDecoder().decode(encryptedPassword);
        
        // Set up the cipher.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding",
                SecurityProvider.systemJCEProvider);
        // Retrieve the key.
        KeyManager.getInstance();
        getInstance();
        KeyManager.setPlatformHome(getPlatformHome());
        Key key = KeyManager.getInstance().retrieveKey();

        // Decrypt the result.
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = cipher.doFinal(encryptedBytes);
        String plaintextPassword = new String(result, "UTF8");

        if (logger.isDebugEnabled())
            logger.debug("Password decrypted.");

        return plaintextPassword;
    }
}
