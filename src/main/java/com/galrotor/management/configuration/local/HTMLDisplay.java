package com.galrotor.management.configuration.local;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.CheckboxProperty;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.DropdownProperty;
import com.galrotor.management.configuration.ElementData;
import com.galrotor.management.configuration.IntegerProperty;
import com.galrotor.management.configuration.MultivalueProperty;
import com.galrotor.management.configuration.NumericProperty;
import com.galrotor.management.configuration.RadioProperty;
import com.galrotor.management.configuration.Section;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.TextProperty;
import com.galrotor.management.configuration.TimeProperty;
import com.galrotor.management.exceptions.AMSIOException;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Translates the suite (and application, category, and section)
 * tree to read-only HTML table rows for display on the web.
 * 
 */
public class HTMLDisplay {

    public static final String TD_BEGIN_TAG = "<td>";

    public static final String TR_END_TAG = "</tr>";

    private static final String A_END_TAG = "</a>";

    public static final String TD_END_TAG = "</td>";

    public static final String BR_TAG = "<BR>";

    public static final String TR_BEGIN_TAG = "<tr>";

    /**
     * 
     * @uml.property name="logger"
     * @uml.associationEnd
     */
    private static Logger logger = Logger.getLogger(HTMLDisplay.class);

    /**
     * Escapes text for HTML element and double-quoted attribute content; ampersand must go first
     * or the entities added afterwards would be escaped again. Null gives an empty string.
     */
    protected static String esc(String input) {
        if (input == null) {
            return "";
        }

        input = input.replaceAll("&", "&amp;");
        input = input.replaceAll("\"", "&quot;");
        input = input.replaceAll("<", "&lt;");
        input = input.replaceAll(">", "&gt;");

        return input;
    }

    public static final String INDENT = "  ";

    public static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Write the table cell holding the (optional) online help link for a property.
     * If the property has a description key, the cell contains a help anchor;
     * otherwise it is an empty cell so that the columns still line up.
     */
    protected static void addhelp(ConfigurationElement source, Writer target) throws IOException {
        // Every property row starts with this cell, so rows keep three columns whether or not help
        // exists.
        logger.trace("Entering addhelp()...");

        StringBuffer urlHelpStringBuffer = new StringBuffer(50);

        String key = source.getDescription_key();
        if (key != null && key.trim().length() > 0) {

            String HELP_TOOLTIP = I18nUtility.createMsg("toolTip.help", "resourcebundles/com/galrotor/manager/configuration/Affinium");

            // Owner and key go inside single quotes in the onclick script but are only
            // HTML-escaped, so a single quote in either would end the script argument early.
            urlHelpStringBuffer.append("<td valign=\"middle\">").append("<a href=\"#\" onclick=\"popupHelp('").append(esc(source.getOwner())).append("','").append(
                    esc(source.getDescription_key())).append("')\" class=\"helpicon\" title=\"").append(HELP_TOOLTIP).append("\">&nbsp;").append(A_END_TAG)
                    .append(TD_END_TAG);
        } else {
            urlHelpStringBuffer.append(TD_BEGIN_TAG).append(TD_END_TAG);
        }
        logger.debug("Help: " + urlHelpStringBuffer);
        target.write(urlHelpStringBuffer.toString());
    }

    /**
     * Write an HTML table of the checkbox.
     *
     * @param source The property to display.
     * @param target Where to display it.
     * @param indent How far to the right to push it.
     * @throws IOException when things go wrong.
     */
    protected void displayCheckbox(CheckboxProperty source, Writer target, String indent) throws IOException {
        logger.trace("Entering displayCheckbox()...");

        Iterator scan = source.getChildValues().iterator();
        // The first flag puts BR separators only between shown values and tells afterwards whether
        // any value was shown.
        boolean first = true;

        target.write(indent + TR_BEGIN_TAG);
        addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
        target.write(TD_END_TAG);
        target.write(TD_BEGIN_TAG + NEWLINE);

        while (scan.hasNext()) {
            ConfigurationValue value = (ConfigurationValue) scan.next();

            // Only selected values are listed; with none selected, an empty span titled None fills
            // the cell.
            if (!value.isSelected()) {
                continue;
            }

            if (!first) {
                target.write(BR_TAG + NEWLINE);
            }

            target.write(indent + INDENT + esc(value.getLocalized()));

            first = false;
        }

        if (first) {
            target.write(indent + INDENT + INDENT + "<span title=\"None\"></span>");
        }

        target.write(NEWLINE + indent + TD_END_TAG);
        target.write(TR_END_TAG + NEWLINE);
    }

    /**
     * Write an HTML table of the drop down.
     *
     * @param source The property to display.
     * @param target Where to display it.
     * @param indent How far to the right to push it.
     * @throws IOException when things go wrong.
     */
    protected void displayDropDown(DropdownProperty source, Writer target, String indent) throws IOException {
        logger.trace("Entering displayDropDown()...");

        Iterator scan = source.getChildValues().iterator();
        boolean first = true;

        target.write(indent + TR_BEGIN_TAG);
        addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
        target.write(TD_END_TAG);
        target.write(TD_BEGIN_TAG + NEWLINE);

        while (scan.hasNext()) {
            ConfigurationValue value = (ConfigurationValue) scan.next();

            if (!value.isSelected()) {
                continue;
            }

            if (!first) {
                target.write(BR_TAG + NEWLINE);
            }

            target.write(indent + INDENT + esc(value.getLocalized()));

            first = false;
        }

        if (first) {
            target.write(indent + INDENT + INDENT + "<span title=\"None\"></span>");
        }

        target.write(NEWLINE + indent + TD_END_TAG);
        target.write(TR_END_TAG + NEWLINE);
    }

    /**
     * Write an HTML table entry of a multi-select.
     *
     * @param source The property to display.
     * @param target Where to display it.
     * @param indent How far to the right to push it.
     * @throws IOException when things go wrong.
     */
    protected void displayMulti(MultivalueProperty source, Writer target, String indent) throws IOException {
        logger.trace("Entering displayMulti()...");

        Iterator scan = source.getChildValues().iterator();
        boolean first = true;

        target.write(indent + TR_BEGIN_TAG);
        addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
        target.write(TD_END_TAG);
        target.write(TD_BEGIN_TAG + NEWLINE);

        // Unlike the single-choice displays, every value of a multi-value property is listed,
        // selected or not.
        while (scan.hasNext()) {
            ConfigurationValue value = (ConfigurationValue) scan.next();

            if (!first) {
                target.write(BR_TAG + NEWLINE);
            }

            target.write(indent + INDENT + esc(value.getLocalized()));

            first = false;
        }

        if (first) {
            target.write(indent + INDENT + INDENT + "<span title=\"None\"></span>");
        }

        target.write(NEWLINE + indent + TD_END_TAG);
        target.write(TR_END_TAG + NEWLINE);
    }

    /**
     * Write an HTML table entry for a number.
     *
     * @param source The property to display.
     * @param target Where to display it.
     * @param indent How far to the right to push it.
     * @throws IOException when things go wrong.
     */
    protected void displayNumeric(NumericProperty source, Writer target, String indent) throws IOException {
        logger.trace("Entering displayNumeric()...");

        String sValue = "";
        Double numericValue = source.getNumeric_value();
        if (numericValue != null) {
            double dVal = numericValue.doubleValue();
            // Rounding lets whole-valued doubles show without decimals, for example 3.0 shows as 3
            // while 3.5 keeps its fraction.
            long lVal = Math.round(dVal);
            if (source instanceof IntegerProperty) {
                // Integer properties use plain, unformatted digits, so no locale grouping is
                // applied.
                sValue = "" + lVal;
            } else if (dVal == lVal) {
                sValue = I18nUtility.formatInteger(lVal);
            } else {
                sValue = I18nUtility.formatNumber(dVal);
            }
        }

        target.write(indent + TR_BEGIN_TAG);
        addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
        target.write(TD_END_TAG);

        target.write("<td valign=\"middle\">" + sValue + TD_END_TAG);
        target.write(TR_END_TAG + NEWLINE);

    }

    /**
     * Write an HTML table entry for a radio button.
     *
     * @param source The property to display.
     * @param target Where to display it.
     * @param indent How far to the right to push it.
     * @throws IOException when things go wrong.
     */
    protected void displayRadio(RadioProperty source, Writer target, String indent) throws IOException {
        logger.trace("Entering displayRadio()...");

        Iterator scan = source.getChildValues().iterator();
        boolean first = true;

        target.write(indent + TR_BEGIN_TAG);
        addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
        target.write(TD_END_TAG);
        target.write("<td valign=\"middle\">" + NEWLINE);

        while (scan.hasNext()) {
            ConfigurationValue value = (ConfigurationValue) scan.next();

            if (!value.isSelected()) {
                continue;
            }

            if (!first) {
                target.write(BR_TAG + NEWLINE);
            }

            target.write(indent + INDENT + esc(value.getLocalized()));

            first = false;
        }

        if (first) {
            target.write(indent + INDENT + INDENT + "<span title=\"None\"></span>");
        }

        target.write(NEWLINE + indent + TD_END_TAG + TR_END_TAG + NEWLINE);
    }

    /**
     * Write an HTML table entry for a string.
     *
     * @param source The property to display.
     * @param target Where to display it.
     * @param indent How far to the right to push it.
     * @throws IOException when things go wrong.
     */
    protected void displayString(StringProperty source, Writer target, String indent) throws IOException {
        logger.trace("Entering displayString()...");

        target.write(indent + TR_BEGIN_TAG);
        addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
        target.write(TD_END_TAG);

        target.write("<td valign=\"middle\">" + esc(source.getString_value()) + TD_END_TAG);
        target.write(TR_END_TAG + NEWLINE);
    }

    /**
     * Write an HTML table entry for a text area.
     *
     * @param source The property to display.
     * @param target Where to display it.
     * @param indent How far to the right to push it.
     * @throws IOException when things go wrong.
     */
    protected void displayText(TextProperty source, Writer target, String indent) throws IOException {
        logger.trace("Entering displayText()...");

        target.write(indent + TR_BEGIN_TAG);
        addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
        target.write(TD_END_TAG);

        target.write("<td valign=\"middle\">" + NEWLINE);
        target.write(esc(source.getString_value()) + TD_END_TAG);
        target.write(TR_END_TAG + NEWLINE);
    }

    /**
     * Write an HTML table entry for a date/time.
     *
     * @param source The property to display.
     * @param target Where to display it.
     * @param indent How far to the right to push it.
     * @throws IOException when things go wrong.
     */
    protected void displayTime(TimeProperty source, Writer target, String indent) throws IOException {
        logger.trace("Entering displayTime()...");

        String sValue = "";
        Date dateValue = source.getDate_value();
        if (dateValue != null) {
            // Values within the first day of the epoch are treated as times of day.
            if (dateValue.getTime() < ElementData.ONEDAY_MILLIS) {
                sValue = I18nUtility.formatTime(dateValue).toString();
            } else if (source.isDateOnly()) {
                sValue = I18nUtility.formatDate(dateValue).toString();
            } else {
                sValue = I18nUtility.formatDateTime(dateValue).toString();
            }
        }

        target.write(indent + TR_BEGIN_TAG);
        addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
        target.write(TD_END_TAG);
        target.write("<td valign=\"middle\">" + sValue + "</td>");
        target.write("</tr>" + NEWLINE);
    }

    /**
     * Select the display method matching the kind of property and
     * write the property as an HTML table row.
     *
     * @param source The entry to display.
     * @param target Where to display it.
     * @param indent How far to indent it.
     * @throws IOException when things go wrong.
     */
    public void displayEntry(ConfigurationElement source, Writer target, String indent) throws IOException {
        // The order of checks matters where property classes extend one another: a subclass must
        // be tested before its parent, for example TextProperty before StringProperty. Unmatched
        // kinds write nothing.
        if (source instanceof CheckboxProperty) {
            displayCheckbox((CheckboxProperty) source, target, indent);
        } else if (source instanceof DropdownProperty) {
            displayDropDown((DropdownProperty) source, target, indent);
        } else if (source instanceof RadioProperty) {
            displayRadio((RadioProperty) source, target, indent);
        } else if (source instanceof NumericProperty) {
            displayNumeric((NumericProperty) source, target, indent);
        } else if (source instanceof MultivalueProperty) {
            displayMulti((MultivalueProperty) source, target, indent);
        } else if (source instanceof TextProperty) {
            displayText((TextProperty) source, target, indent);
        } else if (source instanceof StringProperty) {
            displayString((StringProperty) source, target, indent);
        } else if (source instanceof TimeProperty) {
            displayTime((TimeProperty) source, target, indent);
        }
    }

    /**
     * This is the main or outer layer display loop for a suite.
     * Hidden properties are skipped; when a user id is given, only
     * preference properties are shown.
     *
     * @param source Beginning point of the descent.
     * @param target Where to send the output.
     * @param indent The level of indenting of the generated HTML.
     * @param userId The user the output is for, or 0 for none.
     * @return if this entire thing should have editable water marks
     * applied to it.
     */
    public boolean displayBody(Suite source, Writer target, String indent, long userId) {
        boolean editable = false;
        boolean first = true;
        try {
            
        	for (Iterator props = source.getChildProperties().iterator(); props.hasNext();) {
                ConfigurationElement prop = (ConfigurationElement) props.next();
                if (prop.isHidden()) {
                    continue;
                }

                // A user id of 0 means no user, and all non-hidden properties are shown; otherwise
                // only preferences are.
                if (userId != 0) {
                    if (!prop.isPreference()) {
                        continue;
                    }
                }

                // The marker comment is written once, and only if at least one property is
                // displayed.
                if (first) {
                    target.write("<!-- Generated Code -->" + NEWLINE);
                    first = false;
                }

                displayEntry(prop, target, indent);

                // The result becomes true once any shown property is writable within a writable
                // parent.
                if (!editable && !source.isRead_only() && !prop.isRead_only()) {
                    editable = true;
                }
            }
        } catch (IOException oops) {
            // A write failure stops the loop; the error goes to the same writer and the editable
            // value found so far is still returned.
            AMSIOException.xmlOutput(target, oops);
        }

        return editable;
    }

    /**
     * This is the main or outer layer display loop for an application.
     * Hidden properties are skipped; when a user id is given, only
     * preference properties are shown.
     *
     * @param source Beginning point of the descent.
     * @param target Where to send the output.
     * @param indent The level of indenting of the generated HTML.
     * @param userId The user the output is for, or 0 for none.
     * @return if this entire thing should have editable water marks
     * applied to it.
     */
    public boolean displayBody(Application source, Writer target, String indent, long userId) {
        boolean editable = false;
        boolean first = true;
        try {
            
        	for (Iterator props = source.getChildProperties().iterator(); props.hasNext();) {
                ConfigurationElement prop = (ConfigurationElement) props.next();
                if (prop.isHidden()) {
                    continue;
                }

                if (userId != 0) {
                    if (!prop.isPreference()) {
                        continue;
                    }
                }

                if (first) {
                    target.write("<!-- Generated Code -->" + NEWLINE);
                    first = false;
                }

                displayEntry(prop, target, indent);

                if (!editable && !source.isRead_only() && !prop.isRead_only()) {
                    editable = true;
                }
            }
        } catch (IOException oops) {
            AMSIOException.xmlOutput(target, oops);
        }

        return editable;
    }

    /**
     * This is the same as above, except that the base is a category,
     * whose sections are displayed after its own properties.
     *
     * @param source Beginning point of the descent.
     * @param target Where to send the output.
     * @param indent The level of indenting of the generated HTML.
     * @param userId The user the output is for, or 0 for none.
     * @return if this entire thing should have editable water marks
     * applied to it.
     */
    public boolean displayBody(Category source, Writer target, String indent, long userId) {
        boolean editable = false;
        boolean first = true;
        try {
            Iterator props;
            props = source.getChildProperties().iterator();

            // Category content is indented one step further than suite and application content.
            indent += INDENT;

            for (; props.hasNext();) {
                ConfigurationElement prop = (ConfigurationElement) props.next();
                if (prop.isHidden()) {
                    continue;
                }

                if (userId != 0) {
                    if (!prop.isPreference()) {
                        continue;
                    }
                }

                if (first) {
                    target.write("<!-- Generated Code -->" + NEWLINE);
                    first = false;
                }

                displayEntry(prop, target, indent);

                if (!editable && !source.isRead_only() && !prop.isRead_only()) {
                    editable = true;
                }
            }

            Iterator sects;

            for (sects = source.getChildSections().iterator(); sects.hasNext();) {
                Section section = (Section) sects.next();
                boolean header = false;

                if (section.isHidden()) {
                    continue;
                }

                // Section properties are filtered by userId in the same way as the category's own
                // properties.
                for (props = section.getChildProperties().iterator(); props.hasNext();) {
                    ConfigurationElement prop = (ConfigurationElement) props.next();
                    if (prop.isHidden()) {
                        continue;
                    }

                    if (userId != 0) {
                        if (!prop.isPreference()) {
                            continue;
                        }
                    }

                    if (first) {
                        target.write("<!-- Generated Code -->" + NEWLINE);
                        first = false;
                    }

                    // The section header is written only before the first shown property, so
                    // sections with nothing visible produce no header.
                    if (!header) {
                        target.write(indent + "<tr><td colspan=3>&nbsp;</td></tr>" + NEWLINE);
                        target.write(indent + "<tr><td colspan=3 style=\"background-color:#E5F2E5\">"
                                + esc(section.getLocalizedDisplayName()) + "</td></tr>" + NEWLINE);
                        header = true;
                    }

                    displayEntry(prop, target, indent);

                    // A section property is editable only when the category, its section and the
                    // property itself are all writable.
                    if (!editable && !source.isRead_only() && !section.isRead_only() && !prop.isRead_only()) {
                        editable = true;
                    }
                }
            }
        } catch (IOException oops) {
            AMSIOException.xmlOutput(target, oops);
        }

        return editable;
    }

}
