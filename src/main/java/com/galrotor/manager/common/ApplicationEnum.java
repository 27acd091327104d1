package com.galrotor.manager.common;

/**
 * An enum of all the applications supported in Unica Management
 */
public enum ApplicationEnum {

	Manager("manager", 100, "Platform", "Unica Platform", false),
	
	Campaign("campaign", 101, "Campaign", "Unica Campaign", false),

	Plan("plan", 102, "Plan", "Unica Plan", false),
	
	Deliver("deliver",103, "Deliver","Unica Deliver", false),
	
	ACO("aco",104, "Optimize","Unica Optimize", false),
	
	interact("interact",105,"Interact","Unica Interact", false),
	
	LeadsContact("leadscontact",107,"Leads Contact","IBM Leads Contact",true),
	
	Report("report",108,"Report","Unica Platform Report", false),
	
	Leads("leads",109,"Leads","IBM Leads",true),
	
	Collaborate("collaborate",110,"Collaborate","Unica Collaborate", false),
	
	Insight("insight",111,"CustomerInsight","IBM CustomerInsight",true),
	
	NetInsight("netinsight",112, "NetInsight","IBM Digital Analytics for On Premises",true),
	
	IMS_OD("imsod", 113,"On-demand Suite", "IBM Interactive Marketing On Demand",true),
	
	InteractionHistory("ih",114,"Interaction History","IBM Interaction History",false),
	
	AttributionModeler("am",115,"Attribution Modeler","IBM Attribution Modeler",false),
	
	Detect("detect",116,"Detect","Unica Opportunity Detect", false),
	
	Coremetrics("coremetrics",117,"Coremetrics", "IBM Digital Analytics", false),

	SPSS("spss",118,"SPSS", "IBM SPSS MA Unica Platform Edition", false),

	Offer("offer",119,"Offer","Unica Offer", false),
	
	Journey("journey",120,"Journey", "Unica Journey", false),

	Insights("insights",121,"Insights", "Unica Insights", false),
	
	ContentIntegration("contentintegration",122,"Content Integration", "Unica Content Integration", false);

	/**
	 * Returns the integer value associated to the known subset of the
	 * installed applications
	 * @return the appId
	 */
	public int getAppId() {
		return appId;
	}

	private String appToken;
	
	/**
	 * Static variable for quick access to the applications
	 */
	private static int [] appIds = null;
	
	private int appId;
	
	
	
	private String appDesc;
	
	private String displayName;
	
	private boolean legacyRenderingMode;

	/**
	 * Constructor for the enum
	 * @param appId
	 */
	ApplicationEnum(String appToken, int appId, String appDesc, String displayName, boolean legacyMode) {
		this.appToken = appToken;
		this.appId = appId;
		this.appDesc = appDesc;
		this.displayName = displayName;
		this.legacyRenderingMode = legacyMode;
	}

	/**
	 * @return the appToken
	 */
	public String getAppToken() {
		return appToken;
	}

	/**
	 * Returns the application description
	 * @return 
	 */
	public String getAppDesc()	{
		return appDesc;
	}
	
	/**
	 * Returns the application display name
	 * @return 
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * Returns the enum value as a string.
	 * @return the enum as a string
	 */
	public String getAppName() {
		return this.toString();
	}

	/**
	 * @return the legacyMode
	 */
	public boolean isLegacyRenderingMode() {
		return legacyRenderingMode;
	}
	
	/**
	 * Returns an array of application ids
	 * @return an array of application ids.
	 */
	public synchronized static int [] getApplicationIds() {
		if (appIds == null) {
			ApplicationEnum apps[] = ApplicationEnum.values();
			appIds = new int [apps.length];
			for (int i = 0; i < apps.length; i++) {
				appIds[i] = apps[i].getAppId();
			}
		}
		return appIds;
	}
	
	/**
	 * Lookup the ApplicationEnum by its identifier (the value of which getAppId() will return).
	 * 
	 * @param	appId	Identifier value of an application
	 * @return	An ApplicationEnum, or if none match Manager is returned.
	 */
	public static ApplicationEnum getById(int appId) {
		ApplicationEnum result = Manager;
		ApplicationEnum[] apps = ApplicationEnum.values();
		for (int i=0; i<apps.length; i++) {
			if (apps[i].getAppId() == appId) {
				result = apps[i];
				break;
			}
		}
		return result;
	}
}
