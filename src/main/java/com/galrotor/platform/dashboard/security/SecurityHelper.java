package com.galrotor.platform.dashboard.security;

import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DataSourcePopulator;
import com.galrotor.platform.dashboard.dto.DashboardDTO;
import com.galrotor.platform.dashboard.dto.DashboardUserDTO;
import com.galrotor.platform.dashboard.manager.PlatformDashboardManager;
import com.galrotor.platform.dashboard.manager.PlatformDashboardManagerImpl;
import com.galrotor.platform.dashboard.util.DashboardViewHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class provides the security checks whether the selected group ( admin dashboard) is provided to user or not. There is a set of list of dashboard
 * which are provided to the user. These lists are checked for the dashboard present and the access will be given based upon the permission.
 */
public class SecurityHelper {

    private static Logger logger = Logger.getLogger(SecurityHelper.class);
   final static String PageNotAllowed = "/dashboard/jsp/OperationNotAllowed.jsp";
   
   
   
   /**
    * Check if the dashboard is presnt in the dto object.
    * @param dashboardId dashboard Id
    * @param userId user Id
    * @param request  Httpservletrequest object
    * @param response httpservletresponse object
    */
   public static void isDashboardAllowedForView( long dashboardId, long userId, HttpServletRequest request, HttpServletResponse response) {
      // Relies on buildDashboardListsForSecurityChecks having filled the session DTO earlier; a
      // missing DTO means no access.
      DashboardUserDTO dashboardUserDTO = (DashboardUserDTO)request.getSession().getAttribute( "dashboardUserDTO");
      
      if ( dashboardUserDTO != null) {
         List< Long > dashboardForView = dashboardUserDTO.getAllowedDashboardIdList();

         // A null or empty list denies every dashboard, which is what happens when the last build
         // saw no dashboards.
         if( dashboardForView == null || dashboardForView.size() == 0 || !dashboardForView.contains( dashboardId)) {
            // Sends a redirect but does not stop the caller, so the caller must not write to the
            // response afterwards.
            operationNotAllowed( request, response);
         }
      } else {
         operationNotAllowed( request, response);
      }
   }

   /**
    * Check if the user has admin access to the dashboard
    * @param dashboardId dashboard Id
    * @param userId user Id
    * @param request  Httpservletrequest object
    * @param response httpservletresponse object
    */
   public static void isAdminRightsForDashboard( long dashboardId, long userId, HttpServletRequest request, HttpServletResponse response) {
      DashboardUserDTO dashboardUserDTO = ( DashboardUserDTO)request.getSession().getAttribute( "dashboardUserDTO");

      if ( dashboardUserDTO != null) {
         final List< Long> allowedAdminDashboards = dashboardUserDTO.getAdminDashboardIdList();
         // Global admins skip the per-dashboard list; for them the list equals the allowed list
         // anyway.
         if ( dashboardUserDTO.isAdminUser()) {
            return;
         }

         // userId is ignored here; only the session lists decide.
         if ( allowedAdminDashboards == null || allowedAdminDashboards.size() == 0 || !allowedAdminDashboards.contains( dashboardId)) {
            operationNotAllowed( request, response);
         }
      } else {
         operationNotAllowed( request, response);
      }
   }

   public static void isDashboardAdminUser(  long userId, HttpServletRequest request, HttpServletResponse response) {
      DashboardUserDTO dashboardUserDTO = ( DashboardUserDTO)request.getSession().getAttribute( "dashboardUserDTO");

      if ( dashboardUserDTO != null) {
         if ( !dashboardUserDTO.isAdminUser()) {
            operationNotAllowed( request, response);
         }
      } else {
         operationNotAllowed( request, response);
      }
   }

   /**
    * Rebuilds the allowed and admin id lists stored in the session DTO from the given dashboards;
    * without a session DTO nothing is stored.
    */
   public static void buildDashboardListsForSecurityChecks( List< DashboardDTO> dtolist, HttpServletRequest request, long userId) {
      DashboardUserDTO dashboardUserDTO = ( DashboardUserDTO)request.getSession().getAttribute( "dashboardUserDTO");

      if ( dashboardUserDTO != null) {
         if ( dtolist != null && dtolist.size() > 0) {
            List<Long> allowedDashboardId = new ArrayList<Long>();
            List<Long> dashboardsAdminRights = new ArrayList<Long>();

            for ( DashboardDTO dto: dtolist) {
               if ( dto != null) {
                  allowedDashboardId.add( dto.getId());
                  // A user gets admin rights on a dashboard as an admin, by explicit right or by
                  // having created it.
                  if ( dashboardUserDTO.isAdminUser() || dto.isAdminRights() || dto.getCreateBy() == userId) {
                     dashboardsAdminRights.add( dto.getId());
                  }
               }
            }

            dashboardUserDTO.setAllowedDashboardIdList( allowedDashboardId);
            dashboardUserDTO.setAdminDashboardIdList( dashboardsAdminRights);
         } else {
            // A null or empty input clears both lists, which makes the view checks deny
            // everything.
            dashboardUserDTO.setAllowedDashboardIdList( null);
            dashboardUserDTO.setAdminDashboardIdList( null);
         }
      }
   }

   /**
    * Operation not permissible
    * @param request HttpServletRequest object
    * @param response httpservletresponse object
    */
   private static void operationNotAllowed( HttpServletRequest request, HttpServletResponse response) {
      // The redirect is absolute against the context URL, e.g. a base of "/app" gives
      // "/app/dashboard/jsp/OperationNotAllowed.jsp".
      String baseURL = DashboardViewHelper.getContextUrl();
      try {
         // Fails with IllegalStateException if the response is already committed; only IOException
         // is caught.
         response.sendRedirect(baseURL + PageNotAllowed );
      } catch ( IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Check if the user has either permission or access rights.
    * @param userId user Id
    * @param request Httpservletrequest object
    * It will not stop the flow.
    */
   public static boolean isAdminRightsOrPermissionForDashboard( long userId, HttpServletRequest request) {
      DashboardUserDTO dashboardUserDTO = ( DashboardUserDTO)request.getSession().getAttribute( "dashboardUserDTO");
      PlatformDashboardManager manager = PlatformDashboardManagerImpl.getInstance();
      List< DashboardDTO> dtoList = null;

      if ( dashboardUserDTO != null) {
         if ( dashboardUserDTO.isAdminUser()) {
            // Admins are checked against the whole partition, and any dashboard found returns
            // true.
            dtoList = manager.findAllDashboardByPartition( DashboardViewHelper.getUserPartitionId());
         } else {
            try {
               dtoList = manager.findAllUserDashboards( dashboardUserDTO.getUserId(), dashboardUserDTO.getPartitionId());
            } catch ( Exception e) {
               logger.error( "Ierror while checking permission." + e.getMessage());
            }
         }

         if ( dtoList != null && dtoList.size() > 0) {
            for ( final DashboardDTO dashboardDTO: dtoList) {
               if ( dashboardUserDTO.isAdminUser() || dashboardDTO.isAdminRights() || dashboardDTO.getCreateBy() == userId) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Check if the user has the  report permission or not.
    * @param request Httpservletrequest object
    * @param response HttpServletResponse object
    */
   public static boolean isReportRolePresent( HttpServletRequest request, HttpServletResponse response) {
      // Grants access if either global permission 401 or 400 is held.
      AffiniumUser authenticatedUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
      try {
         boolean role = BaseSecurityManager.getInstance().hasGlobalPermission( authenticatedUser, DataSourcePopulator.REPORTS_USER_PERMISSION_ID);
         boolean system = BaseSecurityManager.getInstance().hasGlobalPermission( authenticatedUser, DataSourcePopulator.REPORTS_SYSTEM_PERMISSION_ID);
         if ( role || system) {
            if ( logger.isDebugEnabled()) {
               logger.debug( "User has access the user role <" + role + "> or system user permission<" + system + ">");
            }
            return true;
         } else {
            if ( logger.isDebugEnabled()) {
               logger.debug( "User has no access the user role <" + role + "> or system user permission<" + system + ">");
            }
            // Denial redirects and still returns false, so callers should stop after a false
            // result.
            operationNotAllowed( request, response);
         }
      } catch ( SuiteSecurityException e) {
         logger.error( "Error while checking the permission");
         operationNotAllowed( request, response);
      }
      return false;
   }

   /**
    * Check if the dashboard is present in the dto object. 
    * @param request Httpservletrequest object
    * @param response HttpServletResponse object
    */
   public static void isDashboardAllowedForView( HttpServletRequest request, HttpServletResponse response) {
      // Checks if the user is allowed to access the current dashboard stored in the session
     final Object attribute = request.getSession().getAttribute( "CUR_DASH_ID");

     if ( attribute != null) {
         // Fails with ClassCastException if the attribute is set to anything other than Long.
         long currentAdminDashboardId = (Long)attribute;
         if ( currentAdminDashboardId <= 0) {
            if ( logger.isDebugEnabled()) {
               logger.debug( "The User has tries to access the dashboard but has no access");
            }
            operationNotAllowed( request, response);
         }
      } else {
         operationNotAllowed( request, response);
      }
   }
}
