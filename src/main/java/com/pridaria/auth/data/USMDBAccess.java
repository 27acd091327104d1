/*
 * Carries one user's credentials for a data source: user login and id, partition id, data source
 * name, database login and an encrypted database password. createInstance fills an instance from a
 * column-keyed map. The password field keeps the encrypted form and is decrypted on demand by
 * getDecryptedDbPassword, which toString calls when it writes every field as labelled lines.
 */
package com.pridaria.auth.data;

import com.galrotor.manager.utils.IndustrialStrengthEncryption;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 
 * Data class for a user's data source access credentials.
 * 
 */
public class USMDBAccess {
    private static final Logger logger = Logger.getLogger(USMDBAccess.class);
    /**
     * A fixed newline character rather than the platform line separator, so toString output uses
     * it on every platform.
     */
    protected static final String LINE_SEPARATOR = "\n";

    // Column names and constants
    public static final String COL_USER_ID = "user_id";
    public static final String COL_PARTITION_ID = "partition_id";
    public static final String COL_DATA_SOURCE = "data_source";
    public static final String COL_DB_LOGIN = "db_login";
    public static final String COL_DB_PASSWORD = "db_password";
    public static final String COL_NEW_DB_PASSWORD = "new_db_password";
    public static final int COL_DB_LOGIN_LENGTH = 200;
    public static final int COL_DATA_SOURCE_LENGTH = 250;
    public static final int COL_DB_PASSWORD_LENGTH = 255;

    // data fields
    private String _userLogin = "";
    private String _userId = "";
    private String partitionId = "";
    private String _dataSource = "";
    private String _dbLogin = "";
    private String _dbPassword = "";

    public String getUserLogin() {
        return (_userLogin);
    }

    public void setUserLogin(String userLogin) {
        _userLogin = userLogin;
    }

    public String getUserId() {
        return (_userId);
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(String partitionId) {
        this.partitionId = partitionId;
    }

    public String getDataSource() {
        return (_dataSource);
    }

    public void setDataSource(String dataSource) {
        _dataSource = dataSource;
    }

    public String getDbLogin() {
        return (_dbLogin);
    }

    public void setDbLogin(String dbLogin) {
        _dbLogin = dbLogin;
    }

    public String getDbPassword() {
        return (_dbPassword);
    }

    /**
     * Expects the encrypted form. createInstance passes the db_password value through unchanged,
     * and decryption happens only in getDecryptedDbPassword.
     */
    public void setDbPassword(String dbPassword) {
        _dbPassword = dbPassword;
    }

    /**
     * Get and decrypt the password
     * */
    public String getDecryptedDbPassword() throws Exception {
        // Decrypts the stored value on every call without keeping the result. Any exception from
        // IndustrialStrengthEncryption propagates to the caller, and toString relies on this to
        // detect a failed decryption.
        String decryptedDbPassword = IndustrialStrengthEncryption.decrypt(_dbPassword);

        return (decryptedDbPassword);
    }

    /**
     * Creates and returns an instance of USMDBAccess from valueMap.
     */
    public static USMDBAccess createInstance(HashMap valueMap) {
        // Trace-level entry log; it records no field values.
        logger.trace("Entering USMDBAccess.createInstance(valueMap)...");

        USMDBAccess result = null;

        // A null or empty map returns null. Otherwise each key is read, and a missing key sets
        // that field to null.
        if (valueMap != null && valueMap.size() != 0) {
            result = new USMDBAccess();

            result.setUserId((String) valueMap.get(COL_USER_ID));
            result.setPartitionId((String) valueMap.get(COL_PARTITION_ID));
            result.setDataSource((String) valueMap.get(COL_DATA_SOURCE));
            result.setDbLogin((String) valueMap.get(COL_DB_LOGIN));
            result.setDbPassword((String) valueMap.get(COL_DB_PASSWORD));
            // The user login key is written as a literal, since this class defines no column
            // constant for it.
            result.setUserLogin((String) valueMap.get("user_login"));
        }

        return (result);
    }

    public String toString() {

        // 50 is only the initial capacity. The buffer grows as the header and the seven labelled
        // lines are appended.
        StringBuffer infoSb = new StringBuffer(50);

        try {
            infoSb
            .append("USMDBAccess:")
            .append(LINE_SEPARATOR)
            .append("\tUser Login           : ")
            .append(this.getUserLogin())
            .append(LINE_SEPARATOR)        
            .append("\tUser ID              : ")
            .append(this.getUserId())
            .append(LINE_SEPARATOR)
            .append("\tPartition ID         : ")
            .append(this.getPartitionId())
            .append(LINE_SEPARATOR)
            .append("\tDatasource           : ")
            .append(this.getDataSource())
            .append(LINE_SEPARATOR)
            .append("\tDB Login             : ")
            .append(this.getDbLogin())
            .append(LINE_SEPARATOR);

         // The password lines come last inside the same try. If decryption throws, the whole text
         // is discarded and toString returns null rather than a partial string.
         infoSb     
            .append("\tEncrypted DB Password: ")
            .append(this.getDbPassword())
            .append(LINE_SEPARATOR)
            .append("\tDecrypted DB Password: ")
            .append(this.getDecryptedDbPassword())
            .append(LINE_SEPARATOR);
        } catch (Exception e) {
            // return null if the password cannot be decrypted
            return null;
        }    
        return infoSb.toString();
    }
}
