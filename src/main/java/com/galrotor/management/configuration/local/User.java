package com.galrotor.management.configuration.local;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class User {
	/**
	 * the ConfigMaster this user was built from
	 */
	private ConfigMaster myMaster = null;

	/**
	 * The Environment this user was built from.
	 */
	private Environment myEnv = null;

	/**
	 * The locale we are using for this user.
	 */
	private Locale myLocale = Locale.getDefault();

	/**
	 * The creation time of this User.
	 */
	private Date timeStamp = new Date();

	/**
	 * The id of this user.
	 */
	private long userId = 0;

	/**
	 * The list of user-specific overrides for this product data.
	 */
	private HashMap overrides = new HashMap();
	
	/**
	 * This builds a user from an Environment. The environment itself is not kept.
	 * @param env the Environment this user is from
	 * @param userId the id of this user
	 */
	public User(Environment env, long userId) {
		super();
		myMaster = env.getMyMaster();
		myEnv = null;
		this.userId = userId;
	}
	
	/**
	 * Create a user based off the master (not specifying an Environment).
	 * @param master the ConfigMaster from which this user was retrieved (for identity)
	 * @param userId the id of this user
	 */
	public User(ConfigMaster master, long userId){
		super();
		myMaster = master;
		myEnv = null;
		this.userId = userId;
	}

	/**
	 * @return Returns the myEnv.
	 */
	public Environment getMyEnv() {
		return myEnv;
	}

	/**
	 * @return Returns the myLocale.
	 */
	public Locale getMyLocale() {
		return myLocale;
	}

	/**
	 * @param myLocale The myLocale to set.
	 */
	public void setMyLocale(Locale myLocale) {
		this.myLocale = myLocale;
	}

	/**
	 * @return Returns the myMaster.
	 */
	public ConfigMaster getMyMaster() {
		return myMaster;
	}

	/**
	 * @return Returns the userId.
	 */
	public long getUserId() {
		return userId;
	}

	public int getOverrideCount() {
		return overrides.size();
	}
	
	/**
	 * @return Returns the timeStamp.
	 */
	public Date getTimeStamp() {
		return timeStamp;
	}

}
