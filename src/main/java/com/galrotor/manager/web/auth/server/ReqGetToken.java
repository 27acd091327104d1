/*
 * Issues a session token for a named user under the "GetToken" action and answers with XML. The
 * process method looks the user up by login name and generates a token id from the user id. It
 * records a token holding that id, the user, the current time and the application id with the
 * token manager. It then writes the request parameters, enriched with the new token fields, as one
 * XML record whose root is the action name. A missing, empty or unknown login name is rejected
 * with an invalid-login authorization error.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.TokenManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.TokenImpl;
import com.galrotor.manager.web.auth.util.TokenGenerator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReqGetToken extends RequestInterface
{

    public ReqGetToken()
    {
        super("GetToken");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        HashtableToXML _xmlCreator = new HashtableToXML();
        UserManager um = UserManager.getInstance();
        TokenManager tm = TokenManager.getInstance();
        String userName = (String)parameters.get("user_login");
        String appIdString = (String)parameters.get("app_id");
        // An absent or empty app_id leaves the application id at 0; a non-numeric one makes
        // Long.valueOf throw NumberFormatException.
        long appId = 0L;
        if(appIdString != null && appIdString.length() != 0)
            appId = Long.valueOf(appIdString).longValue();
        User user = null;
        if(userName != null && userName.length() != 0)
        {
            user = um.getUserByName(userName);
            if(user != null)
            {
                long userId = user.getId();
                String userIdString = String.valueOf(userId);
                String tokenId = TokenGenerator.getToken(userIdString);
                // The password entry is dropped so it is not echoed in the XML reply; this changes
                // the caller's map in place.
                parameters.remove("password");
                Timestamp timeStamp = new Timestamp((new Date()).getTime());
                parameters.put("user_id", new Long(userId));
                parameters.put("token_id", tokenId);
                parameters.put("create_date", timeStamp);
                Token tokenImpl = new TokenImpl(tokenId, userId, timeStamp, appId);
                // The token is registered before the reply is built, so it is already handed to
                // the token manager if building the XML then fails.
                tm.addToken(tokenImpl);
                // The reply holds a single record: a copy of the parameters, now carrying user_id,
                // token_id and create_date alongside whatever else the caller sent.
                HashMap parms = new HashMap(parameters);
                ArrayList list = new ArrayList();
                list.add(parms);
                _xmlCreator.init(list);
                _xmlCreator.setRootName(getAction());
                return _xmlCreator.getXML();
            } else
            {
                throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_LOGIN), CODE_INVALID_LOGIN, "GetToken");
            }
        } else
        {
            throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_LOGIN), CODE_INVALID_LOGIN, "GetToken");
        }
    }
}
