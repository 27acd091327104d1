/*
 * Receives form-manager requests over GET or POST, checks a few request parameters, writes an
 * audit event and hands the request to a handler chosen by its formName parameter. init builds the
 * name-to-handler map once, and doPost reads it on each request, so one handler object per form
 * name serves every request to this servlet. doPost first fixes the character encoding and
 * no-cache headers, then runs the parameter checks, then audits, then dispatches. Handler failures
 * are converted so that only IOException or ServletException leave doPost, except that a missing
 * session user leads to a redirect to the index page.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.AMSFormException;
import com.galrotor.manager.exceptions.BaseCheckedException;
import com.galrotor.manager.exceptions.BaseUncheckedException;
import com.galrotor.manager.exceptions.InvalidRequestException;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.web.auth.forms.FormUsers;
import com.galrotor.manager.web.auth.forms.ProcessApps;
import com.galrotor.manager.web.auth.forms.ProcessBase;
import com.galrotor.manager.web.auth.forms.ProcessConfig;
import com.galrotor.manager.web.auth.forms.ProcessDataFiltering;
import com.galrotor.manager.web.auth.forms.ProcessExtensions;
import com.galrotor.manager.web.auth.forms.ProcessGroups;
import com.galrotor.manager.web.auth.forms.ProcessReports;
import com.galrotor.manager.web.auth.forms.ProcessRoles;
import com.galrotor.manager.web.auth.forms.ProcessUsers;
import com.galrotor.manager.web.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.InitConfig;
import com.galrotor.manager.web.auth.util.URLReWrite;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Servlet controller for the form manager. Requests are dispatched to the
 * handler registered for the value of the formName parameter.
 */
public class FormManager extends HttpServlet {

    /**
     * Loaded once when the class is initialized; doPost takes the default charset from it when a
     * request carries none.
     */
    private static AMConfig amConfig = AMConfigFactory.getInstance();

    private static final long serialVersionUID = 7L;

    private static Logger logger = Logger.getLogger(FormManager.class.getName());

    /**
     * Maps a formName value to its ProcessBase handler. It is filled in init and only read
     * afterwards, so concurrent requests share the same handler instance.
     */
    private HashMap _requestHandlersMap = null;

    /**
     * These are the formName values accepted by sanitizeEditParameter, compared ignoring case.
     * Login, DBAccess and ConfigPropertiesManager have no entry in the handler map, so they pass
     * that check but are rejected in doPost when no handler is found.
     */
    private static final String[] formNameArr = new String[] { "Users",
            "Login", "Groups", "Roles",
            "Apps", "DBAccess", "Reports",
            "ConfigManager", "DataFiltering",
            "Extensions", "ConfigPropertiesManager",
            "Extensions" };

    /**
     * Any failure while registering handlers or applying defaults is rethrown as ServletException,
     * so the container does not put the servlet into service.
     */
    @Override
    public void init() throws ServletException {
        try {
            if (logger.isTraceEnabled()) {
                logger.trace("Starting the FormManager");
            }

            _requestHandlersMap = new HashMap();
            _requestHandlersMap.put("Users", new ProcessUsers());

            _requestHandlersMap.put("Groups", new ProcessGroups());

            _requestHandlersMap.put("Roles", new ProcessRoles());

            _requestHandlersMap.put("Apps", new ProcessApps());

            _requestHandlersMap.put("Reports", new ProcessReports());

            _requestHandlersMap.put("ConfigManager", new ProcessConfig());
            //
            // ****************************************************************
            // This map is added with the formname as DataFiltering so that the incoming requests
            // with formName = DataFiltering should be forwarded by FormManager to ProcessDataFiltering
            // ****************************************************************


            _requestHandlersMap
                    .put("DataFiltering", new ProcessDataFiltering());
            // ****************************************************************

            _requestHandlersMap.put("Extensions", new ProcessExtensions());
            // the screens that ask the request API in process (Apps, Reports); the Apps screen's
            // setting of InitConfig's defaults
            ApiServer.initRequests();
            // The default is filled in only when nothing has set it yet, so an existing value is
            // kept.
            if (Configuration.getDisplayCampaignFunctions() == null) {
                Configuration.setDisplayCampaignFunctions(InitConfig.DEFAULT_DISPLAY_CAMPAIGN_FUNCTIONS);
            }


            logger.debug("FormManager initialized");
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * GET is handled exactly like POST, so every check and audit step applies to both.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering doGet(request, response)...");
        }

        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering doPost(request, response)...");
        }
        try {
            String encoding = request.getCharacterEncoding();

            // The encoding has to be set before any parameter is read for it to take effect, which
            // is why this runs before sanitizeRequest and getParameter. The same encoding is then
            // declared on the response.
            if (encoding == null || encoding.length() == 0) {
                encoding = amConfig.getCharsetEncoding();

                request.setCharacterEncoding(encoding);
            }

            response.setContentType("text/html; charset=" + encoding);

            response
                    .setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");

            response.setHeader("Pragma", "no-cache");

            response.setDateHeader("Expires", 0);
            // Sanitize the input parameter
            sanitizeRequest(request);
            // formName is read only after sanitizeRequest has accepted it. An unlisted name, a
            // non-numeric partition_id or a bad elem value throws InvalidRequestException before
            // anything is audited.
            String requestStr = request.getParameter("formName");
            // Log an authorization audit event for the request
            String host = request.getRemoteAddr();
            String browser = request.getHeader("User-Agent"); // store browser info
            AuditUtil.setBrowser(browser);
            // request URI to indicate the resource that has been accessed.
            AuditUtil.setRequest(request.getRequestURL().toString());
            String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel(
                    "loginEvent");

            // The partition of the container-authenticated user is looked up by remote user name
            // and stored with the audit record.
            Long partition_id = UserManager.getInstance().getUserByName(request.getRemoteUser())
                    .getPartitionId();
            // An AuthorizationSuccess event is written before the handler lookup, so a request
            // later rejected for having no handler is still audited.
            Audit.getInstance().logEvent(requestStr, host, "N/A", request.getRemoteUser(),
                    severity, "AuthorizationSuccessDesc",
                    "AuthorizationSuccess",
                    Integer.valueOf(6), partition_id);

            boolean requestValid;

            requestValid = true;
            // If the request is corrupted we forward/redirect to no permission which
            // gives user the user is invalid request.
            if (!requestValid) {
                FormUsers myForm = (FormUsers) request.getSession().getAttribute(
                        "Users");

                if (myForm == null) {
                    myForm = new FormUsers(request);
                }
                if (logger.isTraceEnabled()) {
                    logger.trace("permission denied for user id:- " + myForm.getCurrentUser().getUserId());
                }
                myForm.setMessage("You don't have permission to perform this action.");

                request.getSession().setAttribute("Users", myForm);

                request.getRequestDispatcher(
                        URLReWrite.encode(response, ProcessBase.URL_NO_PERMISSIONS)).forward(
                        request, response);
                return;
            }

            // Forward request to the handler based on form name
            ProcessBase action = (ProcessBase) _requestHandlersMap.get(requestStr);

            // The lookup is case-sensitive and uses the untrimmed value, while
            // sanitizeEditParameter trims and ignores case. So ' users' passes that check, but
            // finds no handler and ends here with InvalidRequestException.
            if (action == null) {
                logger.error("Invalid Form manager uri: " + request.getRequestURI());
                throw InvalidRequestException.invalidClientRequest(request.getRequestURI() + "?"
                        + "formName" + "=" + requestStr);
            }

            action.process(request, response);

        } catch (AMSFormException afe) {
            // A missing session user invalidates the session and redirects to the index page
            // instead of raising an error; any other form error is logged and rethrown.
            if (afe.getErrorCodeEnum().equals(AMSExceptionEnum.NO_USER_IN_SESSION)) {
                request.getSession().invalidate();
                String redirectURL = "../jsp/index.jsp";
                response.sendRedirect("../jsp/index.jsp");

            } else {
                logger.error(afe.getMessage(), afe);
                throw new ServletException(afe.getMessage(), afe);
            }
        } catch (BaseCheckedException bce) {
            // Check if the cause was IOException or ServletException
            Throwable cause = bce.getCause();

            // An IOException or ServletException carried as the cause is rethrown itself, so the
            // container sees the original type; any other cause is wrapped in a new
            // ServletException.
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }

            if (cause instanceof ServletException) {
                throw (ServletException) cause;
            }

            throw new ServletException(bce.getMessage(), bce);
        } catch (BaseUncheckedException e) {
            // Check if the cause was IOException or ServletException
            Throwable cause = e.getCause();

            if (cause instanceof IOException) {
                throw (IOException) cause;
            }

            if (cause instanceof ServletException) {
                throw (ServletException) cause;
            }

            throw new ServletException(e.getMessage(), e);
        } catch (IOException ioe) {
            // These types may already leave doPost, so they pass unchanged instead of being
            // rewrapped by the catch-all below.
            throw ioe;
        } catch (ServletException se) {
            throw se;
        } catch (Exception e) {
            throw new ServletException(e.getMessage(), e);
        }
    }

	/**
	 * The three checks run in turn, and the first failure throws and skips the rest. Each check
	 * lets an absent or empty parameter through.
	 */
	private void sanitizeRequest(HttpServletRequest request){
    	sanitizeEditParameter(request);
    	sanitizePartitionId(request);
    	sanitizeElem(request);
    }

    /**
     * elem is checked only when it starts with id: splitting on id must give two parts, and the
     * second must be digits. For example, id42 splits into an empty string and 42 and passes,
     * while idx7 throws; a value with a second id splits into three parts and is not checked.
     */
    private static void sanitizeElem(final HttpServletRequest request) {
		String requestParam;
		final String elemParamName = "elem";
		requestParam = request.getParameter(elemParamName);
		if (!StringUtil.isEmpty(requestParam)) {
			if(requestParam.startsWith("id")) {
				String[] values = requestParam.split("id");
				if(values.length == 2) {
					final String partId = values[1];
					if (!StringUtils.isNumeric(partId)) {
						logger.error("sanitizePartitionId :- The partition id is not numeric");
						throw new InvalidRequestException(AMSExceptionEnum.API_INVALID_PARAM);
					}
				}
			}
		}
	}

	/**
	 * A non-empty formName is trimmed and must equal one of formNameArr ignoring case, otherwise
	 * InvalidRequestException is thrown.
	 */
	private void sanitizeEditParameter(HttpServletRequest request) {
    	String requestParam;
		requestParam= request.getParameter("formName");
		boolean cont= false;
		if (!StringUtil.isEmpty(requestParam)) {
			requestParam= requestParam.trim();
			for (int i = 0; i < formNameArr.length; i++) {
				if (requestParam.equalsIgnoreCase(formNameArr[i])) {
					cont= true; break;
				}
			}
			if (!cont) {
				logger.error("sanitizeEditParameter :- The Form.PARM_FORM value does not match with the allowed values");
				throw new InvalidRequestException(AMSExceptionEnum.API_INVALID_PARAM);
			}
		}
    }

	/**
	 * A non-empty partition_id must contain only digits according to StringUtils.isNumeric, so
	 * values such as -1 or 2.5 are rejected.
	 */
	private void sanitizePartitionId(HttpServletRequest request) {
		String partid = request.getParameter("partition_id");
		boolean found = false;
		if (!StringUtil.isEmpty(partid)) {
			found = StringUtils.isNumeric(partid);
			if (!found) {
				logger.error("sanitizePartitionId :- The partition id is not numeric");
				throw new InvalidRequestException(AMSExceptionEnum.API_INVALID_PARAM);
			}
		}

	}

    public void destroy() {
        logger.trace("FormManager destroyed");
    }
}
