/*
 * Supplies fixed text for the registration console: prompts for the license server URL, user and
 * password, validation and connection errors, and banner headings. Prompts end with ": " and no
 * newline so the answer is typed on the same line, while most error and banner texts end with
 * "\n".
 */
package com.galrotor.manager.tools.count.console;

import com.galrotor.manager.tools.count.CountException;

/**
 * Responsible for generating the text messages for the UI
 */
class CountRegistrationMessageHelper {

    public String getErrorDuringRegistrationMessage() {
        return "Error in registration, please refer the error displayed below \n";
    }

    public String getLicenseServerPassword() {
        return "Please provide the license server password : ";
    }

    public String getLicenseServerUser() {
        return "Please provide the license server user : ";
    }

    public String getLicenseServerUrlLabel() {
        return "Please provide the license server URL : ";
    }

    public String getLicenseServerUrlIsMandotory() {
        return  "Please specify a valid License server URL.\n";
    }

    public String getLicenseServerUrlIsInvalid() {
        return  "License server URL provided is not a proper url format.\n";
    }

    public String getWelcomeScreenMessage() {
        return "********************WELCOME TO HCL Unica*********************\n**************************************************************************\n* >>>> To quit the process at any point of time please press Ctrl+C <<<< *\n**************************************************************************\n";
    }

    public String getFeatureLicensingErrorMessage() {
        return "Unable to find any products associated with your entitlement.\n";
    }

    public String getLicensingDetailsTitle() {
        return "**************************AVAILABLE LICENSES DETAILS**********************\n**************************************************************************\n";

    }


    /**
     * Maps an error code to its message. Only UNABLE_TO_CONNECT and UNAUTHORIZED have text, and a
     * null code throws NullPointerException from the switch.
     */
    public String getErrorMessageFromErrorCode(CountException.ERROR_CODE errorCode) {
        switch (errorCode) {
            case UNABLE_TO_CONNECT:
                return "Error connecting with the server, please make sure there is a active internet connection & the url provided is valid\n";
            case UNAUTHORIZED:
                return "Invalid user or password.";
            // Every other code returns an empty string, so callers get no message to show for it.
            default:
                return "";
        }
    }

}
