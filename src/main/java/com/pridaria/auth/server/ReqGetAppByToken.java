/*
 * Finds an application by its token by loading every application and scanning for a
 * case-insensitive match. The first match is returned wrapped in an OK result container with code
 * 0. If nothing matches, an InvalidApplicationTokenException carrying the token is thrown.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.datamodel.Application;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;
import java.util.List;

/**
 * A request to get an Application by its string token.
 */
public class ReqGetAppByToken extends RequestInterface
{
    public ReqGetAppByToken()
    {
        super( "getAppByToken" );
    }


    public String process( HashMap parameters ) throws Exception
    {
        String appToken = (String) parameters.get("app_token");
        // The scan follows the order of the list from getAllApplications. For example, for the
        // token ABC, an application whose token is abc also matches, and the first one found wins.
        List allApps = DaoFactory.getApplicationDao().getAllApplications();
        Application application = null;
        for(int i = 0; i < allApps.size(); i++) {
           Application next = (Application) allApps.get(i);
            // The app_token value must be present, because compareToIgnoreCase throws on a null
            // argument. Null entries in the list are skipped.
            if (next != null
                    && next.getToken().compareToIgnoreCase(appToken) == 0) {
                application = next;
                break;
            }
        }
        if(application == null) {
          throw new InvalidApplicationTokenException(appToken);
        }
        ResultContainer result = new ResultContainer(application, getAction(), 0L, "OK");
        return result.Encode();
    }

    /**
     * This exception passes only the token to the AuthorizationException constructor.
     */
    public static class InvalidApplicationTokenException extends AuthorizationException
   {
       private static final long serialVersionUID = 7L;
       InvalidApplicationTokenException( String token )
       {
           super( token );
       }
   }


}
