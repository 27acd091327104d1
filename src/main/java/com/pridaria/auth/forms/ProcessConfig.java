package com.pridaria.auth.forms;

import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.management.configuration.AbstractCategory;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.Section;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.local.ConfigMaster;
import com.galrotor.management.configuration.local.HTMLUpdate;
import com.galrotor.management.exceptions.AMAPIException;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.pridaria.auth.util.URLReWrite;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This class processes the data sent from the form, stuffs the FormConfig bean and forwards to the view.
 * Controller class. 
 */
public class ProcessConfig extends ProcessBase 
{
    private static Logger logger = Logger.getLogger(ProcessConfig.class.getName());
    /**
	 * Relative URL of view page for form.
     * This is the file, relative to the servlet context. for forwarding.
     */
    protected static final String CONFIGMANAGER_VIEWCATEGORY_JSP    = "/jsp/configmanager_viewcategory.jsp";
    /**
	 * Relative URL of notfound page for form.
     * This is the file, relative to the servlet context. for forwarding.
     */
    protected static final String CONFIGMANAGER_NOTFOUND_JSP        = "/jsp/configmanager_notfound.jsp";
    /**
	 * Relative URL of edit page for form.
     * This is the file, relative to the servlet context. for forwarding.
     */
    protected static final String CONFIGMANAGER_EDITCATEGORY_JSP    = "/jsp/configmanager_editcategory.jsp";
    public static final String PARAM_SELECTED_ELEMENT = "elem";
    public static final String PARAM_NEW_NAME = "create";
    public static final String PARAM_REPLOT_TREE = "replot";
    public static final String DELETE = "delete";
    /**
	 * Relative URL of main page for form.  
     * This is the file, relative to the servlet context. for forwarding.
     */
    protected static final String CONFIGMANAGER_JSP         = "/jsp/configmanager.jsp";
    /**
     * This is the URL we forward requests to, to welcome the user.
     */
    protected static final String URL_WELCOME = prependForwardURL(CONFIGMANAGER_JSP);
    /**
     * This is the URL we forward to to edit a set of configuration elements.
     */
    protected static final String URL_EDIT_PROPERTIES = prependForwardURL(CONFIGMANAGER_EDITCATEGORY_JSP);
    /**
     * This is the URL we forward requests to to notify user the target element was not found.
     */
    protected static final String URL_NOTFOUND_PAGE = prependForwardURL(CONFIGMANAGER_NOTFOUND_JSP);
    /**
     * This is the URL we forward to to view a set of configuration elements.
     */
    protected static final String URL_VIEW_PROPERTIES = prependForwardURL(CONFIGMANAGER_VIEWCATEGORY_JSP);

    public ProcessConfig() 
    {
    }
	/** 
	 * Dispatches the request to the handler named by its "request" parameter.
	 * @param pRequest HTTP Request object so we can access postData and forward.
	 * @param pResponse HTTP Response bject so can redirect.
	 */
	public void process(HttpServletRequest pRequest, HttpServletResponse pResponse )throws AMSCheckedException, Exception 
    {
        // A missing "request" parameter is treated the same as "tree" and "new", so a bare request
        // lands on the welcome page.
        String requestType = pRequest.getParameter("request");
        
        // The null test must come first because the following branches call equals on requestType.
        if (requestType == null)
            _processTreeRequest(pRequest, pResponse);
        else if (requestType.equals("tree") || requestType.equals("new"))
            _processTreeRequest(pRequest, pResponse);
        else if (requestType.equals("load"))
            _processLoadRequest(pRequest, pResponse);
        else if (requestType.equals("edit"))
            _processEditRequest(pRequest, pResponse);
        else if (requestType.equals("save"))
            _processSaveRequest(pRequest, pResponse);
        else if (requestType.equals("delete"))
            _processDeleteRequest(pRequest, pResponse);
        else
            AMAPIException.unimplementedRequest(requestType);
    }
	/** 
     * Handles the basic process of requesting and dispatching the request for the tree.
     * @param pRequest HTTP Request object so we can access postData and forward.
     * @param pResponse HTTP Response bject so can redirect.
     */
	protected void _processTreeRequest(HttpServletRequest pRequest, HttpServletResponse pResponse) throws AMSCheckedException,
			IOException, ServletException 
    {
        // The tree form is cached in the session under "ConfigManager" and reused across requests
        // while the suite stays the same.
        FormConfig configForm = (FormConfig) pRequest.getSession().getAttribute("ConfigManager");
        String suiteName = (String) pRequest.getSession().getAttribute("configSuite");
        if (configForm == null) 
        {
            configForm = new FormConfig(pRequest);
        } 
        else if (!configForm.getSuiteName().equalsIgnoreCase(suiteName)) 
        {
            configForm = new FormConfig(pRequest);
        }
        // Clears any message left from an earlier request so the welcome page does not show it
        // again.
        configForm.setMessage("");
        pRequest.getSession().setAttribute("ConfigManager", configForm);
        logger.debug("Forwarding to Welcome page URL: " + URL_WELCOME);
        pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, URL_WELCOME)).forward(pRequest, pResponse);
    }

	/** 
     * Handles the basic process of dispatching the response when a node is selected in the tree.
     * @param pRequest HTTP Request object so we can access postData and forward.
     * @param pResponse HTTP Response bject so can redirect.
     */
	protected void _processLoadRequest( HttpServletRequest pRequest, HttpServletResponse pResponse ) throws Exception 
    {
        String elementStr = pRequest.getParameter(PARAM_SELECTED_ELEMENT);
        // Zero is the "nothing to load" marker: a null, too short or non-numeric parameter leaves
        // it at 0 and sends the user to the not-found page.
        Integer elementId = new Integer(0);
        try 
        {
            /*  The web page sends the elementId behind a two-character prefix.  Extract just the number here. */
            elementId = Integer.valueOf(elementStr.substring(2));
        }
        catch (NumberFormatException x) { /* pass to trigger error message. */ }
        catch (NullPointerException x) { /* pass to trigger error message. */ }
        catch (IndexOutOfBoundsException x) { /* pass to trigger error message. */ }
        
        // The properties form is stored in the session even when the id is 0, so later edit, save
        // and delete requests work on whatever this load produced.
        FormConfigProperties propForm = new FormConfigProperties(pRequest, elementId);
        pRequest.getSession().setAttribute("ConfigPropertiesManager", propForm);
        if (elementId.intValue()==0) 
        {
            /* If we don't know what to load... forward to the not-found page with an error... */
            propForm.setMessage( propForm.createMsg("NotFound", elementStr));
            logger.error( "Missing context for Configuration Editing.  Forwarding to: " + URL_NOTFOUND_PAGE);
            pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_NOTFOUND_PAGE)).forward(pRequest, pResponse);
        } 
        else if (propForm.getElement() != null && propForm.getElement().isTemplate()) 
        {
            logger.debug("Forwarding to Edit page URL: " + URL_EDIT_PROPERTIES);
            pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_EDIT_PROPERTIES)).forward(pRequest, pResponse);
        } 
        else 
        {
            /*  Otherwise, show a set of properties... */
            logger.debug("Forwarding to View Properties page URL: " + URL_VIEW_PROPERTIES);
            pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, URL_VIEW_PROPERTIES)).forward(pRequest, pResponse);
        }
    }

	/** 
     * Forwards to the edit page for the element held in the session.
     * @param pRequest HTTP Request object so we can access postData and forward.
     * @param pResponse HTTP Response bject so can redirect.
     */
	protected void _processEditRequest( HttpServletRequest pRequest, HttpServletResponse pResponse ) throws Exception 
    {
        // Edit depends on an earlier load having put "ConfigPropertiesManager" into the session;
        // without it the user sees the not-found page.
        FormConfigProperties configForm = (FormConfigProperties) pRequest.getSession().getAttribute("ConfigPropertiesManager");
        if (configForm == null)
        {
            logger.error( "Missing context for Configuration Editing.  Forwarding to: " + URL_NOTFOUND_PAGE);
            pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_NOTFOUND_PAGE)).forward(pRequest, pResponse);
        }
        else 
        {
            configForm.setMessage("");
            /*  Otherwise, edit the set of properties... */
            logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
            pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, URL_EDIT_PROPERTIES)).forward(pRequest, pResponse);
        }
    }

	/** 
     * Saves the posted values into the element held in the session, creating a new element from a template if needed.
     * @param pRequest HTTP Request object so we can access postData and forward.
     * @param pResponse HTTP Response bject so can redirect.
     */
	protected void _processSaveRequest( HttpServletRequest pRequest, HttpServletResponse pResponse ) throws Exception 
    {
        FormConfigProperties configForm = (FormConfigProperties) pRequest.getSession().getAttribute("ConfigPropertiesManager");
        // Both the form and its element must exist, because the save below reads fields from the
        // element.
        if ((configForm==null)||(configForm.getElement()==null))
        {
            /* If we don't know what to save... forward to the not-found page with an error... */
            logger.error( "Missing context for Configuration Editing.  Forwarding to: " + URL_NOTFOUND_PAGE);
            pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_NOTFOUND_PAGE)).forward(pRequest, pResponse);
        }
        else 
        {
            configForm.setMessage("");
            HttpSession theSession = pRequest.getSession();
            Locale locale = (Locale) theSession.getAttribute("AffiniumLocale");
            ConfigurationElement updating = configForm.getElement();
            Iterator props,sects=null;
            HTMLUpdate updater = new HTMLUpdate();
            // Suites and applications only have properties. Every other element is cast to
            // Category, so other element types must be categories.
            if (updating instanceof Suite)
                props = ((Suite)updating).getChildProperties().iterator();
            else if (updating instanceof Application)
                props = ((Application)updating).getChildProperties().iterator();
            else
            {
                if (updating.isTemplate())
                {
                    /*  If we're adding, we need to pick up the name parameter... */
                    String newName = pRequest.getParameter(PARAM_NEW_NAME);
                    // A missing name is treated like an empty one, and surrounding spaces are
                    // removed before the empty check.
                    newName = (newName==null) ? "" : newName.trim();
                    if (newName.length()==0)
                    {
                        /* Oops... the user has not supplied a name... */
                        configForm.setMessage(configForm.createMsg("BadName"));
                        logger.debug("Forwarding to Edit page URL: " + URL_EDIT_PROPERTIES);
                        pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_EDIT_PROPERTIES)).forward(pRequest, pResponse);
                        return;
                    } 
                    else 
                    {
                        // The template is deep-copied so it stays unchanged; only the copy is
                        // renamed and saved.
                        updating = updating.deepCopy();
                        try 
                        {
                            // The internal name is set first because it is the step that can
                            // reject the name. If it fails, the user returns to the edit page
                            // before anything else on the copy changes.
                            updating.setInternal_name(newName);
                        } 
                        catch (ConfigurationElementException oops) 
                        {
                            logger.error(oops.getMessage());
                            configForm.setMessage(configForm.createMsg("BadName"));
                            pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, URL_EDIT_PROPERTIES)).forward(pRequest, pResponse);
                            return;
                        }
                        updating.setDisplay_name(newName);
                        // The display name key is cleared so the new plain display name is the one
                        // shown.
                        updating.setDisplay_name_key(null);
                        updating.setTemplate(false);
                        updating.setHidden(false);
                        updating.setRemovable(true);
                        // A null id marks the element as new, which makes the save below insert it
                        // instead of updating it.
                        updating.setId(null);
                    }
                }
                props = ((Category)updating).getChildProperties().iterator();
                sects = ((Category)updating).getChildSections().iterator();
            }
            /* We need to loop through each of the fields, and set the value from the form.
             */
            LinkedList exceptions = new LinkedList();
            ConfigurationElement prop = null;
            // Walks the element's own properties first, then the properties of each child section
            // in turn. sects is null for suites and applications, so the loop ends after their
            // properties.
            while (true)
            {
                if (props.hasNext())
                {
                    prop = (ConfigurationElement)props.next();
                    try
                    {
                        updater.UpdateEntry(prop, pRequest);
                    }
                    catch (ConfigurationElementException oops)
                    {
                        exceptions.add(oops);
                    }
                }
                else
                {
                    if ((sects==null) || (!sects.hasNext()))
                        break;
                    else
                        props = ((Section)sects.next()).getChildProperties().iterator();
                }
            }
            // If any field failed, nothing is written to the store and the edit page shows the
            // combined validation message.
            if (!exceptions.isEmpty())
            {
                configForm.setMessage(ConfigurationElementException.notValidated(updating, exceptions).getLocalizedMessage(locale));
                logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
                pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, URL_EDIT_PROPERTIES)).forward(pRequest, pResponse);
                return;
            }
            ConfigMaster master = configForm.getMaster();
            try 
            {
                if (updating.getId()==null) 
                {
                    // Integer.MAX_VALUE is passed as the insert position, presumably to place the
                    // new element after its existing siblings.
                    master.insert(updating.getParent_id(), new Integer(Integer.MAX_VALUE), updating);
                    // After an insert the form points at the new element rather than the template,
                    // so the next save updates it.
                    configForm.setElement(updating);
                } 
                else 
                {
                    master.update(updating);
                }
                logger.debug("Forwarding to View Properties page URL: " + URL_VIEW_PROPERTIES);
                configForm.setMessage( configForm.createMsg("Updated") );
                pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, URL_VIEW_PROPERTIES)).forward(pRequest, pResponse);
            } 
            catch (ConfigurationElementException oops)
            {
                // Error codes are compared by ordinal. A validation failure shows the exception's
                // own localized message.
                if (oops.getErrorCodeEnum().ordinal()==FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION.ordinal())
                    configForm.setMessage(oops.getLocalizedMessage(locale));
                else if (oops.getErrorCodeEnum().ordinal()==FrameworkErrorCodeEnum.CONFIGURATION_DUPLICATE_CHILD_ELEMENT_NAME.ordinal())
                {
                    // A duplicate name returns to the edit page right away with a "Duplicate"
                    // message that names the internal name.
                    configForm.setMessage(configForm.createMsg("Duplicate",updating.getInternal_name()));
                    pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_EDIT_PROPERTIES)).forward(pRequest, pResponse);
                    return;
                }
                else
                {
                    // Other element errors name the element given by the exception's id, falling
                    // back to the element being saved if that id is not found.
                    ConfigurationElement badElement = master.getElementByID(oops.getId());
                    if (badElement == null)
                        badElement = updating;
                    configForm.setMessage(configForm.createMsg("Invalid",badElement.getLocalizedDisplayName()));
                }
                logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
                pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_EDIT_PROPERTIES)).forward(pRequest, pResponse);
            } 
            catch (AMSCheckedException oops)
            {       
                // Checks for a nested cause whose message is the database's "String or binary data
                // would be truncated." text. The getMessage call assumes that inner cause carries
                // a message.
                if (oops.getCause() != null && 
                    oops.getCause().getCause() != null && 
                    oops.getCause().getCause().getMessage().equals("String or binary data would be truncated.") && 
                    oops.getArguments().length > 0)
                {
                    String what = (String)oops.getArguments()[0];
                    // Takes the text between the first '(' and the first ',' in the first argument
                    // as a property id. For example, "x(42,y)" gives "42".
                    String indexString = what.substring(what.indexOf('(') + 1, what.indexOf(','));
                    int index = new Integer(indexString);
                    String fieldName = "";
                    // Searches only the element's direct child properties, so a field inside a
                    // section is not found and the field name stays empty.
                    List<ConfigurationElement> childProperties = ((AbstractCategory)updating).getChildProperties();
                    for (ConfigurationElement property: childProperties)
                    {
                        // This compares the property id with the parsed number to find the field
                        // whose value was too long.
                        if (property.getId() == index)
                        {
                            fieldName = property.getDisplay_name();
                            break;
                        }
                    }
                    
                    configForm.setMessage(configForm.createMsg("SaveErrorFieldTooLong",fieldName));
                }
                else
                {
                    configForm.setMessage(configForm.createMsg("SaveError",updating.getLocalizedDisplayName()));
                }
                logger.debug("Forwarding to Edit Properties page URL: " + URL_EDIT_PROPERTIES);
                pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_EDIT_PROPERTIES)).forward(pRequest, pResponse);                
            }
        }
    }

	/** 
     * Deletes the element held in the session and shows its parent.
     * @param pRequest HTTP Request object so we can access postData and forward.
     * @param pResponse HTTP Response bject so can redirect.
     */
	protected void _processDeleteRequest( HttpServletRequest pRequest, HttpServletResponse pResponse ) throws Exception 
    {
        FormConfigProperties configForm = (FormConfigProperties) pRequest.getSession().getAttribute("ConfigPropertiesManager");
        if ((configForm==null)||(configForm.getElement()==null))
        {
            /* If we don't know what to delete... forward to the not-found page with an error... */
            logger.error( "Missing context for Delete.  Forwarding to: " + URL_NOTFOUND_PAGE);
            pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_NOTFOUND_PAGE)).forward(pRequest, pResponse);
        } 
        else
        {
            configForm.setMessage("");
            HttpSession theSession = pRequest.getSession();
            Locale locale = (Locale) theSession.getAttribute("AffiniumLocale");
            ConfigurationElement deleting = configForm.getElement();
            ConfigMaster master = configForm.getMaster();
            try 
            {
                // The parent is read before the delete so the view can show it once the element is
                // gone.
                ConfigurationElement parent = master.getElementByID(deleting.getParent_id());
                master.delete(deleting);
                configForm.setElement(parent);
                logger.debug("Forwarding to View Properties page URL: " + URL_VIEW_PROPERTIES);
                pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, URL_VIEW_PROPERTIES)).forward(pRequest, pResponse);
            } 
            catch (ConfigurationElementException oops)
            {
                configForm.setMessage(configForm.createMsg("DeleteError", new Object[]{deleting.getLocalizedDisplayName(),oops.getLocalizedMessage(locale)}));
                // When a template fails to delete, the view moves to its parent if one exists.
                // Otherwise the element that failed to delete stays selected.
                if (deleting.isTemplate())
                {
                    ConfigurationElement parent = master.getElementByID(deleting.getParent_id());
                    if (parent != null)
                        configForm.setElement(parent);
                }
                logger.debug("Forwarding to orginal URL: " + URL_VIEW_PROPERTIES);
                pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_VIEW_PROPERTIES)).forward(pRequest, pResponse);
            } 
            catch (AMSCheckedException oops)
            {       
                configForm.setMessage(configForm.createMsg("DeleteError", new Object[]{deleting.getLocalizedDisplayName(),oops.getLocalizedMessage(locale)}));
                if (deleting.isTemplate())
                {
                    ConfigurationElement parent = master.getElementByID(deleting.getParent_id());
                    if (parent != null)
                        configForm.setElement(parent);
                }
                logger.debug("Forwarding to orginal URL: " + URL_VIEW_PROPERTIES);
                pRequest.getRequestDispatcher(URLReWrite.encode(pResponse,URL_VIEW_PROPERTIES)).forward(pRequest, pResponse);                
            }
        }
    }
	
}
