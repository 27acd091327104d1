package com.galrotor.manager.utils;

import java.security.Provider;
import java.security.Security;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This class exists to make sure that no two instances adds the same security provider		
 */
public class SecurityProvider {
    private static final Logger logger = Logger.getLogger(SecurityProvider.class);

	protected static final String UASM_JCE_PROVIDER = "uasm.jce_provider";
	/**
	 * Stores the security provider name for this system
	 */
	public static String systemJCEProvider = "";

	/**
	 * Created when the class loads, so the default provider is registered at that point. Touching
	 * systemJCEProvider alone also triggers class loading.
	 */
	private static SecurityProvider _instance = new SecurityProvider();
	
	private static Provider _provider = null;
	
	
	/**
	 * Instantiates the single instance of SecurityProvider and calls init()
	 * @see #init()
	 */
	protected SecurityProvider(){			
		if (logger.isTraceEnabled()) {    		
			logger.trace("Entering SecurityProvider()...");
		}		
		
		// A failure is only logged, which leaves systemJCEProvider empty and the class usable with
		// no registered provider.
		try {
			init();
		}
		catch (Exception e) {
			logger.error("Exception when calling init(), cause: " + e.getMessage());
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Gets the single instance of SecurityProvider
	 * 
	 * @return SecurityProvider 
	 */
	public static SecurityProvider getInstance(){		
		if (logger.isTraceEnabled()) {    		
			logger.trace("Entering SecurityProvider.getInstance()...");
		}
		logger.debug("instance: " + _instance);
		return _instance;
	}
	/**
	 * If no provider set thru system properties
	 * this call makes sure that BouncyCastleProvider is created once.
	 * Uses UASM_JCE_PROVIDER to create the jceProvider class  
	 * @throws Exception
	 */
	public void init() throws Exception{
		
		if (logger.isTraceEnabled()) {    		
			logger.trace("Entering SecurityProvider.init()...");
		}
		
		addEncryptionProvider();
	}
	
	/**
	 * If no provider set thru system properties
	 * this call makes sure that BouncyCastleProvider is created once.
	 * 
	 * Order:
     * Get system property uasm.jce_provider  	
	 * Create jceProvider(specified by system property), IF mentioned
	 * else create BouncyCastleProvider. 
	 * Add this provider as a security provider.
	 * 
	 * If a provider of the SAME NAME is already registered with Security,
	 * it is not added again. 
	 * 
	 * @throws Exception
	 */
	protected synchronized void addEncryptionProvider() throws Exception
	{		
		if (logger.isTraceEnabled()) {    		
			logger.trace("Entering SecurityProvider.addEncryptionProvider()...");
		}

		Provider provider = null;
		
		
		// Only the first call chooses the provider. Later calls reuse the stored _provider even if
		// the system property has changed.
		if(_provider == null){
			String jceProvider = System.getProperty(UASM_JCE_PROVIDER);			
			
			// A blank or whitespace-only property value is treated the same as an unset one.
			if (jceProvider == null || jceProvider.trim().length() == 0){
				// No provider is set, so create a BouncyCastleProvider
				_provider = new BouncyCastleProvider();		
				
				if (logger.isTraceEnabled()) {    				
					logger.trace("Creating Instance of a BouncyCastleProvider");
				}										
			}
			else{
				//Provider system property is set. Create the provider as per the class set in jce_provider property.
				if (logger.isTraceEnabled()) {    				
					logger.trace("Creating Instance of a jceProvider{" + jceProvider + "}");
				}										
				
				// The class named by the property must be a Provider subclass with a public
				// no-argument constructor. Otherwise this throws and no provider is stored.
				provider = (Provider)Class.forName(jceProvider).newInstance();								
				_provider = provider;
			}
					
			
			if (logger.isTraceEnabled()) {    				
				logger.trace("Adding Security Provider " + _provider.getName());
			}
			// Add this _provider to Security		
			Security.addProvider(_provider);
			
			systemJCEProvider = _provider.getName();		
		}
		
		// The provider may be missing from Security even though _provider is set; add it again then
		
		if( Security.getProvider(_provider.getName()) == null){
			if (logger.isTraceEnabled()) {    				
				logger.trace("Security Provider is null adding again {" + _provider.getName() + "}");
			}
			Security.addProvider(_provider); 
		}else{
			if (logger.isTraceEnabled()) {    				
				logger.trace("Security Provider is already present {" + _provider.getName() + "}");
			}										
		}			
		
		if (logger.isTraceEnabled()) {    				
			logger.trace("SecurityProvider.addEncryptionProvider()... Ends");
		}										
	}
	/**
	 * Uses the given provider as the system JCE provider and adds it to Security if not already present
	 *
	 * @param Provider - The JCE provider to use.
	 * @throws Exception
	 */	
	protected void addEncryptionProvider(Provider provider) throws Exception
	{
		if (logger.isTraceEnabled()) {    		
			logger.trace("Entering SecurityProvider.addEncryptionProvider(" + provider + ")...");
		}
		
		// Overrides whatever provider was chosen before, even if it is already in use by ciphers
		// created earlier.
		systemJCEProvider = provider.getName();
		
		_provider = provider;
		
		// Add this _provider to Security if not already present
		if( Security.getProvider(provider.getName()) == null){
			Security.addProvider(provider);
		}

	}
	
	
	/**
	 * Initializes the JCE provider from the provider	
	 * @param provider
	 * @throws Exception
	 */
	public void init(Provider provider) throws Exception{
		if (logger.isTraceEnabled()) {    				
			logger.trace("Entering init(" + provider + ")...");
		}

		addEncryptionProvider(provider);
	}
	
	
	
	/**
	 * 
	 * @return String systemJCEProvider
	 */
	public String getSystemJCEProvider() {		
		if (logger.isTraceEnabled()) {    				
			logger.trace("Entering SecurityProvider.getSystemJCEProvider()...");
		}
		return systemJCEProvider;
	}

	
	/**
	 * Sets systemJCEProvider
	 * @param systemJCEProvider
	 */
	public void setSystemJCEProvider(String systemJCEProvider) {
		if (logger.isTraceEnabled()) {    				
			logger.trace("Entering SecurityProvider.setSystemJCEProvider()...");
		}
		SecurityProvider.systemJCEProvider = systemJCEProvider;
	}


	/**
	 * Describes the provider name and the provider instance.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// The initial capacity of 30 is only a hint. The buffer grows as needed.
		StringBuffer infoSb = new StringBuffer(30);
		
		infoSb.append("SecurityProvider:").append("\n")
			.append("Provider name:   ").append(systemJCEProvider).append("\n")
			.append("Provider:        ").append(_provider).append("\n");
		return infoSb.toString();
	}	
	
}
