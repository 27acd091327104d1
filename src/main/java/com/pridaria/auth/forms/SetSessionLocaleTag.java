/*
 * A JSP tag that makes sure the session holds a Locale under a fixed attribute key, resolving it
 * once through GuiI18NHelper and reusing the stored value on later calls.
 */
package com.pridaria.auth.forms;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SetSessionLocaleTag extends TagSupport
{

    private static final long serialVersionUID = 7L;

    public int doStartTag() throws JspException
    {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        HttpSession ses = request.getSession();

        Locale loc = (Locale) ses.getAttribute("com.pridaria.auth.managergui.locale");

        if (loc == null)
        {
            // get the locale

            loc = GuiI18NHelper.getInstance().getLocale(request);

            // save the locale for future calls
            ses.setAttribute("com.pridaria.auth.managergui.locale", loc);

        } // else everything is already setup

        // SKIP_BODY makes the container ignore any content between the tags.
        return SKIP_BODY;
    }

}
