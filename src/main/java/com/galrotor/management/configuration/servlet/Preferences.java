package com.galrotor.management.configuration.servlet;

import com.galrotor.management.configuration.AbstractCategory;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.Section;
import com.galrotor.management.configuration.local.HTMLUpdate;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.manager.security.utils.UIUtil;
import com.galrotor.manager.web.auth.forms.FormUsers;
import com.galrotor.manager.web.auth.server.FormManagerRequestValidator;
import com.galrotor.manager.web.auth.util.URLReWrite;
import com.pridaria.auth.forms.Form;
import com.pridaria.auth.forms.FormConfig;
import com.pridaria.auth.forms.FormConfigProperties;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <P>Lets users edit their preference properties without going through the main configuration
 * pages. Requests that fail user validation are forwarded to the user management form with a
 * permission message.</P>
 * <P>The editing process is driven by the <strong>request</strong> parameter:</p>
 * <OL><LI><strong>request=load</strong>: stores a configuration form for the user and forwards to
 * the popup page</li>
 * <LI><strong>request=edit</strong>: stores the properties form of the requested element and
 * forwards to the edit page</li>
 * <LI><strong>request=save</strong>: applies and saves the edited preferences, writing the result
 * into a page that reports it to the parent frame</li></OL></p>
 * To get to the appropriate screen, then, requires the completion of all three steps in the order
 * listed.
 *
 */
public class Preferences extends HttpServlet {

    /**
     * For (de)serialization purposes.
     */
	private static final long serialVersionUID = 7L;
    /**
     * A logging mechanism local to this servlet.
     */
    private static Logger logger = Logger.getLogger(Preferences.class);
    /**
     * Cached common form for messages only.
     */
    private static Form _common = null;
    /**
     * Pattern for page generation.
     */
	protected static final String FRAME_PATTERN = "<html><body onload=\"parent.control(''{0}'', ''{1}'')\"></body></html>";
    /**
     * The same pattern but as a Format instance.
     */
    private static MessageFormat iFrame = new MessageFormat(FRAME_PATTERN);

    /**
     * The URL for the banner frame
     */
    protected static String URL_BANNER  = "/jsp/preference_banner.jsp";
    /**
     * Where to forward on display of an edit form.
     */
    protected static String URL_EDIT = "/jsp/preference_edit.jsp";
    /**
     * The URL for the not-found condition.
     */
    protected static String URL_NOTFOUND = "/jsp/configmanager_notfound.jsp";
    /**
     * What the user sees if there's a problem with their userID
     */
    protected static String URL_NOACCESS = "/jsp/invalidauthorization.jsp";
    /**
     * Where to drop the iframe.
     */
    protected static String URL_POPUP = "/jsp/preference_popup.jsp";
    /**
     * The URL for the tree frame
     */
    protected static String URL_TREE  = "/jsp/preference_tree.jsp";
    /**
     * The URL of the welcome screen
     */
    protected static String URL_WELCOME = "/jsp/configmanager_welcome.jsp";

    /**
     * Retrieves the banner url.
     * @return banner url
     */
	public static String getBannerURL() {
    	return ".." + URL_BANNER;
    }

    /**
     * Retrives the edit url.
     * @return edit url
     */
	public static String getEditURL() {
    	return ".." + URL_EDIT;
    }

    /**
     * Retrieves the tree url.
     * @return tree url
     */
	public static String getTreeURL() {
    	return ".." + URL_TREE;
    }

    /**
     * Retrieves the welcome url.
     * @return welcome url
     */
	public static String getWelcomeURL() {
    	return ".." + URL_WELCOME;
    }

	/**
     * This method doesn't do anything other than present the common form.
     * @param request to forward
     * @param response to forward
	 * @throws IOException on error
	 * @throws ServletException on error
	 */
	protected void doGet(HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {
        if (_common == null) {
            _common = new Form(request);
        }

		UIUtil.setNoCacheHeader(response);
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().println("<HTML><BODY>" +
            _common.createMsg("Affinium_Manager") + "</BODY></HTML>");
	}

	/**
     * This method handles all of the Preference servlet requests; specifically, it dispatches to the
     * handler based upon the request type.
     * @param request to forward
     * @param response to forward
	 * @throws IOException on error
	 * @throws ServletException on error
	 */
	protected void doPost(HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
        String reqType = request.getParameter("request");
        boolean validUserID = FormManagerRequestValidator.validateUserIDRequest(request);
        
        if(!validUserID){
        	FormUsers myForm =  (FormUsers) request.getSession().getAttribute("Users");
        	if( myForm == null )
        		myForm = new FormUsers(request);
        	
        	if(logger.isTraceEnabled()){
        		logger.trace("permission denied for user id:- "+myForm.getCurrentUser().getUserId());
        	}
        	myForm.setMessage("You don't have permission to perform this action.");
        	request.getRequestDispatcher(URLReWrite.encode(response, "/servlet/com.galrotor.manager.web.auth.server.FormManager?formName=Users")).forward(request, response);
        	return;
        }
        
        if (reqType == null) {
            doGet(request, response);
        } else if (reqType.equals("load")) {
            loadRequest(request, response);
        } else if (reqType.equals("edit")) {
            editRequest(request, response);
        } else if (reqType.equals("save")) {
            saveRequest(request, response);
        } else {
            logger.warn("Showing default page on bad post request: " + reqType);
            doGet(request, response);
        }
	}

    /**
     * Stores the current configuration element in the form and then forwards to the edit page.
     * @param request with parameters for editing
     * @param response to wrap
	 * @throws IOException on error
	 * @throws ServletException on error
	 */
	protected void editRequest(HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {
        String userStr = request.getParameter("userID");
        String elemStr = request.getParameter("elementID");
        // turn note-worthy strings into helpful numbers
        Long userId  = new Long(0);
        Integer elemId = new Integer(0);

		response.setContentType("text/html; charset=UTF-8");
        try {
            userId  = Long.valueOf(userStr);
            elemId = Integer.valueOf(elemStr.substring(2));
        } catch (NumberFormatException nfe) {
            // ignored - the default of 0 stays
        } catch (NullPointerException npe) {
            // ignored - the default of 0 stays
        } catch (IndexOutOfBoundsException ioobe) {
            // ignored - the default of 0 stays
        }

        try {
            FormConfigProperties propForm = new FormConfigProperties(request, userId, elemId);
            request.getSession().setAttribute("ConfigPropertiesManager", propForm);

            if (elemId.intValue() == 0) {
                propForm.setMessage(propForm.createMsg("NotFound", elemStr));
                // No 404, so the page can tell the user which element wasn't found (localized)
                logger.error("Missing context for Configuration Editing."
                    + "  Forwarding to: " + URL_NOTFOUND);
                request.getRequestDispatcher(
                    com.pridaria.auth.util.URLReWrite.encode(response, URL_NOTFOUND)).
                    forward(request, response);
            } else {
                logger.debug("Forwarding to edit page: " + URL_EDIT);
                request.getRequestDispatcher(
                    com.pridaria.auth.util.URLReWrite.encode(response, URL_EDIT)).
                    forward(request, response);
            }
        } catch (DbAccessException oops) {
            logger.warn("Invalid user ID: " + userId);
            logger.debug("Forwarding to not found page: " + URL_NOTFOUND);
            request.getRequestDispatcher(
                com.pridaria.auth.util.URLReWrite.encode(response, URL_NOTFOUND)).
                forward(request, response);
        }
    }

    /**
     * Redirects the user to the appropriate page, authorized or not.
     * @param request with parameters for editing
     * @param response to wrap
	 * @throws IOException on error
	 * @throws ServletException on error
	 */
	protected void loadRequest(HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {
        String userStr = request.getParameter("userID");
        // turn note-worthy strings into helpful numbers
        Long userId  = new Long(0);

		response.setContentType("text/html; charset=UTF-8");
        try {
            userId  = Long.valueOf(userStr);
        } catch (NumberFormatException nfe) {
            // ignored - the default of 0 stays
        } catch (NullPointerException npe) {
            // ignored - the default of 0 stays
        }

        if (userId.longValue() == 0) {
            logger.debug("Forwarding to access denied page: " + URL_NOACCESS);
            request.getRequestDispatcher(
                com.pridaria.auth.util.URLReWrite.encode(response, URL_NOACCESS)).
                forward(request, response);
        } else {
            try {
                FormConfig myForm = new FormConfig(request, userId);
                request.getSession().setAttribute("ConfigManager", myForm);
                logger.debug("Forwarding to popup page: " + URL_POPUP);
                request.getRequestDispatcher(
                    com.pridaria.auth.util.URLReWrite.encode(response, URL_POPUP)).
                    forward(request, response);
            } catch (DbAccessException oops) {
                logger.warn("Invalid user ID: " + userId);
                logger.debug("Forwarding to access denied page: " + URL_NOACCESS);
                request.getRequestDispatcher(
                    com.pridaria.auth.util.URLReWrite.encode(response, URL_NOACCESS)).
                    forward(request, response);
            } catch (NumberFormatException oops) {
                logger.warn("Invalid user ID: " + userId);
                logger.debug("Forwarding to access denied page: " + URL_NOACCESS);
                request.getRequestDispatcher(
                    com.pridaria.auth.util.URLReWrite.encode(response, URL_NOACCESS)).
                    forward(request, response);
            }
        }
    }

    /**
     * Applies the submitted preferences to the stored element, saves them and writes the result
     * into a page that reports it to the parent frame.
     * @param request with parameters for editing
     * @param response to wrap
	 * @throws IOException on error
	 */
	protected void saveRequest(HttpServletRequest request,
		HttpServletResponse response) throws IOException {
        Long userId  = new Long(0);
        String[] result = new String[2];
        FormConfigProperties propForm = null;

        try {
            propForm = (FormConfigProperties)
                request.getSession().getAttribute("ConfigPropertiesManager");
            userId = propForm.getUserId();
        } catch (NumberFormatException nfe) {
            // ignored - the default of 0 stays
        } catch (NullPointerException npe) {
            // ignored - the default of 0 stays
        }

        if (propForm == null) {
            propForm = new FormConfigProperties(request, new Integer(0));
        }

        if (userId.longValue() == 0) {
            // There's no point in proceeding without the current form or user.
            logger.debug("Couldn't find the current form or user.");
            result[0] = Preferences.FAILURE;
            result[1] = propForm.createMsg("PreferenceSaveBadUser");
        } else {
            // Yank the edits from the screen & verify
            result[1] = updatePreferences(request, propForm);

            if (result[1] != null) {
                // ie, there was a failure
                result[0] = Preferences.FAILURE;
            } else {
                // Don't want to save if there's something bad...
                try {
                    propForm.getMaster().update(
                        propForm.getElement(), propForm.getUserId());
                    result[0] = Preferences.SUCCESS;
                    result[1] = propForm.createMsg("PreferenceSave");
                    logger.debug("(DEF20568) PreferenceSave: " + result[1]);
                } catch (AMSCheckedException oops) {
                    result[0] = Preferences.FAILURE;
                    result[1] = propForm.createMsg("SaveError",
                        propForm.getElement().getLocalizedDisplayName());
                } catch (ConfigurationElementException oops) {
                    result[0] = Preferences.FAILURE;
                    result[1] = propForm.createMsg("Invalid",
                        propForm.getElement().getLocalizedDisplayName());
                }
            }
        }

        UIUtil.setNoCacheHeader(response);
		response.setContentType("text/html; charset=UTF-8");
        response.getWriter().println(iFrame.format(result));
    }

    /**
     * Cycles through all of the prefs for the current element and updates them from the request.
     * @param request The request object to check
     * @param propForm The owning form
     * @return null on success, or an error message
     */
    protected String updatePreferences(HttpServletRequest request,
        FormConfigProperties propForm) {
        ConfigurationElement updating = propForm.getElement();
        HTMLUpdate updater = new HTMLUpdate();

        if (updating instanceof AbstractCategory) {
            // Categories also carry sections whose properties may be preferences.
            if (updating instanceof Category) {
                Iterator sections = ((Category) updating).getChildSections().iterator();
                Iterator sectProps;
                Section sect;
                Property prop;

                while (sections.hasNext()) {
                    sect = (Section) sections.next();
                    sectProps = sect.getChildProperties().iterator();
                    while (sectProps.hasNext()) {
                        prop = (Property) sectProps.next();
                        if (prop.isPreference()) {
                            try {
                                updater.UpdateEntry(prop, request);
                            } catch (ConfigurationElementException oops) {
                                return propForm.createMsg("Invalid",
                                    prop.getLocalizedDisplayName());
                            }
                        }
                    }
                }
            }

            Iterator props = ((AbstractCategory)updating).getChildProperties().iterator();
            Property prop;

            while (props.hasNext()) {
                prop = (Property) props.next();
                if (prop.isPreference()) {
                    try {
                        updater.UpdateEntry(prop, request);
                    } catch (ConfigurationElementException oops) {
                        return propForm.createMsg("Invalid",
                            prop.getLocalizedDisplayName());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Checks if an element has preferences.
     * @param element to check, which can be any kind of element
     * @return true if it has preferences, false otherwise
     */
    public static boolean hasPreferences(ConfigurationElement element) {
        if (element instanceof AbstractCategory) {
            Iterator props = ((AbstractCategory)element).getChildProperties().iterator();
            Property prop;

            while (props.hasNext()) {
                prop = (Property) props.next();
                if (prop.isPreference()) {
                    return true;
                }
            }

            if (element instanceof Category) {
                Iterator sections = ((Category) element).getChildSections().iterator();
                Iterator sectProps;
                Section sect;

                while (sections.hasNext()) {
                    sect = (Section) sections.next();
                    sectProps = sect.getChildProperties().iterator();
                    while (sectProps.hasNext()) {
                        prop = (Property) sectProps.next();
                        if (prop.isPreference()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Does nothing.
     */
	public void destroy() {
	}

	/**
      * Does nothing.
      */
	public void init() throws ServletException {
    }

	/** The string returned to parents on failure. */
	public static final String FAILURE       = "ERROR";
	/** The string returned to parents on success. */
	public static final String SUCCESS       = "OK";
    /** The parameter naming the user whose preferences are edited */
    public static final String PARAM_PREFERENCE_ID = "userID";
    /** The parameter naming the element whose preferences are edited */
    public static final String PARAM_PREFERENCE_ELEMENT = "elementID";
}
