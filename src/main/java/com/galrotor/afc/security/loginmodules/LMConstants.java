package com.galrotor.afc.security.loginmodules;

/**
 * Constant values for use in LDAP login modules
 * 
 */
public class LMConstants {

    /**
     * Constants used when sharing state information among login modules.
     * 
     */
    public class SharedState {
        /** Key used in shared state map- store authn status or authz info. */
        public static final String KEY_ = "";
        /** Key used in shared state map- store authn status. */
        public static final String KEY_AUTHEN_STATUS = "authN_status";
        /** Key used in shared state map- store authn message. */
        public static final String KEY_AUTHEN_MESSAGE = "authN_message";

        /** State value - default value. */
        public static final String STATE_ = ""; // default
        /** State value - successful. */
        public static final String STATE_SUCCESS = "state_success";
        /** State value - unsuccessful. */
        public static final String STATE_ERROR = "state_error";
        /** State value - no credentials. */
        public static final String STATE_NOCREDS = "state_nocreds";
        /** State value - user is authenitcated. */
        public static final String STATE_AUTHENTICATED = "state_authenticated";
        /** State value - user is not authenticated. */
        public static final String STATE_UNAUTHENTICATED = "state_unauthenticated";
    }

}
