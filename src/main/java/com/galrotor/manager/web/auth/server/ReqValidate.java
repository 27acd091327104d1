/*
 * Checks a login name and password against the suite security manager and answers with an XML
 * reply under the action name, or throws an authorization error when the check fails.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collections;
import java.util.HashMap;

public class ReqValidate extends RequestInterface {
	
	
	public ReqValidate() {
		// The action name becomes the root of the XML reply and is reported in the error.
		super("authenticate");
	}
	

	public String process(HashMap req_par_table) throws Exception {
		
		SuiteSecurityManager sm = BaseSecurityManager.getInstance();
		
		String userName = (String) req_par_table.get("user_login");
		String password = (String) req_par_table.get("password");
		
		User user = sm.authenticate(userName,password);
		
		// A null user means the login or password was rejected.
		if (user==null) {
			throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_LOGIN),CODE_INVALID_LOGIN,getAction());
		}
		
		// Success carries no data rows, only the action name.
		return ResultSetXmlOutputter.getResultSetXML(getAction(), Collections.emptyList());
	}
}
