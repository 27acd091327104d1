package com.galrotor.manager.web.auth.util;

import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.AbstractCategory;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.text.MessageFormat;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Display a tree of the available configuration properties, as links that show an element's
 * properties.
 */

public class HTMLTree {

    protected static final String INDENT = "  ";

    protected static final String NEWLINE = System.getProperty("line.separator");

    /**
     * The id is placed in both class and id. The list starts hidden, and the collapsed folder
     * image's toggleFolder is what shows it.
     */
    protected static final MessageFormat BEGIN_LIST = new MessageFormat("  <ul class=\"id{0}\" id=\"id{0}\" style=\"display:none;\">"
            + HTMLTree.NEWLINE);

    protected static final String END_LIST = "  </ul>" + HTMLTree.NEWLINE;

    protected static final String END_CHOICE = "</li>";

    private static Logger logger = Logger.getLogger(HTMLTree.class);

    /**
     * Escape the contents so it is suitable for HTML. This will handle quotes
     * and special characters.
     * 
     * @param input
     *            The HTML data
     * @return Escaped text
     */
    
    protected static String esc(String input) {
        return HTMLDisplay.esc(input);
    }

    /**
     * Returns true if any non-hidden property is directly under the category or inside one of its
     * sections. Sections are checked only for a Category, and hidden sections still count here.
     */
    public static boolean hasProperties(ConfigurationElement element) {
        // check to see if any properties (non sections) are under this
        // category at the first level

        if (element instanceof AbstractCategory) {
            Iterator i = ((AbstractCategory) element).getChildProperties()
                    .iterator();
            while (i.hasNext()) {
                Property prop = (Property) i.next();
                if (!prop.isHidden())
                    return true;
            }
            // yes but need to check for any in sections
            if (element instanceof Category) {
                Iterator sections = ((Category) element).getChildSections()
                        .iterator();
                while (sections.hasNext()) {
                    Section section = (Section) sections.next();
                    Iterator sectionProps = section.getChildProperties()
                            .iterator();
                    while (sectionProps.hasNext()) {
                        Property prop = (Property) sectionProps.next();
                        if (!prop.isHidden())
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lists the entire tree with hyperlinks to display the content in a
     * (designated) frame.
     * <ul>
     * <li>Display the category hierarchy</li>
     * <li>Display the template items</li>
     * </ul>
     * 
     * @param element
     *            List the contents of this element.
     * @param build
     *            HTML for this element and the categories and entries under
     *            it is appended here.
     * @param preferences
     *            Is this showing preferences or the base configuration?
     * @param indent
     *            Prefix each line with this prefix.
     * @return whether any preference property was found under the element
     */
    public static boolean recurseHTML(ConfigurationElement element,
            StringBuffer build, boolean preferences, String indent) {
        // The child iterator is fetched before the hidden and Property checks, so getChildElements
        // is called even for elements that return early.
        Iterator scan = element.getChildElements().iterator();
        boolean any = false;
        StringBuffer html = new StringBuffer();

        if (element.isHidden())
            return false;
        // A property produces no HTML; it only tells its parent whether it is a preference.
        if (element instanceof Property)
            return element.isPreference();

        // Get child elements
        while (scan.hasNext())
            any |= recurseHTML((ConfigurationElement) scan.next(), html,
                    preferences, indent + INDENT + INDENT);

        // Having recursed through the children we are ready to display this
        // entry. We already should have the sub-ordinate HTML

        boolean hasProperties = hasProperties(element);

        // display category and recurse contents...
        if (element instanceof Section) {
            // A section's children are appended to its category's list with no wrapper of its own.
            // The section still passes up whether it holds any preference.
            logger.debug("Do not generate any HTML content as element is instance of Section...");
        } else if (preferences && !any) {
            logger.debug("Since the suite is the top element, it gets special HTML.");
        } else if (element instanceof Suite) {

            Object formatObj[] = new Object[] {
                    String.valueOf(element.getId()),
                    esc(element.getLocalizedDisplayName()) };
            MessageFormat suiteHtml = getSuiteHtml(hasProperties);
            // The suite row closes with a span and END_LIST, while its child HTML is appended
            // after the closed root item.
            build.append(suiteHtml.format(formatObj)).append(NEWLINE)
                    .append(html.toString())
                    .append(indent)
                    .append("</span>").append(END_LIST);
        } else if (element.isTemplate() == true) {
            MessageFormat templateHtml = getTemplateHtml();
            build.append(indent).append(
                    templateHtml.format(new Object[] {
                            String.valueOf(element.getId()), esc(element.getLocalizedDisplayName()) }))
                    .append(NEWLINE);
           
        } else if (html.length() == 0) {
            MessageFormat leafHtml = getLeafHtml(hasProperties);
            build.append(indent).append(
                    leafHtml.format(new Object[] { String.valueOf(element.getId()),
                            esc(element.getLocalizedDisplayName()) }))
                    .append(NEWLINE);
        } else { // Category with some content
            MessageFormat branchHtml = getBranchHtml(hasProperties);
            Object formatObj[] = new Object[] {
                    String.valueOf(element.getId()),
                    esc(element.getLocalizedDisplayName()) };
            build.append(indent).append(branchHtml.format(formatObj))
                    .append(NEWLINE);

            // The same id is passed to the link and to the child list, so the link and the folder
            // toggle can find the list.
            build.append(indent).append(BEGIN_LIST.format(formatObj))
                    .append(html.toString()).append(indent).append(END_LIST);
            build.append(indent).append(END_CHOICE).append(NEWLINE);
        }

        // The return value reports only preferences found in descendants, not whether any HTML was
        // written.
        return any;
    }

    /**
     * The tooltip text for the key from the Affinium bundle, with each apostrophe doubled so that
     * MessageFormat prints it instead of starting a quote.
     */
    private static String tooltip(String key) {
        return I18nUtility.createMsg(key, "resourcebundles/com/galrotor/manager/configuration/Affinium").replace("'", "''");
    }

    protected static MessageFormat getTemplateHtml() {
        // In MessageFormat, doubled single quotes give literal quotes, so ''id{0}'' produces
        // 'id42' when the id is 42.
        return new MessageFormat(
                "<li><div><img src=\"../images/tree_empty.png\" width=\"20\" height=\"21\" alt=\""
                        + tooltip("toolTip.leafNode")
                        + "\" border=\"0\" align=\"left\" hspace=\"0\"/><img src=\"../images/config_add.png\" width=\"19\" height=\"21\" border=\"0\" hspace=\"0\" alt=\""
                        + tooltip("toolTip.template")
                        + "\"><a href=\"#\" name=\"useNew\" onclick=\"chooseLink(this, ''id{0}''); return false;\">{1}</a></div></li>");
    }

    protected static MessageFormat getLeafHtml(boolean hasProperties) {
        return new MessageFormat(
                "<li><div><img src=\"../images/tree_empty.png\" width=\"20\" height=\"21\" alt=\""
                        + tooltip("toolTip.leafNode")
                        + "\" border=\"0\" align=\"left\" hspace=\"0\"/><img src=\"../images/"
                        + (hasProperties ? "config_edit" : "config")
                        + ".png\" width=\"19\" height=\"21\" border=\"0\" hspace=\"0\" alt=\""
                        + tooltip(hasProperties ? "toolTip.choices" : "toolTip.notEditable")
                        + "\"><a href=\"#\" onclick=\"chooseLink(this, ''id{0}''); return false;\">{1}</a></div></li>");
    }

    protected static MessageFormat getBranchHtml(boolean hasProperties) {
        return new MessageFormat(
                "<li><div><img onclick=\"toggleFolder(this)\" src=\"../images/tree_collapsed.png\" width=\"20\" height=\"21\" alt=\""
                        + tooltip("toolTip.expandContract")
                        + "\" border=\"0\" align=\"left\" hspace=\"0\" /><img src=\"../images/"
                        + (hasProperties ? "config_edit" : "config")
                        + ".png\" width=\"19\" height=\"21\" border=\"0\" hspace=\"0\" alt=\""
                        + tooltip(hasProperties ? "toolTip.choices" : "toolTip.notEditable")
                        + "\"><a href=\"#\" onclick=\"chooseLink(this, ''id{0}''); return false;\">{1}</a></div>");
    }

    protected static MessageFormat getSuiteHtml(boolean hasProperties) {
        return new MessageFormat(
                "<ul id=\"mytree\" class=\"id{0}\" id=\"id{0}\"><li><div><img src=\"../images/config"
                        + (hasProperties ? "_edit.png\"" : ".png\"")
                        + " width=\"19\" height=\"21\" alt=\""
                        + tooltip("toolTip.suite")
                        + "\" border=\"0\"  style=\"vertical-align: middle\"  hspace=\"0\"/><span></span><a href=\"#\" onclick=\"chooseLink(this, ''id{0}'');  return false;\"><b>{1}</b></a></div></li>");
    }

    /**
     * Builds the hyper-linked tree for the suite of the given configuration manager.
     * 
     * @param manager
     *            Source of the suite to list.
     * @param preferences
     *            Are we listing preferences here or the default properties?
     * @return HTML content
     */
    public static String getHTML(IConfigurationManager manager, boolean preferences)
            throws ConfigurationElementException, AMSCheckedException {
        StringBuffer html = new StringBuffer();
        // The suite is the root; its children start at a six-space indent plus two INDENT steps.
        recurseHTML(manager.getSuiteHierarchy(Integer.MAX_VALUE), html, preferences, "      ");
        return html.toString();

    }
}
