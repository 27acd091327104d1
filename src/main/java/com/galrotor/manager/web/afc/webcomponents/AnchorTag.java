package com.galrotor.manager.web.afc.webcomponents;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders an HTML anchor (a) using the supplied input.
 */
public class AnchorTag extends BaseTagSupport {
    private static final long serialVersionUID = 7L;
    protected static final String HREF = "href";
    protected static final String JAVASCRIPT_VOID = "javascript:void(0);";
    private Map anchorAttributeMap = new HashMap();


    /**
     * Sets the anchor's href.
     *
     * @param href the new href.
     */
    public void setHref(String href) {
        setAnchorAttribute(HREF, href);
    }


    /**
     * Sets the anchor's target
     *
     * @param target the new target.
     */
    public void setTarget(String target) {
        setAnchorAttribute("target", target);
    }


    public void outputAnchorTagAttributes(JspWriter out) throws java.io.IOException {
        outputAttributes(anchorAttributeMap, out);
    }


    /**
     * Called by the servlet container at the opening anchor.
     *
     * @return an int indicating how the servlet container should proceed.
     * @throws JspException thrown if there is a problem encountered during tag processing.
     */
    public int doStartTag() throws JspException {
        try {
            validateAttributes();

            JspWriter out = pageContext.getOut();

            // Anchor attributes are written first, then core, mouse and keyboard attributes; form
            // event attributes are never written for an anchor.
            out.print("<a");
            outputAnchorTagAttributes(out);
            outputCoreAttributes(out);
            outputMouseEventAttributes(out);
            outputKeyboardEventAttributes(out);
            out.print('>');

            // The body is buffered so doEndTag can read it from bodyContent and escape it before
            // writing.
            return EVAL_BODY_BUFFERED;
        }
        catch (java.io.IOException ioex) {
            throw new JspTagException(ioex.getMessage());
        }
    }


    /**
     * Called by the servlet container at the closing anchor.
     *
     * @return an int indicating how the servlet container should proceed.
     * @throws JspException thrown if there is a problem encountered during tag processing.
     */
    public int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            doAnchorTagBody(out);
            out.println("</a>");
            // The maps are cleared after each use so attributes from one tag invocation do not
            // carry over to the next.
            release();
            return EVAL_PAGE;
        }
        catch (java.io.IOException ioex) {
            throw new JspTagException(ioex.getMessage());
        }
    }


    /**
     * Releases references held by this tag.
     */
    public void release() {
        super.release();
        // The base maps are cleared first, then the href and target held by this class.
        anchorAttributeMap.clear();
    }


    protected void doAnchorTagBody(JspWriter out) throws JspException {
        try {
            // The body text is HTML-escaped, so markup inside the tag body is shown as literal
            // text rather than rendered.
            if (bodyContent != null) {
                out.print(StringEscapeUtils.escapeHtml(bodyContent.getString()));
            }
        } catch (IOException ioex) {
            throw new JspTagException(ioex.getMessage());
        }
    }



    private void validateAttributes() {
        // An anchor with no href gets a no-op javascript href, so it is always emitted with an
        // href attribute.
        if(!anchorAttributeMap.containsKey(HREF)) {
            setHref(JAVASCRIPT_VOID);
        }
    }


    /**
     * A null value removes the attribute, so setting it to null clears any earlier value.
     */
    private void setAnchorAttribute(String name, String value) {
        if(value == null) {
            anchorAttributeMap.remove(name);
        }
        else {
            anchorAttributeMap.put(name, value);
        }
    }
}
