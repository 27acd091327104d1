package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.DropdownProperty;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.exceptions.AMAPIException;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DataSourcePopulator;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.utils.URLValidator;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.util.HTMLUpdate;
import com.galrotor.manager.web.auth.util.URLReWrite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ProcessConfig extends ProcessBase {
private static Logger logger = Logger.getLogger(ProcessConfig.class.getName());

protected static final String CONFIGMANAGER_VIEWCATEGORY_JSP = "/jsp/configmanager_viewcategory.jsp";
protected static final String CONFIGMANAGER_NOTFOUND_JSP = "/jsp/configmanager_notfound.jsp";
protected static final String CONFIGMANAGER_EDITCATEGORY_JSP = "/jsp/configmanager_editcategory.jsp";
protected static final String CONFIGMANAGER_JSP = "/jsp/configmanager.jsp";
protected static final String URL_WELCOME = prependForwardURL(CONFIGMANAGER_JSP);

protected static final String  URL_EDIT_PROPERTIES = prependForwardURL(CONFIGMANAGER_EDITCATEGORY_JSP);
protected static final String  URL_NOTFOUND_PAGE = prependForwardURL(CONFIGMANAGER_NOTFOUND_JSP);
protected static final String  URL_VIEW_PROPERTIES = prependForwardURL(CONFIGMANAGER_VIEWCATEGORY_JSP);

// PARAM_* constants.  These constants are used to refer to parameters from the request object.
public static final String PARAM_SELECTED_ELEMENT = "elem";
public static final String PARAM_NEW_NAME = "create";
public static final String PARAM_REPLOT_TREE = "replot";
public static final String DELETE = "delete";
// maximum number of characters for element internal name
protected static final int ELEMENT_INTERNAL_NAME_MAX_LENGTH = 64;

protected static final String PARAM_CONFIG_PATH = "path";

@Override
public void process(HttpServletRequest request, HttpServletResponse response) throws AMSCheckedException, Exception {

	if ( logger.isTraceEnabled() ) {
		logger.trace("Entering ProcessConfig.process(request, response)...");
	}
	String reqType = request.getParameter("request");

	// check user permissions
	SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
	AffiniumUser user = baseSecurityManager.getAuthenticatedAffiniumUser();

	boolean authorized = true;

	// Access needs both permission for the manager application and the global configuration
	// permission checked below. If either is missing, the no-permission page is shown before any
	// request type is handled.
	if ( !baseSecurityManager.hasPermissionForApp(user, SuiteSecurityManager.MANAGER_APP_NAME) ) {
		authorized = false;
	} else {
		// global permission for the configuration manager
		authorized = baseSecurityManager.hasGlobalPermission(user, DataSourcePopulator.CONFIG_MANAGER_VIEW_PERMISSION_ID);
	}

	if ( !authorized ) {
		request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
		return;
	}

	// A missing request type is handled the same as "tree".
	if ( reqType == null ) {
		_processTreeRequest( request, response );
	} else if ( reqType.equals("tree") || reqType.equals("new") ) {
		_processTreeRequest( request, response );
	} else if ( reqType.equals("load") ) {
		_processLoadRequest( request, response );
	} else if ( reqType.equals("edit") ) {
		_processEditRequest( request, response );
	} else if ( reqType.equals("save") ) {
		_processSaveRequest( request, response );
	} else if ( reqType.equals("delete") ) {
		_processDeleteRequest( request, response );
	} else {
		AMAPIException.unimplementedRequest(reqType);
	}

}

@Override
protected void _processTreeRequest(HttpServletRequest request, HttpServletResponse response) throws AMSCheckedException, IOException, ServletException {

	if ( logger.isTraceEnabled() ) {
		logger.trace("Entering ProcessConfig._processTreeRequest(request, response)...");
	}

	FormConfig configForm = (FormConfig) request.getSession().getAttribute("ConfigManager");
	String suiteName = (String)request.getSession().getAttribute("configSuite");
	// A form kept in the session is reused only while it belongs to the suite stored in the
	// session, compared without regard to case. Otherwise a new form is built.
	if( (configForm == null)
			|| (!configForm.getSuiteName().equalsIgnoreCase(suiteName))){
		configForm = new FormConfig(request);
	}
	configForm.setMessage("");

	// preselect the element given by its path, falling back to the root element
	try {
		String path = request.getParameter(PARAM_CONFIG_PATH);
		if (StringUtils.isNotEmpty(path)) {
			logger.debug("Getting element id using the path: " + path);
			ConfigurationElement elementByPath = ConfigurationManager.getInstance().getElementByPath(path);
			request.getSession().setAttribute("element_id", "id" + elementByPath.getId());
		}
	} catch (ConfigurationElementException excp) {
		logger.error("Error while getting Configuration element by path Defaulting to id: 1. Cause: " + excp.getMessage(), excp);
		request.getSession().setAttribute("element_id", "id1");
	}
	request.getSession().setAttribute("ConfigManager", configForm);

	if ( logger.isDebugEnabled() ) {
		logger.debug("Forwarding to Welcome page URL: " + URL_WELCOME);
	}
	request.getRequestDispatcher(URLReWrite.encode(response, URL_WELCOME)).forward(request, response);
}

@Override
protected void _processLoadRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

	if ( logger.isTraceEnabled() ) {
		logger.trace("Entering ProcessConfig._processLoadRequest(request, response)...");
	}

	String selectedElementStr = request.getParameter(PARAM_SELECTED_ELEMENT);
	Integer selectedElementId = null;

	try {
		// The parameter carries a two-character prefix before the numeric id, matching the "id"
		// prefix stored as "element_id" in the tree request. For example "id42" yields 42. A
		// missing, too-short or non-numeric value leaves the id null and ends on the not-found
		// page.
		selectedElementId = Integer.valueOf(selectedElementStr.substring(2));
	} catch ( NumberFormatException | NullPointerException | IndexOutOfBoundsException e) {
		//leave selectedElementId at null value, it is treated as not found below
	}

	// get the form
	FormConfigProperties propForm = new FormConfigProperties(request, selectedElementId);
	request.getSession().setAttribute("ConfigPropertiesManager", propForm);

	// An id of 0 is treated as not found as well as null, since 0 marks an element that is not yet
	// in the database.
	if (selectedElementId == null || selectedElementId == 0 || propForm.getElement() == null)
	{	

		propForm.setMessage( propForm.createMsg("NotFound", selectedElementStr) );

		logger.error("Missing context for Configuration Editing. Forwarding to: " + URL_NOTFOUND_PAGE);
		request.getRequestDispatcher(URLReWrite.encode(response, URL_NOTFOUND_PAGE)).forward(request, response);
	}
	else
	{
		// which jsp page to forward to?
		if (propForm.getElement().isTemplate()) {

			if ( logger.isDebugEnabled() ) {
				logger.debug("Forwarding to Edit page URL: " + URL_EDIT_PROPERTIES);
			}
			request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);
		}
		else {
			if ( logger.isDebugEnabled() ) {
				logger.debug("Forwarding to View Properties page URL: " + URL_VIEW_PROPERTIES);
			}

			request.getRequestDispatcher(URLReWrite.encode(response, URL_VIEW_PROPERTIES)).forward(request, response);
		}
	}
}

@Override
protected void _processEditRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
	if ( logger.isTraceEnabled() ) {
		logger.trace("Entering ProcessConfig._processEditRequest(request, response)...");
	}

	FormConfigProperties configForm = (FormConfigProperties) request.getSession().getAttribute("ConfigPropertiesManager");
	if(configForm == null){
		logger.error("Missing context for Configuration Editing. Forwarding to: " + URL_NOTFOUND_PAGE);
		request.getRequestDispatcher(URLReWrite.encode(response, URL_NOTFOUND_PAGE)).forward(request, response);
	}else{
		configForm.setMessage("");

		String elem = request.getParameter(PARAM_SELECTED_ELEMENT);

		if(logger.isDebugEnabled()){
			logger.debug("Validating the selected configuration element path...");	 
		}
		// The path held by the form from the load request must match the submitted element,
		// ignoring case. A mismatch means the request names a different element than the one
		// loaded, so it gets the no-permission page.
		if(!configForm.getPath().equalsIgnoreCase(elem))
		{	                                  
			logger.warn("Found selected element path manipulated...Forwarding to the access denied page...");	  
			request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
			return;
		}

		// which jsp page to forward to?

		if ( logger.isDebugEnabled() ) {
			logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
		}


		request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);        
	}
}

@Override
protected void _processSaveRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

	if ( logger.isTraceEnabled() ) {
		logger.trace("Entering ProcessConfig._processSaveRequest(request, response)...");
	}

	ConfigurationElement updating;
	Iterator props;

	// Get the Configuration Manager
	IConfigurationManager configurationManager = ConfigurationManager.getInstance();

	// Get the properties form
	FormConfigProperties configForm = (FormConfigProperties) request.getSession().getAttribute("ConfigPropertiesManager");

	if (configForm == null || configForm.getElement() == null) {
		logger.error("Missing context for Configuration Editing. Forwarding to: " + URL_NOTFOUND_PAGE);
		request.getRequestDispatcher(URLReWrite.encode(response, URL_NOTFOUND_PAGE)).forward(request, response);
		return;
	}

	configForm.setMessage("");

	HttpSession session = request.getSession();
	Locale locale = (Locale)session.getAttribute("AffiniumLocale");

	// Before we start validating inputs, reset the object so it has the latest data from the editing session
	configForm.resetElement();
	updating
	 = configForm.getElement();  // Element being modified
	
	String parentKey = request.getParameter("parentKey");
	if(logger.isDebugEnabled()){
		logger.debug("Validating the selected configuration element parent key...");	 
	}
	// A parent key that is present must be all digits. An absent key passes this check.
	if(parentKey != null && !StringUtils.isNumeric(parentKey))
	{	                                  
		logger.error("Valid selected element parent key not found...Forwarding the request to the access denied page...");	  
		request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
		return;	
	}
	
	Iterator sects = null;
	// First, validate the inputs
	HTMLUpdate updater = new HTMLUpdate();

	if (updating instanceof Suite) {
		props = ((Suite) updating).getChildProperties().iterator();
	} else if (updating instanceof Application) {
		props = ((Application) updating).getChildProperties().iterator();
	} else { // Category or Section

		// if the element is a template, then we need to handle the "Save As" scenario
		// by copying the template to a new instance

		if (updating.isTemplate()) {
			String newName = request.getParameter(PARAM_NEW_NAME);
			newName = (newName != null ? newName.trim() : "");

			//Validating the new name field.
			if (newName.length() == 0) {
				configForm.setMessage(configForm.createMsg("BadName"));
			}
			
			// The limit is measured after trimming. A 64-character name passes and a 65-character
			// name is rejected.
			if (newName.length() > ELEMENT_INTERNAL_NAME_MAX_LENGTH) {
				configForm.setMessage(configForm.createMsg("SaveErrorFieldTooLong", "name"));
			}

			//Checking the form message after validating the New Name field.
			if (configForm.getMessage().length() != 0) {
				if ( logger.isDebugEnabled() ) {
					logger.debug("Forwarding to Edit page URL: " + URL_EDIT_PROPERTIES);
				}
				request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);
				return;
			}

			// Everything from this point on changes the copy, so the element held by the form
			// keeps the template's values.
			updating

			 = updating.deepCopy();
			try {
				updating
				.setInternalName(newName);
			} catch (ConfigurationElementException oops) {
				logger.error(oops.getMessage());
				configForm.setMessage(configForm.createMsg("BadName"));
				request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);
				return;
			}
			updating
			.setDisplay_name(newName);
			updating

			 .setDisplay_name_key(null); // the user has modified the internal name. we use it instead
			updating

			 .setTemplate(false);
			updating

			 .setHidden(false);
			updating

			 .setRemovable(true);
			updating

			 .setId(0L); // this new item is not yet in the database
		}

		props = ((Category) updating).getChildProperties().iterator();
		sects = ((Category) updating).getChildSections().iterator();
	}

	// Loop through each property and update the element with form values
    LinkedList exceptions = new LinkedList();
    LinkedList validationErrors = new LinkedList();
    List<Long> auditElements = new ArrayList<Long>();
    // The loop walks the element's own properties first and then the properties of each child
    // section in order. It ends when both iterators are used up. The sections iterator is null for
    // suites and applications.
    while ( 1 == 1 )
	{
		ConfigurationElement prop = null;

		if (!props.hasNext())
		{
			// have we looked at the subsections yet?
			if (sects == null || !sects.hasNext())
			{
				break;
			}

			// load the next subsection
			props = ((Section) sects.next()).getChildProperties().iterator();
			continue;
		}

		prop = (ConfigurationElement) props.next();

    		  try {
				// Any failure here aborts the whole save at once with the exception's message,
				// before this property's value is applied. Properties already updated by this
				// point are not stored.
				validateInput(prop, request);
			} catch (Exception e) {
				logger.error("Error while saving the property",e);
				String errorMessage = e.getMessage();
				 configForm.setMessage(errorMessage);
		   		  if ( logger.isDebugEnabled() )
				    {
					  logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
				    }
				request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);
				return;
			}
    		  
    		  
          try
          {
              // Ids of properties named as audit config entries are remembered so their severity
              // can be adjusted after the update succeeds.
              updater.UpdateEntry(prop, request);
              
              if(AMConfigDB.getInstance().isValidAuditConfigName(prop.getInternal_name())){
            	  auditElements.add(prop.getId());
              }
              
              if(prop instanceof MultivalueProperty && updating.getId() != 0L){
            	  logger.debug("MultivalueProperty element with updating id found...");
              }
          } 
          catch (ConfigurationElementException eOops)
          {
        	  
        	    /*
        		 * Invalid values of a Numeric Property or a Time Property get a localized
        		 * validation message; other failures are collected as exceptions.
        		 */
        	  
              if( eOops instanceof ConfigurationElementException && (prop instanceof NumericProperty || prop instanceof TimeProperty))
              {
            	  String formVal = request.getParameter(String.valueOf(prop.getId()));
            	  logger.debug("Entered input value: "+formVal);
            	  String propertyName = prop.getInternal_name();
            	  // The display name key is looked up in the configuration bundle first, then in
            	  // the GUI bundle. Only if both lookups fail does it fall back to the display
            	  // name, and in the end to the internal name.
            	  if(StringUtils.isNotEmpty(prop.getDisplay_name_key())){
            		  try{
            			  propertyName = I18nUtility.createMsg(prop.getDisplay_name_key(), "resourcebundles/com/galrotor/manager/configuration/Affinium");  
            		  }catch(Exception excp){
            			  try{
            				  propertyName = I18nUtility.createMsg(prop.getDisplay_name_key(), "resourcebundles/managerGui");
            		  	  }catch(Exception excp2){
            		  		  if(StringUtils.isNotEmpty(prop.getDisplay_name()))
            		  			propertyName = prop.getDisplay_name();
            		  	  }
            		  }
            	  }
            	  logger.debug("Property name: "+propertyName);
            	  String messageKey = "com.galrotor.manager.web.auth.forms.FormConfigProperties.ValidationError";
            	  Object[] args = new Object[3];
            	  args[0]=formVal; args[1]=propertyName;
            	  if(prop instanceof TimeProperty){
            		  messageKey = "com.galrotor.manager.web.auth.forms.FormConfigProperties.DateValidationError";
            		  args[2]=((TimeProperty)prop).getTransferPattern();
            	  }else if(prop instanceof IntegerProperty){
            		  args[2]=I18nUtility.createMsg("com.galrotor.manager.web.auth.forms.FormConfigProperties.IntegerValue", "resourcebundles/formMessages");
            	  }else if(prop instanceof NumericProperty){
            		  args[2]=I18nUtility.createMsg("com.galrotor.manager.web.auth.forms.FormConfigProperties.NumericValue", "resourcebundles/formMessages");
            	  }
            	  validationErrors.add(I18nUtility.createMsg(messageKey,args,"resourcebundles/formMessages"));
              }
        	  else if (eOops != null)
              {
                   exceptions.add(eOops);
              }
        	  
          }
	}


	/*
	 * At this point, our updating object is ready to be stored back into the database. The user might have changed
	 * some fields with invalid values though, so first we do some validation to see if we can update successfully.
	 */

	// throw the exceptions collected above
	StringBuffer errMsg = new StringBuffer();
	String errorMessage = "";
	if (! exceptions.isEmpty())
	{
		// This strips the brackets and the exception class prefix from the message, and lowercases
		// "For", so only the readable text reaches the user.
		errorMessage = ConfigurationElementException.notValidated(updating, exceptions, null).getLocalizedMessage(locale);  
		// Clean up the part of the string that the user will not be interested in

		errorMessage = errorMessage.replaceAll("\\[", "");
		errorMessage = errorMessage.replaceAll("com.galrotor.manager.exceptions.ConfigurationElementException\\:", "");
		errorMessage = errorMessage.replaceAll("\\]", "");
		errorMessage = errorMessage.replaceAll("For", "for");
		errMsg.append(errorMessage);
	}
	
	if(!validationErrors.isEmpty()){
		for(Object validationError : validationErrors){
			if(validationError instanceof String){
				if(StringUtils.isNotEmpty(errMsg.toString()))
					errMsg.append("\n");
				errMsg.append(validationError.toString());
			}
		}
	}
	if(StringUtils.isNotEmpty(errMsg.toString())){
		configForm.setMessage( errMsg.toString());                  
		if ( logger.isDebugEnabled() )
		{
			logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
		}
		request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);
		return; 

	}
	
	// Validation looks ok, we update now.
	try {

		// An id of 0 marks a new element created from a template by "Save As". It is inserted
		// under the parent at position Integer.MAX_VALUE, which places it last among its siblings.
		if (updating.getId() == 0L)
		{

			// reset the automatically generated ID (set to zero)
			updating

			.resetId ();

			// insert the new element into the database
			// set Next level to MAX so system automatically inserts the selected element at the end of the tree based config in db.

			configurationManager.insert( updating.getParent().getId(), Integer.MAX_VALUE, updating

					);
			// Update the system so it leaves the new object around (and highlighted)
			configForm.setElement(updating);
		}
		

		else

		// Not a new object, update the existing one
		{               
			configurationManager.validate(updating);	
			configurationManager.update(updating);	
			configForm.resetElement();
			// After the update the form is reloaded from storage, so the view shows what was
			// actually saved.
			configForm.retrieve();     		

			if(auditElements.size() > 0){
				for(Long id: auditElements){
					ConfigurationElement prop = configurationManager.getElement(id);
					if(prop instanceof CheckboxProperty){
						CheckboxProperty checkBoxProperty = (CheckboxProperty)prop;
						// Each audit event checkbox that is now disabled forces its matching
						// severity dropdown to select only the "auditSev.sev4noSev" value, and
						// that dropdown is then saved separately.
						boolean isDisabled = AMConfigDB.getInstance().isAuditEventDisabled(checkBoxProperty);
						if(isDisabled){
							ConfigurationElement severityElement = configurationManager.getElementByPath(AMConfigDB.getInstance().getAuditSeverityFullPathByAuditEventName(checkBoxProperty.getInternal_name()));
							if(severityElement instanceof DropdownProperty){
								DropdownProperty severityDropdown = (DropdownProperty)severityElement;
								
								/*
								 * A disabled audit event gets the "no severity" value:
								 * loop over the values, select only that one and deselect all others.
								 */
								List<ConfigurationValue> values = severityElement.getChildValues();
								for(ConfigurationValue value : values){
									if(value.getString_value().equals("auditSev.sev4noSev"))
									    value.setSelected(true);
									else
										value.setSelected(false);
								}
								
								configurationManager.update(severityDropdown);
							}
						}
					}
				}
			}
		}

		if ( logger.isDebugEnabled() )
		{
			logger.debug("Forwarding to View Properties page URL: " + URL_VIEW_PROPERTIES);
		}

		configForm.setMessage( configForm.createMsg("Updated") );
		request.getRequestDispatcher(URLReWrite.encode(response, URL_VIEW_PROPERTIES )).forward(request, response);
	}

	catch (ConfigurationElementException oopsss) {

		// check if it is caused due to a validation failure. if yes,
		// construct proper error message.
		ConfigurationElement badElement;

		// The error codes are compared by ordinal. A validation failure shows the cleaned message,
		// with "allow_blank" removed as well.
		if (oopsss.getErrorCodeEnum().ordinal() == FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION.ordinal())
		{
			errorMessage = oopsss.getLocalizedMessage(locale);
			// Clean up the part of the string that the user will not be interested in
			errorMessage = errorMessage.replaceAll("\\[", "");
			errorMessage = errorMessage.replaceAll("com.galrotor.manager.exceptions.ConfigurationElementException\\:", "");
			errorMessage = errorMessage.replaceAll("\\]", "");
			errorMessage = errorMessage.replaceAll("For", "for");
			errorMessage = errorMessage.replaceAll("allow_blank", "");
			configForm.setMessage(errorMessage);
		}
		else if (oopsss.getErrorCodeEnum().ordinal() == FrameworkErrorCodeEnum.CONFIGURATION_DUPLICATE_CHILD_ELEMENT_NAME.ordinal())
		{
			configForm.setMessage(configForm.createMsg("Duplicate", updating.getInternal_name()));

			request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);
			return;
		}
		else
		{
			// The exception's id is narrowed to an int for the lookup. If no stored element has
			// that id, the element being saved is named in the message instead.
			badElement = configurationManager.getElement(oopsss.getId().intValue());

			if (badElement == null)
			{
				// this may be a brand new element that hasn't been saved yet
				badElement = updating;
			}
			configForm.setMessage(configForm.createMsg("Invalid", badElement.getLocalizedDisplayName()));
		}


		if ( logger.isDebugEnabled() )
		{
			logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
		}
		request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);

	}
	catch (Throwable oopsss)
	{ 
		configForm.setMessage(configForm.createMsg("SaveError", updating.getLocalizedDisplayName()));

		if ( logger.isDebugEnabled() )
		{
			logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
		}
		request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT_PROPERTIES)).forward(request, response);
	}
}

/**
 * Validates the submitted value of the given element. A "serverURL" value is checked
 * for XSS characters and for a valid URL format.
 * @param target element whose submitted value is checked
 * @param request Servlet request object
 * @throws Exception with a localized message if the value is not valid
 */

private void validateInput(ConfigurationElement target,HttpServletRequest request) throws Exception{
	// The submitted value is the request parameter named by the element's numeric id. A missing
	// parameter skips validation. Only elements named "serverURL", ignoring case, are checked.
	String formVal = request.getParameter(String.valueOf(target.getId()));
	if (formVal != null)
	{
		String internal_name = target.getInternal_name(); 

		if(internal_name != null && internal_name.equalsIgnoreCase("serverURL")){
			if( logger.isDebugEnabled() ){
				logger.debug("Input URL:-"+formVal);
			}

			boolean valid = URLValidator.checkValidForXSSChars(formVal);

			if( logger.isDebugEnabled() ){
				logger.debug("Input URL check for xss chars :-"+formVal + " IsValid:"+valid);
			}

			// The URL pattern is checked only if the XSS character check passes.
			if( valid ){
				valid = URLValidator.IsURLMatch(formVal);
				if( logger.isDebugEnabled() ){
					logger.debug("Input URL validation check for matcher :-"+formVal + " IsValid:"+valid);
				}
			}

			if(!valid){
				logger.error("The Input navigation URL validation is failed :-"+formVal);
				throw new Exception(I18nUtility.createMsg(AMSExceptionEnum.URL_ERROR.getErrorCode(), new String[]{formVal}, "resourcebundles/com/galrotor/afc/exceptions/afc_errors"));
			}
		}
	}
}
/**
 * The delete action has been invoked in the (currently viewed) Properties pane. Perform the delete and
 * show the properties of the parent element.
 *
 * @param request Servlet request object
 * @param response Servlet response object
 * @throws Exception
 */
@Override
protected void _processDeleteRequest(HttpServletRequest request, HttpServletResponse response ) throws Exception {

	if ( logger.isTraceEnabled() ) {
		logger.trace("Entering ProcessConfig._processDeleteRequest(request, response)...");
	}

	// Get the properties form

	FormConfigProperties configForm = (FormConfigProperties) request.getSession().getAttribute("ConfigPropertiesManager");
	if (configForm == null || configForm.getElement() == null) {
		logger.error("Missing context for Delete. Forwarding to: " + URL_NOTFOUND_PAGE);
		request.getRequestDispatcher(URLReWrite.encode(response, URL_NOTFOUND_PAGE)).forward(request, response);
		return;
	}

	configForm.setMessage("");
	HttpSession session = request.getSession();
	Locale locale = (Locale)session.getAttribute("AffiniumLocale");


	ConfigurationElement deleting = configForm.getElement(); 	// Context for the delete operation


	// Get the Configuration Manager

	IConfigurationManager configurationManager = ConfigurationManager.getInstance();


	try {

		// The parent id is read before the delete so the parent can be shown afterwards. It is
		// narrowed to an int when passed to the form.
		long deletingId = deleting.getParent().getId();


		configurationManager.delete(deleting);

		configForm.resetElement();
		configForm.setConfigElementId((int) deletingId);
		configForm.retrieve();

		if ( logger.isDebugEnabled() )
		{
			logger.debug("Forwarding to View Properties page URL: " + URL_VIEW_PROPERTIES);
		}

		request.getRequestDispatcher(URLReWrite.encode(response, URL_VIEW_PROPERTIES)).forward(request, response);
	}

	catch (ConfigurationElementException oopsss) {
		configForm.setMessage(configForm.createMsg("DeleteError", new Object[] {deleting.getLocalizedDisplayName(), oopsss.getLocalizedMessage(locale)}));

		// If the element being deleted was part of a template, reset the state
		// of the UI to the parent.

		if (deleting.isTemplate())
		{
			int nLevels = 1;
			ConfigurationElement parent = configurationManager.getElementHierarchy(deleting.getParent().getId(), nLevels);
			if (parent != null)
			{
				configForm.setElement(parent);
			}
		}


	
		if ( logger.isDebugEnabled() )
		{
			logger.debug("Forwarding to orginal URL: " + URL_VIEW_PROPERTIES);
		}
		request.getRequestDispatcher(URLReWrite.encode(response, URL_VIEW_PROPERTIES)).forward(request, response);
	}
	catch (com.galrotor.manager.exceptions.AMSCheckedException oopsss)
	{
		configForm.setMessage(configForm.createMsg("DeleteError", new Object[] {deleting.getLocalizedDisplayName(), oopsss.getLocalizedMessage(locale)}));

		// If the element being deleted was part of a template, reset the state
		// of the UI to the parent.
		if (deleting.isTemplate())
		{
			int nLevels = 1;

			ConfigurationElement parent = configurationManager.getElementHierarchy(deleting.getParent().getId(), nLevels);
			if (parent != null)
			{
				configForm.setElement(parent);
			}
		}

	
		if ( logger.isDebugEnabled() )
		{
			logger.debug("Forwarding to orginal URL: " + URL_VIEW_PROPERTIES);
		}
		request.getRequestDispatcher(URLReWrite.encode(response, URL_VIEW_PROPERTIES)).forward(request, response);
	}
}
}
