package com.galrotor.manager.web.afc.webcomponents;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Base class for tags that render HTML attributes.
 */
public class BaseTagSupport extends BodyTagSupport {

    private static final long serialVersionUID = 7L;

    private Map coreAttributeMap = new HashMap();
    private Map mouseEventAttributeMap = new HashMap();
    private Map keyboardEventAttributeMap = new HashMap();
    private Map formEventAttributeMap = new HashMap();


    /**
     * Sets the id on the tag.
     * @param id the tags id.
     */
    public void setId(String id) {
        setCoreAttribute("id", id);
    }


    /**
     * Sets the class on the tag.
     * @param styleClass the tags class.
     */
    public void setClass(String styleClass) {
        setCoreAttribute("class", styleClass);
    }


    /**
     * Sets the inlined style on the tag.
     * @param style the tags inlined style.
     */
    public void setStyle(String style) {
        setCoreAttribute("style", style);
    }


    /**
     * Sets the HTML advisory title on the tag.
     * @param title the tags HTML advisory title.
     */
    public void setTitle(String title) {
        setCoreAttribute("title", title);
    }


    /**
     * Sets the onclick on the tag.
     * @param onclick the tags onclick.
     */
    public void setOnclick(String onclick) {
        setMouseEventAttribute("onclick", onclick);
    }


    /**
     * Sets the ondblclick on the tag.
     * @param ondblclick the tags ondblclick.
     */
    public void setOndblclick(String ondblclick) {
        setMouseEventAttribute("ondblclick", ondblclick);
    }


    /**
     * Sets the onmousedown on the tag.
     * @param onmousedown the tags onmousedown.
     */
    public void setOnmousedown(String onmousedown) {
        setMouseEventAttribute("onmousedown", onmousedown);
    }


    /**
     * Sets the onmousemove on the tag.
     * @param onmousemove the tags onmousemove.
     */
    public void setOnmousemove(String onmousemove) {
        setMouseEventAttribute("onmousemove", onmousemove);
    }


    /**
     * Sets the onmouseout on the tag.
     * @param onmouseout the tags onmouseout.
     */
    public void setOnmouseout(String onmouseout) {
        setMouseEventAttribute("onmouseout", onmouseout);
    }


    /**
     * Sets the onmouseover on the tag.
     * @param onmouseover the tags onmouseover.
     */
    public void setOnmouseover(String onmouseover) {
        setMouseEventAttribute("onmouseover", onmouseover);
    }


    /**
     * Sets the onmouseup on the tag.
     * @param onmouseup the tags onmouseup.
     */
    public void setOnmouseup(String onmouseup) {
        setMouseEventAttribute("onmouseup", onmouseup);
    }


    /**
     * Sets the onkeydown on the tag.
     * @param onkeydown the tags onkeydown.
     */
    public void setOnkeydown(String onkeydown) {
        setKeyboardEventAttribute("onkeydown", onkeydown);
    }


    /**
     * Sets the onkeypress on the tag.
     * @param onkeypress the tags onkeypress.
     */
    public void setOnkeypress(String onkeypress) {
        setKeyboardEventAttribute("onkeypress", onkeypress);
    }


    /**
     * Sets the onkeyup on the tag.
     * @param onkeyup the tags onkeyup.
     */
    public void setOnkeyup(String onkeyup) {
        setKeyboardEventAttribute("onkeyup", onkeyup);
    }


    /**
     * Sets the onchange on the tag.
     * @param onchange the tags onchange.
     */
    public void setOnchange(String onchange) {
        setFormEventAttribute("onchange", onchange);
    }


    /**
     * Sets the onsubmit on the tag.
     * @param onsubmit the tags onsubmit.
     */
    public void setOnsubmit(String onsubmit) {
        setFormEventAttribute("onsubmit", onsubmit);
    }


    /**
     * Sets the onreset on the tag.
     * @param onreset the tags onreset.
     */
    public void setOnreset(String onreset) {
        setFormEventAttribute("onreset", onreset);
    }


    /**
     * Sets the onselect on the tag.
     * @param onselect the tags onselect.
     */
    public void setOnselect(String onselect) {
        setFormEventAttribute("onselect", onselect);
    }


    /**
     * Sets the onblur on the tag.
     * @param onblur the tags onblur.
     */
    public void setOnblur(String onblur) {
        setFormEventAttribute("onblur", onblur);
    }


    /**
     * Sets the onfocus on the tag.
     * @param onfocus the tags onfocus.
     */
    public void setOnfocus(String onfocus) {
        setFormEventAttribute("onfocus", onfocus);
    }


    public void outputCoreAttributes(JspWriter out) throws java.io.IOException {
        outputAttributes(coreAttributeMap, out);
    }


    public void outputMouseEventAttributes(JspWriter out) throws java.io.IOException {
        outputAttributes(mouseEventAttributeMap, out);
    }


    public void outputKeyboardEventAttributes(JspWriter out) throws java.io.IOException {
        outputAttributes(keyboardEventAttributeMap, out);
    }


    public void outputFormEventAttributes(JspWriter out) throws java.io.IOException {
        outputAttributes(formEventAttributeMap, out);
    }

    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
    }

    public void setParent(Tag parentTag) {
        super.setParent(parentTag);

    }

    public int doStartTag()
            throws JspException {
        return super.doStartTag();
    }

    public void setBodyContent(BodyContent bodyContent) {
        super.setBodyContent(bodyContent);

    }

    public void doInitBody() throws JspException {
        super.doInitBody();
    }

    public int doAfterBody() throws JspException {
        return super.doAfterBody();
    }

    public int doEndTag() throws JspException {
        return super.doEndTag();
    }

    /**
     * Unlike the subclass overrides, this does not call super.release(); it only empties the four
     * attribute maps.
     */
    public void release() {
        coreAttributeMap.clear();
        mouseEventAttributeMap.clear();
        keyboardEventAttributeMap.clear();
        formEventAttributeMap.clear();
    }


    /**
     * Writes each entry as name="value". Values are HTML-escaped but names are not, and order
     * follows HashMap iteration, so it is not stable.
     */
    protected void outputAttributes(Map attributeMap, JspWriter out) throws java.io.IOException {
        Iterator iter = attributeMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            out.print(' ');
            out.print(mapEntry.getKey());
            out.print("=\"");
            // String.valueOf means a null value would print the text "null"; the setters never
            // store null, because a null value removes the key.
            out.print(StringEscapeUtils.escapeHtml(String.valueOf(mapEntry.getValue())));
            out.print('"');
        }
    }


    /**
     * Only paths starting with "/" get the context path prefixed. For example, "/x.jsp" under
     * context "/app" becomes "/app/x.jsp"; relative paths and null are returned unchanged.
     */
    protected String prependContextPath(String uri) {
        if(uri != null && uri.startsWith("/")) {
            // This cast assumes an HTTP request, so a non-HTTP request throws ClassCastException
            // here.
            uri = ((HttpServletRequest)pageContext.getRequest()).getContextPath() + uri;
        }
        return uri;
    }


    /**
     * For each attribute group, null removes the attribute and any other value replaces it.
     */
    private void setCoreAttribute(String name, String value) {
        if(value == null) {
            coreAttributeMap.remove(name);
        }
        else {
            coreAttributeMap.put(name, value);
        }
    }


    private void setMouseEventAttribute(String name, String value) {
        if(value == null) {
            mouseEventAttributeMap.remove(name);
        }
        else {
            mouseEventAttributeMap.put(name, value);
        }
    }


    private void setKeyboardEventAttribute(String name, String value) {
        if(value == null) {
            keyboardEventAttributeMap.remove(name);
        }
        else {
            keyboardEventAttributeMap.put(name, value);
        }
    }


    private void setFormEventAttribute(String name, String value) {
        if(value == null) {
            formEventAttributeMap.remove(name);
        }
        else {
            formEventAttributeMap.put(name, value);
        }
    }
}
