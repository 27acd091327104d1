package com.galrotor.manager.web.auth.forms;

import com.galrotor.afc.utils.JavascriptUtil;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.Serializable;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class serves as a vehicle for information that must be
 * communicated between the pages, only keeping a reference to the
 * Form object triggers the ability to read/write all data within it
 */
public class Form implements Serializable
{
    /**
     * The logger is never used in this class; subclasses declare their own.
     */
    private   static final Logger  logger                      = Logger.getLogger(Form.class);
    /**
     * Subclasses each declare their own serialVersionUID, so changing this one affects only
     * sessions holding a plain Form.
     */
    private static final long    serialVersionUID           = 7L;

    /**
     * Preferences resource bundle name
     */
    final public static String BUNDLE_NAME = "resourcebundles/formMessages";

    /**
     * Form name on the ams webapp request.
     */
    final public static String PARM_FORM = "formName";

    /**
     * Text message
     */
    protected String _message;

    /**
     * CancelUrl for Form
     */
    protected String _cancelURL = "";

    /**
     * Token Id for Form
     */
    protected String tokenId;

    /**
     * Default Constructor
     *
     * @param request HttpRequest
     */
    public Form(HttpServletRequest request) {
    }

    /**
     * Method to set the Trigger/save CancelURL for the Form
     *
     * @param cancelURL Cancel URL
     */
    public void setCancelURL(String cancelURL) {
        _cancelURL = cancelURL;
    }

    /**
     * Method to get the Trigger/save CancelURL for the Form
     *
     * @return cancel Url
     */
    public String getCancelURL() {
        return _cancelURL;
    }

    /**
     * Set message for Form
     *
     * @param message Message Text
     */
    public void setMessage(String message) {
        _message = message;
    }

    /**
     * getMessage Text
     *
     * @return Message Text
     */
    public String getMessage() {
        return _message;
    }

    /**
     * get Alert Message
     *
     * @return Convert Message to Alert compatible String
     */
    public String getAlertMessage() {
        // The message is not escaped when stored; conversion happens only on this read, so the
        // value getMessage returns is raw.
        return JavascriptUtil.convertToDialogSafe(getMessage());
    }

    /**
     * get key from message boundle. Returns passed in key variable if
     * no message exists in boundle for the key
     *
     * @return message text
     */
    public String createMsg(String pkey) {
        // Lookup order is the runtime subclass key first, then the Form key, then the bare key.
        // For FormGroups and "NotFound" the tries are
        // "com.galrotor.manager.web.auth.forms.FormGroups.NotFound", then
        // "com.galrotor.manager.web.auth.forms.Form.NotFound", and finally "NotFound" itself.
        String val, key;

        /*
        * try to get it from subclass package first
        */
        key = getClass().getName() + "." + pkey;
        try {
            // Only MissingResourceException triggers the fallback; any other exception from
            // I18nUtility propagates to the caller.
            val = I18nUtility.createMsg(key, null, BUNDLE_NAME).toString();
        } catch (MissingResourceException e) {
            /*
            * look in this package next
            */
            key = Form.class.getName() + "." + pkey;
            try {
                val = I18nUtility.createMsg(key, null, BUNDLE_NAME).toString();
            } catch (MissingResourceException ee) {
                /*
                * just return the key
                */
                val = pkey;
            }
        }
        return val;
    }

    /**
     *
     * get key from message boundle. Returns passed in key variable if
     * no message exists in boundle for the key
     *
     * @return message text
     */
    public String createMsg(String pkey, String par) {
        // Same three-step lookup as createMsg(String), with a single substitution parameter passed
        // through to both bundle lookups.
        String val, key;

        /*
        * try to get it from subclass package first
        */
        key = getClass().getName() + "." + pkey;
        try {
            val = I18nUtility.createMsg(key, par, BUNDLE_NAME).toString();
        } catch (MissingResourceException e) {
            /*
            * look in this package next
            */
            key = Form.class.getName() + "." + pkey;
            try {
                val = I18nUtility.createMsg(key, par, BUNDLE_NAME).toString();
            } catch (MissingResourceException ee) {
                /*
                * just return the key
                */
                val = pkey;
            }
        }
        return val;
    }

    /**
     * get key from message boundle. Returns passed in key variable if
     * no message exists in boundle for the key
     *
     * @return message text
     */
    public String createMsg(String pkey, Object[] args) {
        // Same three-step lookup, with an argument array for substitution; the array is passed
        // unchanged to both lookups.
        String val, key;

        /*
        * try to get it from subclass package first
        */
        key = getClass().getName() + "." + pkey;
        try {
            val = I18nUtility.createMsg(key, args, BUNDLE_NAME).toString();
        } catch (MissingResourceException e) {
            /*
            * look in this package next
            */
            key = Form.class.getName() + "." + pkey;
            try {
                val = I18nUtility.createMsg(key, args, BUNDLE_NAME).toString();
            } catch (MissingResourceException ee) {
                /*
                * just return the key
                */
                val = pkey;
            }
        }
        return val;
    }


    /**
     * Get Token Id for Form
     * @return <code>String</code>
     */
    public String getTokenId() {
        return tokenId;
    }

    /**
     * Method to set the Token Id
     * @param tokenId <code>Sring</code>
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
