package com.pridaria.auth.install;

/**
 * Retired utility; it only tells the user to run the encryptPasswords utility instead.
 */
public class SetDBPassword {

    /**
     * Only prints the message; no arguments are read and nothing is changed.
     */
    public static void main(String[] args) throws Exception {
    	System.out.println("The set_db_password utility is no longer functional. Instead, use the encryptPasswords utilty.");
    }

}
