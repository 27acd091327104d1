/*
 * Holds the shared codes and strings of the dashboard module: enable, assign and visibility flags,
 * dashboard and portlet kinds, layout codes and names, popup and grid sizes, parameter names, page
 * paths and resource bundle base names. Being an interface, every field is implicitly public
 * static final, so callers read them by name or by implementing the interface. Many groups reuse
 * the small numbers 0, 1 and 2, so a value means something only together with the group it came
 * from.
 */
package com.galrotor.platform.dashboard.util;

public interface DashboardConstants {
	
	/**
	 * Declared as Integer, so unboxing a null value to compare with these throws
	 * NullPointerException, while equals compares by value.
	 */
	public static final Integer DASHBOARD_STATUS_ENABLED = 1;

	public static final Integer DASHBOARD_STATUS_DISABLED = 0;
	//Radio Button(enable, disable) for Portlet
	public static final Integer PORTLET_ENABLED = 1;

	public static final Integer PORTLET_DISABLED = 0;

	//main dashboard and non-main dashboard
	
	public static final Integer MAIN_DASHBOARD = 1;
	
	public static final Integer NOT_A_MAIN_DASHBOARD = 0;
	
	//User defined Dashboard types
	//defined by admin
	public static final Integer SYSTEM_DEFINDED_DASHBOARD = 0;

	//defined by admin user
	public static final Integer ADMIN_USER_DEFINDED_DASHBOARD = 1;

	//defined by any other user
	public static final Integer ALLOWED_USER_DEFINDED_DASHBOARD = 2;

	/**
	 * Both values are lookup keys, not query text; the admin key reads DASHBOARD_ADMIN_USER while
	 * its constant reads ADMIN_USM_DASHBOARD, so search code by the value.
	 */
	public static final String HSQL_DELETE_USM_DASHBOARD_USER_MAP = "DELETE_USM_DASHBOARD_USER_MAP";

	public static final String HSQL_DELETE_ADMIN_USM_DASHBOARD_USER_MAP = "DELETE_USM_DASHBOARD_ADMIN_USER_MAP";

	//user defined dashboard
	public static final Long USER_DEFINED = 1L ;

	//admin defined dashboard
	public static final Long ADMIN_DEFINED = 0L ;

	//for System Portlet
	public static final Long PORTLET_SYSTEM_DEFINED = 0L ;
	public static final Long PORTLET_ADMIN_DEFINED = 1L ;
	public static final Long PORTLET_ALLOWED_USER_DEFINED = 2L;

	/**
	 * Distinguishes a portlet preference (0) from a dashboard preference (1).
	 */
	public static final Long PORTLET_PREFERENCE = 0L ;
	public static final Long DASHBOARD_PREFERENCE = 1L ;

	public static final int PORTLET_TYPE_PUBLIC = 0 ;
	public static final int PORTLET_TYPE_PRIVATE = 1 ;

	public static final int DASHBOARD_TYPE_PUBLIC = 0 ;
	public static final int DASHBOARD_TYPE_PRIVATE = 1 ;

	public static final long DASHBOARD_ADMIN_TAB = 0 ;
	public static final long ZERO = 0L ;
	public static final long ONE = 1L ;
	public static final long TWO = 2L ;
	public static final long THREE = 3L;
	public static final long FOUR = 4L ;
	public static final long FIVE = 5L;
	public static final String USER_SESSION_DTO = "dashboardUserDTO";


	/**
	 * Filter codes: 0 selects assigned, 1 unassigned and 2 both; the admin set below and the
	 * portlet set further down use the same three values.
	 */
	public static final int DASHBOARD_USER_ASSIGNE = 0;
	public static final int DASHBOARD_USER_UN_ASSIGNE = 1 ;
	public static final int DASHBOARD_USER_ALL_ASSIGN_UN_ASSIGN = 2;

	public static final int DASHBOARD_ADMIN_USER_ASSIGNE = 0;
	public static final int DASHBOARD_ADMIN_USER_UN_ASSIGNE = 1 ;
	public static final int DASHBOARD_ADMIN_USER_ALL_ASSIGN_UN_ASSIGN = 2;

	public static final Long USM_USER_ENABLE = 1L ;


	/**
	 * Base names for ResourceBundle lookup; DashboardViewHelper.BUNDLE repeats this first one as a
	 * literal, so a rename must change both.
	 */
	public static final String RESOURCEBUNDLES_DASHBOARD = "resourcebundles.com.unica.dashboard.dashboard";


	public static final String PREASSEMBLED_TEMPLATE_BUNDLE= "resourcebundles.com.unica.dashboard.preassembleddashboard";

	public static final String QUICKLINK_BUNDLE= "resourcebundles.com.unica.dashboard.quicklinkdashboard";

	public static final  Integer METHOD_POST = 1 ;
	public static final Integer METHOD_GET = 0 ;

	public static final long COGNOS_IS_VIEW_TRUE = 1L;
	public static final long COGNOS_IS_VIEW_FALSE = 0L;
	public static final Integer USER_ENABLED = 1;
	public static final Integer USER_DISABLED = 0;

	public static final Integer RELATIVEPATHTOCONTEXT_TRUE = 1;
	public static final Integer RELATIVEPATHTOCONTEXT_FALSE = 0;

	public static final Integer AUTHENTICATE_TRUE = 1;
	public static final Integer AUTHENTICATE_FALSE = 0;

	public static final Integer AUTHENTICATE_TYPE_BASIC = 0;
	public static final Integer AUTHENTICATE_TYPE_FORM = 1;

	//dashboard portlet enable/disable
	public static final int DASHBOARDPORTLET_ENABLE = 1 ;
	public static final int DASHBOARDPORTLET_DISABLED = 0 ;

	public static final int ADD_PORTLET_TO_DASHBOARD_YES = 1 ;
	public static final int ADD_PORTLET_TO_DASHBOARD_NO = 0 ;


	public static final int PORTLET_ASSIGNE = 0;
	public static final int PORTLET_UN_ASSIGNE = 1 ;
	public static final int PORTLET_ALL_ASSIGN_UN_ASSIGN = 2;

	/**
	 * Popup width and height pairs as plain numbers; each WIDTH_ constant goes with the HEIGHT_
	 * constant of the same suffix.
	 */
	public static final int WIDTH_ADD_PORTLET = 600 ;
	public static final int HEIGHT_ADD_PORTLET = 415 ;

	//jsp variable for popup edit portlet.
	public static final int WIDTH_EDIT_PORTLET = 750 ;
	public static final int HEIGHT_EDIT_PORTLET = 300 ;

	//jsp variable for add show popup for add system portlet.

	public static final int WIDTH_ADD_SYSTEM_PORTLET = 775 ;
	public static final int HEIGHT_ADD_SYSTEM_PORTLET = 530;

	//popup size for manage group.
	public static final int WIDTH_MANAGE_GROUP = 800 ;
	public static final int HEIGHT_MANAGE_GROUP = 400;

	//popup size for manage users.
	public static final int WIDTH_MANAGE_USERS = 800 ;
	public static final int HEIGHT_MANAGE_USERS = 550;

	/**
	 * Unlike the numeric popup sizes, the grid sizes are CSS length strings with units, one in
	 * percent and one in pixels.
	 */
	public static final String WIDTH_ADD_SYSTEM_PORTLET_GRID = "100%" ;
	public static final String HEIGHT_ADD_SYSTEM_PORTLET_GRID = "275px";



	public static final  int DASHBOARD_USER_LAYOUT_NO = 0 ;
	public static final int DASHBOARD_USER_LAYOUT_YES = 1 ;

	public static final String PORTLET_URL_PARAM_NAME = "portletURL";

	public static final String PORTLET_IFRAME_ID = "portletID";

	public static final String IFRAME_PORTLET_PAGE_NAME = "/dashboard/jsp/IframePortlet.jsp";

	public static final String PARAM_PREFIX="hiddenVar-";

	public static final int DASHBOARD_LAYOUT_FREE_FLOW = 0; //Free Flow

	public static final int DASHBOARD_LAYOUT_ONE_COLUMN = 1; // One Column

	public static final int DASHBOARD_LAYOUT_TWO_COLUMN = 2; //Two Column

	/**
	 * Codes 21 and 22 are two-column variants kept apart from code 2, with one and two rows as the
	 * inline notes state.
	 */
	public static final int DASHBOARD_LAYOUT_TWO_COLUMN_ONE_ROW = 21; //Two Column { One Row, Two Col} User wise jsp

	public static final int DASHBOARD_LAYOUT_TWO_COLUMN_TWO_ROW = 22; //{ Two Row, Two Col } User wise jsp



	/**
	 * Lower-case Long defaults for height, width, top and left: 300, 300, 30 and 30.
	 */
	public static final Long height = 300L;

	public static final Long width = 300L;

	public static final Long top = 30L;

	public static final Long left = 30L;

	public static final int ONE_COLUMN_HEIGHT = 350;

	public static final int ONE_COLUMN_WIDTH = 1280;

	public static final int PORTLET_GAP_PIX = 15;

	//JSON template for dashboard layout position
	public static final String DASHBOARD_LAYOUT_POSITION_STRING = "[{\"layout\":\":layoutVal:\",\"columnInfo\":\":columnVal:\","+
																  "\"colIdx\":\":positionVal:\",\"hwtl\":{\"h=:heightVal:,w=:widthVal:,t=:topVal:,l=:leftVal:\"}}]";

	//NetInsight application ID
	public static final Integer NETINSIGHT_APPLICATION = 112;

	/**
	 * The DASHBIARD spelling is part of these identifiers, so references must use it as written.
	 */
	public static final String DASHBIARD_LAYOUT_FREE_FLOW= "Free_Flow" ;
	public static final String DASHBOARD_LAYOUT_FULL_WIDTH= "Full_Width" ;
	public static final String DASHBIARD_LAYOUT_HALF= "Half_Width" ;
	public static final String DASHBIARD_LAYOUT_ONE_THIRD= "One_Third_Width" ;
	public static final String DASHBIARD_LAYOUT_TWO_THIRD= "Two_Third_Width" ;

	/**
	 * A string "0", not a number, so it compares equal only to that exact text.
	 */
	public static final String DASHBIARD_LAYOUT_NULL= "0" ;

	public static final String DOJO_BODY_CLASS ="claro";

	//Report modes
	// 0-Dashboard mode
	// 1-user mode
	public static final int REPORT_DASHBOARD_MODE=0;

	//1- user mode
	public static final int REPORT_USER_MODE=1;

	//2- group mode
	public static final int REPORT_GROP_MODE=2;

	/**
	 * Portlet kind codes 0 to 3, separate from PORTLET_TYPE_PUBLIC and PORTLET_TYPE_PRIVATE, which
	 * reuse 0 and 1 for visibility.
	 */
	public static final int PORTLET_TYPE_SYSTME_CONFIGURED=0;

	public static final int PORTLET_TYPE_IFRAME=1;

	public static final int PORTLET_TYPE_CORREMETRICS=2;
	
	public static final int PORTLET_TYPE_QUICKLINK=3;

	//system portlet references
	public static final String SYSTEM_PORTLET_REF_QUICKLINK = "quicklinksportlet" ;
	public static final String SYSTEM_PORTLET_REF_COREMETRICS = "Coremetrics" ;
	public static final String SYSTEM_PORTLET_REF_IFRAME= "Iframe" ;

	public static final String COREMETRIC_PORTLET_PATH = "/jsp/coremetrics/cm_frame.jsp";

	public static final String COREMETRIC_URL_PARAM_NAME = "cm_report_uri";

	public static final int REPORT_DASHBOARD_PER_PAGE=5;

	public static final int REPORT_USER_PER_PAGE=10;
	
	/**
	 * Upper bounds on character counts: 100 for a display name and 512 for a description.
	 */
	public static final int DASHBOARD_DISPLAY_NAME_LENGTH=100;
	
	public static final int DASHBOARD_DESCRIPTION_LENGTH=512;

	public static final String CUR_DASH_ID="CUR_DASH_ID";
}
