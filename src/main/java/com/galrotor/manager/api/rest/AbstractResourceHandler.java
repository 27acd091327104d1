package com.galrotor.manager.api.rest;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.security.ClientSecretManager;
import com.galrotor.manager.security.TokenManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.ClientSecret;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

public abstract class AbstractResourceHandler {

    /**
     * Token retrieved for validation.
     */
    protected Token token;

    /**
     * User owning the token retrieved for validation.
     */
    protected User user;

    /**
     * The string UTF 8 encoding.
     */
    protected static final String UTF8_ENCODING = "UTF-8";

    /**
     * The Enum ResponseMessage.
     */
    protected enum ResponseMessage {

	/** Success message. */
	SUCCESS(100, "Success"),

	/** Token validation message. */
	TOKEN_VALIDATION_SUCCESS(101, "Token validation Success"),

	/** Token validation message. */
	MISSING_TOKEN_IN_REQUEST(102, "Token is missing in request"),

	/** Token validation message. */
	TOKEN_INVALID_OR_DESTROYED(103, "Invalid token or token already destroyed"),

	/** Dest App validation message. */
	INVALID_DEST_APP(104, "Invalid destination application"),

	/** Dest App validation message. */
	DEST_APP_VALIDATION_SUCCESS(105, "Dest app validation success"),

	/** User validation message. */
	NO_PERMISSIONS_GRANTED(106,
		"No permission granted corresponding to given role, application and user"),

	/** User validation message. */
	NO_PERMISSIONS_GRANTED_BUT_ROLES_FOUND(107,
		"Roles found but no permission granted for each roles"),

	/** Dest App validation message. */
	INVALID_PRODUCT(108, "Invalid product id"),

	/** Forwading framework absent message. */
	LINK_FRAMEWORK_ABSENT(109, "No Link_Connector_Framework entitlement found.");

	/** The message. */
	private String message;

	/** The code. */
	private Integer code;

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
	    return message;
	}

	/**
	 * Gets the code.
	 * 
	 * @return the code
	 */
	public Integer getCode() {
	    return code;
	}

	/**
	 * Instantiates a new response message.
	 * 
	 * @param code
	 *            the code
	 * @param message
	 *            the message
	 */
	ResponseMessage(Integer code, String message) {
	    this.code = code;
	    this.message = message;
	}
    }

    /**
     * Uri information of the REST requester.
     */
    @Context
    protected UriInfo uri;

    /**
     * Http Servlet context.
     */
    @Context
    protected ServletContext context;

    /**
     * the http header.
     */
    @Context
    protected HttpHeaders headers;

    /**
     * Core http Request.
     */
    @Context
    protected Request coreRequest;

    /**
     * the http servlet request.
     */
    @Context
    protected HttpServletRequest request;

    /**
     * The HttpServletResponse.
     */
    @Context
    protected HttpServletResponse response;

    /**
     * Generate response.
     * 
     * @param responseData
     *            the response data
     * @param status
     *            the status
     * @return the response
     */
    public Response generateResponse(Object responseData, Status status) {
	ResponseBuilder responseBuilder = null;

	if (responseData == null) {
	    responseBuilder = Response.status(Status.NO_CONTENT);
	} else if (responseData instanceof Exception) {
	    responseBuilder = Response.status(status);

	    String message = ((Exception) responseData).getMessage();

	    if (null == message || message.trim().length() == 0) {
		message = "Error occurred at server side, refer to the log.";
	    }
	    responseBuilder = responseBuilder.entity(message);
	} else {
	    responseBuilder = Response.status(Status.OK);

	    String message = responseData.toString();
	    if (null == message || message.trim().length() == 0) {
		message = "Null or empty response data.";
	    }
	    responseBuilder = responseBuilder.entity(message);
	}

	responseBuilder = responseBuilder.type("application/json");
	return responseBuilder.build();
    }

    /**
     * gets the Request URI.
     * 
     * @return the request URI
     */
    protected String getRequestUri() {
	String requestURI = null;
	if (uri != null) {
	    requestURI = uri.getRequestUri().toString();
	}
	return requestURI;
    }

    /**
     * Convert stream to string.
     *
     * @param inputStream
     *            the input stream
     * @return the converted string
     * @throws Exception
     *             the exception
     */
    protected String convertStreamToString(InputStream inputStream) throws Exception {
	String payload = null;
	if (null != inputStream) {
	    try {
		ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
		for (int result = inputStream.read(); result != -1; result = inputStream
			.read()) {
		    bufferOut.write(result);
		}
		payload = bufferOut.toString(UTF8_ENCODING);
	    } catch (Exception e) {
		throw new Exception(e);
	    } finally {
		try {
		    inputStream.close();
		} catch (Exception e) {
		    throw new Exception(e);
		}
	    }
	}
	assertString(payload, "NULL or EMPTY payload in request [{0}].", getRequestUri());

	return payload;
    }

    /**
     * Assert string.
     *
     * @param string
     *            the string
     * @param message
     *            the message
     * @param params
     *            the params
     * @throws Exception
     *             the exception
     */
    public void assertString(String string, String message, Object... params) throws Exception {
	if (null == string || string.trim().length() == 0) {
	    throw new Exception(MessageFormat.format(message, params));
	}
    }

    /**
     * Validating the Request has tokenId and userName .
     *
     * @param request
     *            : HTTP servlet request
     * @throws Exception
     *             : the exception
     */
    protected void validateRequest(HttpServletRequest request) throws Exception {
	String tokenId = request.getHeader("m_tokenId");
	String userName = request.getHeader("m_user_name");
	String mAuthenticationMode = request.getHeader("api_auth_mode");

	if (mAuthenticationMode == null) {
	    throw new Exception("Please provide authentication mode.");
	}
	if (!mAuthenticationMode.equals("manager")) {
	    throw new Exception("Please provide valid authentication mode.");
	}
	if (tokenId != null && userName != null) {
	    Token token = TokenManager.getInstance().getToken(tokenId);
	    if (token != null) {
		User user = UserManager.getInstance().getUser(token.getUserId());
		if (user != null && !user.getName().equals(userName)) {
		    throw new Exception("Invalid user name");
		}
	    } else {
		throw new Exception("Invalid token id");
	    }
	} else {
	    throw new Exception("Token id or User name is missing");
	}

    }

    /**
     * Validating the Token ID.
     *
     * @param tokenId
     *            the token id
     * @return the response
     * @throws Exception
     */
    protected Integer validateToken(String tokenId, String destAppName) throws Exception {

	/**
	 * Initialize Token manager and user manager inst.
	 */
	if (null == tokenId || tokenId.trim().length() == 0) {
	    return ResponseMessage.MISSING_TOKEN_IN_REQUEST.getCode();
	} else {
	    TokenManager tokenManager = TokenManager.getInstance();
	    try {
		token = tokenManager.getToken(tokenId);
		if (null == token) {
		    return ResponseMessage.TOKEN_INVALID_OR_DESTROYED.getCode();
		} else {
		    UserManager userManager = UserManager.getInstance();
		    user = userManager.getUser(token.getUserId());
		    ClientSecret clientSecretByClientId = ClientSecretManager.getInstance()
			    .getClientSecretByClientId(token.getUserId());
		    boolean validToken = false;
		    if (user != null) {
			validToken = tokenManager.validateToken(tokenId, token, user.getName(),
				destAppName);
		    } else if (clientSecretByClientId != null) {
			validToken = tokenManager.validateToken(tokenId, token, clientSecretByClientId.getClientId() + "", clientSecretByClientId.getAppName());
		    }
		    if (!validToken) {
			return ResponseMessage.TOKEN_INVALID_OR_DESTROYED.getCode();
		    }
		}
	    } catch (Exception e) {
		throw e;
	    }
	}
	return ResponseMessage.TOKEN_VALIDATION_SUCCESS.getCode();
    }

    /**
     * Validating the Dest Application retrieved from token.
     *
     * @param destAppName
     *            the dest app name
     * @param token
     *            the token
     * @return the response
     */
    protected Integer validateDestApp(String destAppName, Token token) {
	long destAppId = getApplicationIdByName(destAppName);
	if (destAppId == 0 || destAppId != token.getDestApp()) {
	    return ResponseMessage.INVALID_DEST_APP.getCode();
	} else {
	    return ResponseMessage.DEST_APP_VALIDATION_SUCCESS.getCode();
	}

    }

    /**
     * check for validation response code and returns appropriate response.
     *
     * @param responseCode
     *            the response code
     * @return the Response to return
     */
    protected Response getResponse(Integer responseCode) {
	if (responseCode == ResponseMessage.MISSING_TOKEN_IN_REQUEST.getCode()) {
	    return generateResponse(new Exception(ResponseMessage.MISSING_TOKEN_IN_REQUEST
		    .getMessage()), Status.BAD_REQUEST);

	} else if (responseCode == ResponseMessage.TOKEN_INVALID_OR_DESTROYED.getCode()) {
	    return generateResponse(new Exception(ResponseMessage.TOKEN_INVALID_OR_DESTROYED
		    .getMessage()), Status.FORBIDDEN);

	}
	return null;
    }

    /**
     * Get Application ID by passing name
     * 
     * @param application
     *            the application name.
     * @return the application id.
     */
    protected long getApplicationIdByName(String application) {
	int applicationId = 0;
	ApplicationEnum appEnumInst = null;
	try {
	    appEnumInst = ApplicationEnum.valueOf(application);
	} catch (Exception e) {
	    // unknown or null name: no application id
	}
	if (appEnumInst != null) {
	    applicationId = appEnumInst.getAppId();
	} else {
	    applicationId = 0;
	}

	return applicationId;
    }
}
