/*
 * Holds one row of the usm_user table as a set of string fields, and converts it to and from the
 * shapes other code passes around. createMapping produces a column-name-keyed map, createArray
 * produces a positional array, and createInstance rebuilds a user from such a map. Map keys come
 * from the COL_ constants and array slots from the INDEX_COL_ constants. Numeric values such as
 * status and the system-defined code are stored as strings and only parsed on request.
 * splitUsersString is independent of any instance and chunks a comma-separated list of users into
 * fixed-size comma-separated blocks.
 */
package com.pridaria.auth.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class USMUser {
	
	/**
	 * Used for entry tracing and one debug message. The trace calls build their message by string
	 * concatenation before the logger checks its level, so createMapping and createArray run this
	 * class's toString on each call, and a null user concatenates as the text null instead of
	 * failing.
	 */
	private static final Logger logger = Logger.getLogger(USMUser.class);
	
	public static final String TABLE_NAME         = 	"usm_user";
	public static final String ADMIN_LOGIN        = 	"asm_admin";
	
	/**
	 * Status codes kept in _userStatus as their decimal text. For example,
	 * setUserStatusAsInt(STATUS_DISABLED) stores "2" and getUserStatusAsInt then returns 2.
	 */
	public static final int STATUS_ACTIVE				= 1;
	public static final int STATUS_DISABLED				= 2;
	public static final int STATUS_DELETED_FROM_LDAP	= 3;
	
	public static final String COL_ORDERBY			= 	"column_order_by";
	/**
	 * Column names double as the keys written by createMapping and read back by createInstance, so
	 * renaming one changes both the map contract and the database column it refers to.
	 */
	public static final String COL_USER_ID			= 	"user_id";
	public static final String COL_USER_LOGIN		= 	"user_login";
	public static final String COL_FIRST_NAME		= 	"first_name";
	public static final String COL_LAST_NAME		= 	"last_name";
	public static final String COL_USER_STATUS		= 	"user_status";
	public static final String COL_USER_TITLE		= 	"user_title";
	public static final String COL_DEPARTMENT		= 	"department";
	public static final String COL_ORGANIZATION		= 	"organization";
	public static final String COL_COUNTRY			= 	"country";
	public static final String COL_USER_EMAIL		= 	"user_email";
	public static final String COL_CREATE_DATE		= 	"create_date";
	public static final String COL_UPDATE_DATE		= 	"update_date";
	public static final String COL_CREATE_BY		= 	"create_by";
	public static final String COL_UPDATE_BY		= 	"update_by";
	public static final String COL_PW_EXPIRATION	= 	"pw_expiration";
	public static final String COL_ALTERNATE_LOGIN	= 	"alternate_login";
	public static final String COL_PASSWORD         =   "password";
	public static final String COL_NEW_PASSWORD     =   "new_password";
    public static final String COL_FAILED_TRIES     =   "pw_failed_tries";
	public static final String COL_ADDRESS1		 	= 	"address1";
	public static final String COL_ADDRESS2			= 	"address2";
	public static final String COL_PHONE1			= 	"phone1";
	public static final String COL_PHONE2			= 	"phone2";
	public static final String COL_PHONE3			= 	"phone3";
	public static final String COL_RESET			= 	"pw_reset";
	public static final String COL_SYSTEM_DEFINED	= 	"system_defined";
	public static final String COL_PARTITION_ID		= 	"partition_id";
	
	/**
	 * Column widths for the matching COL_ constants. No setter in this class checks or truncates a
	 * value against them.
	 */
	public static final int COL_USER_ID_LENGTH				= 10;
	public static final int COL_USER_LOGIN_LENGTH			= 200;
	public static final int COL_FIRST_NAME_LENGTH			= 64;
	public static final int COL_LAST_NAME_LENGTH			= 80;
	public static final int COL_USER_STATUS_LENGTH			= 5;
	public static final int COL_USER_TITLE_LENGTH			= 80;
	public static final int COL_DEPARTMENT_LENGTH			= 80;
	public static final int COL_ORGANIZATION_LENGTH			= 80;
	public static final int COL_COUNTRY_LENGTH				= 64;
	public static final int COL_USER_EMAIL_LENGTH			= 100;
	public static final int COL_PASSWORD_LENGTH				= 100;
	public static final int COL_FAILED_TRIES_LENGTH     	= 10;
	public static final int COL_ALTERNATE_LOGIN_LENGTH   	= 20;
	public static final int COL_ADDRESS1_LENGTH				= 128;
	public static final int COL_ADDRESS2_LENGTH				= 128;
	public static final int COL_PHONE1_LENGTH				= 20;
	public static final int COL_PHONE2_LENGTH				= 20;
	public static final int COL_PHONE3_LENGTH				= 20;
	public static final int COL_PARTITION_ID_LENGTH			= 10;

	/**
	 * Slot positions used only by createArray. They follow their own order, not the order of the
	 * COL_ constants, so create date is slot 4 and status is slot 6. Each value from 0 to 26 is
	 * used exactly once.
	 */
	public static final int INDEX_COL_USER_ID          =  0;
	public static final int INDEX_COL_USER_LOGIN       =  1;
	public static final int INDEX_COL_FIRST_NAME       =  2;
	public static final int INDEX_COL_LAST_NAME        =  3;
	public static final int INDEX_COL_CREATE_DATE      =  4;
	public static final int INDEX_COL_CREATE_BY        =  5;
	public static final int INDEX_COL_USER_STATUS      =  6;
	public static final int INDEX_COL_USER_TITLE       =  7;
	public static final int INDEX_COL_DEPARTMENT       =  8;
	public static final int INDEX_COL_ORGANIZATION     =  9;
	public static final int INDEX_COL_COUNTRY          = 10;
	public static final int INDEX_COL_USER_EMAIL       = 11;
	public static final int INDEX_COL_UPDATE_BY        = 12;
	public static final int INDEX_COL_UPDATE_DATE      = 13;
	public static final int INDEX_COL_PASSWORD      	= 14;
	public static final int INDEX_COL_NEW_PASSWORD      = 15;
	public static final int INDEX_COL_PW_EXPIRATION    = 16;
	public static final int INDEX_COL_FAILED_TRIES     = 17;
	public static final int INDEX_COL_ALTERNATE_LOGIN   = 18;
	public static final int INDEX_COL_ADDRESS1			= 19;
	public static final int INDEX_COL_ADDRESS2			= 20;
	public static final int INDEX_COL_PHONE1			= 21;
	public static final int INDEX_COL_PHONE2			= 22;
	public static final int INDEX_COL_PHONE3			= 23;
	public static final int INDEX_COL_RESET				= 24;
	public static final int INDEX_COL_SYSTEM_DEFINED	= 25;
	public static final int INDEX_COL_PARTITION_ID	    = 26;
	/**
	 * createArray allocates exactly this many slots. An INDEX_COL_ value equal to or above it
	 * makes createArray throw ArrayIndexOutOfBoundsException.
	 */
	public static final int NB_COL				        = 27;// Must incremented every time a field is added
	
	/**
	 * Integer codes for the system-defined column. The field itself is a string, so compare these
	 * against getSystemDefinedAsInt. Being compile-time constants, they can be read as
	 * USMUser.SystemDefined.INSTALLED without an enclosing instance.
	 */
	public class SystemDefined {
		public static final int USER_DEFINED 	= 0;
		public static final int INSTALLED 		= 1;
		public static final int SYNCHED 		= 2;
	}
	
	/**
	 * Every field starts as the empty string, so a fresh instance returns non-null from every
	 * getter. The setters accept null, though, and equals, hashCode and toString all tolerate it.
	 */
	protected String _userId		 = "";
	protected String _userLogin		 = "";
	protected String _firstName		 = "";
	protected String _lastName		 = "";
	protected String _userStatus	 = "";
	protected String _userTitle		 = "";
	protected String _department	 = "";
	protected String _organization	 = "";
	protected String _country		 = "";
	protected String _userEmail		 = "";
	protected String _createDate	 = "";
	protected String _updateDate	 = "";
	protected String _createBy		 = "";
	protected String _updateBy		 = "";
	protected String _pwExpiration	 = "";
	protected String _alternateLogin = "";
	protected String _password		 = "";
	protected String _newPassword	 = "";
	/**
	 * Failed-login count kept as text. It is stored under COL_FAILED_TRIES in maps and under
	 * INDEX_COL_FAILED_TRIES in arrays.
	 */
	protected String _nbFailedLogin	 = "";
	protected String _address1		 = "";
	protected String _address2		 = "";
	protected String _phone1		 = "";
	protected String _phone2		 = "";
	protected String _phone3		 = "";
	protected String _pwreset		 = "";
	protected String _systemDefined  = "";
	protected String _partition_id	 = "";
  
	/**
	 * Leaves all 27 fields at their empty-string defaults.
	 */
	public USMUser() {
		
	}
	
	public void setAddress1(String address1) {
		_address1 = address1;
	}
	
	public String getAddress1() {
		return _address1;
	}
	

	public void setAddress2(String address2) {
		_address2 = address2;
	}
	
	public String getAddress2() {
		return _address2;
	}

	
	public void setPhone1(String phone1) {
		_phone1 = phone1;
	}
	
	public String getPhone1() {
		return _phone1;
	}

	public void setPhone2(String phone2) {
		_phone2 = phone2;
	}
	
	public String getPhone2() {
		return _phone2;
	}
	
	public void setPhone3(String phone3) {
		_phone3 = phone3;
	}
	
	public String getPhone3() {
		return _phone3;
	}

	
	public void setUserId(String userId) {
		_userId = userId;
	}
	
	public String getUserId() {
		return _userId;
	}
	
	public void setUserLogin(String userLogin) {
		_userLogin = userLogin;
	}
	
	public String getUserLogin() {
		return _userLogin;
	}
	
	public void setFirstName(String firstName) {
		_firstName = firstName;
	}
	
	public String getFirstName() {
		return _firstName;
	}
	
	public void setLastName(String lastName) {
		_lastName = lastName;
	}
	
	public String getLastName() {
		return _lastName;
	}
	
	public void setUserStatus(String userStatus) {
		_userStatus = userStatus;
	}
	
	
	/**
	 * Stores the decimal text of the number, so it pairs with getUserStatusAsInt for a lossless
	 * round trip.
	 */
	public void setUserStatusAsInt(int userStatus) {
		_userStatus = String.valueOf(userStatus);
	}
	
	public String getUserStatus() {
		return _userStatus;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on the default empty string, on null and on
	 * any non-numeric text, so call it only after a numeric status has been set.
	 */
	public int getUserStatusAsInt() {
		return Integer.parseInt(_userStatus);
	}
			
	public void setUserTitle(String userTitle) {
		_userTitle = userTitle;
	}
	
	public String getUserTitle() {
		return _userTitle;
	}
	
	public void setDepartment(String department) {
		_department = department;
	}
	
	public String getDepartment() {
		return _department;
	}
	
	public void setOrganization(String organization) {
		_organization = organization;
	}
	
	public String getOrganization() {
		return _organization;
	}
	
	public void setCountry(String country) {
		_country = country;
	}
	
	public String getCountry() {
		return _country;
	}
	
	public void setCreateDate(String createDate) {
		_createDate = createDate;
	}
	
	public String getCreateDate() {
		return _createDate;
	}
	
	public void setUpdateDate(String updateDate) {
		_updateDate = updateDate;
	}
	
	public String getUpdateDate() {
		return _updateDate;
	}

	public void setCreateBy(String createBy) {
		_createBy = createBy;
	}
	
	public String getCreateBy() {
		return _createBy;
	}
	
	public void setUpdateBy(String updateBy) {
		_updateBy = updateBy;
	}
	
	public String getUpdateBy() {
		return _updateBy;
	}
	
	public void setUserEmail(String userEmail) {
		_userEmail = userEmail;
	}
	
	public String getUserEmail() {
		return _userEmail;
	}
	
	/**
	 * Stored as given; this class imposes no date format.
	 */
	public void setPwExpiration(String expirationDate) {
		_pwExpiration = expirationDate;
	}
	
	public String getPwExpiration() {
		return _pwExpiration;
	}
	
	public void setPwReset(String pwreset) {
		_pwreset = pwreset;
	}
	
	public String getPwReset() {
		return _pwreset;
	}
  
	public void setAlternateLogin(String alternateLogin) {
		_alternateLogin = alternateLogin;
	}
  
	public String getAlternateLogin() {
		return _alternateLogin;
	}
  
	public String getPassword() {
		return _password;
	}
  
	public void setPassword(String password) {
		_password = password;
	}
  
	public String getNewPassword() {
		return _newPassword;
	}

	public void setNewPassword(String newPassword) {
		_newPassword = newPassword;
	}
  
	public String getNbFailedLogin() {
		return _nbFailedLogin;
	}
  
	public void setNbFailedLogin(String nbFailedLogin) {
		_nbFailedLogin = nbFailedLogin;
	}
  
	public void setSystemDefined(String sd) {
		_systemDefined = sd;
	}
	
	public String getSystemDefined() {
		return _systemDefined;
	}
	
	/**
	 * Same parsing rule as getUserStatusAsInt. An instance whose value is still empty, for example
	 * one from createInstance where the map lacked the key, makes this throw
	 * NumberFormatException.
	 */
	public int getSystemDefinedAsInt() {
		return Integer.parseInt(_systemDefined);
	}
  
	public String getPartitionId() {
		return _partition_id;
	}
  
	public void setPartitionId(String partition_id) {
		_partition_id = partition_id;
	}
  
	/**
	 * Returns null for a null user. Otherwise it returns a new map with one entry for each of the
	 * 27 fields. A field set to null becomes a null value under its key, which HashMap allows.
	 * COL_ORDERBY is not one of the keys written.
	 */
	public static HashMap<String, String> createMapping(USMUser user) {
		logger.trace("Entering createMapping(" + user + ")...");
		if (user == null)
			return null;
			
		HashMap<String,String> result = new HashMap<String,String>();
		result.put(COL_USER_ID,		 	  user.getUserId());
		result.put(COL_USER_LOGIN,		 user.getUserLogin());
		result.put(COL_FIRST_NAME,		 user.getFirstName());
		result.put(COL_LAST_NAME,		 user.getLastName());
		result.put(COL_USER_STATUS,		 user.getUserStatus());
		result.put(COL_USER_TITLE,		 user.getUserTitle());
		result.put(COL_DEPARTMENT,		 user.getDepartment());
		result.put(COL_ORGANIZATION,	 user.getOrganization());
		result.put(COL_COUNTRY,			 user.getCountry());
		result.put(COL_USER_EMAIL,		 user.getUserEmail());
		result.put(COL_CREATE_DATE,		 user.getCreateDate());
		result.put(COL_UPDATE_DATE,		 user.getUpdateDate());
		result.put(COL_CREATE_BY,		 user.getCreateBy());
		result.put(COL_UPDATE_BY,		 user.getUpdateBy());
		result.put(COL_PW_EXPIRATION,	 user.getPwExpiration());
		result.put(COL_FAILED_TRIES, 	 user.getNbFailedLogin());
		result.put(COL_ALTERNATE_LOGIN,	 user.getAlternateLogin());
		result.put(COL_PASSWORD,		 user.getPassword());
		result.put(COL_NEW_PASSWORD,	 user.getNewPassword());
		result.put(COL_ADDRESS1,		 user.getAddress1());
		result.put(COL_ADDRESS2,		 user.getAddress2());
		result.put(COL_PHONE1,			 user.getPhone1());
		result.put(COL_PHONE2,			 user.getPhone2());
		result.put(COL_PHONE3,			 user.getPhone3());
		result.put(COL_RESET,			 user.getPwReset());
		result.put(COL_SYSTEM_DEFINED,	 user.getSystemDefined());
		result.put(COL_PARTITION_ID,	 user.getPartitionId());
			
		return result;
	}
  
	/**
	 * Returns null for a null user. Otherwise it fills a NB_COL-length array, placing each
	 * getter's result at its INDEX_COL_ slot; a null field leaves a null element.
	 */
	public static String[] createArray(USMUser user) {
		logger.trace("Entering createArray(" + user + ")...");
		if (user == null)
			return null;
			
		String[] result = new String[NB_COL];
		result[INDEX_COL_USER_ID] 		= user.getUserId();
		result[INDEX_COL_USER_LOGIN] 	= user.getUserLogin();
		result[INDEX_COL_FIRST_NAME] 	= user.getFirstName();
		result[INDEX_COL_LAST_NAME] 	= user.getLastName();
		result[INDEX_COL_USER_STATUS] 	= user.getUserStatus();
		result[INDEX_COL_USER_TITLE] 	= user.getUserTitle();
		result[INDEX_COL_DEPARTMENT] 	= user.getDepartment();
		result[INDEX_COL_ORGANIZATION] 	= user.getOrganization();
		result[INDEX_COL_COUNTRY] 		= user.getCountry();
		result[INDEX_COL_USER_EMAIL] 	= user.getUserEmail();
		result[INDEX_COL_CREATE_DATE] 	= user.getCreateDate();
		result[INDEX_COL_UPDATE_DATE] 	= user.getUpdateDate();
		result[INDEX_COL_CREATE_BY] 	= user.getCreateBy();
		result[INDEX_COL_UPDATE_BY] 	= user.getUpdateBy();
		result[INDEX_COL_PW_EXPIRATION]	 	= user.getPwExpiration();
		result[INDEX_COL_FAILED_TRIES]    	= user.getNbFailedLogin();
		result[INDEX_COL_ALTERNATE_LOGIN]  	= user.getAlternateLogin();
		result[INDEX_COL_PASSWORD]    	= user.getPassword();
		result[INDEX_COL_NEW_PASSWORD]      = user.getNewPassword();
		result[INDEX_COL_ADDRESS1]      = user.getAddress1();
		result[INDEX_COL_ADDRESS2]      = user.getAddress2();
		result[INDEX_COL_PHONE1]      	= user.getPhone1();
		result[INDEX_COL_PHONE2]      	= user.getPhone2();
		result[INDEX_COL_PHONE3]      	= user.getPhone3();
		result[INDEX_COL_RESET]      	= user.getPwReset();
		result[INDEX_COL_SYSTEM_DEFINED]    = user.getSystemDefined();
		result[INDEX_COL_PARTITION_ID]    		= user.getPartitionId();
			
		return result;
	}
  
	/**
	 * Looks up each field by its COL_ string. Because the key type is Object, lookup relies on the
	 * stored keys being equal Strings. A map from createMapping is a HashMap<String,String> and
	 * must be copied into a HashMap<Object,String> before it can be passed here. A null or empty
	 * map yields null. A non-empty map missing every known key still yields an instance with all
	 * fields empty.
	 */
	public static USMUser createInstance(HashMap<Object,String> valueMap) {
		logger.trace("Entering createInstance(" + valueMap + ")...");
		if ((valueMap == null) || (valueMap.size() == 0)) {
			logger.debug("Couldn't create an instance of USMUser since the valueMap is null or empty!");
			return null;
		}
			
		USMUser result = new USMUser();
    
		// Absent keys and null values both pass through filterOutNulls. As a result, a round trip
		// through createMapping turns any null field into an empty string, and the rebuilt user is
		// then not equal to the original.
		result.setUserLogin(filterOutNulls(valueMap.get(COL_USER_LOGIN)));	
    	result.setUserId(filterOutNulls(valueMap.get(COL_USER_ID)));
        result.setCountry( filterOutNulls(valueMap.get(COL_COUNTRY)) );
        result.setCreateBy( filterOutNulls(valueMap.get(COL_CREATE_BY)) );
        result.setCreateDate( filterOutNulls(valueMap.get(COL_CREATE_DATE)) );
        result.setDepartment( filterOutNulls(valueMap.get(COL_DEPARTMENT)) );
        result.setFirstName( filterOutNulls(valueMap.get(COL_FIRST_NAME)) );
        result.setLastName( filterOutNulls(valueMap.get(COL_LAST_NAME)) );
        result.setOrganization( filterOutNulls(valueMap.get(COL_ORGANIZATION)) );
        result.setUpdateBy( filterOutNulls(valueMap.get(COL_UPDATE_BY)) );
        result.setUpdateDate( filterOutNulls(valueMap.get(COL_UPDATE_DATE)) );
        result.setUserEmail( filterOutNulls(valueMap.get(COL_USER_EMAIL)) );
        result.setUserStatus( filterOutNulls(valueMap.get(COL_USER_STATUS)) );
        result.setUserTitle( filterOutNulls(valueMap.get(COL_USER_TITLE)) );
        result.setPwExpiration( filterOutNulls(valueMap.get(COL_PW_EXPIRATION)) );
        result.setNbFailedLogin( filterOutNulls(valueMap.get(COL_FAILED_TRIES)) );
        result.setAlternateLogin(filterOutNulls(valueMap.get(COL_ALTERNATE_LOGIN)));
        result.setPassword(filterOutNulls(valueMap.get(COL_PASSWORD)));
        result.setNewPassword(filterOutNulls(valueMap.get(COL_NEW_PASSWORD)));
        result.setAddress1(filterOutNulls(valueMap.get(COL_ADDRESS1)));
        result.setAddress2(filterOutNulls(valueMap.get(COL_ADDRESS2)));
        result.setPhone1(filterOutNulls(valueMap.get(COL_PHONE1)));
        result.setPhone2(filterOutNulls(valueMap.get(COL_PHONE2)));
        result.setPhone3(filterOutNulls(valueMap.get(COL_PHONE3)));
        result.setPwReset(filterOutNulls(valueMap.get(COL_RESET)));
        result.setSystemDefined(filterOutNulls(valueMap.get(COL_SYSTEM_DEFINED)));
        result.setPartitionId(filterOutNulls(valueMap.get(COL_PARTITION_ID)));
      
		return result;
	}
	
	/**
	 * Maps only null to the empty string and returns every other reference unchanged, with no
	 * trimming, so blank or whitespace text is kept as is.
	 */
	public static String filterOutNulls(String s) {
		if( s == null ) {
			return "";
		}
		
		return s;
	}
	
	/**
	 * Builds a new USMUser directly instead of calling super.clone, so no Cloneable contract is
	 * involved. The caller must cast the Object result. The String references are shared, which is
	 * harmless because Strings are immutable. A subclass instance comes back as a plain USMUser,
	 * and equals then reports it unequal to its source because of the getClass check.
	 */
	public Object clone() {
		logger.trace("Entering clone()...");
		USMUser userClone = new USMUser();
		userClone._userId			= _userId;
		userClone._userLogin		= _userLogin;
		userClone._firstName		= _firstName;
		userClone._lastName			= _lastName;
		userClone._userStatus		= _userStatus;
		userClone._userTitle		= _userTitle;
		userClone._department		= _department;
		userClone._organization		= _organization;
		userClone._country			= _country;
		userClone._userEmail		= _userEmail;
		userClone._createDate		= _createDate;
		userClone._updateDate		= _updateDate;
		userClone._createBy			= _createBy;
		userClone._updateBy			= _updateBy;
		userClone._pwExpiration		= _pwExpiration;
		userClone._alternateLogin	= _alternateLogin;
		userClone._password			= _password;
		userClone._newPassword		= _newPassword;
		userClone._nbFailedLogin	= _nbFailedLogin;
		userClone._address1			= _address1;
		userClone._address2			= _address2;
		userClone._phone1			= _phone1;
		userClone._phone2			= _phone2;
		userClone._phone3			= _phone3;
		userClone._pwreset			= _pwreset;
		userClone._systemDefined	= _systemDefined;
		userClone._partition_id		= _partition_id;

		return userClone;
	}

	/**
	 * Multi-line dump for logs. It leaves out createBy, updateBy, password, new password,
	 * failed-login count, alternate login and the reset flag. Null fields print as the text null,
	 * and the 50-character initial capacity simply grows as lines are added.
	 */
	public String toString() {
	    StringBuffer infoSb = new StringBuffer(50);
	    infoSb.append("User: ").append("\n");
	    infoSb.append("\tUserID:        ").append(getUserId()).append("\n");
	    infoSb.append("\tUserLogin:     ").append(getUserLogin()).append("\n");
	    infoSb.append("\tFirstName:     ").append(getFirstName()).append("\n");
	    infoSb.append("\tLastName:      ").append(getLastName()).append("\n");
	    infoSb.append("\tCreate date:   ").append(getCreateDate()).append("\n");
	    infoSb.append("\tUpdate date:   ").append(getUpdateDate()).append("\n");
	    infoSb.append("\tUser status:   ").append(getUserStatus()).append("\n");
	    infoSb.append("\tUser title:    ").append(getUserTitle()).append("\n");
	    infoSb.append("\tDepartment:    ").append(getDepartment()).append("\n");
	    infoSb.append("\tOrganization:  ").append(getOrganization()).append("\n");
	    infoSb.append("\tCountry:       ").append(getCountry()).append("\n");
	    infoSb.append("\tUser Email:    ").append(getUserEmail()).append("\n");
	    infoSb.append("\tUpdate date:   ").append(getUpdateDate()).append("\n");
	    infoSb.append("\tPw expiration: ").append(getPwExpiration()).append("\n");
	    infoSb.append("\tAddress1:      ").append(getAddress1()).append("\n");	    
	    infoSb.append("\tAddress2:      ").append(getAddress2()).append("\n");
	    infoSb.append("\tPhone1:        ").append(getPhone1()).append("\n");
	    infoSb.append("\tPhone2:        ").append(getPhone2()).append("\n");
	    infoSb.append("\tPhone3:        ").append(getPhone3()).append("\n");
	    infoSb.append("\tSystem defined:").append(getSystemDefined()).append("\n");
	    infoSb.append("\tPartition ID:  ").append(getPartitionId()).append("\n");

	    return infoSb.toString();
    }
	
	   /**
	    * Folds all 27 fields with the multiplier 31, so for fields a then b the result is
	    * 31*(31*1+h(a))+h(b). A null field contributes 0, and int overflow wraps silently. It
	    * covers the same fields as equals, which keeps the two consistent. Because the fields are
	    * mutable, changing one after the object is stored in a hash-based collection makes it
	    * unfindable there.
	    */
	   @Override
    public int hashCode() {
           final int PRIME = 31;
           int result = 1;
           result = PRIME * result + ((_address1 == null) ? 0 : _address1.hashCode());
           result = PRIME * result + ((_address2 == null) ? 0 : _address2.hashCode());
           result = PRIME * result + ((_alternateLogin == null) ? 0 : _alternateLogin.hashCode());
           result = PRIME * result + ((_country == null) ? 0 : _country.hashCode());
           result = PRIME * result + ((_createBy == null) ? 0 : _createBy.hashCode());
           result = PRIME * result + ((_createDate == null) ? 0 : _createDate.hashCode());
           result = PRIME * result + ((_department == null) ? 0 : _department.hashCode());
           result = PRIME * result + ((_firstName == null) ? 0 : _firstName.hashCode());
           result = PRIME * result + ((_lastName == null) ? 0 : _lastName.hashCode());
           result = PRIME * result + ((_nbFailedLogin == null) ? 0 : _nbFailedLogin.hashCode());
           result = PRIME * result + ((_newPassword == null) ? 0 : _newPassword.hashCode());
           result = PRIME * result + ((_organization == null) ? 0 : _organization.hashCode());
           result = PRIME * result + ((_partition_id == null) ? 0 : _partition_id.hashCode());
           result = PRIME * result + ((_password == null) ? 0 : _password.hashCode());
           result = PRIME * result + ((_phone1 == null) ? 0 : _phone1.hashCode());
           result = PRIME * result + ((_phone2 == null) ? 0 : _phone2.hashCode());
           result = PRIME * result + ((_phone3 == null) ? 0 : _phone3.hashCode());
           result = PRIME * result + ((_pwExpiration == null) ? 0 : _pwExpiration.hashCode());
           result = PRIME * result + ((_pwreset == null) ? 0 : _pwreset.hashCode());
           result = PRIME * result + ((_systemDefined == null) ? 0 : _systemDefined.hashCode());
           result = PRIME * result + ((_updateBy == null) ? 0 : _updateBy.hashCode());
           result = PRIME * result + ((_updateDate == null) ? 0 : _updateDate.hashCode());
           result = PRIME * result + ((_userEmail == null) ? 0 : _userEmail.hashCode());
           result = PRIME * result + ((_userId == null) ? 0 : _userId.hashCode());
           result = PRIME * result + ((_userLogin == null) ? 0 : _userLogin.hashCode());
           result = PRIME * result + ((_userStatus == null) ? 0 : _userStatus.hashCode());
           result = PRIME * result + ((_userTitle == null) ? 0 : _userTitle.hashCode());
           return result;
    }
	   
	   /**
	    * Compares all 27 fields, including dates, password and failed count, so two snapshots of
	    * the same user id differ if any column differs. A null field equals only a null field, so
	    * null and the empty string are not equal.
	    */
	   @Override
	    public boolean equals(Object obj) {
	            if (this == obj)
	                    return true;
	            if (obj == null)
	                    return false;
	            // Exact class match, so an instance of a subclass is never equal to a plain
	            // USMUser even when every field matches.
	            if (getClass() != obj.getClass())
	                    return false;
	            final USMUser other = (USMUser) obj;
	            if (_address1 == null) {
	                    if (other._address1 != null)
	                            return false;
	            } else if (!_address1.equals(other._address1))
	                    return false;
	            if (_address2 == null) {
	                    if (other._address2 != null)
	                            return false;
	            } else if (!_address2.equals(other._address2))
	                    return false;
	            if (_alternateLogin == null) {
	                    if (other._alternateLogin != null)
	                            return false;
	            } else if (!_alternateLogin.equals(other._alternateLogin))
	                    return false;
	            if (_country == null) {
	                    if (other._country != null)
	                            return false;
	            } else if (!_country.equals(other._country))
	                    return false;
	            if (_createBy == null) {
	                    if (other._createBy != null)
	                            return false;
	            } else if (!_createBy.equals(other._createBy))
	                    return false;
	            if (_createDate == null) {
	                    if (other._createDate != null)
	                            return false;
	            } else if (!_createDate.equals(other._createDate))
	                    return false;
	            if (_department == null) {
	                    if (other._department != null)
	                            return false;
	            } else if (!_department.equals(other._department))
	                    return false;
	            if (_firstName == null) {
	                    if (other._firstName != null)
	                            return false;
	            } else if (!_firstName.equals(other._firstName))
	                    return false;
	            if (_lastName == null) {
	                    if (other._lastName != null)
	                            return false;
	            } else if (!_lastName.equals(other._lastName))
	                    return false;
	            if (_nbFailedLogin == null) {
	                    if (other._nbFailedLogin != null)
	                            return false;
	            } else if (!_nbFailedLogin.equals(other._nbFailedLogin))
	                    return false;
	            if (_newPassword == null) {
	                    if (other._newPassword != null)
	                            return false;
	            } else if (!_newPassword.equals(other._newPassword))
	                    return false;
	            if (_organization == null) {
	                    if (other._organization != null)
	                            return false;
	            } else if (!_organization.equals(other._organization))
	                    return false;
	            if (_password == null) {
	                    if (other._password != null)
	                            return false;
	            } else if (!_password.equals(other._password))
	                    return false;
	            if (_phone1 == null) {
	                    if (other._phone1 != null)
	                            return false;
	            } else if (!_phone1.equals(other._phone1))
	                    return false;
	            if (_phone2 == null) {
	                    if (other._phone2 != null)
	                            return false;
	            } else if (!_phone2.equals(other._phone2))
	                    return false;
	            if (_phone3 == null) {
	                    if (other._phone3 != null)
	                            return false;
	            } else if (!_phone3.equals(other._phone3))
	                    return false;
	            if (_pwExpiration == null) {
	                    if (other._pwExpiration != null)
	                            return false;
	            } else if (!_pwExpiration.equals(other._pwExpiration))
	                    return false;
	            if (_pwreset == null) {
	                    if (other._pwreset != null)
	                            return false;
	            } else if (!_pwreset.equals(other._pwreset))
	                    return false;
	            if (_systemDefined == null) {
	                    if (other._systemDefined != null)
	                            return false;
	            } else if (!_systemDefined.equals(other._systemDefined))
	                    return false;
	            if (_updateBy == null) {
	                    if (other._updateBy != null)
	                            return false;
	            } else if (!_updateBy.equals(other._updateBy))
	                    return false;
	            if (_updateDate == null) {
	                    if (other._updateDate != null)
	                            return false;
	            } else if (!_updateDate.equals(other._updateDate))
	                    return false;
	            if (_userEmail == null) {
	                    if (other._userEmail != null)
	                            return false;
	            } else if (!_userEmail.equals(other._userEmail))
	                    return false;
	            if (_userId == null) {
	                    if (other._userId != null)
	                            return false;
	            } else if (!_userId.equals(other._userId))
	                    return false;
	            if (_userLogin == null) {
	                    if (other._userLogin != null)
	                            return false;
	            } else if (!_userLogin.equals(other._userLogin))
	                    return false;
	            if (_userStatus == null) {
	                    if (other._userStatus != null)
	                            return false;
	            } else if (!_userStatus.equals(other._userStatus))
	                    return false;
	            if (_userTitle == null) {
	                    if (other._userTitle != null)
	                            return false;
	            } else if (!_userTitle.equals(other._userTitle))
	                    return false;
	            if (_partition_id == null) {
	                    if (other._partition_id != null)
	                            return false;
	            } else if (!_partition_id.equals(other._partition_id))
	            	return false;
	            return true;
	    }
	
	
	/**
	 * Splits the input on commas and regroups the items into strings of at most blockSize items
	 * each. For example, "a,b,c,d,e" with blockSize 2 gives "a,b", "c,d" and "e". Items are not
	 * trimmed. String.split drops trailing empty items but keeps a leading one, so ",a" yields an
	 * empty first item. A null usersString throws NullPointerException at the split.
	 */
	public static final List<String> splitUsersString(String usersString, int blockSize) {
		logger.trace("Entering splitUsersString(" + usersString + ", " + blockSize + ")...");
		// An empty input splits into one empty item, so the result is a single empty string rather
		// than an empty list.
		String[] usersArray = usersString.split(",");
		List<String> usersStringList = new ArrayList<String>();
		// The items are copied into an ArrayList so that subList can return index-range views over
		// them; the views are read only, never modified.
		ArrayList<String> usersList = new ArrayList<String>();
		
		for (int i = 0; i < usersArray.length; i++) {
			usersList.add(usersArray[i]);
		}

		int size = usersList.size();
		// A blockSize of zero throws ArithmeticException here. The remainder check below rounds
		// up, so 5 items with blockSize 2 give 5/2 = 2 full blocks plus 1 partial block, for 3 in
		// total.
		int numberOfBlocks = size/blockSize;
		
		if ((size % blockSize) > 0) {
			numberOfBlocks++;
		}
		
		for (int i = 0; i < numberOfBlocks; i++) {
			int lower = i * blockSize;
			int upper = lower + blockSize;
			
			// Clamps the last block to the list end; in the five-item example, block 2 has lower 4
			// and upper 6, which is cut down to 5.
			if (upper > size) {
				upper = size;
			}
			
			List<String> subList = usersList.subList(lower, upper);
			StringBuffer usersSb = new StringBuffer(100);
			
			for (int j = 0; j < subList.size(); j++) {
				String user = subList.get(j);
				usersSb.append(user).append(",");
			}
			
			// Removes the comma appended after the block's last item, so "c,d," becomes "c,d".
			if (usersSb.length() > 0) {
				usersSb.deleteCharAt(usersSb.length() - 1);
			}
			
			usersStringList.add(usersSb.toString());
		}
		
		return usersStringList;
	}
}
