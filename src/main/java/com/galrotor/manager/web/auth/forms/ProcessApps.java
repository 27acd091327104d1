package com.galrotor.manager.web.auth.forms;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.pridaria.auth.data.USMApplication;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.util.URLReWrite;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessApps extends ProcessBase {
	
	public static final String URL_VIEW_APP = prependForwardURL("/jsp/appaccess_viewapp.jsp");
	public static final String URL_WELCOME = prependForwardURL("/jsp/appaccess_welcome.jsp");
	public static final String URL_CONTENT_FRAME = prependForwardURL("/jsp/appaccess.jsp");
	public static final String URL_CONTENT_FRAME2 = prependForwardURL("/jsp/appaccess2.jsp");
	public static final String URL_EDIT_PROPERTIES = prependForwardURL("/jsp/appaccess_editproperties.jsp");
	public static final String URL_EDIT_BLANK = prependForwardURL("/jsp/appaccess_newproperties.jsp");

	public static final String PARM_EDIT_MODE = "edit";
	public static final String PARM_GROUP_LIST = "groups";
	public static final String PARM_FUNCTION_ID = "funcid";
	public static final String PARM_ACCESS_MAP_TYPE = "accessmap";
	
	public static final String EDIT_PROPERTIES = "1";
	public static final String EDIT_GROUP_MAP = "2";
	public static final String EDIT_PASSWORD = "3";
	public static final String EDIT_BLANK = "4";
	
	protected void _processNewRequest(HttpServletRequest request,
                                      HttpServletResponse response)
		throws Exception {

		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");
		String url = URL_CONTENT_FRAME;
		
		// Create the page's form if it does not already exist
		if (myForm == null)
		{
			myForm = new FormApps(request);
		}
		
		// Clear the message to the user
		myForm.setMessage("");
		// Get the objects from the UI access object
		IUIAccess ui = getUIAccess();
		myForm.setApps(ui.listApplications());

		// Store the throwaway form in the session
		request.getSession().setAttribute("Apps", myForm);

		// Forward processing to the appropriate display JSP.
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}
	
	protected void _processLoadRequest(HttpServletRequest request,
									   HttpServletResponse response)
		throws Exception {

		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");
		
		// Create the page's form if it does not already exist
		if (myForm == null)
		{
			myForm = new FormApps(request);
		}
		
		// Clear the message to the user
		myForm.setMessage("");

		boolean found = false;
		String appName = request.getParameter("app_name");
		if(appName != null && appName.trim().length() != 0 && myForm.getApps()!=null){
			//display info about the Application
			
			String displayCampaignFunctions = AMConfigFactory.getInstance().getDisplayCampaignFunctions();
			if(displayCampaignFunctions.equalsIgnoreCase("true") || (!appName.equals("Campaign") && !appName.equals("ACO")))
			{
				//walk through the configuration info and look what we are looking for
				USMApplication[] apps = myForm.getApps();
				int x = 0;
				for (x=0;x<apps.length;x++)
				{
					if (appName.equalsIgnoreCase(apps[x].getAppName()))
					{
						HashMap funcGroupMap = new HashMap();
			
				        myForm.setCurrentApp(apps[x]);
				        // Get the objects from the UI access object
						IUIAccess uiAccess = getUIAccess();
						USMFunction functions[] = uiAccess.listFunctionsForApp(apps[x].getAppId());
				        myForm.setFunctions(functions);
				        
				        if (functions != null)
				        {
				          for (int y=0;y<functions.length;y++)
				          {
				            USMFunction func = functions[y];
				
				            USMGroup groups[] = uiAccess.listGroupsForRoleWithSingleFunction(func.getFuncId());
				            if (groups != null)
				            {
				              funcGroupMap.put(func.getFuncId(),groups);
				            }
				          }
				        }
			
				        myForm.setAccessMap(funcGroupMap);			
				        found = true;
						break;
					}
				}
			}
			else
			{
				// Campaign functions are hidden: show the application without its functions
				USMApplication[] tmpapps = myForm.getApps();
				USMApplication cmpApp = null;
				int i;
				for (i = 0; i < tmpapps.length && !tmpapps[i].getAppName().equalsIgnoreCase(appName); i++) {}
				if (i < tmpapps.length)
				{
					cmpApp = tmpapps[i];
					myForm.setAccessMap(null);
					myForm.setCurrentApp(cmpApp);
					myForm.setFunctions(null);
					found = true;
				}
			}

		}

		String url = "";
		if(found == false)
			url = URL_WELCOME;
		else
			url = URL_VIEW_APP;

		// Store the throwaway form in the session
		request.getSession().setAttribute("Apps", myForm);

		// Forward processing to the appropriate display JSP.
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}

	protected void _processEditRequest(HttpServletRequest request,
	                                   HttpServletResponse response)
		throws Exception {

		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");
		
		// Create the page's form if it does not already exist
		if (myForm == null)
		{
			myForm = new FormApps(request);
		}
		
		// Clear the message to the user
		myForm.setMessage("");

		// Get the edit mode parameter
		String mode = request.getParameter(PARM_EDIT_MODE);
		String url = "";
		
		if (mode == null)
		{
		  return;
		}
		
		// Move the selected function's info into the form for editing
		if (mode.equals(EDIT_PROPERTIES))
		{
		  String funcId = request.getParameter(PARM_FUNCTION_ID);
		  
		  for (int x=0;x<myForm.getFunctions().length;x++)
		  {
			if (myForm.getFunctions()[x].getFuncId().equals(funcId))
			{
			  myForm.setCurrentFunction(myForm.getFunctions()[x]);
			  break;
			}
		  }
		  
	      IUIAccess uiAccess = getUIAccess();
	      myForm.setMappedGroups(uiAccess.listGroupsForRoleWithSingleFunction(funcId));
	      myForm.setUnmappedGroups(uiAccess.listGroupsNotForRoleWithSingleFunction(funcId));

		  myForm.setCancelURL(URL_CONTENT_FRAME2);
		  url = URL_EDIT_PROPERTIES;
		}

		// Store the throwaway form in the session
		request.getSession().setAttribute("Apps", myForm);

		// Forward processing to the appropriate display JSP.
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}
	
	protected void _processSaveRequest(HttpServletRequest request,
                                       HttpServletResponse response)
		throws Exception {

		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");
		
		// Create the page's form if it does not already exist
		if (myForm == null)
		{
			myForm = new FormApps(request);
		}

		// Clear the message to the user
		myForm.setMessage("");

		String url = "";
		
		String groupsSelected = request.getParameter(PARM_GROUP_LIST);
		IUIAccess uiAccess = getUIAccess();
        String accessMapType = request.getParameter(PARM_ACCESS_MAP_TYPE);
        
        uiAccess.grantGroupsAccessToSingleFunctionRole(groupsSelected,myForm.getCurrentFunction().getFuncId(), FormLogin.getLoggedInUser(request).getUserId());
        
        USMFunction f = myForm.getCurrentFunction();
        f.setAccessMapType(accessMapType);
		myForm.setCurrentFunction(f);
		
		boolean mapByGroups = false;
		if (accessMapType != null)
		{
			mapByGroups = true;
		}
		
        if (mapByGroups)
        {
   	      	HashMap funcGroupMap = new HashMap();
	        for (int y=0;y<myForm.getFunctions().length;y++)
	        {
	        	USMFunction func = myForm.getFunctions()[y];
	        	funcGroupMap.put(func.getFuncId(), uiAccess.listGroupsForRoleWithSingleFunction(func.getFuncId()));
	        }
	        myForm.setAccessMap(funcGroupMap);
        }
        
        // Move to the success summary page
		String saveSuccessful = I18nUtility.createMsg("Manager.AppAccess.SaveSuccessful",
		                                             "resourcebundles/managerGui");
		myForm.setMessage(saveSuccessful);
		url = URL_CONTENT_FRAME2;
		myForm.setCancelURL(url);
		// Store the filled-in form in the session
		request.getSession().setAttribute("Apps", myForm);

		// Forward processing to the appropriate JSP.
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}
	
	protected void _processCancelRequest(HttpServletRequest request,
                                       HttpServletResponse response)
		throws Exception {

		FormApps myForm = (FormApps)request.getSession().getAttribute("Apps");
		
		// Create the page's form if it does not already exist
		if (myForm == null)
		{
			myForm = new FormApps(request);
		}

		// Clear the message to the user
		myForm.setMessage("");

		String url = URL_CONTENT_FRAME;

		if (myForm.getCancelURL() == null || myForm.getCancelURL().length() <= 0)
		{
		
		}
		else{
			url = myForm.getCancelURL();
		}


		// Store the filled-in form in the session
		request.getSession().setAttribute("Apps", myForm);

		// Forward processing to the appropriate JSP.
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}
}
