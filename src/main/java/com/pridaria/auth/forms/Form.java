/*
 * Base class for the form beans in this package. It holds a status message and a cancel URL, and
 * it resolves localized text from the formMessages bundle. Each lookup first tries a key built
 * from the concrete subclass name, then a key built from Form's own name, and finally falls back
 * to the bare key. Subclasses call super(request) and use createMsg for text such as not-found
 * notices. The request passed to the constructor is never read.
 */
package com.pridaria.auth.forms;

import com.galrotor.afc.utils.JavascriptUtil;
import com.galrotor.afc.utils.i18n.I18nUtility;

import java.io.Serializable;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class Form implements Serializable {
	private static final Logger logger = Logger.getLogger(Form.class);
	
   /**
    * A fixed serialVersionUID keeps serialized instances readable for as long as the field layout
    * stays compatible.
    */
   private static final long	serialVersionUID = 7L;
   /**
    * Every createMsg overload reads this bundle, so subclass keys and shared Form keys must both
    * live in it.
    */
   public  static final String	BUNDLE_NAME			= "resourcebundles/formMessages";
   public  static final String	PARM_FORM			= "formName";

   protected String		_message;
   /**
    * The cancel URL starts as an empty string, while _message starts as null until setMessage is
    * called.
    */
   protected String		_cancelURL	= "";


   /**
    * The request is neither stored nor read. FormLogin's no-argument constructor passes null here.
    */
   public Form(HttpServletRequest request) { }

   public void setCancelURL(String cancelURL) { _cancelURL = cancelURL; }
   public String getCancelURL() { return _cancelURL; }

   public void setMessage(String message) { _message = message; }
   public String getMessage() { return _message; }
   public String getAlertMessage() {
      // This reads through getMessage rather than _message, so a subclass that overrides
      // getMessage also changes the alert text.
      return (JavascriptUtil.convertToDialogSafe(getMessage()));
   }

	/**
	 * Looks up "<runtime class>.<pkey>" first, then "Form.<pkey>", and returns pkey itself when
	 * neither key exists, so the result is never a missing-resource error. For example, FormGroups
	 * with pkey "NotFound" tries "com.pridaria.auth.forms.FormGroups.NotFound", then
	 * "com.pridaria.auth.forms.Form.NotFound".
	 */
	public String createMsg(String pkey) {
		// Using getClass() instead of Form.class means a subclass instance looks up its own
		// prefixed key first.
		String key = this.getClass().getName()+"."+pkey;
		String val = null;
		try {
			val = I18nUtility.createMsg(key,  BUNDLE_NAME).toString(); 
		} catch (MissingResourceException e) {
			key = Form.class.getName()+"."+pkey;
			try { 
				val = I18nUtility.createMsg(key,  BUNDLE_NAME).toString(); 
			} catch (MissingResourceException e1) {
				val = pkey; 
			}
		}
		return val; 
	} 

	/**
	 * This uses the same two-step lookup as createMsg(String), with par supplied as the single
	 * message argument. When both keys are missing it returns pkey, and par does not appear in the
	 * result. For example, FormConfigProperties passes "NotFound" with an element id.
	 */
	public String createMsg(String pkey, String par) {
		String key = this.getClass().getName()+"."+pkey;
		String val = null;
		try {
			val = I18nUtility.createMsg(key, par, BUNDLE_NAME).toString(); 
		} catch (MissingResourceException e) {
			key = Form.class.getName()+"."+pkey;
			try { 
				val = I18nUtility.createMsg(key, par, BUNDLE_NAME).toString(); 
			} catch (MissingResourceException e1) {
				val = pkey; 
			}
		}
		return val; 
	} 
   /**
    * This uses the same fallback as the other overloads but accepts an argument array for messages
    * with several placeholders.
    */
   public String createMsg(String pkey, Object[] args) {
		String key = this.getClass().getName()+"."+pkey;
		String val = null;
		try {
			val = I18nUtility.createMsg(key, args, BUNDLE_NAME).toString(); 
		} catch (MissingResourceException e) {
			key = Form.class.getName()+"."+pkey;
			try { 
				val = I18nUtility.createMsg(key, args, BUNDLE_NAME).toString(); 
			} catch (MissingResourceException e1) {
				val = pkey; 
			}
		}
		return val; 
	} 


}
