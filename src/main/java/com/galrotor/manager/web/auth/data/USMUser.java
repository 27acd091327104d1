/*
 * Holds one user record as string fields keyed to column names, and converts it to and from
 * column-keyed maps, a positional array and the separate User datamodel type. createMapping and
 * createArray export the fields, createInstance(HashMap) imports them, and createUserInstance(Map)
 * goes from a map straight to a User, parsing numbers and dates. The createInstance(User) and
 * createUserInstance(USMUser) pair format and parse dates with the pattern "MM dd yyyy HH:mm:ss".
 * Date text held in a USMUser must therefore use that pattern, or the conversion to User throws
 * ParseException. splitUsersString is a standalone helper that cuts a comma separated login list
 * into blocks of bounded size.
 */
package com.galrotor.manager.web.auth.data;

import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class represents a User Security Manager user.
 * 
 */
public class USMUser implements Serializable {
    /**
     * Fixed serialization id. Instances serialized under this value can be read back only while it
     * stays unchanged, so edit it only when old serialized forms should be rejected.
     */
    private static final long serialVersionUID = -9125628140893305547L;

    /**
     * One logger shared by every instance and every static factory. The isTraceEnabled and
     * isDebugEnabled guards around it keep message strings, including the toString of a whole
     * user, from being built when those levels are off.
     */
    private static final Logger logger = Logger.getLogger(USMUser.class);

    /**
     * Table name string. The COL_* constants below are the keys that the map conversions in this
     * class read and write.
     */
    public final static String TABLE_NAME = "usm_user";

    public static final String ADMIN_LOGIN    = "asm_admin";
    public static final String PLATFORM_ADMIN = "platform_admin";

    /**
     * Numeric status codes. setUserStatusAsInt stores them as decimal text, so STATUS_DISABLED
     * becomes "2", and getUserStatusAsInt parses that text back to 2.
     */
    public final static int STATUS_ACTIVE             = 1;
    public final static int STATUS_DISABLED           = 2;
    public static final int STATUS_DELETED_FROM_LDAP = 3;

    /**
     * Column-name keys. createMapping writes maps with these keys and both map-based factories
     * read them, so renaming a constant changes the key expected in every map passed in or out.
     */
    public final static String COL_ORDERBY               = "column_order_by";
    public final static String COL_USER_ID               = "user_id";
    public final static String COL_USER_LOGIN            = "user_login";
    public final static String COL_FIRST_NAME            = "first_name";
    public final static String COL_LAST_NAME             = "last_name";
    public final static String COL_USER_STATUS           = "user_status";
    public final static String COL_USER_TITLE            = "user_title";
    public final static String COL_DEPARTMENT            = "department";
    public final static String COL_ORGANIZATION          = "organization";
    public final static String COL_COUNTRY               = "country";
    public final static String COL_USER_EMAIL            = "user_email";
    public final static String COL_CREATE_DATE           = "create_date";
    public final static String COL_UPDATE_DATE           = "update_date";
    public final static String COL_CREATE_BY             = "create_by";
    public final static String COL_UPDATE_BY             = "update_by";
    public final static String COL_PW_EXPIRATION         = "pw_expiration";
    public final static String COL_ALTERNATE_LOGIN       = "alternate_login";
    public final static String COL_COREMETRICS_USERNAME  = "coremetrics_username";
    public final static String COL_PASSWORD              = "password";
    public final static String COL_NEW_PASSWORD          = "new_password";
    public final static String COL_FAILED_TRIES          = "pw_failed_tries";
    public final static String COL_ADDRESS1              = "address1";
    public final static String COL_ADDRESS2              = "address2";
    public final static String COL_PHONE1                = "phone1";
    public final static String COL_PHONE2                = "phone2";
    public final static String COL_PHONE3                = "phone3";
    public final static String COL_RESET                 = "pw_reset";
    public final static String COL_SYSTEM_DEFINED        = "system_defined";
    public final static String COL_PARTITION_ID          = "partition_id";

    /**
     * Column widths given as character counts. The setters and factories in this class store
     * values of any length, so callers that persist a user must check these limits themselves.
     */
    public final static int COL_USER_ID_LENGTH              = 10;
    public final static int COL_NAME_LENGTH                 = 200;
    public final static int COL_FIRST_NAME_LENGTH           = 64;
    public final static int COL_LAST_NAME_LENGTH            = 80;
    public final static int COL_STATUS_LENGTH               = 5;
    public final static int COL_TITLE_LENGTH                = 80;
    public final static int COL_DEPARTMENT_LENGTH           = 80;
    public final static int COL_ORGANIZATION_LENGTH         = 80;
    public final static int COL_COUNTRY_LENGTH              = 64;
    public final static int COL_EMAIL_LENGTH                = 100;
    public final static int COL_PASSWORD_LENGTH             = 100;
    public final static int COL_FAILED_TRIES_LENGTH         = 10;
    public final static int COL_ALTERNATE_LOGIN_LENGTH      = 200;
    public final static int COL_ADDRESS1_LENGTH             = 128;
    public final static int COL_ADDRESS2_LENGTH             = 128;
    public final static int COL_PHONE1_LENGTH               = 20;
    public final static int COL_PHONE2_LENGTH               = 20;
    public final static int COL_PHONE3_LENGTH               = 20;
    public final static int COL_PARTITION_ID_LENGTH         = 10;

    /**
     * Slot positions in the array built by createArray. They run from 0 to 26 with no gap or
     * repeat, which is why NB_COL is 27. Adding a column needs a new unused index and a larger
     * NB_COL, or the array write throws ArrayIndexOutOfBoundsException.
     */
    public final static int INDEX_COL_USER_ID         = 0;
    public final static int INDEX_COL_NAME            = 1;
    public final static int INDEX_COL_FIRST_NAME      = 2;
    public final static int INDEX_COL_LAST_NAME       = 3;
    public final static int INDEX_COL_CREATE_DATE     = 4;
    public final static int INDEX_COL_CREATE_BY       = 5;
    public final static int INDEX_COL_USER_STATUS     = 6;
    public final static int INDEX_COL_USER_TITLE      = 7;
    public final static int INDEX_COL_DEPARTMENT      = 8;
    public final static int INDEX_COL_ORGANIZATION    = 9;
    public final static int INDEX_COL_COUNTRY         = 10;
    public final static int INDEX_COL_EMAIL           = 11;
    public final static int INDEX_COL_UPDATE_BY       = 12;
    public final static int INDEX_COL_UPDATE_DATE     = 13;
    public final static int INDEX_COL_PASSWORD        = 14;
    public final static int INDEX_COL_NEW_PASSWORD    = 15;
    public final static int INDEX_COL_PW_EXPIRATION   = 16;
    public final static int INDEX_COL_PW_FAILED_TRIES = 17;
    public final static int INDEX_COL_ALTERNATE_LOGIN = 18;
    public final static int INDEX_COL_ADDRESS1        = 19;
    public final static int INDEX_COL_ADDRESS2        = 20;
    public final static int INDEX_COL_PHONE1          = 21;
    public final static int INDEX_COL_PHONE2          = 22;
    public final static int INDEX_COL_PHONE3          = 23;
    public final static int INDEX_COL_RESET           = 24;
    public final static int INDEX_COL_SYSTEM_DEFINED  = 25;
    public final static int INDEX_COL_PARTITION_ID    = 26;

    /**
     * Array length used by createArray. It must stay one more than the highest INDEX_COL_* value.
     */
    public final static int NB_COL = 27;

    /**
     * Numeric codes for the system_defined field. getSystemDefinedAsInt returns a value to compare
     * against these, and createUserInstance passes the parsed number to User.setSystemDefined.
     */
    public static class SystemDefined {
        public final static int USER_DEFINED = 0;
        public final static int INSTALLED    = 1;
        public final static int SYNCHED      = 2;
    }


    /**
     * Every field is a String that starts as "" rather than null, so a new instance returns ""
     * from every getter. The blank checks in createUserInstance(USMUser) then skip parsing of its
     * numeric and date fields. The setters do not reject null, so a field can still hold null
     * after a setter call.
     */
    protected String _userId                = "";
    protected String _userLogin             = "";
    protected String _firstName             = "";
    protected String _lastName              = "";
    protected String _userStatus            = "";
    protected String _userTitle             = "";
    protected String _department            = "";
    protected String _organization          = "";
    protected String _country               = "";
    protected String _userEmail             = "";
    protected String _createDate            = "";
    protected String _updateDate            = "";
    protected String _createBy              = "";
    protected String _updateBy              = "";
    /**
     * Password expiration date as text in "MM dd yyyy HH:mm:ss" form, or "" when none.
     * createInstance(User) writes "" for a null date, and createUserInstance(USMUser) skips
     * parsing when it is blank.
     */
    protected String _pwExpiration          = "";
    protected String _alternateLogin        = "";
    protected String _coremetricsUsername   = "";
    protected String _password              = "";
    protected String _newPassword           = "";
    /**
     * Failed-login count kept as decimal text, for example "3". It is read and written under the
     * key COL_FAILED_TRIES, not under a name matching the field.
     */
    protected String _nbFailedLogin         = "";
    protected String _address1              = "";
    protected String _address2              = "";
    protected String _phone1                = "";
    protected String _phone2                = "";
    protected String _phone3                = "";
    /**
     * Password-reset flag as decimal text. It is "" when the source User returned null for it.
     */
    protected String _pwreset               = "";
    protected String _systemDefined         = "";
    /**
     * Partition id as decimal text. createInstance(User) puts "0" here, not "", when the User has
     * no partition id.
     */
    protected String _partition_id          = "";

    
    /**
     * Set address1.
     * @param address address
     */
    public void setAddress1(String address)		{ _address1 = address;	}

    /**
     * Get address1.
     * @return address
     */
    public String getAddress1() { return _address1;	}

    /**
     * Set address2.
     * @param address address
     */
    public void setAddress2(String address) { _address2 = address; }

    /**
     * Get address2.
     * @return address
     */
    public String getAddress2() { return _address2;	}

    /**
     * Set phone1.
     * @param phone phone
     */
    public void setPhone1(String phone) { _phone1 = phone; }

    /**
     * Get phone1.
     * @return phone
     */
    public String getPhone1() {	return _phone1;	}

    /**
     * Set phone2.
     * @param phone phone
     */
    public void setPhone2(String phone)	{ _phone2 = phone; }

    /**
     * Get phone2.
     * @return phone
     */
    public String getPhone2()	{ return _phone2; }

    /**
     * Set phone3.
     * @param phone phone
     */
    public void setPhone3(String phone) { _phone3 = phone; }

    /**
     * Get phone3.
     * @return phone
     */
    public String getPhone3() { return _phone3; }

    /**
     * Set user id.
     * @param userId user id
     */
    public void setUserId(String userId) { _userId = userId; }

    /**
     * Get user id.
     * @return user id
     */
    public String getUserId() {	return _userId; }

    /**
     * Set userLogin.
     * @param userLogin userLogin
     */
    public void setUserLogin(String userLogin) { _userLogin = userLogin; }

    /**
     * Get userLogin.
     * @return userLogin
     */
    public String getUserLogin() { return _userLogin; }

    /**
     * Set firstName.
     * @param firstName firstName
     */
    public void setFirstName(String firstName) { _firstName = firstName; }

    /**
     * Get firstName.
     * @return firstName
     */
    public String getFirstName() { return _firstName; }

    /**
     * Set lastName.
     * @param lastName lastName
     */
    public void setLastName(String lastName) { _lastName = lastName; }

    /**
     * Get lastName.
     * @return lastName
     */
    public String getLastName()	{ return _lastName;	}

    /**
     * Set userStatus.
     * @param userStatus userStatus
     */
    public void setUserStatus(String userStatus) { _userStatus = userStatus; }

    /**
     * Set userStatus.
     * @param userStatus userStatus
     */
    public void setUserStatusAsInt(int userStatus) { _userStatus = String.valueOf(userStatus); }

    /**
     * Get userStatus.
     * @return userStatus
     */
    public String getUserStatus() {	return _userStatus;	}

    /**
     * Get userStatus as int.  It is assumed that function setUserStatus() was called
     * with a string containing an integer.
     * @return userStatus as int
     */
    public int getUserStatusAsInt() { return Integer.parseInt(_userStatus); }


    /**
     * Set user title.
     * @param userTitle user title
     */
    public void setUserTitle(String userTitle)	{ _userTitle = userTitle; }

    /**
     * Get user title.
     * @return user title
     */
    public String getUserTitle() { return _userTitle; }

    /**
     * Set department.
     * @param department department
     */
    public void setDepartment(String department) { _department = department;  }

    /**
     * Get department.
     * @return department
     */
    public String getDepartment() {	return _department; }

    /**
     * Set organization.
     * @param organization organization
     */
    public void setOrganization(String organization) { _organization = organization; }

    /**
     * Get organization.
     * @return organization
     */
    public String getOrganization()	{ return _organization;	}

    /**
     * Set country.
     * @param country country
     */
    public void setCountry(String country) { _country = country; }

    /**
     * Get country.
     * @return country
     */
    public String getCountry() { return _country; }

    /**
     * Set createDate.
     * @param createDate createDate
     */
    public void setCreateDate(String createDate) { _createDate = createDate; }

    /**
     * Get createDate.
     * @return createDate
     */
    public String getCreateDate() { return _createDate; }

    /**
     * Set updateDate.
     * @param updateDate updateDate
     */
    public void setUpdateDate(String updateDate) { _updateDate = updateDate; }

    /**
     * Get updateDate.
     * @return updateDate
     */
    public String getUpdateDate() {	return _updateDate;	}

    /**
     * Set createBy.
     * @param createBy createBy
     */
    public void setCreateBy(String createBy) { _createBy = createBy; }

    /**
     * Get createBy.
     * @return createBy
     */
    public String getCreateBy() { return _createBy; }

    /**
     * Set updateBy.
     * @param updateBy updateBy
     */
    public void setUpdateBy(String updateBy) { _updateBy = updateBy; }

    /**
     * Get updateBy.
     * @return updateBy
     */
    public String getUpdateBy() { return _updateBy; }

    /**
     * Set userEmail.
     * @param userEmail userEmail
     */
    public void setUserEmail(String userEmail) { _userEmail = userEmail; }

    /**
     * Get userEmail.
     * @return userEmail
     */
    public String getUserEmail() { return _userEmail; }

    /**
     * Set password expiration date.
     * @param pwExpiration password expiration date
     */
    public void setPwExpiration(String pwExpiration) { _pwExpiration = pwExpiration; }

    /**
     * Get password expiration date.
     * @return password expiration date
     */
    public String getPwExpiration() { return _pwExpiration; }

    /**
     * Set password reset.
     * @param pwreset pwreset
     */
    public void setPwReset(String pwreset) { _pwreset = pwreset; }

    /**
     * Get password reset.
     * @return password reset
     */
    public String getPwReset() { return _pwreset; }

    /**
     * Set alternateLogin
     * @param alternateLogin alternateLogin
     */
    public void setAlternateLogin(String alternateLogin) { _alternateLogin = alternateLogin; }

    /**
     * Get alternateLogin
     * @return alternateLogin
     */
    public String getAlternateLogin() { return _alternateLogin; }

    /**
     * Set Coremetrics username.
     * @param cmUsername Coremetrics username
     */
    public void setCoremetricsUsername(String cmUsername) { _coremetricsUsername = cmUsername; }

    /**
     * Get Coremetrics username
     * @return Coremetrics username
     */
    public String getCoremetricsUsername() { return _coremetricsUsername; }

    /**
     * Password text held as given. It is copied unchanged into maps, arrays and User objects, with
     * no transformation in this class.
     */
    public String getPassword() { return _password; }
    public void setPassword(String password) { _password = password; }

    /**
     * New-password text. createMapping and createArray export it, but createInstance(User) always
     * sets it to "" and createUserInstance(USMUser) does not copy it to the User.
     */
    public String getNewPassword() { return _newPassword; }
    public void setNewPassword(String newPassword) { _newPassword = newPassword; }

    /**
     * Failed-login count as text. createUserInstance(USMUser) turns it into an int with
     * Integer.parseInt only when it is not blank.
     */
    public String getNbFailedLogin() { return _nbFailedLogin; }
    public void setNbFailedLogin(String nbFailedLogin) { _nbFailedLogin = nbFailedLogin; }

    /**
     * Set the system_defined field
     * @param sd "system defined" field value
     */
    public void setSystemDefined(String sd) { _systemDefined = sd; }

    /**
     * Get the value of the system_defined field
     * @return The value of the "system defined" field
     */
    public String getSystemDefined() { return _systemDefined; }

    /**
     * Parses the system-defined text with Integer.parseInt. It throws NumberFormatException on ""
     * (the value of a fresh instance) and on non-numeric text. Compare the result against the
     * SystemDefined codes.
     */
    public int getSystemDefinedAsInt() { return Integer.parseInt(_systemDefined); }

    /**
     * Get partition id
     * @return partition id
     */
    public String getPartitionId() { return _partition_id; }

    /**
     * Set partition id.
     * @param partition_id partition id
     */
    public void setPartitionId(String partition_id) { _partition_id = partition_id; }

    /**
     * Create a new Map with all key-values pairs of the supplied USMUser
     * @param usmUser USMUser to read the values from
     * @return a HashMap object
     */
    public static HashMap<String,String> createMapping(USMUser usmUser) {
        // The trace message concatenates usmUser, which calls its toString, so the guard avoids
        // that work when trace logging is off.
        if (logger.isTraceEnabled()) {
            logger.trace("Entering USMUser.createMapping(" + usmUser + ")...");
        }

        // Null input gives null rather than an empty map, so callers must check for null before
        // reading keys.
        if (usmUser == null) {
            return null;
        }

        // A new map is built on every call. Values are the field references themselves, so a field
        // set to null becomes a null value under its key, which HashMap allows.
        HashMap<String,String> result = new HashMap<String,String>();

        // These keys are the same constants that createInstance(HashMap) reads. A user exported
        // here and imported there keeps every field written in this block.
        result.put(USMUser.COL_USER_ID,              usmUser.getUserId());
        result.put(USMUser.COL_USER_LOGIN,           usmUser.getUserLogin());
        result.put(USMUser.COL_FIRST_NAME,           usmUser.getFirstName());
        result.put(USMUser.COL_LAST_NAME,            usmUser.getLastName());
        result.put(USMUser.COL_USER_STATUS,          usmUser.getUserStatus());
        result.put(USMUser.COL_USER_TITLE,           usmUser.getUserTitle());
        result.put(USMUser.COL_DEPARTMENT,           usmUser.getDepartment());
        result.put(USMUser.COL_ORGANIZATION,         usmUser.getOrganization());
        result.put(USMUser.COL_COUNTRY,              usmUser.getCountry());
        result.put(USMUser.COL_USER_EMAIL,           usmUser.getUserEmail());
        result.put(USMUser.COL_CREATE_DATE,          usmUser.getCreateDate());
        result.put(USMUser.COL_UPDATE_DATE,          usmUser.getUpdateDate());
        result.put(USMUser.COL_CREATE_BY,            usmUser.getCreateBy());
        result.put(USMUser.COL_UPDATE_BY,            usmUser.getUpdateBy());
        result.put(USMUser.COL_PW_EXPIRATION,        usmUser.getPwExpiration());
        // The failed-login count goes under COL_FAILED_TRIES, whose text is "pw_failed_tries".
        result.put(USMUser.COL_FAILED_TRIES,         usmUser.getNbFailedLogin());
        result.put(USMUser.COL_ALTERNATE_LOGIN,      usmUser.getAlternateLogin());
        result.put(USMUser.COL_PASSWORD,             usmUser.getPassword());
        result.put(USMUser.COL_NEW_PASSWORD,         usmUser.getNewPassword());
        result.put(USMUser.COL_ADDRESS1,             usmUser.getAddress1());
        result.put(USMUser.COL_ADDRESS2,             usmUser.getAddress2());
        result.put(USMUser.COL_PHONE1,               usmUser.getPhone1());
        result.put(USMUser.COL_PHONE2,               usmUser.getPhone2());
        result.put(USMUser.COL_PHONE3,               usmUser.getPhone3());
        result.put(USMUser.COL_RESET,                usmUser.getPwReset());
        result.put(USMUser.COL_SYSTEM_DEFINED,       usmUser.getSystemDefined());
        result.put(USMUser.COL_PARTITION_ID,         usmUser.getPartitionId());


        // Only the key set is logged, not the values, so password fields do not appear in this
        // debug line.
        if (logger.isDebugEnabled()) {
            logger.debug("USMUser.createMapping(USMUser): result keys: " + result.keySet());
        }

        return result;
    }

    /**
     * Exports the fields into a String array of length NB_COL, with each value at its INDEX_COL_*
     * slot. Null input returns null. Slot order follows the index constants, not field order: for
     * example, the create date sits at 4 and the status at 6.
     */
    public static String[] createArray(USMUser usmUser) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering USMUser.createArray(" + usmUser + ")...");
        }

        if (usmUser == null) {
            return null;
        }

        // Every slot from 0 to 26 is assigned below, so no element is left at its default null
        // unless the source field itself is null.
        String[] result = new String[USMUser.NB_COL];

        result[USMUser.INDEX_COL_USER_ID]         = usmUser.getUserId();
        // The login is stored in the INDEX_COL_NAME slot; the index table has no separate login
        // constant.
        result[USMUser.INDEX_COL_NAME]            = usmUser.getUserLogin();
        result[USMUser.INDEX_COL_FIRST_NAME]      = usmUser.getFirstName();
        result[USMUser.INDEX_COL_LAST_NAME]       = usmUser.getLastName();
        result[USMUser.INDEX_COL_USER_STATUS]     = usmUser.getUserStatus();
        result[USMUser.INDEX_COL_USER_TITLE]      = usmUser.getUserTitle();
        result[USMUser.INDEX_COL_DEPARTMENT]      = usmUser.getDepartment();
        result[USMUser.INDEX_COL_ORGANIZATION]    = usmUser.getOrganization();
        result[USMUser.INDEX_COL_COUNTRY]         = usmUser.getCountry();
        result[USMUser.INDEX_COL_EMAIL]           = usmUser.getUserEmail();
        result[USMUser.INDEX_COL_CREATE_DATE]     = usmUser.getCreateDate();
        result[USMUser.INDEX_COL_UPDATE_DATE]     = usmUser.getUpdateDate();
        result[USMUser.INDEX_COL_CREATE_BY]       = usmUser.getCreateBy();
        result[USMUser.INDEX_COL_UPDATE_BY]       = usmUser.getUpdateBy();
        result[USMUser.INDEX_COL_PW_EXPIRATION]   = usmUser.getPwExpiration();
        result[USMUser.INDEX_COL_PW_FAILED_TRIES] = usmUser.getNbFailedLogin();
        result[USMUser.INDEX_COL_ALTERNATE_LOGIN] = usmUser.getAlternateLogin();
        result[USMUser.INDEX_COL_PASSWORD]        = usmUser.getPassword();
        result[USMUser.INDEX_COL_NEW_PASSWORD]    = usmUser.getNewPassword();
        result[USMUser.INDEX_COL_ADDRESS1]        = usmUser.getAddress1();
        result[USMUser.INDEX_COL_ADDRESS2]        = usmUser.getAddress2();
        result[USMUser.INDEX_COL_PHONE1]          = usmUser.getPhone1();
        result[USMUser.INDEX_COL_PHONE2]          = usmUser.getPhone2();
        result[USMUser.INDEX_COL_PHONE3]          = usmUser.getPhone3();
        result[USMUser.INDEX_COL_RESET]           = usmUser.getPwReset();
        result[USMUser.INDEX_COL_SYSTEM_DEFINED]  = usmUser.getSystemDefined();
        result[USMUser.INDEX_COL_PARTITION_ID]    = usmUser.getPartitionId();

        if (logger.isDebugEnabled()) {
            logger.debug("USMUser.createArray(): result: " + result);
        }

        return result;
    }

    /**
     * Create a new USMUser by extracting all the values from the provided HashMap
     * @param valueMap HashMap of &lt;DB_COLUMN_NAME, value&gt; entries.<br/>
     * "NULL" values are automatically converted to empty strings.
     * @return a USMUser instance or null if a User could or should not be created
     * (if the valueMap is null or empty)
     */
    public static USMUser createInstance(HashMap<String, String> valueMap) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering USMUser.createInstance(" + valueMap + ")...");
        }

        // Both a null map and an empty map return null. A non-empty map whose keys match none of
        // the COL_* names still yields a user whose fields are all "".
        if (valueMap == null || valueMap.size() == 0) {
            logger.debug("USMUser.createInstance(): Couldn't create an instance of USMUser" +
                         " since the valueMap is null or empty!");
            return null;
        }

        // The fields are filled through the public setters, so a subclass that overrides a setter
        // sees these calls.
        USMUser result = new USMUser();

        // filterOutNulls turns a missing key or a null value into "". Any non-null string,
        // whatever its text, is stored unchanged, and nothing is parsed here, so this factory does
        // not throw on malformed numbers or dates.
        result.setUserLogin(filterOutNulls(valueMap.get(USMUser.COL_USER_LOGIN)));
        result.setUserId(filterOutNulls(valueMap.get(USMUser.COL_USER_ID)));
        result.setCountry(filterOutNulls(valueMap.get(USMUser.COL_COUNTRY)));
        result.setCreateBy(filterOutNulls(valueMap.get(USMUser.COL_CREATE_BY)));
        result.setCreateDate(filterOutNulls(valueMap.get(USMUser.COL_CREATE_DATE)));
        result.setDepartment(filterOutNulls(valueMap.get(USMUser.COL_DEPARTMENT)));
        result.setFirstName(filterOutNulls(valueMap.get(USMUser.COL_FIRST_NAME)));
        result.setLastName(filterOutNulls(valueMap.get(USMUser.COL_LAST_NAME)));
        result.setOrganization(filterOutNulls(valueMap.get(USMUser.COL_ORGANIZATION)));
        result.setUpdateBy(filterOutNulls(valueMap.get(USMUser.COL_UPDATE_BY)));
        result.setUpdateDate(filterOutNulls(valueMap.get(USMUser.COL_UPDATE_DATE)));
        result.setUserEmail(filterOutNulls(valueMap.get(USMUser.COL_USER_EMAIL)));
        result.setUserStatus(filterOutNulls(valueMap.get(USMUser.COL_USER_STATUS)));
        result.setUserTitle(filterOutNulls(valueMap.get(USMUser.COL_USER_TITLE)));
        result.setPwExpiration(filterOutNulls(valueMap.get(USMUser.COL_PW_EXPIRATION)));
        result.setNbFailedLogin(filterOutNulls(valueMap.get(USMUser.COL_FAILED_TRIES)));
        result.setAlternateLogin(filterOutNulls(valueMap.get(USMUser.COL_ALTERNATE_LOGIN)));
        // The coremetrics username is read under COL_COREMETRICS_USERNAME like the other keys.
        result.setCoremetricsUsername(filterOutNulls(valueMap.get(USMUser.COL_COREMETRICS_USERNAME)));
        result.setPassword(filterOutNulls(valueMap.get(USMUser.COL_PASSWORD)));
        result.setNewPassword(filterOutNulls(valueMap.get(USMUser.COL_NEW_PASSWORD)));
        result.setAddress1(filterOutNulls(valueMap.get(USMUser.COL_ADDRESS1)));
        result.setAddress2(filterOutNulls(valueMap.get(USMUser.COL_ADDRESS2)));
        result.setPhone1(filterOutNulls(valueMap.get(USMUser.COL_PHONE1)));
        result.setPhone2(filterOutNulls(valueMap.get(USMUser.COL_PHONE2)));
        result.setPhone3(filterOutNulls(valueMap.get(USMUser.COL_PHONE3)));
        result.setPwReset(filterOutNulls(valueMap.get(USMUser.COL_RESET)));
        result.setSystemDefined(filterOutNulls(valueMap.get(USMUser.COL_SYSTEM_DEFINED)));
        result.setPartitionId(filterOutNulls(valueMap.get(USMUser.COL_PARTITION_ID)));


        if (logger.isDebugEnabled()) {
            logger.debug("USMUser.createInstance(HashMap): result: " + result);
        }

        return result;
    }

    /**
     * Builds a User directly from a column-keyed map, parsing id-like values as long, counts and
     * flags as int, and dates with the shared pattern. A null or empty map returns null. Date text
     * that does not fit the pattern throws ParseException, and non-numeric text in a numeric
     * column throws NumberFormatException.
     */
    public static com.galrotor.manager.security.datamodel.User createUserInstance(Map<String, String> valueMap) throws ParseException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering USMUser.createUserInstance(" + valueMap + ")...");
        }

        if (valueMap == null || valueMap.size() == 0) {
            logger.debug("USMUser.createUserInstance(): Couldn't create an instance of User" +
                         " since the valueMap is null or empty!");
            return null;
        }

        // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing. The
        // pattern expects two-digit month, day and four-digit year separated by spaces, then
        // 24-hour time. By default the parser is lenient, so out-of-range parts roll over instead
        // of failing.
        DateFormat df = new SimpleDateFormat("MM dd yyyy HH:mm:ss");

        com.galrotor.manager.security.datamodel.User result = new UserImpl();
        result.setName(filterOutNulls(valueMap.get(USMUser.COL_USER_LOGIN)));

        // A missing or empty id becomes 0L. Any other text goes to Long.parseLong, so "12" gives
        // 12 and "abc" throws NumberFormatException.
        String idStr = filterOutNulls(valueMap.get(USMUser.COL_USER_ID));
        if (!idStr.equals("")) {
            result.setId(Long.parseLong(idStr));
        }
        else {
            result.setId(0L);
        }

        result.setCountry(filterOutNulls(valueMap.get(USMUser.COL_COUNTRY)));
        // create_by falls back to 0L when empty. update_by below has no fallback and is left unset
        // by this method instead.
        String createByStr = filterOutNulls(valueMap.get(USMUser.COL_CREATE_BY));
        if (!createByStr.equals("")) {
            result.setCreateBy(Long.valueOf(createByStr));
        }
        else {
            result.setCreateBy(0L);
        }

        // Each date column is parsed only when non-empty. An absent date leaves that property as
        // UserImpl initializes it.
        String createDateStr = filterOutNulls(valueMap.get(USMUser.COL_CREATE_DATE));
        if (!createDateStr.equals("")) {
            result.setCreateDate(df.parse(createDateStr));
        }

        result.setDepartment(filterOutNulls(valueMap.get(USMUser.COL_DEPARTMENT)));
        result.setFirstName(filterOutNulls(valueMap.get(USMUser.COL_FIRST_NAME)));
        result.setLastName(filterOutNulls(valueMap.get(USMUser.COL_LAST_NAME)));
        result.setOrganization(filterOutNulls(valueMap.get(USMUser.COL_ORGANIZATION)));

        // update_by is set only when present; no default is written when it is empty.
        String updateByStr = filterOutNulls(valueMap.get(USMUser.COL_UPDATE_BY));
        if (!updateByStr.equals("")) {
            result.setUpdateBy(Long.valueOf(updateByStr));
        }

        String updateDateStr = filterOutNulls(valueMap.get(USMUser.COL_UPDATE_DATE));
        if (!updateDateStr.equals("")) {
            result.setUpdateDate(df.parse(updateDateStr));
        }

        result.setEmail(filterOutNulls(valueMap.get(USMUser.COL_USER_EMAIL)));

        // An empty status is skipped instead of parsed, so the User's status stays at whatever
        // UserImpl starts with.
        String statusStr = filterOutNulls(valueMap.get(USMUser.COL_USER_STATUS));
        if (!statusStr.equals("")) {
            result.setStatus(Integer.valueOf(statusStr));
        }

        result.setTitle(filterOutNulls(valueMap.get(USMUser.COL_USER_TITLE)));

        String passwordExpirationDateStr = filterOutNulls(valueMap.get(USMUser.COL_PW_EXPIRATION));
        if (!passwordExpirationDateStr.equals("")) {
            result.setPasswordExpirationDate(df.parse(passwordExpirationDateStr));
        }

        // The failed-login count is parsed with Integer.valueOf only when present. For example,
        // "3" sets 3 and "" leaves it unset.
        String failedTriesStr = filterOutNulls(valueMap.get(USMUser.COL_FAILED_TRIES));
        if (!failedTriesStr.equals("")) {
            result.setFailedTries(Integer.valueOf(failedTriesStr));
        }

        // Free-text columns are copied as strings with null replaced by "". Password text passes
        // through unchanged.
        result.setAltLogin(filterOutNulls(valueMap.get(USMUser.COL_ALTERNATE_LOGIN)));
        result.setCoremetricsUsername(filterOutNulls(valueMap.get(USMUser.COL_COREMETRICS_USERNAME)));
        result.setPassword(filterOutNulls(valueMap.get(USMUser.COL_PASSWORD)));
        result.setAddress1(filterOutNulls(valueMap.get(USMUser.COL_ADDRESS1)));
        result.setAddress2(filterOutNulls(valueMap.get(USMUser.COL_ADDRESS2)));
        result.setPhone1(filterOutNulls(valueMap.get(USMUser.COL_PHONE1)));
        result.setPhone2(filterOutNulls(valueMap.get(USMUser.COL_PHONE2)));
        result.setPhone3(filterOutNulls(valueMap.get(USMUser.COL_PHONE3)));

        // The password-reset flag is an Integer on User and is set only when the column has text.
        String passwordResetStr = filterOutNulls(valueMap.get(USMUser.COL_RESET));
        if (!passwordResetStr.equals("")) {
            result.setPasswordReset(Integer.valueOf(passwordResetStr));
        }

        // system_defined is parsed to an int code, matching the SystemDefined constants, when
        // present.
        String systemDefinedStr = filterOutNulls(valueMap.get(USMUser.COL_SYSTEM_DEFINED));
        if (!systemDefinedStr.equals("")) {
            result.setSystemDefined(Integer.valueOf(systemDefinedStr));
        }

        // partition_id is parsed as a long only when present. An empty value leaves the User's
        // partition id unset, which is distinct from the explicit 0 that other paths write.
        String partitionIdStr = filterOutNulls(valueMap.get(USMUser.COL_PARTITION_ID));
        if (!partitionIdStr.equals("")) {
            result.setPartitionId(Long.valueOf(partitionIdStr));
        }

        if (logger.isDebugEnabled()) {
            logger.debug("USMUser.createUserInstance(HashMap): result: " + result);
        }

        return result;
    }    
    
    /**
     * Create a USMUser instance out of a com.galrotor.manager.security.datamodel.User instance.
     * @param user com.galrotor.manager.security.datamodel.User instance to copy data from.
     * @return a USMUser instance containing the supplied User data or null if a USMUser
     * could or should not be created (if the User instance is null or has no name)
     */
    public static USMUser createInstance(com.galrotor.manager.security.datamodel.User user) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering USMUser.createInstance(" + user + ")...");
        }

        // The name is tested with equals directly, so getName() must not return null here. An
        // empty name returns null without building anything.
        if (user == null || user.getName().equals("")) {
            logger.debug("Couldn't create an instance of USMUser since the user is null or does not have a name!");
            return null;
        }

        // This is the same pattern that createUserInstance parses, so dates formatted here parse
        // back to the same second. Finer parts such as milliseconds are dropped.
        DateFormat df = new SimpleDateFormat("MM dd yyyy HH:mm:ss");

        USMUser usmUser = new USMUser();
        usmUser.setUserLogin(filterOutNulls(user.getName()));
        // The numeric id is written as decimal text. An id of 0 becomes "0", never "", so the
        // result always has a non-blank id.
        usmUser.setUserId(filterOutNulls(Long.toString(user.getId())));
        usmUser.setCountry(filterOutNulls(user.getCountry()));
        // create_by is likewise rendered as decimal text, for example 0 becomes "0".
        usmUser.setCreateBy(filterOutNulls(Long.toString(user.getCreateBy())));
        // The create date is formatted without a null check, so it must be set on the User. The
        // update and password expiration dates may be unset.
        usmUser.setCreateDate(filterOutNulls(df.format(user.getCreateDate())));
        usmUser.setDepartment(filterOutNulls(user.getDepartment()));
        usmUser.setFirstName(filterOutNulls(user.getFirstName()));
        usmUser.setLastName(filterOutNulls(user.getLastName()));
        usmUser.setOrganization(filterOutNulls(user.getOrganization()));
        // update_by is not taken from the User. It is always "" in the result.
        usmUser.setUpdateBy("");

        // Update date and password expiration may be null on the User; a null one becomes ""
        // instead of being formatted.
        usmUser.setUpdateDate(user.getUpdateDate() != null ? filterOutNulls(df.format(user.getUpdateDate())) : "");
        usmUser.setUserEmail(filterOutNulls(user.getEmail()));
        // The status int is stored as decimal text, so getUserStatusAsInt can parse it back.
        usmUser.setUserStatus(filterOutNulls(Integer.toString(user.getStatus())));
        usmUser.setUserTitle(filterOutNulls(user.getTitle()));
        usmUser.setPwExpiration(user.getPasswordExpirationDate() != null ? filterOutNulls(df.format(user.getPasswordExpirationDate())) : "");
        // The failed-tries int is stored as decimal text, so a count of 0 becomes "0".
        usmUser.setNbFailedLogin(filterOutNulls(Integer.toString(user.getFailedTries())));
        usmUser.setAlternateLogin(filterOutNulls(user.getAltLogin()));
        usmUser.setCoremetricsUsername(filterOutNulls(user.getCoremetricsUsername()));
        usmUser.setPassword(filterOutNulls(user.getPassword()));
        // New password is always blank in the result, whatever the User holds.
        usmUser.setNewPassword("");
        usmUser.setAddress1(filterOutNulls(user.getAddress1()));
        usmUser.setAddress2(filterOutNulls(user.getAddress2()));
        usmUser.setPhone1(filterOutNulls(user.getPhone1()));
        usmUser.setPhone2(filterOutNulls(user.getPhone2()));
        usmUser.setPhone3(filterOutNulls(user.getPhone3()));
        // getPasswordReset() can be null. The ternary passes null to filterOutNulls, which turns
        // it into "", while a value such as 1 becomes "1".
        usmUser.setPwReset(
                filterOutNulls(user.getPasswordReset() == null ? null :
                Integer.toString(user.getPasswordReset())));
        // system_defined is read as an int and stored as decimal text, matching the SystemDefined
        // codes.
        usmUser.setSystemDefined(filterOutNulls(Integer.toString(user.getSystemDefined())));

        // A null partition id is stored as "0", not "". Converting this user back with
        // createUserInstance therefore sets partition id 0 rather than leaving it unset.
        Long partitionId = user.getPartitionId();
        usmUser.setPartitionId(partitionId == null ? "0" : filterOutNulls(Long.toString(partitionId)));

        if (logger.isDebugEnabled()) {
            logger.debug("USMUser.createInstance(User): usmUser: " + usmUser);
        }

        return usmUser;
    }
    
    /**
     * Create a User instance out of a USMUser instance.
     * @param usmUser USMUser instance to copy data from.
     * @return a User instance containing the supplied USMUser data or null if a User
     * could or should not be created (if the USMUser instance is null or has no login)
     */
    public static com.galrotor.manager.security.datamodel.User createUserInstance(USMUser usmUser) throws ParseException {
        if (logger.isTraceEnabled()) {
            logger.debug("Entering USMUser.createUserInstance(" + usmUser + ")...");
        }

        // The login is trimmed before the blank test, so "  " counts as missing and returns null.
        // getUserLogin() must not return null, since trim is called on it directly.
        if (usmUser == null || usmUser.getUserLogin().trim().equals("")) {
            logger.debug("Couldn't create an instance of User since the usmUser is null or does not have a name!");
            return null;
        }

        // Date fields in usmUser must match "MM dd yyyy HH:mm:ss", or parse throws ParseException
        // and no User is returned.
        DateFormat df = new SimpleDateFormat("MM dd yyyy HH:mm:ss");
        com.galrotor.manager.security.datamodel.User user = new UserImpl();

        user.setName(usmUser.getUserLogin());
        // A null or blank id maps to 0L. The blank test trims, but parseLong receives the
        // untrimmed text, so " 42" passes the test and then throws NumberFormatException.
        if (usmUser.getUserId() == null || usmUser.getUserId().trim().equals("")) {
            user.setId(0L);
        }
        else {
            user.setId(Long.parseLong(usmUser.getUserId()));
        }

        // String fields are copied as they are, without filterOutNulls, so a null field in usmUser
        // reaches the User as null.
        user.setCountry(usmUser.getCountry());

        // A blank create_by leaves the User's value unset, unlike createUserInstance(Map), which
        // writes 0L in that case.
        if (usmUser.getCreateBy() != null && !usmUser.getCreateBy().trim().equals("")) {
            user.setCreateBy(Long.parseLong(usmUser.getCreateBy()));
        }

        // Dates are parsed only when non-blank. A blank date leaves the User property unset, and a
        // mismatched one throws ParseException.
        if (usmUser.getCreateDate() != null && !usmUser.getCreateDate().trim().equals("")) {
            user.setCreateDate(df.parse(usmUser.getCreateDate()));
        }

        user.setDepartment(usmUser.getDepartment());
        user.setFirstName(usmUser.getFirstName());
        user.setLastName(usmUser.getLastName());
        user.setOrganization(usmUser.getOrganization());

        // The update date is read into a local variable once, and then both checked and parsed
        // from that variable.
        String updateDate = usmUser.getUpdateDate();
        if (updateDate != null && !updateDate.trim().equals("")) {
            user.setUpdateDate(df.parse(updateDate));
        }

        user.setEmail(usmUser.getUserEmail());

        // A null or blank status is skipped, as for the other numeric fields.
        if (usmUser.getUserStatus() != null && !usmUser.getUserStatus().trim().equals("")) {
            user.setStatus(Integer.parseInt(usmUser.getUserStatus()));
        }

        // The title is copied before the numeric and date checks that follow it; it is plain text
        // and nothing parses it.
        user.setTitle(usmUser.getUserTitle());
        if (usmUser.getPwExpiration() != null && !usmUser.getPwExpiration().trim().equals("")) {
            user.setPasswordExpirationDate(df.parse(usmUser.getPwExpiration()));
        }

        // The failed-login text is parsed with Integer.parseInt only when non-blank, so "" leaves
        // the User's count unset.
        if (usmUser.getNbFailedLogin() != null && !usmUser.getNbFailedLogin().trim().equals("")) {
            user.setFailedTries(Integer.parseInt(usmUser.getNbFailedLogin()));
        }

        // New password and update_by are not among the fields copied to the User.
        user.setAltLogin(usmUser.getAlternateLogin());
        user.setCoremetricsUsername(usmUser.getCoremetricsUsername());
        user.setPassword(usmUser.getPassword());
        user.setAddress1(usmUser.getAddress1());
        user.setAddress2(usmUser.getAddress2());
        user.setPhone1(usmUser.getPhone1());
        user.setPhone2(usmUser.getPhone2());
        user.setPhone3(usmUser.getPhone3());

        // Reset flag, system-defined code and partition id each follow the same rule: null or
        // blank skips the setter, and any other text must parse as a number or
        // NumberFormatException is thrown.
        if (usmUser.getPwReset() != null && !usmUser.getPwReset().trim().equals("")) {
            user.setPasswordReset(Integer.parseInt(usmUser.getPwReset()));
        }

        if (usmUser.getSystemDefined() != null && !usmUser.getSystemDefined().trim().equals("")) {
            user.setSystemDefined(Integer.parseInt(usmUser.getSystemDefined()));
        }

        if (usmUser.getPartitionId() != null && !usmUser.getPartitionId().trim().equals("")) {
            user.setPartitionId(Long.parseLong(usmUser.getPartitionId()));
        }

        // Only the name is logged, not the full User, and this line runs without a level guard.
        logger.debug("createUserInstance(USMUser): user: " + user.getName());

        return user;
    }

    /**
     * Returns an empty string if s is null, otherwise the string itself
     * @param s String to  check
     * @return the string or an empty string if the string is null
     */
    public static String filterOutNulls(String s) {
        // Only null is replaced. "" and whitespace-only strings are returned unchanged.
        if (s != null) {
            return s;
        }

        return "";
    }

    /**
     * Builds the copy with the no-argument constructor and direct field assignment, not
     * Object.clone. Sharing the String references keeps the copy independent, because Strings are
     * immutable and the setters replace references instead of mutating them.
     */
    public Object clone() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering USMUser.clone()...");
        }

        // The constructor first sets every field to "", and the lines below then overwrite each
        // one with this instance's value.
        USMUser userClone  = new USMUser();
        userClone._userId              = _userId;
        userClone._userLogin           = _userLogin;
        userClone._firstName           = _firstName;
        userClone._lastName            = _lastName;
        userClone._userStatus          = _userStatus;
        userClone._userTitle           = _userTitle;
        userClone._department          = _department;
        userClone._organization        = _organization;
        userClone._country             = _country;
        userClone._userEmail           = _userEmail;
        userClone._createDate          = _createDate;
        userClone._updateDate          = _updateDate;
        userClone._createBy            = _createBy;
        userClone._updateBy            = _updateBy;
        userClone._pwExpiration        = _pwExpiration;
        userClone._alternateLogin      = _alternateLogin;
        userClone._password            = _password;
        userClone._newPassword         = _newPassword;
        userClone._nbFailedLogin       = _nbFailedLogin;
        userClone._address1            = _address1;
        userClone._address2            = _address2;
        userClone._phone1              = _phone1;
        userClone._phone2              = _phone2;
        userClone._phone3              = _phone3;
        userClone._pwreset             = _pwreset;
        userClone._systemDefined       = _systemDefined;
        userClone._partition_id        = _partition_id;
        // The coremetrics username is copied too, so the clone carries every instance field.
        userClone._coremetricsUsername = _coremetricsUsername;

        return userClone;
    }

    /**
     * Produces a multi-line, tab-indented listing for logs. Password, new password, failed tries,
     * alternate login and coremetrics username are not included in the text. The StringBuffer
     * starts at capacity 50 and grows as needed.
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
     * Combines 27 fields: every instance field except the coremetrics username, which is also the
     * set equals compares. Adding a field to one of the two methods without the other breaks the
     * rule that equal users must have equal hash codes.
     */
    @Override
    public int hashCode()
    {
        // The usual 31-multiplier fold, where null adds 0. For example, with a null address1 the
        // first step gives 31 * 1 + 0 = 31, and the next step multiplies that by 31 before adding
        // address2's hash. Overflow wraps silently, which is harmless for hashing.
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

    @Override
    public boolean equals(Object obj)
    {
        // Identity shortcut: the same reference is always equal to itself, without any field
        // comparison.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain USMUser even with
        // identical fields. This keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }

        // Each block below compares one field null-safely. Two nulls match, a null and "" do not,
        // and two strings match by String.equals.
        final USMUser other = (USMUser) obj;
        if (_address1 == null) {
            if (other._address1 != null) {
                return false;
            }
        }
        else if (!_address1.equals(other._address1)) {
            return false;
        }
        if (_address2 == null) {
            if (other._address2 != null) {
                return false;
            }
        }
        else if (!_address2.equals(other._address2)) {
            return false;
        }
        if (_alternateLogin == null) {
            if (other._alternateLogin != null) {
                return false;
            }
        }
        else if (!_alternateLogin.equals(other._alternateLogin)) {
            return false;
        }
        if (_country == null) {
            if (other._country != null) {
                return false;
            }
        }
        else if (!_country.equals(other._country)) {
            return false;
        }
        if (_createBy == null) {
            if (other._createBy != null) {
                return false;
            }
        }
        else if (!_createBy.equals(other._createBy)) {
            return false;
        }
        if (_createDate == null) {
            if (other._createDate != null) {
                return false;
            }
        }
        else if (!_createDate.equals(other._createDate)) {
            return false;
        }
        if (_department == null) {
            if (other._department != null) {
                return false;
            }
        }
        else if (!_department.equals(other._department)) {
            return false;
        }
        if (_firstName == null) {
            if (other._firstName != null) {
                return false;
            }
        }
        else if (!_firstName.equals(other._firstName)) {
            return false;
        }
        if (_lastName == null) {
            if (other._lastName != null) {
                return false;
            }
        }
        else if (!_lastName.equals(other._lastName)) {
            return false;
        }
        if (_nbFailedLogin == null) {
            if (other._nbFailedLogin != null) {
                return false;
            }
        }
        else if (!_nbFailedLogin.equals(other._nbFailedLogin)) {
            return false;
        }
        if (_newPassword == null) {
            if (other._newPassword != null) {
                return false;
            }
        }
        else if (!_newPassword.equals(other._newPassword)) {
            return false;
        }
        if (_organization == null) {
            if (other._organization != null) {
                return false;
            }
        }
        else if (!_organization.equals(other._organization)) {
            return false;
        }
        if (_password == null) {
            if (other._password != null) {
                return false;
            }
        }
        else if (!_password.equals(other._password)) {
            return false;
        }
        if (_phone1 == null) {
            if (other._phone1 != null) {
                return false;
            }
        }
        else if (!_phone1.equals(other._phone1)) {
            return false;
        }
        if (_phone2 == null) {
            if (other._phone2 != null) {
                return false;
            }
        }
        else if (!_phone2.equals(other._phone2)) {
            return false;
        }
        if (_phone3 == null) {
            if (other._phone3 != null) {
                return false;
            }
        }
        else if (!_phone3.equals(other._phone3)) {
            return false;
        }
        if (_pwExpiration == null) {
            if (other._pwExpiration != null) {
                return false;
            }
        }
        else if (!_pwExpiration.equals(other._pwExpiration)) {
            return false;
        }
        if (_pwreset == null) {
            if (other._pwreset != null) {
                return false;
            }
        }
        else if (!_pwreset.equals(other._pwreset)) {
            return false;
        }
        if (_systemDefined == null) {
            if (other._systemDefined != null) {
                return false;
            }
        }
        else if (!_systemDefined.equals(other._systemDefined)) {
            return false;
        }
        if (_updateBy == null) {
            if (other._updateBy != null) {
                return false;
            }
        }
        else if (!_updateBy.equals(other._updateBy)) {
            return false;
        }
        if (_updateDate == null) {
            if (other._updateDate != null) {
                return false;
            }
        }
        else if (!_updateDate.equals(other._updateDate)) {
            return false;
        }
        if (_userEmail == null) {
            if (other._userEmail != null) {
                return false;
            }
        }
        else if (!_userEmail.equals(other._userEmail)) {
            return false;
        }
        if (_userId == null) {
            if (other._userId != null) {
                return false;
            }
        }
        else if (!_userId.equals(other._userId)) {
            return false;
        }
        if (_userLogin == null) {
            if (other._userLogin != null) {
                return false;
            }
        }
        else if (!_userLogin.equals(other._userLogin)) {
            return false;
        }
        if (_userStatus == null) {
            if (other._userStatus != null) {
                return false;
            }
        }
        else if (!_userStatus.equals(other._userStatus)) {
            return false;
        }
        if (_userTitle == null) {
            if (other._userTitle != null) {
                return false;
            }
        }
        else if (!_userTitle.equals(other._userTitle)) {
            return false;
        }
        // The partition id is compared last. The order of the field checks changes only how soon a
        // mismatch returns, not the result.
        if (_partition_id == null) {
            if (other._partition_id != null) {
                return false;
            }
        }
        else if (!_partition_id.equals(other._partition_id)) {
            return false;
        }
        // Reached only when all 27 compared fields match. Two users that differ only in
        // coremetrics username are therefore equal.
        return true;
    }

    /**
     * Splits a string containing comma separated user login ids into several strings,
     * each holding at most blockSize of the ids.
     * @param usersString String containing all users comma separated
     * @param blockSize Maximum number of users per block
     * @return List of comma separated strings with at most blockSize users each
     */
    public static final List<String> splitUsersString(String usersString, int blockSize) {
        // The trace message is built on every call, because this line has no level guard.
        logger.trace("Entering splitUsersString(" + usersString + ", " + blockSize + ")...");

        // usersString must not be null. String.split drops trailing empty entries but keeps inner
        // ones, and does not trim. So "a,b," gives [a, b], "a,,b" gives three entries, "a, b"
        // keeps the space, and "" gives one empty entry.
        String[] usersArray = usersString.split(",");
        List<String> usersStringList = new ArrayList<String>();

        // The tokens are copied into an ArrayList so that sublists can be taken by index below.
        // The list is not changed afterwards, so those sublist views stay valid.
        ArrayList<String> usersList = new ArrayList<String>();

        for (int i = 0; i < usersArray.length; i++) {
            usersList.add(usersArray[i]);
        }

        int size = usersList.size();
        // blockSize must be positive: zero makes this division throw ArithmeticException. For
        // "a,b,c,d,e" with blockSize 2, size is 5 and this gives 2.
        int numberOfBlocks = size / blockSize;

        // One more block for the remaining users
        if ((size % blockSize) > 0) {
            // Continuing the example, 5 % 2 is 1, so a third block is added for "e". An exact
            // multiple, such as 4 users in blocks of 2, adds nothing.
            numberOfBlocks++;
        }

        // Block i covers indexes lower to upper - 1, with upper clipped to size. In the example, i
        // = 2 gives lower 4 and upper 6, clipped to 5, so that block holds only "e".
        for (int i = 0; i < numberOfBlocks; i++) {
            int lower = (i * blockSize);
            int upper = lower + blockSize;

            if (upper > size) {
                upper = size;
            }

            // subList returns a view onto usersList rather than a copy. It is read only within
            // this loop iteration.
            List<String> subList = usersList.subList(lower, upper);

            StringBuffer usersSb = new StringBuffer(100);

            // The block's logins are rejoined with a comma after each one. For "c, d" this builds
            // "c,d," before the trailing comma is removed.
            for (int j = 0; j < subList.size(); j++) {
                String user = subList.get(j);
                usersSb.append(user).append(",");
            }

            //Remove the last comma
            if (usersSb.length() > 0) {
                // Each block has at least one token, so the buffer is never empty here. For the
                // single empty entry from "" the buffer holds only ",", and removing it leaves "".
                usersSb.deleteCharAt(usersSb.length()-1);
            }

            // Blocks are appended in input order, so joining them with commas rebuilds the split
            // token list. Trailing empty entries were already dropped by split and do not come
            // back.
            usersStringList.add(usersSb.toString());
        }

        if (logger.isDebugEnabled()) {
            logger.debug("usersStringList: " + usersStringList);
        }

        return usersStringList;
    }


}
