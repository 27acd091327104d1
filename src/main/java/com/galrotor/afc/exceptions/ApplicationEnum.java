package com.galrotor.afc.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This defines the ApplicationEnum enumeration class. This describes valid
 * members (application IDs) that can be in a type-safe enumeration of valid
 * application IDs.
 * 
 */
public final class ApplicationEnum extends com.galrotor.afc.pattern.Enum {
    private static final long serialVersionUID = 7L;

    /**
     * Gets an array of all application enums defined so far in this VM.
     * 
     * @return Array of all application enums defined so far in this VM.
     */
    public static ApplicationEnum[] values() {
        // Lists only the instances constructed so far, in the order they were constructed.
        return _instances.toArray(new ApplicationEnum[_instances.size()]);
    }

    /**
     * Gets a specific type-safe enumerated value object instance, specified by
     * an input string.
     * @param name specifies which enumerated value object
     *            to get.
     * @return ApplicationEnum object that matches the specified input string.
     */
    public static ApplicationEnum valueOf(String name) {
        // Resolves against the current instance list, so names declared further down the static
        // initializers cannot match before those lines have run.
        return (ApplicationEnum) valueOfImpl(ApplicationEnum.values(),name);
    }
    
    // keeps track of all instances of this class so that when we ask for all
    // enum values of this class, we don't have to use reflection to build it.
    private static List<ApplicationEnum> _instances = new ArrayList<ApplicationEnum>();

	// used to assign ordinal values to newly constructed instances of this class.
	private static int _nextOrdinal = 0;

	/**
	 * This is the constructor. It is declared protected so that clients
	 * outside of the enumerated class cannot create instances of it.
	 * 
	 * @param name
	 *            String that names the object being constructed; must not
	 *            contain '-'.
	 */
	protected ApplicationEnum(String name) {		
	    // The ordinal is consumed before the name check, so a rejected name still uses up a
	    // number.
	    super(name, _nextOrdinal++);
        // The '-' is reserved as the separator in ErrorCodeEnum keys such as "cam-123".
        if(name.indexOf("-")>-1){
            throw new IllegalArgumentException("ApplicationEnum names cannot contain '-'");
        }	    
	    // Registered only after the check passes, so rejected names never appear in values().
	    _instances.add(this);
	}

	/**
	 * Gets an array of all application enums defined so far in this VM.
	 * @return Array of all application enums defined so far in this VM.
	 */
	protected com.galrotor.afc.pattern.Enum[] getInstances() {
		return ApplicationEnum.values();
	}

	/**
	 * the "AFCTEST" ApplicationEnum instance is
     * a special value reserved for use by developers creating unit tests
     * that involve use of or extension by AFC. Production code should never
     * use this value.  
	 */
	public static final ApplicationEnum AFCTEST = new ApplicationEnum(
	"afctest"); 

	/**
	 * the "AFC" ApplicationEnum instance.
	 */
	public static final ApplicationEnum AFC = new ApplicationEnum(
	"afc");	

	/**
	 * the "DELIVER" ApplicationEnum instance.
	 */
	public static final ApplicationEnum DELIVER = new ApplicationEnum(
	"deliver"); 

	/**
	 * the "CAMPAIGN" ApplicationEnum instance.
	 */
	public static final ApplicationEnum CAMPAIGN = new ApplicationEnum(
	"cam"); 
	
	/**
	 * the "INTERACT" ApplicationEnum instance.
	 */
	public static final ApplicationEnum INTERACT = new ApplicationEnum(
	"int"); 
	
	/**
	 * the "PLAN" ApplicationEnum instance.
	 */
	public static final ApplicationEnum PLAN = new ApplicationEnum(
	"plan"); 	

	/**
	 * the "MODEL" ApplicationEnum instance.
	 */
	public static final ApplicationEnum MODEL = new ApplicationEnum(
	"mod"); 	

	/**
	 * the "OPTIMIZE" ApplicationEnum instance.
	 */
	public static final ApplicationEnum OPTIMIZE = new ApplicationEnum(
	"aco"); 
	
	/**
	 * the "LEADS" ApplicationEnum instance.
	 */
	public static final ApplicationEnum LEADS = new ApplicationEnum(
	"lea"); 

	/**
	 * the "DELIVER SMS" ApplicationEnum instance.
	 */
	public static final ApplicationEnum DELIVER_SMS = new ApplicationEnum(
	"sms"); 	

	/**
	 * the "COLLABORATE" ApplicationEnum instance.
	 */
	public static final ApplicationEnum COLLABORATE = new ApplicationEnum(
	"coll");
	
	/**
	 * the "Manager" Application Enum is a special value
	 * reserved for MANAGER for custom messages
	 */
	public static final ApplicationEnum MANAGER = new ApplicationEnum(
	"ams");
	
	/**
	 * the "CCRider" ApplicationEnum instance.
	 */
	public static final ApplicationEnum CCRider = new ApplicationEnum(
	"ccRider");
	
	/**
	 * the "REPORTS" ApplicationEnum instance.
	 */
	public static final ApplicationEnum REPORTS = new ApplicationEnum(
	"rpt");
	
	/**
	 * the "Detect" Application Enum is a special value
	 * reserved for DETECT for custom messages
	 */
	public static final ApplicationEnum DETECT = new ApplicationEnum(
	"detect");
	
	/**
	 * the "OFFER" ApplicationEnum instance.
	 */
	public static final ApplicationEnum OFFER = new ApplicationEnum(
	"offer");
	
}
