/*
 * Guards the REST endpoints of one product, named by the filter's "product" init parameter, by
 * deciding for each request whether to reject it, authenticate it or pass it on. doFilter first
 * lets a request through when its m_tokenId header names a token marked native and that token
 * yields a principal. Otherwise it checks, in order, the product's apiSecurity configuration for
 * blocked URIs, for URIs allowed over plain http and for URIs exempt from authentication. For
 * protected URIs it tries JWT, then the mode named by the api_auth_mode header (fsso, manager,
 * external or blueid), then an optional session fallback. A resolved user name is handed
 * downstream in the USER_NAME_STRING request attribute, and failures end with a 401 or 403 and a
 * short text body.
 */
package com.galrotor.manager.security.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AbstractFederatedAuthenticationManager;
import com.galrotor.manager.security.TokenManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.jwt.JWTAuthenticationManager;
import com.galrotor.manager.utils.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

/**
 * Per-request data lives in locals, so requests share only mappedProduct and configurationManager,
 * both set once in init.
 */
public class APISecurityFilter implements Filter {

	private static final Logger logger = Logger.getLogger(APISecurityFilter.class);
	/**
	 * Product name from the init parameter. It forms both the configuration path
	 * Affinium|suite|security|apiSecurity|<product> and the URI prefix /api/<product> that
	 * configured apiUri values are appended to.
	 */
	private String mappedProduct;
	/**
	 * Placed before the product name, so product "Foo" and apiUri "/users" give "/api/Foo/users".
	 */
	private static final String apiRootURI= "/api/";
	/**
	 * Set in init and null until then, so every check in doFilter depends on init having run
	 * first.
	 */
	private IConfigurationManager configurationManager;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		if (logger.isDebugEnabled()) {
			logger.debug("Entering APISecurityFilter.init(FilterConfig) method.");
		}
		// A missing or whitespace-only value stops deployment with a ServletException, because
		// every configuration lookup below is keyed by this name.
		mappedProduct = filterConfig.getInitParameter("product");
		if (null == mappedProduct || mappedProduct.trim().length() == 0) {
			throw new ServletException("No product was mapped with APISecurityFilter while defining in web.xml file.");
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("APISecurityFilter is mapped with [").append(mappedProduct).append("].").toString());
		}
		configurationManager = ConfigurationManager.getInstance();
		
		if (logger.isDebugEnabled()) {
			logger.debug("Exiting APISecurityFilter.init(FilterConfig) method.");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Entering [").append(mappedProduct)
					.append("] APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain) method.").toString());
		}
		// Generic text sent in every 401/403 body; the blocked and https branches append a reason
		// before writing it.
		String errorMessage = "Invalid access or failed authentication.";
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		// The same header is read again inside getPrincipal; here it only selects the native-token
		// shortcut.
		String mTokenId = httpRequest.getHeader("m_tokenId");
		
		try {
			
			Token token = null;
		// Without the header no lookup is made and token stays null, which leads to the full
		// checks below.
		if(mTokenId != null)
		 token = TokenManager.getInstance().getToken(mTokenId);
		
		// A token whose getINative() is 1 skips the blocked, https and protected checks.
		// getPrincipal is called with an empty mode, which requires an existing user matching the
		// token, and passOnfilter answers 401 if no principal resolves.
		if(token != null && token.getINative() == 1 ) {
			
				String principal = "";
				principal = getPrincipal(httpRequest,principal);
				passOnfilter(principal,request,response,chain);
				
			}
			
		else { 
			
			// Blocking is checked first, so a blocked URI gets 403 even over https and even when
			// it is unprotected.
			if (isAPIBlocked(httpRequest)) {
				errorMessage = new StringBuilder().append(errorMessage)
						.append(" Requested API is blocked by configuration.").toString();
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder().append("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): ")
							.append(errorMessage).toString());
				}
				httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
				httpResponse.getWriter().println(errorMessage);
				return;
			}
			
			// Plain http is refused with 403 unless the URI is listed with apiSecured unchecked;
			// https always passes.
			if (!isAPISecurelyAccessed(httpRequest)) {
				errorMessage = new StringBuilder().append(errorMessage)
						.append(" Requested API can be accessed only through secure channel (https) by configuration.").toString();
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder().append("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): ")
							.append(errorMessage).toString());
				}
				httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
				httpResponse.getWriter().println(errorMessage);
				return;
			}
			
			// Only URIs listed with apiProtected unchecked skip authentication; every other URI,
			// including one absent from the configuration, goes through principal resolution
			// below.
			if (isAPIProtected(httpRequest)) {
				
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder().append("Inside isAPIProtected(httpRequest)...").toString());
				}
				String principal = null;
				Boolean JWTAuthenticationEnabled = null;
				String apiAuthenticationMode = null;
				
				// Any failure reading the JWT flag is logged and leaves it null, which
				// Boolean.TRUE.equals treats as disabled.
				try {
					// checking whether JWT is Enabled
					ConfigurationElement JWTAuthenticationProperty = ConfigurationManager.getInstance().getElementByPath(
							"Affinium|suite|security|JWTAuthentication|JWTAuthenticationEnabled");
					JWTAuthenticationEnabled = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty) JWTAuthenticationProperty);
					
				} catch (Exception e) {
					logger.error("APISecurityFilter.doFilter: Error while getting the JWTAuthenticationProperty:  "+ e.getMessage(),e);
				}
				
				if(Boolean.TRUE.equals(JWTAuthenticationEnabled)) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder().append("Inside isAPIProtected(httpRequest)...JWTAuthenticationEnabled : true").toString());
					}
					// A non-null JWT principal skips the header-based modes and the session
					// fallback. apiAuthenticationMode then stays null, so the final check still
					// calls passOnfilter.
					principal = JWTAuthenticationManager.validatePrincipal(httpRequest);	
				}
				
				if(principal == null) {
					// Mode comparisons below ignore case. A missing or unknown value resolves no
					// principal from the header modes and leaves only the session fallback.
					apiAuthenticationMode = httpRequest.getHeader("api_auth_mode");
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder().append("API Authentication mode is: [").append(apiAuthenticationMode).append("]").toString());
					}
					// The one-time flag is read for every mode but is only forwarded, as the
					// oneTimeToken request attribute, to the fsso validator.
					boolean oneTimeToken = isAPIOneTimeTokenEnabled();
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder().append("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): One time usage of token is enabled: ")
								.append(oneTimeToken).toString());
					}
					if ("fsso".equalsIgnoreCase(apiAuthenticationMode)) {
						try {
							if (oneTimeToken) {
								httpRequest.setAttribute("oneTimeToken", "true");
							}
							// On any exception principal stays null and only a debug message is
							// produced, so the request continues to the session fallback and then
							// to passOnfilter.
							principal = AbstractFederatedAuthenticationManager.getInstance().validate(httpRequest);
						} catch (Exception e) {
							// A NullPointerException is reported as a failure to create the
							// federated manager implementation; other exceptions add their own
							// message.
							if (e instanceof NullPointerException) {
								errorMessage = new StringBuilder().append(errorMessage)
										.append(" Unable to instantiate AbstractFederatedAuthenticationManager's implementation class.").toString();
							} else {
								errorMessage = new StringBuilder().append(errorMessage).append(" ").append(e.getMessage()).toString();
							}
							if (logger.isDebugEnabled()) {
								logger.debug(new StringBuilder().append("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): Error while resolving principal: ")
										.append(errorMessage).toString());
							}
						}
					} else if("manager".equalsIgnoreCase(apiAuthenticationMode) || "external".equalsIgnoreCase(apiAuthenticationMode)) {
						
						// manager and external share getPrincipal. The mode decides whether the
						// token must belong to a known user (manager) or to no known user
						// (external).
						principal = getPrincipal(httpRequest,apiAuthenticationMode);
					
					} else if ("blueid".equalsIgnoreCase(apiAuthenticationMode)) {
						
							String clientID = null;
							String clientSecret = null;
							// Missing OpenID Connect client id or secret settings are logged and
							// leave the values null, which the emptiness check below turns into a
							// 401.
							try {
								
								ConfigurationElement openidClientIdElement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|openidClientID");
								clientID = ((StringProperty)openidClientIdElement).getValue();
								ConfigurationElement openidClientSecretElement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|openidClientSecret");
								clientSecret = ((StringProperty)openidClientSecretElement).getValue();
								

							} catch (ConfigurationElementException e) {
								logger.error("APISecurityFilter:Failed to read the openidClientIdElement  from Configuration " + e.getMessage());
							}
							catch (AMSCheckedException e) {
								logger.error("APISecurityFilter:Failed to read the openidClientIdElement from Configuration " + e.getMessage());
							}
							logger.debug("APISecurityFilter.Call is coming from Blue id ");
							// The blueid path takes the token and the user name only from headers,
							// and validateBlueIDToken must return the string "true" for the
							// request to proceed.
							String tokenId = httpRequest.getHeader("m_blueid_token");
							String userId = httpRequest.getHeader("m_user_name");
							logger.debug("APISecurityFilter.Access Token coming from blue id is present: " + (tokenId != null));
							logger.debug("APISecurityFilter.Logged in user coming in the header  is  " + userId);
							if (!StringUtil.isEmpty(clientID) && !StringUtil.isEmpty(clientSecret)) {
								// On success the header user name becomes USER_NAME_STRING and the
								// chain runs here rather than in passOnfilter; every failure
								// answers 401 with the generic message.
								if ("true".equals(validateBlueIDToken(tokenId, clientID, clientSecret, userId))) {
									httpRequest.setAttribute("USER_NAME_STRING",userId);
									chain.doFilter(request, response);
								} else {
									logger.debug("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): Access Token from BLUEID is not valid.");
									httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
									httpResponse.getWriter().println(errorMessage);
								}

							} else {
								logger.debug("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): Client or Secret from Blue ID is not valid");
								httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
								httpResponse.getWriter().println(errorMessage);

							}

					}
					// Read after every header mode, including blueid; its result only matters
					// while principal is still null.
					boolean sessionBasedAPISecurity = isAPISessionBasedEnabled();
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder().append("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): Session based API authentication enabled: ")
								.append(sessionBasedAPISecurity).toString());
					}
					// getSession() creates a session when none exists, in which case the attribute
					// is null and passOnfilter answers 401.
					if (sessionBasedAPISecurity && null == principal) {
						principal = (String) httpRequest.getSession().getAttribute("USER_NAME_STRING");
					}
					
				}
				
				// blueid has already either called the chain or written a 401, so it must skip
				// passOnfilter, which would act on the request a second time.
				if(!("blueid".equalsIgnoreCase(apiAuthenticationMode))) {
			     passOnfilter(principal,request,response,chain);
				}
			} else {
				// Unprotected URIs still get the attribute, set to an empty string.
				httpRequest.setAttribute("USER_NAME_STRING", "");
				chain.doFilter(request, response);
			}
		 }
		
		} catch (DbAccessException e) {
			
			// A DbAccessException from this block is logged with the header value, and the method
			// then only writes its exit log.
			logger.error("APISecurityFilter:Failed to get token from token-id " + mTokenId + "" + e.getMessage());
			
		}
		
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Exiting [").append(mappedProduct)
					.append("] APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain) method.").toString());
		}
		
		
		}

	/**
	 * Final gate for the native-token and protected paths. A null principal gives 401 with the
	 * generic message; any other value, including an empty string, is stored as USER_NAME_STRING
	 * before the chain runs.
	 */
	private void passOnfilter(String principal, ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		String errorMessage = "Invalid access or failed authentication.";
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		
		if (null == principal) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): ")
						.append("Unable to resolve the principle.").toString());
			}
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.getWriter().println(errorMessage);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): ")
						.append("Resolved the principle [").append(principal).append("]").toString());
			}
			httpRequest.setAttribute("USER_NAME_STRING", principal);
			chain.doFilter(request, response);
		}
		
		
	}

	/**
	 * Resolves a user from the m_tokenId header through TokenManager, with api_auth_mode deciding
	 * which token owners are accepted. Callers in this class pass "", "manager" or "external" in
	 * any case. Any exception is logged with the error text built so far and yields null.
	 */
	private String getPrincipal(HttpServletRequest httpRequest, String api_auth_mode) {
		String principal = null;
		String errorMessage = "Invalid access or failed authentication.";
		
		
		try {
			String tokenId = httpRequest.getHeader("m_tokenId");
			String userName = httpRequest.getHeader("m_user_name");
			// A missing or empty sso_destapp parameter defaults to "Manager" as the destination
			// passed to validateToken.
			String destAppName=httpRequest.getParameter("sso_destapp");
			  if(destAppName==null||destAppName.length()==0){
              destAppName="Manager";
      }
			// A blank token id yields null without consulting TokenManager.
			if (null == tokenId || tokenId.trim().length() == 0) {
				errorMessage = new StringBuilder().append(errorMessage).append(" Token Id is null or empty.").toString();
				
			} else {
				Token apiToken = TokenManager.getInstance().getToken(tokenId);
				UserManager userManager = UserManager.getInstance();
				User user=  userManager.getUser(apiToken.getUserId());
				boolean validToken = false;
				// external requires that the token's user id match no user. A valid token then
				// yields the id as text, so user id 42 gives principal "42".
				if(null==user && api_auth_mode.equalsIgnoreCase("external")){
					
					validToken = TokenManager.getInstance().validateToken(tokenId, apiToken, "", destAppName);
					if (validToken) {
						principal=String.valueOf(apiToken.getUserId());
						}
					
				}else if(!api_auth_mode.equalsIgnoreCase("external")&& null!=user){
					userName=user.getName();
						
					validToken = TokenManager.getInstance().validateToken(tokenId, apiToken, userName, destAppName);
					if (validToken && null!=user && user.getId() == apiToken.getUserId()) {
						principal=user.getName();
						
					}
				}else{
					errorMessage = new StringBuilder().append(errorMessage).append("Not valid api_auth_mode for given tokenId").toString();
				}
				
				
			}
		} catch (Exception e) {
			logger.error(new StringBuilder().append(errorMessage).append(" = ").append(e.getMessage()).toString());
		}
		
		return principal;
	}

	/**
	 * Asks the OpenID Connect introspection endpoint whether accesstoken is active and belongs to
	 * userName. It returns the response's "active" value as a string, or null on a non-200 status,
	 * a subject mismatch or any exception. The endpoint comes from configuration, with a built-in
	 * default when the setting is missing or empty.
	 */
	public String validateBlueIDToken(String accesstoken,String clientId,String clientSecret,String userName) {
	    try {
	    	String openidIntrospectURL = null;
	    	URL url= null;
		try {
			
			ConfigurationElement openidIntrospectURLElement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidIntrospectionEndpointURL");
			openidIntrospectURL = ((StringProperty)openidIntrospectURLElement).getValue();
			
			
		} catch (ConfigurationElementException e) {
			logger.error("APISecurityFilter:Failed to read the openidIntrospectURL  from Configuration " + e.getMessage());
		}
		catch (AMSCheckedException e) {
			logger.error("APISecurityFilter:Failed to read the openidIntrospectURL from Configuration " + e.getMessage());
		}
		// String.valueOf turns a null token into the text "null", so a missing header still
		// produces a request.
		String encodedToken = URLEncoder.encode(String.valueOf(accesstoken), "UTF-8");
		if (!StringUtil.isEmpty(openidIntrospectURL)) {
			logger.debug("APISecurityFilter.Hitting the Introspection Endpoint from configuration ");
			// The token travels URL-encoded in the query string while the POST body stays empty.
			url = new URL(openidIntrospectURL+"?token="+encodedToken);
		}else  {
			logger.debug("APISecurityFilter.Hitting the Introspection Endpoint from Default ");
		url = new URL("https://iam.provider.example/idaas/oidc/endpoint/default/introspect?token=" +encodedToken);

		}
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    // Client credentials go as HTTP Basic authentication: "id:secret" is encoded in UTF-8 and
	    // then in Base64.
	    String authorization =  clientId+":"+clientSecret;
	    conn.setRequestMethod("POST");

	    String basicAuth = "Basic " + DatatypeConverter.printBase64Binary(authorization.getBytes("UTF-8"));
	    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    conn.setRequestProperty("Accept", "application/x-www-form-urlencoded");
	    conn.setRequestProperty("Cache-Control", "no-cache");
	    conn.setRequestProperty("Authorization",basicAuth);
	    conn.setDoOutput(true);
	    // The empty payload is written and the stream closed before connect and getResponseCode
	    // send the request.
	    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
	    String payload="";
	    wr.write(payload.getBytes());
	    wr.flush();
	    wr.close();
	    conn.connect();

	    int status_code= conn.getResponseCode();
	    logger.debug("APISecurityFilter.Validating Blueid Token" + status_code);
	    if ( status_code == HttpURLConnection.HTTP_OK)
	    {
		    // Each line is followed by '\r'; the JSON parser treats it as whitespace, so parsing
		    // is unaffected.
		    InputStream is = conn.getInputStream();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		    String line;
		    StringBuffer response = new StringBuffer();
		    while((line = rd.readLine()) != null) {
		     response.append(line);
		    response.append('\r');
		    }
		    rd.close();
		    String jsonresp = response.toString();
		    logger.debug("APISecurityFilter.Validating JSON RESPONSE "+jsonresp);
		   
		    if(jsonresp==null)
		    	return null;
		    JsonParser parser = new JsonParser();
		    JsonObject introspectJsonObj = parser.parse(jsonresp).getAsJsonObject();

		             // A missing "active" member makes getAsString throw, and the outer catch
		             // turns that into null.
		             JsonElement activeElement = introspectJsonObj.get("active");
		             String activeStatus = activeElement.getAsString();
		             // the token is valid only for its subject, the user name as at the OpenID Connect sign-in
		             JsonElement subjectElement = introspectJsonObj.get("sub");
		             if (subjectElement == null || !subjectElement.getAsString().equals(userName)) {
		            	 return null;
		             }

		        // The caller in doFilter compares with "true", so "false" or any other value
		        // counts as invalid.
		        return activeStatus;
	    }
	    }catch(Exception e)
	    {
	    	// Network, parsing or casting errors all return null, which the caller treats as an
	    	// invalid token.
	    	return null;
	    }
			return null;
	  
		
}

	private boolean isAPIBlocked(HttpServletRequest httpRequest) {
		boolean isAPIBlocked = false;
		// Here the path comes from FilterUtils rather than from the request URI minus the context
		// path. One trailing slash is removed so that "/x/" and "/x" compare alike.
		String requestedUri = FilterUtils.getServletPathWithPathInfo(httpRequest);
		if (requestedUri.endsWith("/")) {
			requestedUri = requestedUri.substring(0, requestedUri.length() - 1);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Evaluating for blocked API - requested URI (without context path and trailing /): ")
					.append(requestedUri).toString());
		}
		try {
			ConfigurationElement apiSecurityProductElement = configurationManager.getElementHierarchyByPath(new StringBuilder()
					.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).toString());
			List<ConfigurationElement> apiSecurityConfigElements = apiSecurityProductElement.getChildElements();
			for (ConfigurationElement configurationElement : apiSecurityConfigElements) {
				ConfigurationElement apiBlockedElement = configurationManager.getElementByPath(new StringBuilder()
						.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).append("|").append(configurationElement.getName())
						.append("|").append("apiBlocked").toString());
				boolean apiBlocked = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty) apiBlockedElement);
				if (apiBlocked) {
					ConfigurationElement apiUriElement = configurationManager.getElementByPath(new StringBuilder()
							.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).append("|").append(configurationElement.getName())
							.append("|").append("apiUri").toString());
					String apiUri = new StringBuilder().append(apiRootURI).append(mappedProduct).append(((StringProperty) apiUriElement).getValue())
							.toString();
					if (null != apiUri && apiUri.endsWith("/")) {
						apiUri = apiUri.substring(0, apiUri.length() - 1);
					}
					if (requestedUri.equalsIgnoreCase(apiUri)) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder().append("Exact matched with configured URI (without trailing /): ").append(apiUri)
									.toString());
						}
						isAPIBlocked = true;
						break;
					} else if (null != apiUri && apiUri.endsWith("/*") && requestedUri.startsWith(apiUri.substring(0, apiUri.length() - 2))) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder().append("Pattern matched with configured URI (with trailing /*): ").append(apiUri)
									.toString());
						}
						isAPIBlocked = true;
						break;
					}
				}
			}
		} catch (ConfigurationElementException e) {
			logger.error(e.getMessage(), e);
		} catch (AMSCheckedException e) {
			logger.error(e.getMessage(), e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Evaluated for blocked API: ").append(isAPIBlocked).toString());
		}
		return isAPIBlocked;
	}

	private boolean isAPISecurelyAccessed(HttpServletRequest httpRequest) {
		if ("https".equalsIgnoreCase(httpRequest.getScheme())) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("Evaluating for secured API - requested URI: ")
						.append(httpRequest.getRequestURI()).toString());
			}
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("Evaluated for secured API: ").append(true).toString());
			}
			return true;
		}
		boolean isAPISecurelyAccessed = false;
		// Path relative to the context: request URI "/ctx/api/Foo/x/" with context "/ctx" becomes
		// "/api/Foo/x" once the slash is trimmed.
		String requestedUri = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
		if (requestedUri.endsWith("/")) {
			requestedUri = requestedUri.substring(0, requestedUri.length() - 1);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Evaluating for secured API - requested URI (without context path and trailing /): ")
					.append(requestedUri).toString());
		}
		try {
			ConfigurationElement apiSecurityProductElement = configurationManager.getElementHierarchyByPath(new StringBuilder()
					.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).toString());
			List<ConfigurationElement> apiSecurityConfigElements = apiSecurityProductElement.getChildElements();
			for (ConfigurationElement configurationElement : apiSecurityConfigElements) {
				ConfigurationElement apiSecuredElement = configurationManager.getElementByPath(new StringBuilder()
						.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).append("|").append(configurationElement.getName())
						.append("|").append("apiSecured").toString());
				boolean apiSecurelyAccessed = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty) apiSecuredElement);
				if (!apiSecurelyAccessed) {
					ConfigurationElement apiUriElement = configurationManager.getElementByPath(new StringBuilder()
							.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).append("|").append(configurationElement.getName())
							.append("|").append("apiUri").toString());
					String apiUri = new StringBuilder().append(apiRootURI).append(mappedProduct).append(((StringProperty) apiUriElement).getValue())
							.toString();
					if (null != apiUri && apiUri.endsWith("/")) {
						apiUri = apiUri.substring(0, apiUri.length() - 1);
					}
					if (requestedUri.equalsIgnoreCase(apiUri)) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder().append("Exact matched with configured URI (without trailing /): ").append(apiUri)
									.toString());
						}
						isAPISecurelyAccessed = true;
						break;
					} else if (null != apiUri && apiUri.endsWith("/*") && requestedUri.startsWith(apiUri.substring(0, apiUri.length() - 2))) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder().append("Pattern matched with configured URI (with trailing /*): ").append(apiUri)
									.toString());
						}
						isAPISecurelyAccessed = true;
						break;
					}
				}
			}
		} catch (ConfigurationElementException e) {
			logger.error(e.getMessage(), e);
		} catch (AMSCheckedException e) {
			logger.error(e.getMessage(), e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Evaluated for secured API: ").append(isAPISecurelyAccessed).toString());
		}
		return isAPISecurelyAccessed;
	}

	/**
	 * Starts from protected and returns false only for a path matching an entry whose apiProtected
	 * checkbox is off, so unknown paths and configuration errors keep authentication required.
	 */
	private boolean isAPIProtected(HttpServletRequest httpRequest) {
		boolean isAPIProtected = true;
		String requestedUri = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
		if (requestedUri.endsWith("/")) {
			requestedUri = requestedUri.substring(0, requestedUri.length() - 1);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Evaluating for protected API - requested URI (without context path and trailing /): ")
					.append(requestedUri).toString());
		}
		try {
			ConfigurationElement apiSecurityProductElement = configurationManager.getElementHierarchyByPath(new StringBuilder()
					.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).toString());
			List<ConfigurationElement> apiSecurityConfigElements = apiSecurityProductElement.getChildElements();
			for (ConfigurationElement configurationElement : apiSecurityConfigElements) {
				ConfigurationElement apiProtectedElement = configurationManager.getElementByPath(new StringBuilder()
						.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).append("|").append(configurationElement.getName())
						.append("|").append("apiProtected").toString());
				boolean apiProtected = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty) apiProtectedElement);
				if (!apiProtected) {
					ConfigurationElement apiUriElement = configurationManager.getElementByPath(new StringBuilder()
							.append("Affinium|suite|security|apiSecurity|").append(mappedProduct).append("|").append(configurationElement.getName())
							.append("|").append("apiUri").toString());
					String apiUri = new StringBuilder().append(apiRootURI).append(mappedProduct).append(((StringProperty) apiUriElement).getValue())
							.toString();
					if (null != apiUri && apiUri.endsWith("/")) {
						apiUri = apiUri.substring(0, apiUri.length() - 1);
					}
					if (requestedUri.equalsIgnoreCase(apiUri)) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder().append("Exact matched with configured URI (without trailing /): ").append(apiUri)
									.toString());
						}
						isAPIProtected = false;
						break;
					} else if (null != apiUri && apiUri.endsWith("/*") && (requestedUri.equals(apiUri.substring(0, apiUri.length() - 2))
							|| requestedUri.startsWith(apiUri.substring(0, apiUri.length() - 1)))) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder().append("Pattern matched with configured URI (with trailing /*): ").append(apiUri)
									.toString());
						}
						isAPIProtected = false;
						break;
					}
				}
			}
		} catch (ConfigurationElementException e) {
			logger.error(e.getMessage(), e);
		} catch (AMSCheckedException e) {
			logger.error(e.getMessage(), e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Evaluated for protected API: ").append(isAPIProtected).toString());
		}
		return isAPIProtected;
	}

	/**
	 * Reads the global apiSessionBased checkbox; any failure, including a missing element or one
	 * of another type, is logged and returns false.
	 */
	private boolean isAPISessionBasedEnabled() {
		boolean sessionBasedAPISecurity = false;
		try {
			ConfigurationElement apiSessionBasedElement = configurationManager.getElementByPath("Affinium|suite|security|apiSecurity|apiSessionBased");
			sessionBasedAPISecurity = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty) apiSessionBasedElement);
		} catch (Exception e) {
			logger.error("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): Unable to read configuration value for apiSessionBased",
					e);
		}
		return sessionBasedAPISecurity;
	}
	
	/**
	 * Reads the global apiOneTimeToken checkbox, with the same fallback to false on any failure.
	 */
	private boolean isAPIOneTimeTokenEnabled() {
		boolean oneTimeToken = false;
		try {
			ConfigurationElement apiOneTimeTokenElement = configurationManager.getElementByPath("Affinium|suite|security|apiSecurity|apiOneTimeToken");
			oneTimeToken = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty) apiOneTimeTokenElement);
		} catch (Exception e) {
			logger.error("APISecurityFilter.doFilter(ServletRequest, ServletResponse, FilterChain): Unable to read configuration value for apiOneTimeToken",
					e);
		}
		return oneTimeToken;
	}
	
	/**
	 * Nothing to release, since the filter holds only configuration references and strings.
	 */
	@Override
	public void destroy() {
		
	}

}
