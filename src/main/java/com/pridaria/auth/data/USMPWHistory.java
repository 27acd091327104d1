package com.pridaria.auth.data;

/**
 * Column names of the password history table.
 */
public class USMPWHistory
{

   // column names
   public static final String COL_USER_ID = "user_id";
   public static final String COL_SEQ_NUM = "seq_num";
   /**
    * The password column holds whatever value the caller stores; this class does not hash or check
    * it.
    */
   public static final String COL_PASSWORD = "password";
   public static final String COL_ARCHIVE_DATE = "archive_date";
}
