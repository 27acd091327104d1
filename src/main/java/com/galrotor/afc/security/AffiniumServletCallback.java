/*
 * A JAAS Callback that carries the servlet request, response and login context, so they can pass
 * through the Callback interface to code that handles callbacks. It does no work of its own. Each
 * value is null until its setter is called, and whoever fills it must set all three before a
 * reader calls the getters.
 */
package com.galrotor.afc.security;

import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;

import javax.security.auth.callback.Callback;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// ------------------------------------------------------------------------------------------------
// CLASS
// ------------------------------------------------------------------------------------------------

public class AffiniumServletCallback implements Callback
{

    // --------------------------------------------------------------------------------------------
    // DEFINITION

    private HttpServletRequest  _request        = null;
    private HttpServletResponse _response       = null;
    private AffiniumLoginContext _loginCtx = null;

	// --------------------------------------------------------------------------------------------
	// PUBLIC

	public void setRequest(HttpServletRequest req)
	{
	    _request = req;
	}

	public void setResponse(HttpServletResponse resp)
	{
	    _response = resp;
	}
	
	public void setLoginContext(AffiniumLoginContext ctx)
	{
	    _loginCtx = ctx;
	}

	public HttpServletRequest getRequest()
	{
	    return _request;
	}

	public HttpServletResponse getResponse()
	{
	    return _response;
	}
	
	public AffiniumLoginContext getLoginContext()
	{
	    return _loginCtx;
	}
}
