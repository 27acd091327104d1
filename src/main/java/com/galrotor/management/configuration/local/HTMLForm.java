/*
 * Renders configuration properties as rows of an HTML table inside a post form, writing straight
 * to a Writer. formHeader opens the form and puts the element id in a hidden parentKey field. One
 * of the formBody overloads then walks the child properties of a Suite, Application or Category.
 * It drops hidden ones and, when a user id is given, non-preference ones, and passes each to
 * formEntry. formEntry picks a typed renderer by the property's runtime class; each renderer
 * writes a label cell, help from HTMLDisplay.addhelp and an input named from the property id.
 * Neither the closing form tag nor any table tag is written by this class.
 */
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
 * Holds no instance state; every method works only from its arguments and the static constants.
 */
public class HTMLForm {

    private static Logger logger = Logger.getLogger(HTMLForm.class);

    /**
     * Two spaces per nesting level; Suite and Application entries get one extra level, Category
     * entries and section headers two.
     */
    public static final String INDENT = "  ";

    /**
     * Delegates to HTMLDisplay.esc; used on labels, localized choice text, section names and
     * string values before they are written.
     */
    protected String esc(String input) {
        return HTMLDisplay.esc(input);
    }

    /**
     * Line separator of the running JVM, so the line endings of the generated markup depend on the
     * host.
     */
    public static final String NEWLINE = System.getProperty("line.separator");

    // Display checkbox form elements from property
    protected void formCheckbox(CheckboxProperty source, Writer target,
            String indent) throws IOException {
        logger.trace("Entering formCheckbox()...");

        // The label row opens lazily on the first value, so a checkbox property with no child
        // values writes nothing, not even its label.
        Iterator scan = source.getChildValues().iterator();
        boolean first = true;

        while (scan.hasNext()) {
            ConfigurationValue value = (ConfigurationValue) scan.next();

            // The first value opens the row and field cell; each later value is preceded by a BR
            // so all boxes stack in the one cell.
            if (first) {
                target.write(indent + "<tr>");
                HTMLDisplay.addhelp(source, target);
                target.write("<td valign=\"middle\" class=\"fieldLabel\">"
                        + esc(source.getLocalizedDisplayName()));
                target.write("</td>");
                target.write("<td>" + HTMLForm.NEWLINE);
            } else
                target.write("<BR>" + HTMLForm.NEWLINE);

            // Each box gets its own name, id:parent_order, e.g. id 12 with order 3 gives "12:3",
            // so every ticked box posts as a separate parameter.
            target.write(indent + HTMLForm.INDENT + "<input type=\"checkbox\" "
                    + "name=\"" + source.getId() + ":"
                    + value.getParent_order() + "\"");
            target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
            target.write(value.isSelected() ? " checked>" : ">");
            target.write(esc(value.getLocalized()));
            first = false;
        }

        // Paired with the lazy opening above: the cell and row are closed only if at least one
        // value was written.
        if (!first) {
            target.write(HTMLForm.NEWLINE + indent + "</td>");
            target.write("</tr>" + HTMLForm.NEWLINE);
        }
    }

        // Display Dropdown list form elements from property
    protected void formDropdown(DropdownProperty source, Writer target,
        String indent) throws IOException {
    logger.trace("Entering formDropdown()...");

    Iterator scan = source.getChildValues().iterator();

    // Unlike checkbox and radio, the row and select are written even when there are no values,
    // giving an empty list.
    target.write(indent + "<tr>");
    HTMLDisplay.addhelp(source, target);
    target.write("<td valign=\"middle\" class=\"fieldLabel\">"
            + esc(source.getLocalizedDisplayName()));
    target.write("</td>");
    target.write("<td valign=\"middle\">" + HTMLForm.NEWLINE);
    // Size 1 gives a single-line drop-down; the chosen option's parent_order posts under the bare
    // property id.
    target.write(indent + HTMLForm.INDENT + "<select size=\"1\" "
            + "name=\"" + source.getId() + "\">" + HTMLForm.NEWLINE);

    while (scan.hasNext()) {
        ConfigurationValue value = (ConfigurationValue) scan.next();

        // A read-only dropdown writes only its selected options, so the list offers nothing else
        // to pick; with nothing selected it is empty.
        if (source.isRead_only() && !value.isSelected()) {
            continue;
        }
        target.write(indent + HTMLForm.INDENT + "<option ");
        target.write(value.isSelected() ? "selected " : "");
        target.write("value=\"" + value.getParent_order() + "\">");
        target.write(esc(value.getLocalized()) + "</option>"
                + HTMLForm.NEWLINE);
    }

    target.write(indent + HTMLForm.INDENT + "</select>" + HTMLForm.NEWLINE);
    target.write(indent + "</td>");
    target.write("</tr>" + HTMLForm.NEWLINE);
}
    // Display multivalue form elements from property
    protected void formMulti(MultivalueProperty source, Writer target,
            String indent) throws IOException {
        logger.trace("Entering formMulti()...");

        int rows = source.getChildValues().size();
        Iterator scan = source.getChildValues().iterator();

        target.write(indent + "<tr>");
        HTMLDisplay.addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">"
                + esc(source.getLocalizedDisplayName()));
        target.write("</td>");
        target.write("<td valign=\"middle\">" + HTMLForm.NEWLINE);

        // Fewer than two values gives 3 rows, otherwise one more than the value count: 0 or 1
        // value gives 3 rows, 4 values give 5.
        rows = rows < 2 ? 3 : rows + 1;

        target.write(indent + HTMLForm.INDENT + "<textarea name=\""
                + source.getId() + "\"");
        target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
        target.write(" rows=\"" + rows + "\" cols=\""
                + source.getDisplay_width() + "\">" + HTMLForm.NEWLINE);

        // Each value is escaped and written on its own line inside the textarea.
        while (scan.hasNext()) {
            ConfigurationValue value = (ConfigurationValue) scan.next();
            target.write(esc(value.getLocalized()) + HTMLForm.NEWLINE);
        }

        target.write("</textarea>" + HTMLForm.NEWLINE);
        target.write(indent + "</td>");
        target.write("</tr>" + HTMLForm.NEWLINE);
    }

    // Display numeric text box form elements from property
    protected void formNumeric(NumericProperty source, Writer target,
            String indent) throws IOException {
        logger.trace("Entering formNumeric()...");

        String sValue = "";

        // A null value leaves sValue empty, so the box shows no text.
        Double numericValue = source.getNumeric_value();

        if (numericValue != null) {
            // check for integer
            double dVal = numericValue.doubleValue();
            // The rounded copy serves both as the integer text and as the test for a whole number.
            long lVal = Math.round(dVal);

            // IntegerProperty writes the rounded long as plain digits with no locale formatting,
            // e.g. 1234.6 becomes "1235". Other numbers that equal their rounding, e.g. 3.0, go
            // through I18nUtility.formatInteger; the rest, e.g. 2.5, go through formatNumber.
            if (source instanceof IntegerProperty)
                sValue = "" + lVal;
            else if (dVal == lVal)
                sValue = I18nUtility.formatInteger(lVal);
            else
                sValue = I18nUtility.formatNumber(dVal);
        }

        target.write(indent + "<tr>");
        HTMLDisplay.addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">"
                + esc(source.getLocalizedDisplayName()));
        target.write("</td>");
        target.write("<td>" + HTMLForm.NEWLINE);
        target.write(indent + HTMLForm.INDENT + "<input type=\"text\" "
                + "name=\"" + source.getId() + "\" size=\"");
        target.write(source.getDisplay_width() + "\"");
        target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
        target.write(" value=\"" + sValue + "\">");
        target.write(HTMLForm.NEWLINE + indent + "</td>");
        target.write("</tr>" + HTMLForm.NEWLINE);
    }

    // Display radio choice form elements from property
    protected void formRadio(RadioProperty source, Writer target, String indent)
            throws IOException {
        logger.trace("Entering formRadio()...");

        Iterator scan = source.getChildValues().iterator();
        boolean first = true;

        while (scan.hasNext()) {
            ConfigurationValue value = (ConfigurationValue) scan.next();

            if (first) {
                target.write(indent + "<tr>");
                HTMLDisplay.addhelp(source, target);
                target.write("<td valign=\"middle\" class=\"fieldLabel\">"
                        + esc(source.getLocalizedDisplayName()));
                target.write("</td>");
                target.write("<td valign=\"middle\">" + HTMLForm.NEWLINE);
            } else
                target.write("<BR>" + HTMLForm.NEWLINE);

            target.write(indent + HTMLForm.INDENT + "<input type=\"radio\" "
                    + "name=\"");
            // All radios of one property share the id as name and differ only by value, the
            // parent_order, so one choice posts per property.
            target.write(source.getId() + "\" value=\""
                    + value.getParent_order() + "\"");
            target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
            target.write(value.isSelected() ? " checked>" : ">");
            target.write(esc(value.getLocalized()));
            first = false;
        }

        if (!first) {
            target.write(HTMLForm.NEWLINE + indent + "</td>");
            target.write("</tr>" + HTMLForm.NEWLINE);
        }
    }

    // Display single line text box form elements from property
    protected void formString(StringProperty source, Writer target, String indent)
            throws IOException {
        logger.trace("Entering formString()...");

        target.write(indent + "<tr>");
        HTMLDisplay.addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">"
                + esc(source.getLocalizedDisplayName()));
        target.write("</td>");
        target.write("<td valign=\"middle\">" + HTMLForm.NEWLINE);
        target.write(indent + HTMLForm.INDENT + "<input type=\"text\" "
                + "name=\"" + source.getId() + "\" size=\"");
        target.write(source.getDisplay_width() + "\"");
        target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
        // The stored string passes through esc before being placed in the value attribute.
        target.write(" value=\"" + esc(source.getString_value()) + "\">"
                + HTMLForm.NEWLINE);
        target.write(indent + "</td>");
        target.write("</tr>" + HTMLForm.NEWLINE);
    }

    // Display multiline text box form elements from property
    protected void formText(StringProperty source, Writer target, String indent)
            throws IOException {
        logger.trace("Entering formText()...");

        // The width is both the textarea column count and the divisor of the row estimate, so it
        // must be non-zero.
        int cols = source.getDisplay_width();
        // Integer division of text length by width estimates wrapped lines, e.g. 250 characters at
        // width 60 gives 4.
        int rows = source.getString_value().length() / cols;

        target.write(indent + "<tr>");
        HTMLDisplay.addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">"
                + esc(source.getLocalizedDisplayName()));
        target.write("</td>");
        target.write("<td valign=\"middle\">" + HTMLForm.NEWLINE);

        // An estimate under two gives 3 rows, otherwise two are added: 4 becomes 6, while 100
        // characters at width 60 gives 1 and so 3 rows.
        rows = rows < 2 ? 3 : rows + 2;

        target.write(indent + HTMLForm.INDENT + "<textarea name=\""
                + source.getId() + "\"");
        target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
        target.write(" rows=\"" + rows + "\" cols=\"" + cols + "\">"
                + HTMLForm.NEWLINE);
        // The whole string is written escaped as one block, followed by a line break before the
        // closing tag.
        target.write(esc(source.getString_value()) + HTMLForm.NEWLINE);
        target.write("</textarea>" + HTMLForm.NEWLINE + indent + "</td>");
        target.write("</tr>" + HTMLForm.NEWLINE);
    }

    // Display time textbox form elements from property
    protected void formTime(TimeProperty source, Writer target, String indent)
            throws IOException {
        logger.trace("Entering formTime()...");

        String sValue = "";

        // A null date leaves sValue empty, so the box shows no text.
        Date dateValue = source.getDate_value();

        if (dateValue != null) {
            // Values below ElementData.ONEDAY_MILLIS from the epoch are formatted as a time only.
            // Larger ones become a date when the property is date-only, otherwise a date and time.
            if (dateValue.getTime() < ElementData.ONEDAY_MILLIS)
                sValue = I18nUtility.formatTime(dateValue).toString();
            else if (source.isDateOnly())
                sValue = I18nUtility.formatDate(dateValue).toString();
            else
                sValue = I18nUtility.formatDateTime(dateValue).toString();
        }

        target.write(indent + "<tr>");
        HTMLDisplay.addhelp(source, target);
        target.write("<td valign=\"middle\" class=\"fieldLabel\">"
                + esc(source.getLocalizedDisplayName()));
        target.write("</td>");
        target.write("<td valign=\"middle\">" + HTMLForm.NEWLINE);
        target.write(indent + HTMLForm.INDENT + "<input type=\"text\" "
                + "name=\"" + source.getId() + "\" size=\"");
        target.write(source.getDisplay_width() + "\"");
        target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
        target.write(" value=\"" + sValue + "\">");
        target.write(HTMLForm.NEWLINE + indent + "</td>");
        target.write("</tr>" + HTMLForm.NEWLINE);
    }

    /**
     * Displays single property text and form elements. To be used in
     * conjunction with listing entries in tables.
     */
    public void formEntry(ConfigurationElement source, Writer target,
            String indent) throws IOException {
        // Order matters: a TextProperty is passed to formText, which takes a StringProperty, so it
        // is a StringProperty and has to be tested before that branch or it would render as a
        // single-line box. An element matching no branch writes nothing.
        if (source instanceof CheckboxProperty)
            formCheckbox((CheckboxProperty) source, target, indent);
        else if (source instanceof DropdownProperty)
            formDropdown((DropdownProperty) source, target, indent);
        else if (source instanceof RadioProperty)
            formRadio((RadioProperty) source, target, indent);
        else if (source instanceof NumericProperty)
            formNumeric((NumericProperty) source, target, indent);
        else if (source instanceof MultivalueProperty)
            formMulti((MultivalueProperty) source, target, indent);
        else if (source instanceof TextProperty)
            formText((TextProperty) source, target, indent);
        else if (source instanceof StringProperty)
            formString((StringProperty) source, target, indent);
        else if (source instanceof TimeProperty)
            formTime((TimeProperty) source, target, indent);
    }

    /**
     * Displays header to show above form contents. Generates html for opening a
     * form that posts to the given URL
     * 
     * @param source
     *            The element being displayed
     * @param target
     *            HTML content
     * @param formName
     *            The HTML name of the form to display
     * @param indent
     *            Incremental indentation to follow
     */
    public void formHeader(ConfigurationElement source, Writer target,
            String url, String formName, String indent) {
        try {
            // Opens the form only. It posts to url, and formName serves as both id and name.
            target.write("<form id=\"" + formName + "\" name=\"" + formName
                    + "\" ");
            target.write("method=\"post\" action=\"" + url + "\">"
                    + HTMLForm.NEWLINE);
            // The hidden parentKey field sends the source element's id with every post of this
            // form.
            target.write(indent + HTMLForm.INDENT
                    + "<input type=\"hidden\" name=\"parentKey\" ");
            target.write("value=\"" + source.getId() + "\">"
                    + HTMLForm.NEWLINE);
        } catch (IOException oops) {
            // An IO error is passed with the target to AMSIOException.xmlOutput rather than
            // thrown, so the caller gets no exception.
            AMSIOException.xmlOutput(target, oops);
        }
    }

    /**
     * Prints form to show fields in suite
     */
    public void formBody(Suite source, Writer target, String indent, long userId) {
        try {
            // List any fields as defined in the children
            Iterator props = source.getChildProperties().iterator();
            // Tracks whether the Generated Code marker is out: it is written once, just before the
            // first shown entry, and not at all if every property is filtered.
            boolean first = true;

            /** Generate entries for properties. */
            while (props.hasNext()) {
                // In the filter below, && binds tighter than ||. Hidden properties are always
                // skipped; with userId 0 every other property shows, and with any other id only
                // preference properties do.
                ConfigurationElement prop = (ConfigurationElement) props.next();

                // Skip hidden properties
                if (prop.isHidden() || userId != 0 && !prop.isPreference())
                    continue;

                if (first) {
                    target.write("<!-- Generated Code -->" + HTMLForm.NEWLINE);
                    first = false;
                }

                // Only direct child properties are listed here, each one indent level deeper than
                // the caller's indent.
                formEntry(prop, target, indent + INDENT);

                first = false;
            }
        } catch (IOException oops) {
            AMSIOException.xmlOutput(target, oops);
        }
    }

    /**
     * Prints form to show fields in application
     */
    public void formBody(Application source, Writer target, String indent,
            long userId) {
        // Same walk, filter and marker handling as the Suite overload, so a change to one needs
        // matching in the other.
        try {
            // List any fields as defined in the children
            Iterator props = source.getChildProperties().iterator();
            boolean first = true;

            /** Generate entries for properties. */
            while (props.hasNext()) {
                ConfigurationElement prop = (ConfigurationElement) props.next();

                // Skip hidden properties
                if (prop.isHidden() || userId != 0 && !prop.isPreference())
                    continue;

                if (first) {
                    target.write("<!-- Generated Code -->" + HTMLForm.NEWLINE);
                    first = false;
                }

                // Entries sit one level deeper than the caller's indent, as in the Suite overload.
                formEntry(prop, target, indent + INDENT);

                first = false;
            }
        } catch (IOException oops) {
            AMSIOException.xmlOutput(target, oops);
        }
    }

    /**
     * Prints form to show fields in category or sections.
     */
    public void formBody(Category source, Writer target, String indent,
            long userId) {
        try {
            // List any fields as defined in the children
            Iterator props = source.getChildProperties().iterator();
            boolean first = true;
            // Raised once here, and every entry and header below adds one more level, so they sit
            // two levels in from the caller's indent.
            indent += HTMLForm.INDENT;
            // First we handle any direct properties
            while (props.hasNext()) {
                // Direct properties are written first, before anything from the sections.
                ConfigurationElement prop = (ConfigurationElement) props.next();

                // Skip hidden properties...
                if (prop.isHidden() || userId != 0 && !prop.isPreference())
                    continue;

                if (first) {
                    target.write("<!-- Generated Code -->" + HTMLForm.NEWLINE);
                    first = false;
                }

                formEntry(prop, target, indent + HTMLForm.INDENT);
            }

            // Sections follow the direct properties, in the order getChildSections returns them.
            Iterator sects = source.getChildSections().iterator();

            // Display properties under any sub-sections.
            while (sects.hasNext()) {
                // A hidden section is skipped with all its properties, even ones that are not
                // hidden themselves.
                Section section = (Section) sects.next();
                // Reset for each section; it records whether this section's title rows have been
                // written.
                boolean header = false;

                // Skip hidden section...
                if (section.isHidden())
                    continue;

                // Adding each property into this form
                props = section.getChildProperties().iterator();
                while (props.hasNext()) {
                    ConfigurationElement prop = (ConfigurationElement) props
                            .next();

                    if (prop.isHidden() || (userId != 0 && !prop.isPreference()))
                        continue;

                    /**
                     * Section header rows: a blank spacer row followed by the
                     * section name.
                     */
                    if (!header) {
                        // The marker can first appear here when the category has no visible direct
                        // property but a section does.
                        if (first) {
                            target.write("<!-- Generated Code -->"
                                    + HTMLForm.NEWLINE);
                            first = false;
                        }

                        // Title rows are written lazily on the section's first shown property, so
                        // a section whose properties are all filtered out leaves no header.
                        target.write(indent + HTMLForm.INDENT
                                + "<tr><td colspan=3>&nbsp;</td></tr>"
                                + HTMLForm.NEWLINE);
                        // The section name goes through esc, like property labels.
                        target.write(indent
                                + HTMLForm.INDENT
                                + "<tr><td colspan=3 style=\"background-color:#E5F2E5\">"
                                + esc(section.getLocalizedDisplayName())
                                + "</td></tr>" + HTMLForm.NEWLINE);
                        header = true;
                    }

                    formEntry(prop, target, indent + HTMLForm.INDENT);
                    first = false;
                }
            }
        } catch (IOException oops) {
            // Same error handling as formHeader: the exception and target go to
            // AMSIOException.xmlOutput, and output already written stays in the target.
            AMSIOException.xmlOutput(target, oops);
        }
    }
}
