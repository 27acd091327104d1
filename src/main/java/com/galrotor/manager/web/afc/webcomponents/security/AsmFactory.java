/*
 * Builds a client for the authorization service that acts as the session's logged-in user. Create
 * requires an AffiniumUser in the session that belongs to exactly one partition. It then opens the
 * client with the configured service URL and the application name taken from the servlet context,
 * and sets the user's locale when one is known. Every failure is reported as a JspTagException.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.management.common.UIAccessFactory;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;

public class AsmFactory
{

    public static IUIAccess Create(ServletRequest request) throws JspTagException
    {
        IUIAccess asm = null;
        // getSession(true) creates a session if none exists, but a new session holds no
        // AffiniumUser, so the check below then fails.
        HttpSession session = ((HttpServletRequest)request).getSession(true);
        AffiniumUser affiniumUser = (AffiniumUser)session.getAttribute("AffiniumUser");
        if(affiniumUser == null)
            throw new JspTagException("User was not properly authenticated.");
        String userName = null;
        try
        {
            userName = affiniumUser.getUserName();
        }
        catch(Exception e)
        {
            throw new JspTagException(e.getMessage());
        }
        Set partitionNames = affiniumUser.getUserPartitionsName();
        // Exactly one partition is required: a null or empty set and a set of more than one each
        // fail, naming the user in the message.
        if(partitionNames == null || partitionNames.size() == 0)
        {
            throw new JspTagException("User '" + userName + "' is not a member of a partition.");
        }
        else
        if(partitionNames.size() > 1)
        {
            throw new JspTagException("User '" + userName + "' cannot be in more than one partition.");
        } else
        {
            String partitionName = (String)partitionNames.iterator().next();
            Locale userLoc = I18nUtility.getLanguageLocaleForCurrentUser();
            String locStr = null;
            // Locale.toString gives forms such as "en_US"; with no locale, setClientLocale is not
            // called.
            if(userLoc != null)
                locStr = userLoc.toString();
            try
            {
                String appName = Configuration.getAppName(session.getServletContext());
                String asmUrl = Configuration.getAsmUrl();
                asm = UIAccessFactory.newInstance(asmUrl, appName, userName, partitionName);
                if(locStr != null)
                    asm.setClientLocale(locStr);
            }
            catch(Exception e)
            {
                throw new JspTagException(e.getMessage());
            }
        }
        return asm;
    }

    public AsmFactory()
    {
    }
}
