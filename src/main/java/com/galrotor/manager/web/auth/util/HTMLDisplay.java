/*
 * Renders configuration elements as read-only HTML table rows written to a Writer. A displayBody
 * overload walks the child properties of a Suite, Application or Category (plus the Category's
 * sections). It skips hidden elements and passes each remaining one to displayEntry, which picks a
 * per-type renderer by runtime type. Every renderer writes one row: a label cell with the escaped
 * localized display name, then a value cell. displayBody reports whether any rendered property is
 * editable, and writes any IOException into the same writer through AMSIOException.xmlOutput.
 */
package com.galrotor.manager.web.auth.util;

import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.DropdownProperty;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.configuration.datamodel.TextProperty;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.exceptions.AMSIOException;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class HTMLDisplay implements Serializable
{
	static private final long serialVersionUID = -6534721645995378300L;

	public static final String TD_BEGIN_TAG = "<td>";

	public static final String TR_END_TAG = "</tr>";

	private static final String A_END_TAG = "</a>";

	public static final String TD_END_TAG = "</td>";

    public static final String BR_TAG = "<BR>";

    public static final String TR_BEGIN_TAG = "<tr>";

    private static Logger logger = Logger.getLogger(HTMLDisplay.class);

	/**
	 * Returns "" for null, otherwise replaces &, ", < and > with entities. The & replacement must
	 * run first, or the & of entities added by later steps would be escaped again, e.g. "<" would
	 * end as "&amp;lt;". None of these four characters is special in a regex, so replaceAll
	 * matches them literally.
	 */
	public static String esc(String input)
	{
        if (input == null)
			return "";

		// Everything is done via string replacement, to retain localized characters
		input = input.replaceAll("&","&amp;");
		input = input.replaceAll("\"", "&quot;");
		input = input.replaceAll("<", "&lt;");
		input = input.replaceAll(">", "&gt;");
		return input;
	}

    public static final String INDENT = "  ";

	/**
	 * Taken from the JVM's line.separator property, so the line endings in the generated HTML
	 * depend on the platform the server runs on.
	 */
	public static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

	// Render Value Types /////////////////////////////////////////////////////////////////////////////

	protected void displayCheckbox(CheckboxProperty source, Writer target, String indent)
		throws IOException
	{
		// Lists only the selected child values, separated by BR tags. When nothing is selected,
		// first stays true and an empty span titled "Disabled" is written. isValuePresent turns
		// false when a selected value escapes to an empty string, which also adds a span titled
		// "Enabled". Example: selected values "Yes" and "" give "Yes", a BR, an empty entry and
		// the "Enabled" span.
		logger.trace("Entering displayCheckbox()...");
		Iterator scan = source.getChildValues().iterator();
		boolean first = true;
		boolean isValuePresent = true;
		target.write(indent+TR_BEGIN_TAG);
		target.write("<td valign=\"middle\" class=\"fieldLabel\">"+HTMLDisplay.esc(source.getLocalizedDisplayName()));
		target.write(TD_END_TAG);
		target.write(TD_BEGIN_TAG+NEWLINE);
		while (scan.hasNext())
		{
			ConfigurationValue value = (ConfigurationValue)scan.next();
			if ( !value.isSelected() )
				continue;

			// The BR goes before every selected value but the first, so it only ever separates
			// values and never trails them.
			if ( !first ) target.write(BR_TAG+NEWLINE);
			String propValue = esc(value.getLocalized());
			if(StringUtils.isEmpty(propValue)){
				isValuePresent = false;
			}
			target.write(indent+INDENT+propValue);
			first = false;
		}
		if ( first )
		{
			target.write(indent+INDENT+INDENT + "<span title=\"Disabled\""+"></span>");
		}
		if(!isValuePresent){
			target.write(indent+INDENT+INDENT + "<span title=\"Enabled\""+"></span>");
		}
		target.write(NEWLINE+indent+TD_END_TAG);
		target.write(TR_END_TAG+NEWLINE);
	}

    protected void displayDropDown(DropdownProperty source, Writer target, String indent)
		throws IOException
	{
		// Same layout as the checkbox row: only selected values are listed, and an empty span
		// titled "None" marks the case where nothing is selected.
		logger.trace("Entering displayDropDown()...");
		Iterator scan = source.getChildValues().iterator();
		boolean first = true;
		target.write(indent+TR_BEGIN_TAG);
		target.write("<td valign=\"middle\" class=\"fieldLabel\">"+esc(source.getLocalizedDisplayName()));
		target.write(TD_END_TAG);
		target.write(TD_BEGIN_TAG+NEWLINE);
		while (scan.hasNext())
		{
			ConfigurationValue value = (ConfigurationValue)scan.next();
			if ( !value.isSelected() )
				continue;

			if ( !first ) target.write(BR_TAG+NEWLINE);
			target.write(indent+INDENT+esc(value.getLocalized()));
			first = false;
		}
		if ( first )
		{
			target.write(indent+INDENT+INDENT + "<span title=\"None\""+"></span>");
		}
		target.write(NEWLINE+indent+TD_END_TAG);
		target.write(TR_END_TAG+NEWLINE);
	}

    protected void displayMulti(MultivalueProperty source, Writer target, String indent)
		throws IOException
	{
		// Unlike the dropdown and radio renderers, this lists every child value with no isSelected
		// filter, so the "None" span appears only when the property has no child values at all.
		logger.trace("Entering displayMulti()...");
		Iterator scan = source.getChildValues().iterator();
		boolean first = true;
		target.write(indent+TR_BEGIN_TAG);
		target.write("<td valign=\"middle\" class=\"fieldLabel\">"+esc(source.getLocalizedDisplayName()));
		target.write(TD_END_TAG);
		target.write(TD_BEGIN_TAG+NEWLINE);
		while (scan.hasNext())
		{
			ConfigurationValue value = (ConfigurationValue)scan.next();
			if ( !first ) target.write(BR_TAG+NEWLINE);
			target.write(indent+INDENT+esc(value.getLocalized()));
			first = false;
		}
		if ( first )
		{
			target.write(indent+INDENT+INDENT + "<span title=\"None\""+"></span>");
		}
		target.write(NEWLINE+indent+TD_END_TAG);
		target.write(TR_END_TAG+NEWLINE);
	}

    protected void displayNumeric(NumericProperty source, Writer target, String indent)
		throws IOException
	{
		// A null numeric value leaves sValue empty, giving an empty value cell. The value is not
		// escaped, since it comes only from number formatting.
		logger.trace("Entering displayNumeric()...");
		String sValue = "";
		Double object = source.getNumeric_value();
		if ( object != null )
		{
			double dVal = object.doubleValue();
            // Example: 3.0 rounds to 3 and equals it, so formatInteger(3) is used. 2.5 rounds to
            // 3, does not equal it, and goes to formatNumber(2.5).
            long lVal = Math.round(dVal);

			// Special case for integer values, since they aren't really **doubles**
			if (source instanceof IntegerProperty)
			{
				// Integer properties skip locale formatting and print the rounded long in plain
				// digits, so a stored 2.6 shows as "3".
				sValue = ""+lVal;
			}
			else if (dVal == lVal)
				sValue = I18nUtility.formatInteger(lVal);
			else
				sValue = I18nUtility.formatNumber(dVal);
		}
		target.write(indent+TR_BEGIN_TAG);
		target.write("<td valign=\"middle\" class=\"fieldLabel\">"+esc(source.getLocalizedDisplayName()));
		target.write(TD_END_TAG);
		target.write("<td valign=\"middle\">"+sValue+TD_END_TAG);
		target.write(TR_END_TAG+NEWLINE);
	}

    protected void displayRadio(RadioProperty source, Writer target, String indent)
		throws IOException
	{
		// Only selected values are shown, with a "None" span when no value is selected. The value
		// cell carries a valign attribute, like the numeric and string rows.
		logger.trace("Entering displayRadio()...");
		Iterator scan = source.getChildValues().iterator();
		boolean first = true;
		target.write(indent+TR_BEGIN_TAG);
		target.write("<td valign=\"middle\" class=\"fieldLabel\">"+esc(source.getLocalizedDisplayName()));
		target.write(TD_END_TAG);
		target.write("<td valign=\"middle\">"+NEWLINE);
		while (scan.hasNext())
		{
			ConfigurationValue value = (ConfigurationValue)scan.next();
			if ( !value.isSelected() )
				continue;

			if ( !first ) target.write(BR_TAG+NEWLINE);
			target.write(indent+INDENT+esc(value.getLocalized()));
			first = false;
		}
		if ( first )
		{
			target.write(indent+INDENT+INDENT + "<span title=\"None\""+"></span>");
		}
		target.write(NEWLINE+indent+TD_END_TAG + TR_END_TAG + NEWLINE);
	}

    protected void displayString(StringProperty source, Writer target, String indent)
		throws IOException
	{
		// A null string value becomes "" through esc, so the value cell is simply empty.
		logger.trace("Entering displayString()...");
		target.write(indent+TR_BEGIN_TAG);
		target.write("<td valign=\"middle\" class=\"fieldLabel\">"+esc(source.getLocalizedDisplayName()));
		target.write(TD_END_TAG);
		target.write("<td valign=\"middle\">"+ esc(source.getString_value())+TD_END_TAG);
		target.write(TR_END_TAG+NEWLINE);
	}

	protected void displayText(TextProperty source, Writer target, String indent)
		throws IOException
	{
		// The value cell starts with a line break before the escaped text and is closed with a
		// literal "</td>".
		logger.trace("Entering displayText()...");
		target.write(indent+TR_BEGIN_TAG);
		target.write("<td valign=\"middle\" class=\"fieldLabel\">"+esc(source.getLocalizedDisplayName()));
		target.write(TD_END_TAG);
		target.write("<td valign=\"middle\">"+NEWLINE);
		target.write(esc(source.getString_value())+"</td>");
		target.write(TR_END_TAG+NEWLINE);
	}

    protected void displayTime(TimeProperty source, Writer target, String indent)
		throws IOException
	{
		// A null date leaves the value cell empty.
		logger.trace("Entering displayTime()...");
		String sValue = "";
		Date object = source.getDate_value();
		if ( object != null )
		{
			// Weird heuristic to figure out if the date is a 'real' date versus a 'time-only'
			if (object.getTime() < (1000 * 60 * 60 * 24))
				sValue = (I18nUtility.formatTime(object)).toString(); //formatTime shouldn't return null for non-null dates
			else if (source.isDateOnly())
				sValue = (I18nUtility.formatDate(object)).toString(); //formatDate shouldn't return null for non-null dates
			else
				sValue = (I18nUtility.formatDateTime(object)).toString(); //formatDateTime shouldn't return null for non-null dates
		}
		target.write(indent+TR_BEGIN_TAG);
		target.write("<td valign=\"middle\" class=\"fieldLabel\">"+esc(source.getLocalizedDisplayName()));
		target.write(TD_END_TAG);
		target.write("<td valign=\"middle\">"+sValue+TD_END_TAG);
		target.write(TR_END_TAG+NEWLINE);
	}

	public void displayEntry(ConfigurationElement source, Writer target, String indent) throws IOException
	{

		// The first matching instanceof test wins, so this order decides the renderer for an
		// element that matches several types. An element matching none writes nothing.
		if (source instanceof CheckboxProperty)
			displayCheckbox((CheckboxProperty)source, target, indent);
		else if (source instanceof DropdownProperty)
			displayDropDown((DropdownProperty)source, target, indent);
		else if (source instanceof RadioProperty)
			displayRadio((RadioProperty)source, target, indent);
		else if (source instanceof NumericProperty)
			displayNumeric((NumericProperty)source, target, indent);
		else if (source instanceof MultivalueProperty)
			displayMulti((MultivalueProperty)source, target, indent);
		else if (source instanceof TextProperty)
			displayText((TextProperty)source, target, indent);
		else if (source instanceof StringProperty)
			displayString((StringProperty)source, target, indent);
		else if (source instanceof TimeProperty)
			displayTime((TimeProperty)source, target, indent);
	}

	public boolean displayBody(Suite source, Writer target, String indent, long userId)
	{
		// editable starts false and becomes true only once a shown property and its suite are both
		// not read-only. After that it never resets.
		boolean editable = false;
		boolean first = true;
		try
		{
			Iterator props = source.getChildProperties().iterator();
			while (props.hasNext())
			{
				ConfigurationElement prop = (ConfigurationElement)props.next();
				if ( prop.isHidden())
					continue;
				// With userId 0 every non-hidden property is shown. Any other userId limits the
				// output to properties flagged as preferences.
				if ( userId != 0 && !prop.isPreference() )
					continue;
				if ( first )
				{
					// The marker comment is written once, just before the first rendered row, so
					// an empty result writes nothing at all.
					target.write("<!-- Generated Code -->"+NEWLINE);
					first = false;
				}
				displayEntry(prop, target, indent);
				if ( !editable )
				{
					if ( !source.isRead_only() && !prop.isRead_only() )
						editable = true;
				}
			}
		}
		catch (IOException oops)
		{
			// An IOException stops the walk part way. The error is written to the same target, and
			// the editable flag reached so far is still returned.
			AMSIOException.xmlOutput(target, oops);
		}
		return editable;
	}

	public boolean displayBody(Application source, Writer target, String indent, long userId)
	{
		// Same walk and editable rule as the Suite overload, applied to an Application's direct
		// properties.
		boolean editable = false;
		boolean first = true;
		try
		{
			Iterator props = source.getChildProperties().iterator();
			while (props.hasNext())
			{
				ConfigurationElement prop = (ConfigurationElement)props.next();
				if ( prop.isHidden())
					continue;
				if ( userId != 0 && !prop.isPreference() )
					continue;
				if ( first )
				{
					target.write("<!-- Generated Code -->"+NEWLINE);
					first = false;
				}
				displayEntry(prop, target, indent);
				if ( !editable )
				{
					if ( !source.isRead_only() && !prop.isRead_only() )
						editable = true;
				}
			}
		}
		catch (IOException oops)
		{
			AMSIOException.xmlOutput(target, oops);
		}
		return editable;
	}

	public boolean displayBody(Category source, Writer target, String indent, long userId)
	{
		boolean editable = false;
		boolean first = true;
		try
		{
			Iterator props = source.getChildProperties().iterator();
			// Every row of the category, including section headers, is indented one INDENT deeper
			// than the indent passed in.
			indent = indent + INDENT;
			while (props.hasNext())
			{
				ConfigurationElement prop = (ConfigurationElement)props.next();
				if ( prop.isHidden())
					continue;
				if ( userId != 0 && !prop.isPreference() )
					continue;
				if ( first )
				{
					target.write("<!-- Generated Code -->"+NEWLINE);
					first = false;
				}
				displayEntry(prop, target, indent);
				if ( !editable )
				{
					if ( !source.isRead_only() && !prop.isRead_only() )
						editable = true;
				}
			}
			// Sections are rendered after all direct properties, and share the same first flag, so
			// the marker comment still appears at most once.
			Iterator sects = source.getChildSections().iterator();
			while (sects.hasNext())
			{
				Section section = (Section)sects.next();
				// The header is written lazily before a section's first visible property, so a
				// section with no visible properties produces no rows at all.
				boolean header = false;
				if (section.isHidden())
					continue;
				props = section.getChildProperties().iterator();
				while (props.hasNext())
				{
					ConfigurationElement prop = (ConfigurationElement)props.next();
					// Section properties are filtered here only by isHidden; the userId preference
					// test used for direct properties is not applied to them.
					if ( prop.isHidden())
						continue;
					if ( first )
					{
						target.write("<!-- Generated Code -->"+NEWLINE);
						first = false;
					}
					if ( !header )
					{
						// A blank spacer row and then a header row holding the escaped section
						// name, both spanning three columns.
						target.write(indent+"<tr><td colspan=3>&nbsp;</td></tr>"+NEWLINE);
						target.write(indent+"<tr><td colspan=3 "+"class=\"selectedRow\""+">"
							+esc(section.getLocalizedDisplayName())+TD_END_TAG+TR_END_TAG+NEWLINE);
						header = true;
					}
					displayEntry(prop, target, indent);
					if ( !editable )
					{
						// A section property counts as editable only when the category, the
						// section and the property are all not read-only.
						if ( !source.isRead_only() && !section.isRead_only() && !prop.isRead_only() )
							editable = true;
					}
				}
			}
		}
		catch (IOException oops)
		{
			AMSIOException.xmlOutput(target, oops);
		}
		return editable;
	}


}
