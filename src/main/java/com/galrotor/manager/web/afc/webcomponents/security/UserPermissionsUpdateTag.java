package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class UserPermissionsUpdateTag extends BaseTagSupport {
    
    private static final long serialVersionUID = 7L;
	
	//
	// Tag attributes which must be output
	//
	private Map localAttributeMap = new HashMap(); 
	
	/**
	 * Helper method to output Tag attributes
	 * @param jspWriter writer to output the attributes to
	 * @throws IOException  thrown if there is an output error
	 */
	public void outputLocalAttributes(JspWriter jspWriter) throws IOException
	{
		outputAttributes(localAttributeMap, jspWriter);		
	}
    
    public int doStartTag() throws JspException  {
    	  	
    	UserPermissionsEditData data = new UserPermissionsEditData(pageContext.getServletContext(), pageContext.getRequest());
    	data.submitToAsm();
    	    	
        return Tag.SKIP_BODY;
    }

    public int doEndTag()   {
        return Tag.EVAL_PAGE;
    } 
}
