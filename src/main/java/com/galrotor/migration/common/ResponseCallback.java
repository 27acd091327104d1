/*
 * Base for prompt validators: handleResponse inspects one typed line and sets responseAccepted and
 * rejoinderMsgId, which the prompter then reads. getRejoinder resolves the ID through the bundle
 * set by setResourceBundle, or returns an empty string for a null ID.
 */
package com.galrotor.migration.common;

import java.util.ResourceBundle;

public abstract class ResponseCallback
{
    protected ResourceBundle msgBundle;
    protected boolean responseAccepted = false;
    protected String rejoinderMsgId = null;

    public void setResourceBundle(ResourceBundle bundle)
    {
        msgBundle = bundle;
    }

    public abstract void handleResponse(String response);
    
    public boolean isResponseAccepted()
    {
        return responseAccepted;
    }
    
    public String getRejoinder()
    {
        if (rejoinderMsgId != null)
        {
            return msgBundle.getString(rejoinderMsgId);
        }
        else
        {
            return "";
        }
    }
}
