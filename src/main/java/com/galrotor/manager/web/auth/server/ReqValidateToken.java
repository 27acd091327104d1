package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.TokenManager;
import com.galrotor.manager.security.datamodel.Token;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  Executes the <code>ValidateToken</code> request and returns the result in XML format
 */

public class ReqValidateToken extends RequestInterface {

	public ReqValidateToken() {
		super("ValidateToken");
	}

	/**
	 * Executes the <code>ValidateToken</code> request and returns the result in
	 * XML format. It returns the result as a list of one map, which
	 * contains the request parameters with an empty password. If the token is
	 * not valid, throw an AuthorizationException.
	 * 
	 * @param req_par_table
	 *            the parameter-section of the request as HashMap
	 * @return the result as XML-string
	 * @throws Exception
	 *             AuthorizationException to indicate that the token is not
	 *             valid
	 */
	public String process(HashMap req_par_table) throws Exception {

		HashtableToXML _xmlCreator = new HashtableToXML();
		
		TokenManager tm = TokenManager.getInstance();
		
		String tokenIdString = (String) req_par_table.get("token_id");
		String userName = (String) req_par_table.get("user_login");
		String appName = (String) req_par_table.get("app_name");
		Token fromDb = tm.getToken(tokenIdString);
		// The token is loaded first so that it can be deleted below whether or not it is valid.
		boolean isTokenValid = tm.validateToken(tokenIdString, fromDb,userName,appName);
		//no matter whether the token is validated or not, delete it (when there is one)
		if (fromDb != null)
			tm.deleteToken(fromDb);
		
		if (!isTokenValid) {
			// The reported action is "SelectToken", not this request's action name.
			throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_TOKEN), CODE_INVALID_TOKEN, "SelectToken");
		}
		
		// A copy is made so that blanking the password does not change the caller's map.
		HashMap parms = new HashMap(req_par_table);
		//the password is returned, but always empty
		parms.put("password", "");
		ArrayList list = new ArrayList();

		list.add(parms);
		_xmlCreator.init(list);
		_xmlCreator.setRootName(getAction());

		return _xmlCreator.getXML();
	}
}
