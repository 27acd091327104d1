package com.galrotor.manager.csrf;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.utils.UIUtil;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.SuiteContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class EMMCsrfFilter implements Filter {

	private static final String J_SPRING_SECURITY_CHECK = "j_spring_security_check"; 

	private static final String CSRF_TOKEN_REQUIRED_URL_PROPERTIES = "CSRF_Token_Required_URL.properties";

	private static final String CSRFError = "/jsp/CSRFError.jsp";

	private static Logger logger = Logger.getLogger(EMMCsrfFilter.class);

	private static HashMap<String, ArrayList<HashMap<String,String>>> csrfTokenUrlsMap;

	public void destroy() {

	}

	/**doFilter
	 * This filter is used to check CSRF.
	 * In This filter we are storing the token in the session.
	 * The requests are checked and validated with the tokenIds created in the session and after a successful check a new token is stored in the session.
	 * The request URL's which needs CSRF check is configured in the property file called CSRF_Token_Required_URL.properties..
	 * It will check for any multiple request with same parameters and forward it to the double post page.
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if((request instanceof HttpServletRequest && response instanceof HttpServletResponse))
		{			
			HttpServletRequest httpRequest=(HttpServletRequest)request;
			HttpServletResponse httpResponse=(HttpServletResponse)response;
			HttpSession session=httpRequest.getSession(false);

			if(session==null)
			{
				chain.doFilter(httpRequest, response);
				return;
			}

			String fullRequestURI = httpRequest.getRequestURI();
			/**
			 * If request has any of these words (css, .jpg,.png, .js, SuiteNavigationFrameServlet, alertAJAXProxy, .gif, suiteSignOn)
			 * avoid to put the CSRF token in session and CSRF check, forward to next chain..
			 */
			 String exemptCheckURI = fullRequestURI.replaceAll(";[^/]*", "");
			 if(exemptCheckURI.contains(".css")|| exemptCheckURI.contains(".jpg")|| exemptCheckURI.contains(".png")|| exemptCheckURI.contains(".gif")|| exemptCheckURI.contains("SuiteNavigationFrameServlet") || exemptCheckURI.contains("alertAJAXProxy") ||exemptCheckURI.contains("suiteSignOn") || exemptCheckURI.endsWith(".js")){
				 chain.doFilter(httpRequest, response);
				 return;
			 }
			 if(logger.isDebugEnabled())
			 {
				 String logRequestURL = logRequestURL(request, fullRequestURI);
				 logger.debug(logRequestURL);
			 }
			 createSessionTokenIfNull(httpRequest, session);
			 String urlWithoutContext = checkTokenValidationRequired(httpRequest,httpResponse,fullRequestURI);

			 /**
			  * Check whether the URL is specified for token check in the property file called CSRF_Token_Required_URL()..
			  * If not forward the request to next chain else continue..
			  */
			 if(urlWithoutContext==null)
			 {
				 chain.doFilter(request, response);
				 return;
			 }

			 /**
			  *  checkMultipleSubmits()-Checking for multiple Submits
			  * Request is checked for multiple submits from the client..
			  */
				 boolean multiple = checkMultipleSubmits(httpRequest, fullRequestURI);
				 if(multiple)//Multiple Request is sent with same parameters and hence send to Multiple Submit Get Page
				 {
					 logger.warn("Terminiating the current request as it is sent multiple times."+fullRequestURI);
					 httpRequest.getRequestDispatcher("/jsp/doublePostRequestPage.jsp").forward(httpRequest, httpResponse);
					 return;
				 }
			 Boolean isValid= validateCSRFTokenForLoginRequest(httpRequest,httpResponse,urlWithoutContext);
			 if(!isValid)
			 {
				 logger.warn("Forwarding the request to: /jsp/frameworklogout.jsp ...as the token for logging request validation failed. Possible cause is CSRF request. Or the user is trying to login after the user session has timed out.");
				 /**
				  * Forwarding user to the logout page when tampered csrf tokens are sent ..
				  */
				 httpRequest.getRequestDispatcher("/jsp/frameworklogout.jsp").forward(httpRequest, httpResponse);
				 return;
			 }
			 /**
			  * Its always advisible to validate the token before setting it and checking it with session and hence before storeToken in session we are validating the token or the session token..
			  */
			 boolean validToken = validateToken(urlWithoutContext,httpRequest,httpResponse);
			 if(!validToken)    
			 {
				 logger.error("Valid token not found in the request...{"+fullRequestURI+"} Hence forwarding the request to the access denied page...");
				 boolean checAjaxError = checAjaxError(fullRequestURI);
				 if(checAjaxError)
				 {
					 // ajax requests get an error message instead of the error page
					 String msg = I18nUtility.createMsg("afc.loginfiltergui.title.failedAuthorization","resourcebundles/com/galrotor/afc/security/filter/login_pages");
					 String errResponse="!"+msg;
					 response.getOutputStream().write(errResponse.getBytes("UTF-8"));
					 return;
				 }
				 httpRequest.getRequestDispatcher(CSRFError).forward(httpRequest, httpResponse);
				 return;
			 }
			 storeTokenInSession(httpRequest);
			 chain.doFilter(httpRequest, response);
		}
		else
		{
			chain.doFilter(request, response);
		}
	}

	/**
	 * Generates a new tokenId and stores it in the session
	 * @return String
	 */

	public static String storeTokenInSession(HttpServletRequest httpRequest)
	{
		String tokenId=null;
		try
		{
			tokenId = UIUtil.getTokenId(null, ApplicationEnum.Manager.getAppId());

			if(logger.isDebugEnabled())
			{
				logger.debug("Generated Token Id. Setting in the session...");
			}
			HttpSession session=httpRequest.getSession(false);
			if(session!=null)
			{
				session.setAttribute("valid_token", tokenId);
			}
		}
		catch(DbAccessException e)
		{
			logger.error("DbAccessException  while storing the token in the session "+e.getMessage(),e);
		}
		catch(NumberFormatException e)
		{
			logger.error("NumberFormatException  while storing the token in the session "+e.getMessage(),e);
		}
		return tokenId;
	}

	private String logRequestURL(ServletRequest request, String fullRequestURI)
	{
		if(fullRequestURI.contains(J_SPRING_SECURITY_CHECK))
		{
			return "Login request..j_spring_security_check";
		}
		else
		{
			return fullRequestURI;
		}
	}

	/**
	 * If request is for DashboardServlet or SaveReportParameters,
	 * checAjaxError() will return true
	 * @param fullRequestURI
	 * @return Boolean
	 */
	private boolean checAjaxError(String fullRequestURI) {
		if(fullRequestURI.contains("DashboardServlet")||fullRequestURI.contains("SaveReportParameters"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Stores a new token in the session if the session has none
	 */
	private void createSessionTokenIfNull(HttpServletRequest httpRequest,HttpSession session)
	{
		if(session!=null && session.getAttribute("valid_token")==null)
		{
			storeTokenInSession(httpRequest);
		}
	}

	/**
	 * compare the tokenId value from request and session
	 * @param httpRequest
	 * @param httpResponse
	 * @param fullRequestURI
	 * @return boolean
	 */
	private boolean validateToken(String fullRequestURI,HttpServletRequest httpRequest, HttpServletResponse httpResponse)
	{
		String requestToken=httpRequest.getParameter("valid_token");
		if(logger.isDebugEnabled())
		{
			logger.debug("Request token received for url("+fullRequestURI+") present ("+(requestToken!=null)+")");
		}
		HttpSession session=httpRequest.getSession(false);
		String SessionToken="";
		if(session!=null)
		{
			Object tokenAttribute = session.getAttribute("valid_token");
			if(tokenAttribute!=null)
			{
				SessionToken = (String)tokenAttribute;
				if(SessionToken.equals(requestToken))	{
					if(logger.isDebugEnabled())
					{
						logger.debug("The token is verified successfully.."+fullRequestURI);
					}
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * checkTokenValidationRequired- Check
	 * whether the URL is specified for token check in the property file called CSRF_Token_Required_URL()..
			 * If not forward the request to next chain else continue..
	 * @param url
	 * @return String
	 */
	private String checkTokenValidationRequired(HttpServletRequest httpRequest,HttpServletResponse httpResponse,String url)
	{
		String matchedKey="";

		for (String key : csrfTokenUrlsMap.keySet()) { 
			if(url.contains(key))
			{
				matchedKey=key;
				ArrayList<HashMap<String, String>> arrayList = csrfTokenUrlsMap.get(matchedKey);
				if(arrayList==null)
				{
					return matchedKey;
				}
				Map<String,String[]> reqParameterMap = httpRequest.getParameterMap();
				HashMap<String,String>configParameterMap=null;
				Set<String> reqParameterMapSet = reqParameterMap.keySet();

				Iterator<HashMap<String,String>> iterator = arrayList.iterator();
				while(iterator.hasNext())
				{
					configParameterMap = iterator.next();
					Set<String> keySet = configParameterMap.keySet();
					boolean containsAll = reqParameterMapSet.containsAll(keySet);
					if(containsAll)
					{
						boolean allValMatch=true;
						Iterator<String> paramNameIterator = configParameterMap.keySet().iterator();
						while(paramNameIterator.hasNext())
						{
							String paraName = paramNameIterator.next();
							String ParaValue = configParameterMap.get(paraName);
							if(reqParameterMap.get(paraName)==null)
							{
								allValMatch=false;
								break;
							}
							String reqVal="";
							String[] reqValArray = reqParameterMap.get(paraName);
							if(reqValArray.length>0)
							{
								reqVal = reqValArray[0];
								if(!ParaValue.equals(reqVal))
								{
									allValMatch=false;
								}
							}
						}
						if(allValMatch)
						{
							if(logger.isDebugEnabled())
							{
								logger.debug("Request parameter matched with configured are :-"+configParameterMap);
							}
							return matchedKey;
						}
					}
				}
			}
		}
	return null;
	}

	public void init(FilterConfig filterConfig) throws ServletException
	{
		initializeUrlMap();
	}

	private void initializeUrlMap() throws ServletException {
		if(csrfTokenUrlsMap==null)
		{
			csrfTokenUrlsMap = new HashMap<String, ArrayList<HashMap<String,String>>>();
			BufferedReader br = null;
			String filePath =null;
			try
			{
				String platformHome = ConfigurationManager.getInstance().getPlatformHome();
				filePath=platformHome+File.separator+"conf"+File.separator+CSRF_TOKEN_REQUIRED_URL_PROPERTIES;
				
				String strUrl = null;
				br = new BufferedReader(new FileReader(filePath));
				if(logger.isDebugEnabled())
				{
					logger.debug("filePath:"+filePath);
					logger.debug("CSRFTokenUrls:"+csrfTokenUrlsMap);
				}
				// lines are either "url" or "url@@name=value&name=value"
				while((strUrl = br.readLine()) != null)
				{
					if(!strUrl.startsWith("#") && strUrl.length() > 0 && !strUrl.contains("@@"))
					{
						String keyUrl = strUrl;
						csrfTokenUrlsMap.put(keyUrl, null);
					}
					else if(!strUrl.startsWith("#") && strUrl.contains("@@"))
					{
						String[] split = strUrl.split("@@");
						String keyUrl = split[0];
						ArrayList<HashMap<String, String>> arrayList = csrfTokenUrlsMap.get(keyUrl);
						if(arrayList==null)
						{
							arrayList = new ArrayList<HashMap<String,String>>();
							csrfTokenUrlsMap.put(keyUrl, arrayList);
						}
						String keyValPair = split[1];
						HashMap<String, String> map = new HashMap<String, String>();
						String[] parameters=keyValPair.split("&");
						for(int i=0;i<parameters.length;i++)
						{
							String keyVal = parameters[i];
							String[] keyValArr = keyVal.split("=");
							String key = keyValArr[0];
							// a parameter written without a value ("name" or "name=") stands for an empty one
							String value = keyValArr.length > 1 ? keyValArr[1] : "";
							map.put(key, value);
						}
						arrayList.add(map);
					}
				}

				if(logger.isDebugEnabled())
				{
					logger.debug("CSRFTokenUrls configuration:"+csrfTokenUrlsMap);
				}
			} catch (FileNotFoundException e) {
				logger.error("FileNotFoundException occured for "+CSRF_TOKEN_REQUIRED_URL_PROPERTIES+" path: "+filePath);
				// without its URLs the filter would check none: it does not start, and a next init reads them again
				csrfTokenUrlsMap = null;
				throw new ServletException(e);
			}
			catch (Exception e) {
				logger.error("Exception occured for "+CSRF_TOKEN_REQUIRED_URL_PROPERTIES+" path: "+filePath);
				csrfTokenUrlsMap = null;
				throw new ServletException(e);
			} 
		}
	}

	public static void main(String[] args) throws ServletException {
		EMMCsrfFilter filter = new EMMCsrfFilter();
		filter.initializeUrlMap();
		
	}
	
	private Boolean validateCSRFTokenForLoginRequest(HttpServletRequest httpRequest,HttpServletResponse httpResponse,String requestURI) throws ServletException, IOException{
		if(logger.isDebugEnabled()){
			logger.debug("In the method validateCSRFTokenForLoginRequest("+requestURI+")");
		}
		if( SuiteContext.getInstance()!= null && StringUtils.isNotBlank(requestURI) && requestURI.indexOf("frameworklogin.jsp")>0 ){
			try {
				storeTokenInSession(httpRequest);
			} catch (Exception e) {
				logger.error("Error occured while generating the token ID...Cause: "+e.getMessage(),e);
			}
		}
		if( SuiteContext.getInstance()!= null && StringUtils.isNotBlank(requestURI) && requestURI.indexOf(J_SPRING_SECURITY_CHECK)>0){
			HttpSession session=httpRequest.getSession(false);
			if(session != null ){
				String tokenId = (String) session.getAttribute("valid_token");
				String tokenParam = httpRequest.getParameter("valid_token");
				if( StringUtils.isEmpty(tokenId) || ! tokenId.equals(tokenParam) ) {
					return Boolean.FALSE;
				}
			}
			if(logger.isDebugEnabled()){
				logger.debug("Valid token found in the request. Proceeding to the next chain of request.");
			}
		}
		return Boolean.TRUE;
	}
	
	/**
	 * This method will return the current token ID.
	 * @param request
	 * @return the token ID, or null if there is no session
	 */
	public static String getCurrentToken(HttpServletRequest request){
		HttpSession session=request.getSession(false);
		if(session!=null)
		{
			String tokenId=(String)session.getAttribute("valid_token");
			if(tokenId==null)
			{
				tokenId = storeTokenInSession(request);
			}
			return tokenId;
		}
		return null;
	}
	/**
	 * This method will return the token key and value as "valid_token=TOKENID"
	 * @param request
	 * @return
	 */
	public static String getTokenKeyValue(HttpServletRequest request){
		return "valid_token="+getCurrentToken(request);
	}
	
	private boolean checkMultipleSubmits(HttpServletRequest httpRequest,String fullRequestURI )
	{
		if(logger.isDebugEnabled())
		{
			logger.debug("Request FullUrl :-"+fullRequestURI);
		}
		Map<String,String[]> reqParameterMap = new HashMap<String, String[]>();
		reqParameterMap.putAll(httpRequest.getParameterMap());
		boolean multipleSubmit=false;
		Object attribute = httpRequest.getSession().getAttribute("LAST_REQ_MAP");
		if(attribute==null)
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("attribute map is null");
			}
			multipleSubmit = false;
		}
		else
		{
			Map<String,String[]> sesParameterMap = (Map<String,String[]>)attribute;
			if(sesParameterMap.size()==reqParameterMap.size())
			{
				Set<String> reqParameterMapSet = reqParameterMap.keySet();
				boolean containsAll = reqParameterMapSet.containsAll(sesParameterMap.keySet());
				if(containsAll)
				{
					boolean containsAllVaues = compareValues(reqParameterMap,sesParameterMap);
					if(containsAllVaues)
					{
						String[] sesReqToken = sesParameterMap.get("valid_token");
						String[] curReqToken = reqParameterMap.get("valid_token");
						if(logger.isDebugEnabled())
						{
							logger.debug("current requet token : "+curReqToken);
							logger.debug("session requet token : "+sesReqToken);
						}
						if(sesReqToken!=null && curReqToken!=null && sesReqToken[0].equals(curReqToken[0]))
						{
							if(logger.isDebugEnabled())
							{
								logger.debug("Current request and previous request csrf token is same. Hence forwarding user to DoublePostGet Page. ");
							}
							multipleSubmit=true;
						}
					}
					else
					{
						if(logger.isDebugEnabled())
						{
							logger.debug("All the values are not present in the old request");
						}
					}
				}
				else
				{
					if(logger.isDebugEnabled())
					{
						logger.debug("All the parameters are not present in the old request");
					}
				}
			}
			else
			{
				if(logger.isDebugEnabled())
				{
					logger.debug("sesParameterMap.size() == reqParameterMap.size() is not equal");
				}
			}
		}
		httpRequest.getSession().setAttribute("LAST_REQ_MAP", reqParameterMap);
		return multipleSubmit;
	
	}
	private boolean compareValues(Map<String, String[]> reqParameterMap,
			Map<String, String[]> sesParameterMap) {
		Iterator iterator = reqParameterMap.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = (String) iterator.next();
			String[] requestvalArry = reqParameterMap.get(key);
			String[] sesvalArry =  sesParameterMap.get(key);
			if(requestvalArry!=null && sesvalArry !=null)
			{
				if(requestvalArry.length==sesvalArry.length)
				{
					for(int i=0;i<requestvalArry.length;i++)
					{
						String reqVal = requestvalArry[i];
						String sesVal = sesvalArry[i];
						if(!reqVal.equals(sesVal))
						{
							if(logger.isDebugEnabled())
							{
								logger.debug("!reqVal.equals(sesVal)  is not equal reqVal:"+reqVal+" sesVal:"+sesVal);
							}
							return false;
						}
					}
				}
				else
				{
					if(logger.isDebugEnabled())
					{
						logger.debug("requestvalArry.length == sesvalArry.length"+" ("+requestvalArry.length+" )("+sesvalArry.length+")");
					}
					return false;
				}
			}
			else
			{
				if(logger.isDebugEnabled())
				{
					logger.debug("requestvalArry!=null && sesvalArry !=null"+" ("+requestvalArry+" )("+sesvalArry+")");
				}
				return false;
			}
		}
		if(logger.isDebugEnabled())
		{
			logger.debug("All values in the request map are equal ..");
		}
		return true;
	}
	
}
