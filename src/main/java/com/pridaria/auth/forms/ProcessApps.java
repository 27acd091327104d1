package com.pridaria.auth.forms;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.management.common.IUIAccess;
import com.pridaria.auth.data.USMApplication;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.util.URLReWrite;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the application access pages; the form is always kept in the session under "Apps" and
 * control always ends in a forward.
 */
public class ProcessApps extends ProcessBase {

	/**
	 * Built when the class loads, so a later change to the app subdirectory does not affect these
	 * paths.
	 */
	public static final String URL_VIEW_APP = prependForwardURL("/jsp/appaccess_viewapp.jsp");
	public static final String URL_WELCOME = prependForwardURL("/jsp/appaccess_welcome.jsp");
	public static final String URL_CONTENT_FRAME = prependForwardURL("/jsp/appaccess.jsp");
	public static final String URL_CONTENT_FRAME2 = prependForwardURL("/jsp/appaccess2.jsp");
	public static final String URL_EDIT_PROPERTIES = prependForwardURL("/jsp/appaccess_editproperties.jsp");
	public static final String URL_EDIT_BLANK = prependForwardURL("/jsp/appaccess_newproperties.jsp");

	public static final String PARM_EDIT_MODE = "edit";
	public static final String PARM_GROUP_LIST = "groups";
	public static final String PARM_FUNCTION_ID = "funcid";
	public static final String PARM_ACCESS_MAP_TYPE="accessmap";
	/**
	 * Values of the "edit" parameter; only EDIT_PROPERTIES is handled by _processEditRequest.
	 */
	public static final String EDIT_PROPERTIES = "1";
	public static final String EDIT_GROUP_MAP = "2";
	public static final String EDIT_PASSWORD = "3";
	public static final String EDIT_BLANK = "4";

	//-----------------------------------------------------
	protected void _processNewRequest(	HttpServletRequest request, 
	HttpServletResponse response) throws Exception {
		// Our next URL...
		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");
		String url = URL_CONTENT_FRAME;

		// Create the Form if we need to...
		if (myForm == null) {
			myForm = new FormApps(request);
		}

		// Clear anything from the Form...
		myForm.setMessage("");

		// Get some applications...
		IUIAccess uiAccess = this.getUIAccess();
		// Reloads the application list on every new request, so later load requests search a fresh
		// list.
		myForm.setApps(uiAccess.listApplications());

		// Save the Form to the session...
		request.getSession().setAttribute("Apps", myForm);

		// Display the page...
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);

		return;
	} // end _processNewRequest()


	// ----------------------------------------------------------------------------
	protected void _processLoadRequest(	HttpServletRequest request, 
	HttpServletResponse response) throws Exception {
		// Our next URL...
		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");
		// Create the Form if we need to...
		if (myForm == null) {
			myForm = new FormApps(request);
		}

		// Clear anything from the Form...
		myForm.setMessage("");

		// Get the application Name
		String appName = request.getParameter("app_name");
		// An empty or blank name, or no application list loaded yet, goes to the welcome page.
		if(((appName)!=null && ((appName.trim()).length()!=0)) && (myForm.getApps()!=null)){
			String displayCampaignFunctions = AMConfigFactory.getInstance().getDisplayCampaignFunctions();
			// When campaign functions are hidden, these two applications are shown without
			// functions or an access map.
			if(!displayCampaignFunctions.equalsIgnoreCase("true") && (appName.equals("Campaign") || appName.equals("ACO"))){
				USMApplication tmpapps[] = myForm.getApps();
				USMApplication cmpApp = null;
				int i;
				for (i=0; i<tmpapps.length; i++) {
					if (tmpapps[i].getAppName().equalsIgnoreCase(appName)) {
						break;
					}
				}
				// If no application matches, i equals the length here and the welcome page is
				// shown instead.
				if (i == tmpapps.length) {
					request.getSession().setAttribute("Apps", myForm);
					request.getRequestDispatcher(URLReWrite.encode(response, URL_WELCOME)).forward(request, response);
					return;
				}
				cmpApp = tmpapps[i];
				myForm.setAccessMap(null);
				myForm.setCurrentApp(cmpApp);
				myForm.setFunctions(null);
				// Save the Form to the session...
				request.getSession().setAttribute("Apps", myForm);
				// Display the page...
				request.getRequestDispatcher(URLReWrite.encode(response, URL_VIEW_APP)).forward(request, response);
			}
			else{
				USMApplication[] apps = myForm.getApps();
				for (int x=0; x<apps.length; x++) {
					if (appName.equalsIgnoreCase(apps[x].getAppName())) {
						HashMap funcGroupMap = new HashMap();
						myForm.setCurrentApp(apps[x]);
						IUIAccess uiAccess = this.getUIAccess();
						// One backend call for the functions, then one more per function for its
						// groups.
						USMFunction functions[] = uiAccess.listFunctionsForApp(myForm.getCurrentApp().getAppId());
						myForm.setFunctions(functions);
						if (functions != null) {
							for (int y=0; y<functions.length; y++) {
								USMFunction func = functions[y];
								USMGroup groups[] = uiAccess.listGroupsForRoleWithSingleFunction(func.getFuncId());
								// Functions with no groups get no map entry, so pages must expect
								// a missing key as well as an empty array.
								if (groups != null) {
									funcGroupMap.put(func.getFuncId(), groups);		
								}
							}
						}
						myForm.setAccessMap(funcGroupMap);

						// Save the Form to the session...
						request.getSession().setAttribute("Apps", myForm);
						// Display the page...
						request.getRequestDispatcher(URLReWrite.encode(response, URL_VIEW_APP)).forward(request, response);  
						// Return right after forwarding, so the welcome-page fallback below runs
						// only when no application matched.
						return;
					}
				}

				request.getSession().setAttribute("Apps", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_WELCOME)).forward(request, response);
			}	
		}
		else{
			request.getSession().setAttribute("Apps", myForm);
			request.getRequestDispatcher(URLReWrite.encode(response, URL_WELCOME)).forward(request, response);
		}

		return;
	} // end _processLoadRequest()


	// ----------------------------------------------------------------------------
	protected void _processEditRequest(	HttpServletRequest request, 
	HttpServletResponse response) throws Exception {
		// Our next URL...
		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");

		// Create the Form if we need to...
		if (myForm == null) {
			myForm = new FormApps(request);
		}

		// Clear anything from the Form...
		myForm.setMessage("");

		// What is the mode?
		String mode = request.getParameter(PARM_EDIT_MODE);
		String url = "";

		// Check to be sure...
		if (mode == null) {
			// No edit mode means nothing is forwarded and the response is left as it is.
			return;
		}

		// Edit the General Properties for a Function...
		if (mode.equals(EDIT_PROPERTIES)) {
			String funcId = request.getParameter(PARM_FUNCTION_ID);
			// Needs the function list set by an earlier load request; if no id matches, the
			// current function stays unchanged.
			for (int x=0; x<myForm.getFunctions().length; x++) {
				if (myForm.getFunctions()[x].getFuncId().equals(funcId)) {
					myForm.setCurrentFunction(myForm.getFunctions()[x]);
					break;
				}
			}

			IUIAccess uiAccess = this.getUIAccess();
			myForm.setMappedGroups(uiAccess.listGroupsForRoleWithSingleFunction(funcId));
			myForm.setUnmappedGroups(uiAccess.listGroupsNotForRoleWithSingleFunction(funcId));
			// Cancel from the properties page goes back to the second content frame.
			myForm.setCancelURL(URL_CONTENT_FRAME2);

			// For any mode other than EDIT_PROPERTIES, url stays empty and the forward goes to an
			// empty path.
			url = URL_EDIT_PROPERTIES;
		}


		// Save the Form to the session...
		request.getSession().setAttribute("Apps", myForm);

		// Display the page...
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);

		return;
	}

	// ----------------------------------------------------------------------------
	protected void _processSaveRequest(	HttpServletRequest request, 
	HttpServletResponse response) throws Exception {


		// Our next URL...
		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");

		// Create the Form if we need to...
		if (myForm == null) {
			myForm = new FormApps(request);
		}

		// Clear anything from the Form...
		myForm.setMessage("");

		// Where are we headed?
		String url = "";


		//   Get the list of groups that got selected...
		String groupsSelected = request.getParameter(PARM_GROUP_LIST);


		// Get the UIAccess object...
		IUIAccess uiAccess = this.getUIAccess();


		String accessMapType=request.getParameter(ProcessApps.PARM_ACCESS_MAP_TYPE);

		// The grant is written before the local function object is updated, so a failing grant
		// leaves the form unchanged; this needs a current function and a logged-in user.
		uiAccess.grantGroupsAccessToSingleFunctionRole(groupsSelected, myForm.getCurrentFunction().getFuncId(), FormLogin.getLoggedInUser(request).getUserId());

		USMFunction f=myForm.getCurrentFunction();
		f.setAccessMapType(accessMapType);
		myForm.setCurrentFunction(f);

		
		boolean mapByGroups=false;
		// Only access map type "3" rebuilds the group map; other types keep the previous map.
		if (accessMapType!=null && accessMapType.equals("3")) mapByGroups=true;
		if (mapByGroups) {
			HashMap funcGroupMap = new HashMap();
			for (int y=0; y<myForm.getFunctions().length; y++) {
				USMFunction func = myForm.getFunctions()[y];
				USMGroup groups[] = uiAccess.listGroupsForRoleWithSingleFunction(func.getFuncId());
				// Unlike the load request, a null group array is stored here as a null value under
				// the key.
				funcGroupMap.put(func.getFuncId(), groups);
			}
			myForm.setAccessMap(funcGroupMap);
		}




		// Set our feedback message...
		String saveSuccessful = I18nUtility.createMsg("Manager.AppAccess.SaveSuccessful", "resourcebundles/managerGui");
		myForm.setMessage(saveSuccessful);

		url = URL_CONTENT_FRAME2;
		myForm.setCancelURL(url);

		// Save the Form to the session...
		request.getSession().setAttribute("Apps", myForm);

		// Display the page...
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);

		return;
	}// end _processSaveRequest()

	// ----------------------------------------------------------------------------
	protected void _processCancelRequest(	HttpServletRequest request, 
	HttpServletResponse response) throws Exception {
		// Our next URL...
		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");
		String url = URL_CONTENT_FRAME;

		// Create the Form if we need to...
		if (myForm == null) {
			myForm = new FormApps(request);
		}

		// Clear anything from the Form...
		myForm.setMessage("");

		// Falls back to the main content frame when no cancel target has been recorded.
		if (myForm.getCancelURL() != null && myForm.getCancelURL().length() > 0) {
			url = myForm.getCancelURL();
		}

		// Save the Form to the session...
		request.getSession().setAttribute("Apps", myForm);

		// Display the page...
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);

		return;
	} // end _processCancelRequest()
}
