package com.galrotor.manager.web.auth.util;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.utils.AuditUtil;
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

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Common utility class that takes a suite configuration element and generates a
 * composite input-form based on the subtypes and properties of the container. e.g.
 * Suites and applications contribute their properties, and categories contribute
 * their properties as well as the properties of their sections.
 * <p>
 * This class is generally called using the following kind of code:<ul>
 * <li><pre>
 * Writer writer = response.getWriter();
 * new HTMLForm().formBody(category, request, writer, HTMLForm.INDENT, userId);
 * </pre>
 */
public class HTMLForm implements Serializable {
	private static final long serialVersionUID = -5776805232573626610L;
	
	private static Logger logger = Logger.getLogger(HTMLForm.class);
	
	public static final String INDENT = "  ";

	/**
	 * All display names and localized option labels pass through HTMLDisplay.esc. Raw request and
	 * stored values written into input fields use StringEscapeUtils.escapeHtml instead.
	 */
	protected String esc(String text) {
		return HTMLDisplay.esc(text);
	}
	
	/** Nice shortcut for the "line.separator" system property. */
	public static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Generate a checkbox-list for this property entry. The list is populated from
	 * the child entries of the current property. The text label of the checkbox is
	 * <em>not</em> the option-id of the associated child-entry, but rather the
	 * description text of that entry. In addition to the checkbox field, up to two
	 * other fields are written out: One is a preceding <code>&lt;br&gt;</code> if
	 * the just-written option element is not the <em>first</em> sub-option of the
	 * property. One is a label that precedes the entire list:<ul>
	 * <li><pre>
	 * &lt;td valign="middle" class="fieldLabel"&gt;Display Name Goes Here&lt;/td&gt;
	 * &lt;td&gt;
	 *   &lt;input type="checkbox" name="226:2" checked&gt; Foo
	 *   &lt;br&gt;
	 *   &lt;input type="checkbox" name="226:3"&gt; Bar
	 *   &lt;br&gt;
	 *   &lt;input type="checkbox" name="226:4" disabled&gt; Snafu
	 * &lt;/td&gt;
	 * </pre>
	 * </li>
	 * </ul>
	 * 
	 * @param source The {@link CheckboxProperty} containing all the sub-option
	 * values for this element.
	 * @param target The {@link Writer} object to output render the data to.
	 * @param indent The indentation to use for the output, to be prepended to each line.
	 * @param request The servlet-request object; if not <code>null</code>, this
	 * routine formats the rendered page with values from this object rather than
	 * the configuration object.
	 * @throws IOException If there is an error writing the generated output.
	 */
	protected void formCheckbox(CheckboxProperty source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		logger.trace("Entering formCheckbox()...");
		Iterator scan = source.getChildValues().iterator();
		boolean first = true;
		while (scan.hasNext()) {
			ConfigurationValue value = (ConfigurationValue) scan.next();
			// Each checkbox gets its own name, "propertyId:parentOrder", e.g. "226:2". Each box is
			// therefore posted and looked up independently, unlike radios and dropdowns, which
			// share the property id.
			String inputName = source.getId() + ":" + value.getParent_order();
			// Because of operator precedence this reads (request value present) || stored
			// selection. A box stored as selected stays checked even when the posted request omits
			// it, so a request can add checks but never clear them.
			boolean checked = request != null && request.getParameter(inputName) != null || value.isSelected();
			// The label cell and the opening <td> are written only with the first value. A
			// property with no child values therefore writes nothing, and the closing tags below
			// are guarded by the same flag.
			if (first) {
				target.write(indent + "<tr>");
				target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
				target.write("</td>");
				target.write("<td>"+NEWLINE);
			} else
				target.write("<BR>"+NEWLINE);
			target.write(indent + "  " + "<input type=\"checkbox\" name=\"" + inputName + "\"");
			// Read-only checkboxes use the HTML disabled attribute. Browsers do not post disabled
			// fields, so these boxes never appear in the request.
			target.write(source.isRead_only() ? " disabled" : "");
			target.write(checked ? " checked>" : ">");
			target.write(esc(value.getLocalized()));
			first = false;
		}
		if (!first) {
			target.write(NEWLINE+indent+"</td>");
			target.write("</tr>"+NEWLINE);
		}
	}

	/**
	 * Generate a dropdown-list for this property entry. The list is populated from
	 * the child entries of the current property. The text label of the menu item
	 * is described by the description text of the entry and the value is the
	 * option-id of that entry. The list is preceded by a label:<ul>
	 * <li><pre>
	 * &lt;td valign="middle" class="fieldLabel"&gt;Recurrence Period&lt;/td&gt;
	 * &lt;td&gt;
	 *   &lt;select size="1" name="269"&gt;
	 *     &lt;option value="0"&gt;None&lt;/option&gt;
	 *     &lt;option selected value="1"&gt;Daily&lt;/option&gt;
	 *     &lt;option value="2"&gt;Weekly&lt;/option&gt;
	 *     &lt;option value="3"&gt;Monthly&lt;/option&gt;
	 *     &lt;option value="4"&gt;Yearly&lt;/option&gt;
	 *   &lt;/select&gt;
	 * &lt;/td&gt;
	 * </pre>
	 * </li>
	 * </ul>
	 * 
	 * @param source The {@link DropdownProperty} containing all the sub-option
	 * values for this element.
	 * @param target The {@link Writer} object to output render the data to.
	 * @param indent The indentation to use for the output, to be prepended to each line.
	 * @param request The servlet-request object; if not <code>null</code>, this
	 * routine formats the rendered page with values from this object rather than
	 * the configuration object.
	 * @throws IOException If there is an error writing the generated output.
	 */
	protected void formDropdown(DropdownProperty source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		logger.trace("Entering formDropdown()...");
		String inputName = Long.toString(source.getId());
		Iterator scan = source.getChildValues().iterator();
		target.write(indent + "<tr id='dropDownParentTd'>");
		target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
		target.write("</td>");
		target.write("<td id='dropDownTd' valign=\"middle\">"+NEWLINE);
		String configName = AMConfigDB.getInstance().getAuditConfigNameBySeverityName(source.getInternal_name());
		// The select is disabled only when this property's internal name maps to an audit
		// configuration, and either global auditing is off or that audit event is disabled.
		// Properties with no mapping are never disabled here.
		String DISABLED = (configName == null) ? "" : (!AuditUtil.isGlobalAuditingEnabled() || AMConfigDB.getInstance().isAuditEventDisabled(configName)) ? "disabled" : "";
		target.write(indent + "  " + "<select "+DISABLED+" size=\"1\" name=\"" + inputName + "\">" + NEWLINE);
		while (scan.hasNext()) {
			ConfigurationValue value = (ConfigurationValue) scan.next();
			boolean selected = false;
			// A posted value for this name overrides the stored selection for every option. The
			// comparison is against the parent order written as the option value, so only the
			// matching option is marked.
			if (request != null && request.getParameter(inputName) != null) {
				selected = request.getParameter(inputName).equals(Integer.toString(value.getParent_order()));
			}
			else {
				selected = value.isSelected();
			}
			// For a read-only dropdown only the selected options are written, so the user has no
			// other value to pick. Editable dropdowns list every option.
			if (!source.isRead_only() || value.isSelected()) {
				// Values whose string value is "region.th_TH" are never written as options, so
				// they cannot be chosen from this list even if they are selected.
				if ((value != null) && (value.getString_value().equals("region.th_TH") == true)) {
					//Do nothing....this value should not be present.
				} else {
					target.write(indent + "  " + "<option ");
					target.write(selected ? "selected " : "");
					target.write("value=\"" + value.getParent_order() + "\">");
					target.write(esc(value.getLocalized()) + "</option>" + NEWLINE);
				}
			}
		}
		target.write(indent + "  " + "</select>" + NEWLINE);
		target.write(indent + "</td>");
		target.write("</tr>"+NEWLINE);
	}

	protected void formMulti(MultivalueProperty source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		logger.trace("Entering formMulti()...");
		String inputName = Long.toString(source.getId());
		int rows = source.getChildValues().size();
		Iterator scan = source.getChildValues().iterator();
		target.write(indent + "<tr>");
		target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
		target.write("</td>");
		target.write("<td valign=\"middle\">"+NEWLINE);
		// Rows are one more than the number of stored values, with a minimum of 3. For example 0
		// or 1 values give 3 rows and 4 values give 5 rows. The count is taken from the stored
		// values even when the request text is shown.
		rows = rows < 2? 3: rows+1;
		target.write(indent + "  " + "<textarea name=\"" + inputName + "\"");
		target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
		target.write(" rows=\"" + rows + "\" cols=\"" + source.getDisplay_width() + "\">");
		// Request text is shown verbatim (HTML-escaped) instead of the stored values. Stored
		// values are written one per line, each followed by NEWLINE.
		if (request != null && request.getParameter(inputName) != null) {
			target.write(StringEscapeUtils.escapeHtml(request.getParameter(inputName)));
		} else {
			while (scan.hasNext()) {
				ConfigurationValue value = (ConfigurationValue) scan.next();
				target.write(esc(value.getLocalized()));
				target.write(NEWLINE);
			}
		}
		target.write("</textarea>"+NEWLINE);
		target.write(indent+"</td>");
		target.write("</tr>"+NEWLINE);
	}
	
	protected void formNumeric(NumericProperty source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		logger.trace("Entering formNumeric()...");
		String inputName = Long.toString(source.getId());
		String sValue = "";

		// A posted value is echoed back exactly as the user typed it, without reformatting, so
		// invalid input is redisplayed for correction.
		if (request != null && request.getParameter(inputName) != null) {
			sValue = request.getParameter(inputName);
		} else {
			Double object = source.getNumeric_value();
			if (object != null) {
				double dVal = (double) object;
				// Math.round is used only to test whether the value is whole and to print
				// integers. A fractional value is still formatted from dVal, not lVal.
				long lVal = Math.round(dVal);
				// IntegerProperty values are always written as plain digits with no locale
				// formatting, e.g. 1234.0 becomes "1234". Other numerics that are whole go through
				// formatInteger, e.g. 3.0 becomes formatInteger(3). Fractional ones go through
				// formatNumber, e.g. 2.5.
				if (source instanceof IntegerProperty) {
					sValue = ""+lVal;
				} else
					if (dVal == (double)lVal) {
						sValue = I18nUtility.formatInteger(lVal);
					} else {
						sValue = I18nUtility.formatNumber(dVal);
					}
			}
		}

		target.write(indent + "<tr>");
		target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
		target.write("</td>");
		target.write("<td>"+NEWLINE);
		target.write(indent+"  "+"<input type=\"text\" name=\"" + inputName + "\" size=\"");
		target.write(source.getDisplay_width() + "\"");
		target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
		target.write(" value=\"" + StringEscapeUtils.escapeHtml(sValue)+"\">");
		target.write(NEWLINE+indent+"</td>");
		target.write("</tr>"+NEWLINE);
	}
	
	/**
	 * Generate a radio-button list for this property entry. The list is populated from
	 * the child entries of the current property. The text label of the radio-button
	 * is generated from the description provided for the property. In addition to the
	 * radio-buttons, two other fields are written out: One is a <code>&lt;br&gt;</code>
	 * element if the just-written option element is not the <em>first</em> sub-option
	 * of the property. One is a label that precedes the entire list:<ul>
	 * <li><pre>
	 * &lt;td valign="middle" class="fieldLabel"&gt;Option Time Zone&lt;/td&gt;
	 * &lt;td valign="middle"&gt;
	 *   &lt;input type="radio" name="267" value="0"&gt; Eastern Time
	 *   &lt;br&gt;
	 *   &lt;input type="radio" name="267" value="1" checked&gt; Mountain Time
	 *   &lt;br&gt;
	 *   &lt;input type="radio" name="267" value="2"&gt; Central Time
	 *   &lt;br&gt;
	 *   &lt;input type="radio" name="267" value="3"&gt; Pacific Time
	 * &lt;/td&gt;
	 * </pre>
	 * </li>
	 * </ul>
	 * 
	 * @param source The {@link RadioProperty} containing all the sub-option
	 * values for this element.
	 * @param target The {@link Writer} object to output render the data to.
	 * @param indent The indentation to use for the output, to be prepended to each line.
	 * @param request The servlet-request object; if not <code>null</code>, this
	 * routine formats the rendered page with values from this object rather than
	 * the configuration object.
	 * @throws IOException If there is an error writing the generated output.
	 */
	protected void formRadio(RadioProperty source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		logger.trace("Entering formRadio()...");
		String inputName = Long.toString(source.getId());
		Iterator scan = source.getChildValues().iterator();
		boolean first = true;
		while (scan.hasNext()) {
			ConfigurationValue value = (ConfigurationValue) scan.next();
			//Check if the value is th_TH.
			if ((value != null) && (value.getString_value().equals("region.th_TH") == true)) {
				//Do nothing....this value should not be present.
			} else {
				boolean selected = false;
				if (request != null && request.getParameter(inputName) != null)
					selected = request.getParameter(inputName).equals(Integer.toString(value.getParent_order()));
				else
					selected = value.isSelected();
				if (first) {
					target.write(indent + "<tr>");
					target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
					target.write("</td>");
					target.write("<td valign=\"middle\">"+NEWLINE);
				} else
					target.write("<BR>"+NEWLINE);
				target.write(indent + "  " + "<input type=\"radio\" name=\"");
				target.write(inputName + "\" value=\"" + value.getParent_order()+"\"");
				// readOnly is written on radio inputs here. This differs from checkboxes, which
				// use disabled.
				target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
				target.write(selected ? " checked>" : ">");
				target.write(esc(value.getLocalized()));
				first = false;
			}
		}
		if (!first) {
			target.write(NEWLINE+indent+"</td>");
			target.write("</tr>"+NEWLINE);
		}
	}

	protected void formString(StringProperty source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		logger.trace("Entering formString()...");
		String inputName = Long.toString(source.getId());
		String stringValue;
		if (request != null && request.getParameter(inputName) != null)
			stringValue = request.getParameter(inputName);
		else
			stringValue = source.getString_value();
		target.write(indent + "<tr>");
		target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
		target.write("</td>");
		target.write("<td valign=\"middle\">"+NEWLINE);
		target.write(indent+"  "+"<input type=\"text\" name=\"" + inputName + "\" size=\"");
		target.write(source.getDisplay_width() + "\"");
		target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
		// The value is escaped because it may echo a posted request parameter straight back into
		// an attribute.
		target.write(" value=\"" + StringEscapeUtils.escapeHtml(stringValue)+"\">"+NEWLINE);
		target.write(indent+"</td>");
		target.write("</tr>"+NEWLINE);
	}

	protected void formText(StringProperty source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		logger.trace("Entering formText()...");
		String inputName = Long.toString(source.getId());
		String stringValue;
		if (request != null && request.getParameter(inputName) != null)
			stringValue = request.getParameter(inputName);
		else
			stringValue = source.getString_value();
		int cols = source.getDisplay_width();
		// Rows are estimated from the stored value's length, not from the request value shown. For
		// example 250 characters at width 50 gives 5, then 7 rows; 60 characters gives 1, then the
		// minimum of 3.
		int rows = source.getString_value().length()/cols;
		target.write(indent + "<tr>");
		target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
		target.write("</td>");
		target.write("<td valign=\"middle\">"+NEWLINE);
		rows = rows < 2? 3: rows+2;
		target.write(indent + "  " + "<textarea name=\"" + inputName + "\"");
		target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
		target.write(" rows=\"" + rows + "\" cols=\"" + cols + "\">");
		target.write(StringEscapeUtils.escapeHtml(stringValue));
		target.write("</textarea>"+NEWLINE+indent+"</td>");
		target.write("</tr>"+NEWLINE);
	}

	protected void formTime(TimeProperty source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		logger.trace("Entering formTime()...");
		String inputName = Long.toString(source.getId());
		String sValue = "";

		// A posted value takes priority. Otherwise a missing stored date leaves the field empty.
		if (request != null && request.getParameter(inputName) != null) {
			sValue = request.getParameter(inputName);
		} else {
			Date object = source.getDate_value();
			if (object != null) {
				// If this is (probably) a time-of-day-only value (i.e., less than 24 hours),
				// do a special formatting for that reason
				if (object.getTime() < (86400L)*1000L) {
					sValue = I18nUtility.formatTime(object).toString();
				} else if (source.isDateOnly()) {
					sValue = I18nUtility.formatDate(object).toString();
				} else {
					sValue = I18nUtility.formatDateTime(object).toString();
				}
			}
		}

		target.write(indent + "<tr>");
		target.write("<td valign=\"middle\" class=\"fieldLabel\">" + esc(source.getLocalizedDisplayName()));
		target.write("</td>");
		target.write("<td valign=\"middle\">"+NEWLINE);
		target.write(indent+"  "+"<input type=\"text\" name=\"" + inputName + "\" size=\"");
		target.write(source.getDisplay_width() + "\"");
		target.write(source.isRead_only() ? " readOnly=\"true\"" : "");
		target.write(" value=\"" + StringEscapeUtils.escapeHtml(sValue)+"\">");
		target.write(NEWLINE+indent+"</td>");
		target.write("</tr>"+NEWLINE);
	}

	/**
	 * Generate an HTML form for an arbitrary configuration element. This method
	 * looks at the type of the incoming configuration element and dispatches the
	 * correct call for generating the correct form components:<ul>
	 * <li> {@link #formCheckbox(CheckboxProperty, Writer, String, HttpServletRequest)}</li>
	 * <li> {@link #formDropdown(DropdownProperty, Writer, String, HttpServletRequest)}</li>
	 * <li> {@link #formRadio(RadioProperty, Writer, String, HttpServletRequest)}</li>
	 * <li> {@link #formNumeric(NumericProperty, Writer, String, HttpServletRequest)}</li>
	 * <li> {@link #formMulti(MultivalueProperty, Writer, String, HttpServletRequest)}</li>
	 * <li> {@link #formText(StringProperty, Writer, String, HttpServletRequest)}</li>
	 * <li> {@link #formString(StringProperty, Writer, String, HttpServletRequest)}</li>
	 * <li> {@link #formTime(TimeProperty, Writer, String, HttpServletRequest)}</li>
	 * </ul>
	 * Any other type of property results in no HTML being written out.
	 * 
	 * @param source The {@link ConfigurationElement} containing the properties
	 * being rendered to HTML.
	 * @param target The {@link Writer} object to output render the data to.
	 * @param indent The indentation to use for the output, to be prepended to each line.
	 * @param request The servlet-request object; if not <code>null</code>, this
	 * routine formats the rendered page with values from this object rather than
	 * the configuration object.
	 * @throws IOException If there is an error writing the generated output.
	 */
	public void formEntry(ConfigurationElement source,
			Writer target, String indent, HttpServletRequest request) throws IOException {
		if (source instanceof CheckboxProperty)
			formCheckbox((CheckboxProperty) source, target, indent, request);
		else
		if (source instanceof DropdownProperty)
			formDropdown((DropdownProperty) source, target, indent, request);
		else
		if (source instanceof RadioProperty)
			formRadio((RadioProperty) source, target, indent, request);
		else
		if (source instanceof NumericProperty)
			formNumeric((NumericProperty) source, target, indent, request);
		else
		if (source instanceof MultivalueProperty)
			formMulti((MultivalueProperty) source, target, indent, request);
		else
		if (source instanceof TextProperty)
			formText((TextProperty) source, target, indent, request);
		else
		if (source instanceof StringProperty)
			formString((StringProperty) source, target, indent, request);
		else
		if (source instanceof TimeProperty)
			formTime((TimeProperty) source, target, indent, request);
	}

	/**
	 * Generate the opening <code>&lt;form name="..."action="..."&gt;</code> element,
	 * along with a hidden embedded form to pass the PKEF value associated with the
	 * ConfigurationElement for use by the user-event dispatcher, as in:<ul>
	 * <li><pre>&lt;input type="hidden" name="parentKey" value="226"&gt;</pre></li>
	 * </ul>
	 * <p>
	 * Note that this method relies on the incoming {@link ConfigurationElement} to
	 * provide the <em>hidden-embedded form value</em> for this form; this should
	 * therefore be the {@link Category} object in which all the other properties
	 * and attributes to be rendered are embedded.
	 * 
	 * @param source The element whose id is written as the hidden parent key.
	 * @param target The {@link Writer} output target.
	 * @param url The form's action URL.
	 * @param formName The id and name of the form.
	 * @param indent The indentation to use for the hidden input.
	 */
	public void formHeader(ConfigurationElement source,
			Writer target, String url, String formName, String indent) {
		// Write failures are not thrown to the caller. They are passed to AMSIOException.xmlOutput
		// with the same writer, so the page may end up holding a partial form followed by that
		// output.
		try {
			target.write("<form id=\""+formName+"\" name=\""+formName+"\" ");
			target.write("method=\"post\" action=\""+url+"\">"+NEWLINE);
			// Write the hidden parent key record
			target.write(indent + "  " + "<input type=\"hidden\" name=\"parentKey\" ");
			// The element's id goes into the hidden parentKey field, so the source passed here
			// should be the element that owns the properties rendered into this form.
			target.write("value=\"" + source.getId() + "\">" + NEWLINE);
		} catch (IOException oops) {
			AMSIOException.xmlOutput(target, oops);
		}
	}

	/**
	 * Output the HTML <code>&lt;form&gt; ... &lt;/form&gt;</code> body for a
	 * {@link ConfigurationElement} that consists only of a list of properties not
	 * associated with any categories or sections. All such non-hidden properties
	 * with no section or category association should be included <em>as-is</em>
	 * in the output of this method. If a user id is provided, only properties
	 * marked as user-preferences are rendered.
	 * 
	 * @param source The {@link ConfigurationElement} containing the properties
	 * being rendered to HTML.
	 * @param target The {@link Writer} output target to write the rendered form
	 * elements to.
	 * @param indent The indentation to use for the data rendering.
	 * @param userId The unique user id being referenced (0 renders all non-hidden
	 * properties; otherwise only user-preference properties are rendered).
	 */
	public void formBody(Suite source, Writer target, String indent, long userId) {
		// This overload renders only stored values, because no request is passed in.
		formBody(source, null, target, indent, userId);
	}

	/**
	 * Output the HTML <code>&lt;form&gt; ... &lt;/form&gt;</code> body for a
	 * {@link ConfigurationElement} that consists only of a list of properties not
	 * associated with any categories or sections. All such non-hidden properties
	 * with no section or category association should be included <em>as-is</em>
	 * in the output of this method. If a user id is provided, only properties
	 * marked as user-preferences are rendered.
	 * 
	 * @param source The {@link ConfigurationElement} containing the properties
	 * being rendered to HTML.
	 * @param request The servlet-request object; if not <code>null</code>, this
	 * routine formats the rendered page with values from this object rather than
	 * the configuration object.
	 * @param target The {@link Writer} output target to write the rendered form
	 * elements to.
	 * @param indent The indentation to use for the data rendering.
	 * @param userId The unique user id being referenced (0 renders all non-hidden
	 * properties; otherwise only user-preference properties are rendered).
	 */
	public void formBody(Suite source, HttpServletRequest request, Writer target,
			String indent, long userId) {
		// IOExceptions from writing are handled by AMSIOException.xmlOutput on the same writer, so
		// callers never see them and rendering stops at the failing property.
		try {
			Iterator props = source.getChildProperties().iterator();
			boolean first = true;
				// Write out the actual properties referenced here
			while (props.hasNext()) {
				ConfigurationElement prop = (ConfigurationElement) props.next();
				// With userId 0 every non-hidden property is rendered; any other id limits output
				// to preference properties. Hidden properties are never rendered.
				if (!prop.isHidden() && (userId == 0 || prop.isPreference())) {
					// The marker comment is written only before the first rendered property, so an
					// element with nothing to show writes nothing at all.
					if (first)
						target.write("<!-- Generated Code -->"+NEWLINE);
					formEntry(prop, target, indent+"  ", request);
					first = false;
				}
			}
		} catch (IOException oops) {
			AMSIOException.xmlOutput(target, oops);
		}
	}

	public void formBody(Application source, HttpServletRequest request, Writer target,
			String indent, long userId) {
		try {
			Iterator props = source.getChildProperties().iterator();
			boolean first = true;
				// Write out the actual properties referenced here
			while (props.hasNext()) {
				ConfigurationElement prop = (ConfigurationElement) props.next();
				if (!prop.isHidden() && (userId == 0 || prop.isPreference())) {
					if (first)
						target.write("<!-- Generated Code -->"+NEWLINE);
					formEntry(prop, target, indent+"  ", request);
					first = false;
				}
			}
		} catch (IOException oops) {
			AMSIOException.xmlOutput(target, oops);
		}
	}

	/**
	 * A category can have properties associated with it <i>and</i> sections containing
	 * <em>more</em> properties, so this method outputs the directly-associated
	 * properties of the category first, then the properties of each non-hidden
	 * child section of that category. Each section that has at least one rendered
	 * property is preceded by a spacer row and a "selectedRow" row holding the
	 * section's display name:
	 * <ul>
	 * <li><pre>
	 *     &lt;tr&gt;&lt;td colspan=3&gt;&nbsp;&lt;/td&gt;&lt;/tr&gt;
	 *     &lt;tr&gt;&lt;td colspan=3 class="selectedRow"&gt;Export Format&lt;/td&gt;&lt;/tr&gt;
	 *     
	 *     <i>Display the (child) property-entries for this section.</i></pre></li>
	 * </ul>
	 * 
	 * @param source The {@link ConfigurationElement} containing the properties
	 * being rendered to HTML.
	 * @param request The servlet-request object; if not <code>null</code>, this
	 * routine formats the rendered page with values from this object rather than
	 * the configuration object.
	 * @param target The {@link Writer} output target to write the rendered form
	 * elements to.
	 * @param indent The indentation to use for the data rendering.
	 * @param userId The unique user id being referenced (0 renders all non-hidden
	 * properties; otherwise only user-preference properties are rendered).
	 */
	public void formBody(Category source, HttpServletRequest request, Writer target,
			String indent, long userId) {
		try {
			Iterator props = source.getChildProperties().iterator();
			boolean first = true;
			// The indent is widened once for the whole method, and each entry adds two more
			// spaces. Property rows therefore sit four spaces deeper than the caller's indent, and
			// section header rows sit two deeper.
			indent = indent + "  ";		// For nested elements generated below
				// Write out the actual properties referenced here
			while (props.hasNext()) {
				ConfigurationElement prop = (ConfigurationElement) props.next();
				if (!prop.isHidden() && (userId == 0 || prop.isPreference())) {
					// The "Generated Code" marker is written at most once: before the first
					// rendered direct property, or else before the first rendered section header.
					if (first) {
						target.write("<!-- Generated Code -->"+NEWLINE);
						first = false;
					}
					formEntry(prop, target, indent+"  ", request);
				}
			}
			// THEN, if there exists any section(s) attached to the category.
			Iterator sects = source.getChildSections().iterator();
			while (sects.hasNext()) {
				Section section = (Section) sects.next();
				// A section's spacer and title rows are written lazily, only when its first
				// visible property is found. Sections with no rendered properties leave no trace
				// in the output.
				boolean header = false;
				// Hidden sections are skipped with all their properties, whatever the visibility
				// of those properties.
				if (section.isHidden()) continue;
				props = section.getChildProperties().iterator();
				while (props.hasNext()) {
					ConfigurationElement prop = (ConfigurationElement) props.next();
					if (!prop.isHidden() && (userId == 0 || prop.isPreference())) {
						if (!header) {
							if (first)
								target.write("<!-- Generated Code -->"+NEWLINE);
							target.write(indent+"  <tr><td colspan=3>&nbsp;</td></tr>"+NEWLINE);
							target.write(indent+"  <tr><td colspan=3 class=\"selectedRow\">");
							target.write(esc(section.getLocalizedDisplayName()));
							target.write("</td></tr>"+NEWLINE);
							header = true;
						}
						formEntry(prop, target, indent+"  ", request);
						first = false;
					}
				}
			}
		} catch (IOException oops) {
			AMSIOException.xmlOutput(target, oops);
		}
	}
	
}
